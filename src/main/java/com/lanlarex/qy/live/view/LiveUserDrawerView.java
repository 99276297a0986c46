/*
 * Shows a slide-in drawer listing users, each row with avatar, nickname, optional honour frame and
 * invite button. show and hide run the MotionLayout transition to its end or start and record the
 * result in shown, which isShown returns. setUserList replaces the adapter's contents. The host
 * list and the two invite flags are read only when rows bind, while the seat number is read when
 * the invite button is clicked. Nickname and avatar clicks report the user to
 * LiveUserDrawerListener, and the invite button reports the seat number with the user's id and
 * nickname.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FileSuffix;
import app.util.ImageLoader;
import app.util.WeatherIcons;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.vicq.R;

import io.agora.vlive.protocol.model.model.SeatInfo;
import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.protocol.model.response.UserHonourBeanSeat;

import java.util.ArrayList;
import java.util.List;

public class LiveUserDrawerView extends FrameLayout {
    public interface LiveUserDrawerListener {
        void onUserClicked(AudienceListResponse.AudienceInfo user);
        void onUserInvited(int seatNo, String userId, String userName);
    }

    private static final String TAG = "LiveUserDrawerView";
    private MotionLayout drawerLayout;
    private int seatNo;
    private LiveUserDrawerListener listener = null;
    /**
     * Raw list; isHost casts its elements to SeatInfo.User, so it must hold only those.
     */
    private List hostList = null;
    private boolean canInvite;
    private boolean shown = false;
    private boolean showInvite = false;
    private DrawerUserAdapter adapter = null;

    public LiveUserDrawerView(Context context) {
        this(context, null);
    }

    public LiveUserDrawerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveUserDrawerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_live_user_drawer, this, true);
        drawerLayout = findViewById(R.id.drawer_layout);

        RecyclerView audienceList = findViewById(R.id.rv_audience_list);
        audienceList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        adapter = new DrawerUserAdapter();
        audienceList.setAdapter(adapter);
    }

    /**
     * Linear scan of the host list; a null uid or a missing host list yields false, so every user
     * then counts as a non-host.
     */
    private boolean isHost(String uid) {
        if (uid == null || hostList == null) {
            return false;
        }

        for (SeatInfo.User host : (List<SeatInfo.User>) hostList) {
            Log.d("dd", "xdf hostId " + host.userId);

            if (uid.equals(host.userId)) {
                return true;
            }
        }

        return false;
    }

    public void hide() {
        drawerLayout.transitionToStart();
        shown = false;
    }

    /**
     * Reports the drawer's transition state instead of View.isShown, which checks the visibility
     * of this view and its ancestors.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    public void show() {
        drawerLayout.transitionToEnd();
        shown = true;
    }

    /**
     * None of these setters refreshes the list, so rows already bound keep their old invite state
     * until setUserList or another rebind.
     */
    public void setCanInvite(boolean canInvite) {
        this.canInvite = canInvite;
    }

    public void setHostList(List<SeatInfo.User> list) {
        this.hostList = list;

        if (list != null) {
            Log.d("xdf", "xdf hostlist " + list.size());
        }
    }

    public void setLiveUserListViewListener(LiveUserDrawerListener liveUserListViewListener) {
        this.listener = liveUserListViewListener;
    }

    public void setSeatNo(int seatNo) {
        this.seatNo = seatNo;
    }

    public void setShowInvite(boolean show) {
        this.showInvite = show;
    }

    public void setUserList(List<AudienceListResponse.AudienceInfo> list) {
        // The list is copied into the adapter's own list, so later changes to the caller's list
        // don't show; a null list makes addAll throw NullPointerException.
        adapter.replaceItems(list);
    }

    private static class DrawerUserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        ImageView frameImage;
        SVGAImageView frameAnim;
        TextView nickname;
        AppCompatTextView joinLoading;

        DrawerUserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_appface);
            frameImage = itemView.findViewById(R.id.iv_appface_frame);
            nickname = itemView.findViewById(R.id.tv_nickname);
            joinLoading = itemView.findViewById(R.id.tv_loading_join);
            frameAnim = itemView.findViewById(R.id.sv_appface_frame);
        }
    }

    private class DrawerUserAdapter extends RecyclerView.Adapter {
        /**
         * Raw list of AudienceInfo; bindUser casts each element on bind.
         */
        private List items = new ArrayList();

        void replaceItems(List list) {
            this.items.clear();
            this.items.addAll(list);
            this.notifyDataSetChanged();
        }

        public void bindUser(DrawerUserViewHolder holder, int position) {
            AudienceListResponse.AudienceInfo item = (AudienceListResponse.AudienceInfo) items.get(position);

            holder.nickname.setText(item.nickname);
            holder.nickname.setClickable(true);
            // Each lambda captures the item bound now; recycled holders get fresh listeners on
            // every bind, so clicks always report the row's current user.
            holder.nickname.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onUserClicked(item);
                }
            });

            /** process avatar and avatar frame click */
            ImageLoader.loadAvatar(holder.avatar, item.appface);
            holder.avatar.setClickable(true);
            holder.avatar.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onUserClicked(item);
                }
            });

            // The frame is chosen by the head URL: one ending with FileSuffix.SVGA plays in the
            // animated view, any other non-empty URL loads as a still image through Glide, and a
            // null honour or empty head hides both. Every branch sets both views' visibility
            // because holders are recycled.
            UserHonourBeanSeat honour = item.getHonour();
            if (honour != null && !TextUtils.isEmpty(item.getHonour().getHead())) {
                if (item.getHonour().getHead().endsWith(FileSuffix.SVGA)) {
                    holder.frameImage.setVisibility(View.GONE);
                    holder.frameAnim.setVisibility(View.VISIBLE);
                    WeatherIcons.loadSvgaAnimation(getContext(), holder.frameAnim, item.getHonour().getHead());
                } else {
                    holder.frameImage.setVisibility(View.VISIBLE);
                    // Clears any view animation left on the recycled animated frame before hiding
                    // it.
                    holder.frameAnim.clearAnimation();
                    holder.frameAnim.setVisibility(View.GONE);
                    Glide.with(getContext()).load(item.getHonour().getHead()).into(holder.frameImage);
                }
            } else {
                holder.frameImage.setVisibility(View.GONE);
                holder.frameAnim.setVisibility(View.GONE);
            }

            /** process invite click */
            holder.joinLoading.setClickable(true);
            holder.joinLoading.setOnClickListener(v -> {
                Log.d(TAG, "xdf invite button clicked");
                if (listener != null) {
                    // seatNo is read when clicked, so a setSeatNo call after binding still
                    // applies.
                    listener.onUserInvited(seatNo, item.userId, item.nickname);
                }
            });

            Log.d("xdf", "xdf is host " + isHost(item.userId) + ", " + canInvite);
            // The invite button needs showInvite, canInvite and a non-host user: with all flags
            // true, a user found in the host list still gets no button.
            if (showInvite) {
                holder.joinLoading.setVisibility(isHost(item.userId) || !canInvite ? View.GONE : View.VISIBLE);
            } else {
                holder.joinLoading.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public DrawerUserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new DrawerUserViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_live_user_invite, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // items is created empty and only refilled, so this returns its size, 0 when empty.
            return items == null || items.isEmpty() ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindUser((DrawerUserViewHolder) viewHolder, i);
        }
    }
}
