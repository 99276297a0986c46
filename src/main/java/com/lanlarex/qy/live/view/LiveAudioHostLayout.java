/*
 * A fixed panel of nine audio-room seats, each wrapped by a SeatView that shows either the
 * empty-seat icon or the occupant's avatar, frame, name and mic state. initSeats inflates the
 * layout and links each view to its seat number, which starts at 2. updateSeatUsers matches
 * SeatInfo entries to those numbers and binds each seat. setSpeakers turns the voice-wave
 * animation on or off by user id. Clicks on seats and avatars are sent to the one SeatListener on
 * the outer layout.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.FileSuffix;
import app.util.ImageLoader;
import app.util.WeatherIcons;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.vicq.R;
import com.lanlarex.qy.VicqApplication;

import io.agora.vlive.protocol.model.model.SeatInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveAudioHostLayout extends RelativeLayout {
    private List<SeatView> seats;
    private boolean owner = false;

    public interface SeatListener {
        void onSeatClicked(int seat);

        void onUserClicked(SeatInfo.User user);
    }

    /**
     * An inner class, so its click lambdas read the outer layout's listener field when a click
     * happens; a listener set after construction still works.
     */
    public class SeatView {
        private SimpleDraweeView avatarView;
        private ImageView avatarFrame;
        private SVGAImageView frameSvga;
        private ImageView micIcon;
        private ImageView seatIcon;
        private AppCompatTextView nameView;
        private AppCompatTextView seatNoView;
        private View voiceWave;
        /**
         * The seat number used to match SeatInfo.seat.no, as opposed to the label shown in
         * seatNoView.
         */
        int seatNo;
        SeatInfo.User user;
        /**
         * Stores the last state applied, so that setSpeaking runs only when the state changes.
         */
        private boolean speaking = false;

        public SeatView(View view, int seat, String no) {
            seatIcon = view.findViewById(R.id.seat_icon);
            nameView = view.findViewById(R.id.host_name);
            avatarView = view.findViewById(R.id.host_icon);
            avatarFrame = view.findViewById(R.id.host_icon_frame);
            micIcon = view.findViewById(R.id.host_mic);
            seatNoView = view.findViewById(R.id.host_no);
            voiceWave = view.findViewById(R.id.live_host_voice);
            frameSvga = view.findViewById(R.id.host_svga_frame);

            avatarView.setClickable(true);
            // Tapping an avatar reports only when the seat has a user; tapping the empty-seat icon
            // always reports the seat number.
            avatarView.setOnClickListener(v -> {
                if (listener != null) {
                    if (user != null) {
                        listener.onUserClicked(user);
                    }
                }
            });
            seatIcon.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSeatClicked(seat);
                }
            });

            seatNo = seat;
            seatNoView.setText(no);
            voiceWave.setVisibility(View.GONE);
            micIcon.setVisibility(View.GONE);
        }

        /**
         * Null for an empty seat, so setSpeakers can match it only if its uid list contains null.
         */
        public String getUserId() {
            if (user != null) {
                return user.userId;
            }
            return null;
        }

        public void setSpeaking(boolean s) {
            // Returning early avoids starting or stopping the animation again when the same state
            // is reported twice.
            if (speaking == s) {
                return;
            }
            speaking = s;
            if (speaking) {
                Log.d("LiveAudioHostLayout", "xdf speaker true " + seatNo + ", " + getUserId());

                // The wave is made visible before its background animation starts; the cast needs
                // that background to be an AnimatedVectorDrawable.
                voiceWave.setVisibility(View.VISIBLE);
                ((AnimatedVectorDrawable) voiceWave.getBackground()).start();
            } else {
                ((AnimatedVectorDrawable) voiceWave.getBackground()).stop();
                voiceWave.setVisibility(View.GONE);
            }
        }

        public void setUser(SeatInfo.User user) {
            this.user = user;
            // A user whose id is empty counts as an empty seat. The user object is still stored
            // above, so an avatar tap would still report it.
            if (user == null || StringUtil.isEmpty(user.userId)) {
                Log.d("LiveAudioHostLayout", "xdf seat " + seatNo + " is empty " + voiceWave);

                seatIcon.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                avatarFrame.setVisibility(GONE);
                frameSvga.setVisibility(GONE);
                micIcon.setVisibility(View.GONE);
                avatarView.setImageResource(2131231637);
                // A vacated seat also stops any wave left over from its previous occupant.
                setSpeaking(false);
            } else {
                Log.d("LiveAudioHostLayout", "xdf seat " + seatNo + " occupied " + voiceWave);

                seatIcon.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(avatarView, user.appface);
                // The avatar frame is optional. A path ending in FileSuffix.SVGA is played in the
                // SVGA view; any other path is loaded as a still image with Glide, and only one of
                // the two views is shown.
                if (user.getHonour() != null && !TextUtils.isEmpty(user.getHonour().getHead())) {
                    if (user.getHonour().getHead().endsWith(FileSuffix.SVGA)) {
                        frameSvga.setVisibility(VISIBLE);
                        avatarFrame.setVisibility(GONE);
                        WeatherIcons.loadSvgaAnimation(VicqApplication.getInstance(), frameSvga, user.getHonour().getHead());
                    } else {
                        frameSvga.setVisibility(GONE);
                        avatarFrame.setVisibility(VISIBLE);
                        Glide.with(VicqApplication.getInstance()).load(user.getHonour().getHead()).into(avatarFrame);
                    }
                } else {
                    avatarFrame.setVisibility(GONE);
                    frameSvga.setVisibility(GONE);
                }
                micIcon.setVisibility(View.VISIBLE);
                // An enableAudio value above 0 shows the open mic; 0 or below shows the muted
                // icon.
                micIcon.setImageResource(user.enableAudio > 0 ? R.drawable.chatting_mkf : R.drawable.chatting_mkf_mute);
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(user.nickname);
            }
        }
    }

    public LiveAudioHostLayout(Context context) {
        super(context);
        initSeats();
    }

    public LiveAudioHostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSeats();
    }

    /**
     * Returns the user of the first entry with a matching seat number, skipping entries that have
     * no seat. It returns null when no entry matches, and also when the matching entry has no
     * user.
     */
    private SeatInfo.User findUserBySeat(List<SeatInfo> users, int seatNo) {
        for (SeatInfo info : users) {
            if (info.seat != null && info.seat.no == seatNo) {
                return info.user;
            }
        }
        return null;
    }

    /**
     * The seats 2 to 10 are shown with the labels 1 to 9. The seats list keeps this order, and the
     * other methods loop over it.
     */
    private void initSeats() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_live_audio_host, this, true);

        seats = new ArrayList<>();
        seats.add(new SeatView(findViewById(R.id.live_host_seat_1), 2, "1"));
        seats.add(new SeatView(findViewById(R.id.live_host_seat_2), 3, "2"));
        seats.add(new SeatView(findViewById(R.id.live_host_seat_3), 4, "3"));
        seats.add(new SeatView(findViewById(R.id.live_host_seat_4), 5, "4"));
        seats.add(new SeatView(findViewById(R.id.live_host_seat_5), 6, "5"));
        seats.add(new SeatView(findViewById(R.id.live_host_seat_6), 7, "6"));
        seats.add(new SeatView(findViewById(R.id.live_host_seat_7), 8, "7"));
        seats.add(new SeatView(findViewById(R.id.live_host_seat_8), 9, "8"));
        seats.add(new SeatView(findViewById(R.id.live_host_seat_9), 10, "9"));
    }

    public void updateSeatUsers(List<SeatInfo> users) {
        // A null list leaves every seat as it is. A list that is empty, or that has no entry for a
        // seat, clears that seat.
        if (users != null) {
            for (SeatView view : seats) {
                SeatInfo.User user = findUserBySeat(users, view.seatNo);
                view.setUser(user);
            }
        }
    }

    private SeatListener listener;

    public void setListener(SeatListener listener) {
        this.listener = listener;
    }

    public void setOwner(boolean isRoomOwner) {
        owner = isRoomOwner;
    }

    /**
     * The list must not be null. Example: with uids ["a"], a seat held by "a" starts its wave, and
     * every other seat, empty seats included, stops its wave.
     */
    public void setSpeakers(List<String> uids) {
        for (SeatView seat : seats) {
            seat.setSpeaking(uids.contains(seat.getUserId()));
        }
    }
}
