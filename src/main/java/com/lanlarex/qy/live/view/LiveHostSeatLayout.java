/*
 * Lays out one full-width row per seat, stacked vertically with equal heights, and rebuilds every
 * row on each updateSeats call. buildCell makes each row from the seat number, state and user; the
 * listener supplies the video view for a taken seat and receives taps, long presses, mute toggles
 * and video removals. setHost and setSeatLayoutListener should come before updateSeats, because
 * the host flag, labels and video views are fixed when a row is built, and no rows are built
 * without a listener. seatUsers carries user ids from one update to the next so that changed seats
 * can be reported.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.vicq.R;

import io.agora.vlive.protocol.model.model.SeatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Co-host video seats of a live room, one cell per seat. A taken seat shows the user's video (the
 * listener creates the view), an open one a join button (invite for the room's hosts, apply for
 * audiences), a closed one a lock. Hosts get the seat menu by long-pressing a seat.
 */
public class LiveHostSeatLayout extends LinearLayout {
    public interface SeatLayoutListener {
        TextureView createVideoView(int index, int uid, boolean isLocal, boolean broadcaster, boolean muted, boolean self);

        void onSeatUserClicked(int position, SeatInfo.User user);

        void onSeatAudioChanged(int seatPosition, int audioStatus);

        void onSeatAdapterAudienceApplyClicked(int position, View view);

        void onSeatAdapterHostInviteClicked(int position, View view);

        void onSeatAdapterItemVideoRemoved(int position, int seatId, SurfaceView videoView, boolean isLocal, boolean isCurrent);

        void onSeatAdapterPositionClosed(int position, View view);

        void onSeatAdapterMoreClicked(int position, View ancMenu, int seatId, int availableStatus);
    }

    private SeatLayoutListener listener;
    private boolean isHost;
    private String myUserId;
    /**
     * User id per seat index from the last update, null for an empty seat.
     */
    private final List<String> seatUsers = new ArrayList<>();

    public LiveHostSeatLayout(Context context) {
        this(context, null);
    }

    public LiveHostSeatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSeatLayoutListener(SeatLayoutListener listener) {
        this.listener = listener;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    /** Rebuilds the cells from the seats; myUserId marks the local user's seat. */
    public void updateSeats(List<SeatInfo> seats, String userId) {
        myUserId = userId;
        List<String> previous = new ArrayList<>(seatUsers);
        seatUsers.clear();
        removeAllViews();
        // Returning here still leaves the layout and seatUsers empty, so the next update reports
        // no removals for these seats.
        if (seats == null || listener == null) return;
        for (int i = 0; i < seats.size(); i++) {
            SeatInfo info = seats.get(i);
            // A seat without seat data gets the number index plus one and state 0, which shows the
            // join label.
            int seatNo = info.seat != null ? info.seat.no : i + 1;
            int state = info.seat != null ? info.seat.state : 0;
            String uid = info.user != null ? info.user.userId : null;
            seatUsers.add(uid);
            // Only an index present in both lists is compared, and it counts only when an old
            // non-null id differs: "12" to null or to "34" reports a removal, null to "34" does
            // not, and seats past a shorter new list are not reported.
            if (i < previous.size() && previous.get(i) != null && !previous.get(i).equals(uid)) {
                boolean wasMe = previous.get(i).equals(myUserId);
                listener.onSeatAdapterItemVideoRemoved(i, seatNo, null, wasMe, wasMe && uid != null && uid.equals(myUserId));
            }
            addView(buildCell(i, seatNo, state, info.user), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private View buildCell(int index, int seatNo, int state, SeatInfo.User user) {
        FrameLayout cell = new FrameLayout(getContext());
        cell.setBackgroundResource(R.drawable.live_seat_empty);
        boolean taken = user != null && user.userId != null && !user.userId.isEmpty();
        if (taken) {
            boolean self = user.userId.equals(myUserId);
            int uid;
            try {
                // The video view takes a numeric uid; an id that is not a number passes 0.
                uid = Integer.parseInt(user.userId);
            } catch (NumberFormatException e) {
                uid = 0;
            }
            // isLocal and self are true only on the local user's seat, muted is true when
            // enableAudio is 0, and the current host flag goes in as broadcaster.
            TextureView video = listener.createVideoView(index, uid, self, isHost, user.enableAudio == 0, self);
            cell.addView(video, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView name = new TextView(getContext());
            name.setText(user.nickname);
            name.setTextColor(0xFFFFFFFF);
            cell.addView(name, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            if (self) {
                TextView mic = new TextView(getContext());
                mic.setText(user.enableAudio > 0 ? R.string.live_seat_mute : R.string.live_seat_unmute);
                mic.setTextColor(0xFFFFFFFF);
                mic.setOnClickListener(v -> {
                    // Flips the user object itself between 0 and 1 so the next tap reads the new
                    // value: 1 becomes 0, the label switches to the unmute text and the listener
                    // gets 0.
                    user.enableAudio = user.enableAudio > 0 ? 0 : 1;
                    mic.setText(user.enableAudio > 0 ? R.string.live_seat_mute : R.string.live_seat_unmute);
                    listener.onSeatAudioChanged(index, user.enableAudio);
                });
                cell.addView(mic, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            }
            cell.setOnClickListener(v -> listener.onSeatUserClicked(index, user));
        } else {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setTextColor(0xFFFFFFFF);
            // The label is fixed at build time, but the click reads isHost when tapped, so a later
            // setHost changes the action before it changes the label.
            label.setText(state == 2 ? R.string.live_seat_closed : isHost ? R.string.live_seat_invite : R.string.live_seat_apply);
            cell.addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cell.setOnClickListener(v -> {
                if (state == 2) {
                    listener.onSeatAdapterPositionClosed(index, v);
                } else if (isHost) {
                    listener.onSeatAdapterHostInviteClicked(index, v);
                } else {
                    listener.onSeatAdapterAudienceApplyClicked(index, v);
                }
            });
        }
        cell.setOnLongClickListener(v -> {
            // Every row gets a long press, host or not. A taken seat reports status 1 whatever its
            // state, an empty one reports its own state, and returning true consumes the press so
            // no click follows.
            listener.onSeatAdapterMoreClicked(index, v, seatNo, taken ? 1 : state);
            return true;
        });
        return cell;
    }
}
