/*
 * Shows an action sheet listing audience users, each row with avatar, name and an invite button.
 * append adds users after those already shown, and nothing in this class removes rows. The invite
 * button appears only when mIsOwner is true and the user is not in the host list. Clicking it
 * reports mSeatNo with the user's id and nickname, while name and avatar clicks report the user.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.qy.vicq.R;

import io.agora.vlive.protocol.model.model.SeatInfo;
import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

import java.util.ArrayList;
import java.util.List;

public class LiveUserListView extends AbstractActionSheet {
    public interface LiveUserListViewListener extends AbsActionSheetListener {
        void onUserClicked(AudienceListResponse.AudienceInfo user);
        void onUserInvited(int seatNo, String userId, String userName);
    }

    private UserListAdapter mAdapter;
    private LiveUserListViewListener mListener;
    private List<SeatInfo.User> mHostList = null;
    private int mSeatNo;
    private boolean mIsOwner;

    public LiveUserListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.action_room_host_in_audience_list, this, true);

        RecyclerView recyclerView = findViewById(R.id.live_room_action_sheet_host_in_audience_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mAdapter = new UserListAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Linear scan; a null uid or unset host list yields false, so with no host list every user
     * counts as a non-host.
     */
    private boolean isHost(String uid) {
        if (uid == null || mHostList == null) {
            return false;
        }

        for (SeatInfo.User host : mHostList) {
            Log.d("dd", "xdf hostId " + host.userId);

            if (uid.equals(host.userId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds after existing rows without checking for duplicates, so the same user appended twice
     * appears twice; a null list makes addAll throw.
     */
    public void append(List<AudienceListResponse.AudienceInfo> users) {
        mAdapter.addItems(users);
    }

    @Override
    public void setActionSheetListener(AbsActionSheetListener listener) {
        // A listener of any other type is ignored and the previous listener stays.
        if (listener instanceof LiveUserListViewListener) {
            mListener = (LiveUserListViewListener) listener;
        }
    }

    /**
     * These setters don't rebind rows; the host list and owner flag take effect only for rows
     * bound afterwards, so set them before append.
     */
    public void setHostList(List<SeatInfo.User> list) {
        mHostList = list;
    }

    public void setIsOwner(boolean isOwner) {
        mIsOwner = isOwner;
    }

    public void setSeatNo(int seatNo) {
        mSeatNo = seatNo;
    }

    private static class UserListViewHolder extends RecyclerView.ViewHolder {
        HeadImageView avatar;
        AppCompatTextView nameView;
        AppCompatTextView inviteButton;

        UserListViewHolder(View itemView){
            super(itemView);
            avatar = itemView.findViewById(R.id.user_icon);
            nameView = itemView.findViewById(R.id.user_name);
            inviteButton = itemView.findViewById(R.id.invite_btn);
        }
    }

    private class UserListAdapter extends RecyclerView.Adapter {
        /**
         * Raw list of AudienceInfo; bindUser casts each element on bind.
         */
        private List items = new ArrayList<>();

        void addItems(List users) {
            this.items.addAll(users);
            this.notifyDataSetChanged();
        }

        public void bindUser(UserListViewHolder holder, int position) {
            AudienceListResponse.AudienceInfo item = (AudienceListResponse.AudienceInfo) items.get(position);

            holder.nameView.setText(item.nickname);
            holder.nameView.setClickable(true);
            // Each lambda captures the item bound now, and recycled holders get fresh listeners on
            // every bind.
            holder.nameView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onUserClicked(item);
                }
            });

            holder.avatar.loadAvatar(item.appface);
            holder.avatar.setClickable(true);
            holder.avatar.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onUserClicked(item);
                }
            });

            // mSeatNo is read when clicked, so a setSeatNo call after binding still applies to
            // this row.
            holder.inviteButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onUserInvited(mSeatNo, item.userId, item.nickname);
                }
            });

            Log.d("xdf", "xdf is host " + isHost(item.userId) + ", " + mIsOwner);
            /* only the owner can invite user */
            holder.inviteButton.setVisibility(!isHost(item.userId) && mIsOwner ? View.VISIBLE : View.GONE);
        }

        @NonNull
        @Override
        public UserListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new UserListViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_live_user, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items == null || items.isEmpty() ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindUser((UserListViewHolder) viewHolder, i);
        }
    }
}
