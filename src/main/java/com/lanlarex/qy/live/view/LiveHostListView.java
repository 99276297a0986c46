package com.lanlarex.qy.live.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.qy.vicq.R;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

import io.agora.vlive.protocol.model.model.RoomInfo;
import io.agora.vlive.protocol.model.model.SeatInfo;
import io.agora.vlive.protocol.model.response.PKRuleResponse;
import io.agora.vlive.protocol.model.response.RoomListResponse;
import io.agora.vlive.ui.actionsheets.AbstractActionSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveHostListView extends AbstractActionSheet {
    private static final String TAG = "LiveHostListView";

    /**
     * Rule texts shown in the two tabs; when null, the tabs keep their layout text and get no
     * click handlers.
     */
    private PKRuleResponse.PKRule mRules;
    /**
     * Stays null until setActionSheetListener receives a LiveHostListViewListener, so every click
     * handler checks it before calling.
     */
    private LiveHostListViewListener mListener;
    private LiveHostListAdapter mAdapter;

    // owner id is used to filter owner from host list
    private int mOwnerId = 0;
    private List<SeatInfo.User> mHostList = null;

    /**
     * Builds the layout first so the adapter exists, then starts the room request at once; the
     * owner filter is read only when the response arrives, so setOwnerId must run before that to
     * take effect.
     */
    public LiveHostListView(Context context, PKRuleResponse.PKRule rules) {
        super(context);

        mRules = rules;
        init();
        loadHost();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.action_room_host_list,this,true);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.live_room_action_sheet_host_in_audience_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mAdapter = new LiveHostListAdapter();
        recyclerView.setAdapter(mAdapter);

        // Both tab texts and both tab click handlers depend on the rules, so all of them are
        // skipped together when no rules were given.
        if (null != mRules) {
            TextView tab1Title = findViewById(R.id.tab1Title);
            String title = mRules.playDesc;
            tab1Title.setText(title);
            TextView tab1Content = findViewById(R.id.tab1Content);
            tab1Content.setText(mRules.playSubDesc);
            TextView tab2Title = findViewById(R.id.tab2Title);
            title = mRules.taskDesc;
            tab2Title.setText(title);
            TextView tab2Content = findViewById(R.id.tab2Content);
            tab2Content.setText(mRules.taskSubDesc);

            View tab1 = findViewById(R.id.tab1);
            tab1.setClickable(true);
            tab1.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onRuleClicked();
                }
            });

            View tab2 = findViewById(R.id.tab2);
            tab2.setClickable(true);
            tab2.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onTaskClicked();
                }
            });
        }
    }

    /**
     * Requests the first page, page 0, of at most 50 rooms with type 2, and hands the list to
     * append when the call succeeds.
     */
    private void loadHost() {
        Map<String,String> params = CommonUtils.getCommonParams();
        params.put("page", String.valueOf(0));
        params.put("pageSize", String.valueOf(50));
        params.put("type", String.valueOf(2));
        RequestParams requestParams = new RequestParams(params);
        Log.d(TAG, "xdf requestRoomList " + params);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/live/pk/getRoomList"), requestParams, new TypedJsonResponseHandler(RoomListResponse.class) {
            public void handleResponse(RoomListResponse response) {
                Log.d(TAG, "xdf requestRoomList success");
                // Only a non-null response with code 1 adds rows; any other code is dropped
                // without a message, while network failures show a toast.
                if (response != null && response.code == 1) {
                    append(response.data.list);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.d(TAG, "xdf requestRoomList failed");
                throwable.printStackTrace();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            // The handler delivers an untyped result, so it is cast here and routed through
            // handleResponse.
            @Override
            public void onSuccess(Object result) {
                handleResponse((RoomListResponse) result);
            }
        });
    }

    /**
     * Keeps only rooms that have an owner whose uid differs from mOwnerId. For example, with
     * mOwnerId 7 and rooms owned by 7, 12 and one with no owner, only the room of 12 is added.
     * Rows are appended, not replaced, so a second call adds to the existing list.
     */
    public void append(List<RoomInfo> hostList) {
        List<RoomInfo> list = new ArrayList<>();
        for (RoomInfo roomInfo : hostList) {
            RoomInfo.RoomUser hostUser = roomInfo.getOwner();
            // With the default mOwnerId of 0, only an owner whose uid is 0 would be filtered out.
            if (hostUser != null && hostUser.uid != mOwnerId) {
                Log.d(TAG, "xdf join user " + hostUser.uid + " owner " + mOwnerId + ", " + roomInfo.ownerId);
                list.add(roomInfo);
            }
        }
        Log.d(TAG, "xdf invite host count " + list.size());
        mAdapter.addItems(list);
    }

    /**
     * A listener of any other type is ignored and the previous listener is kept.
     */
    @Override
    public void setActionSheetListener(AbsActionSheetListener l) {
        if (l instanceof LiveHostListViewListener) {
            mListener = (LiveHostListViewListener) l;
        }
    }

    /**
     *  set room owner id
     *
     *  <p>exclude room owner from host list</p>
     *
     *  @param uid of room owner
     */
    public void setOwnerId(int uid) {
        mOwnerId = uid;
    }

    /**
     * Holds RoomInfo objects in a raw list; every row is one room, shown through its owner.
     */
    private class LiveHostListAdapter extends RecyclerView.Adapter {
        private List hosts;

        LiveHostListAdapter() {
            hosts = new ArrayList();
        }

        /**
         * Appends and then redraws every row, since no item range is reported.
         */
        void addItems(List items) {
            hosts.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Called for every bind, so the name, avatar and click handlers are set again each time a
         * recycled holder is reused.
         */
        public void bindHost(HostViewHolder holder,int position) {
            RoomInfo roomInfo = (RoomInfo) hosts.get(position);
            RoomInfo.RoomUser hostUser = roomInfo.getOwner();
            // append already drops rooms with no owner, so this return matters only for items
            // added to the adapter some other way.
            if (hostUser == null) {
                return;
            }
            Log.d(TAG,"xdf room is PK " + roomInfo.isPk);
            holder.nameText.setText(hostUser.nickname);
            holder.nameText.setClickable(true);
            // The handler captures this row's owner, and mListener is read at click time, so a
            // listener set after binding still gets the click.
            holder.nameText.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onUserClicked(hostUser);
                }
            });
            holder.avatar.loadAvatar(hostUser.appface);
            holder.avatar.setClickable(true);
            holder.avatar.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onUserClicked(hostUser);
                }
            });
            // Passes the room id, the channel name from the room, and the owner's uid and
            // nickname, which the listener needs to send a PK invite.
            holder.inviteButton.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onUserInvited(roomInfo.roomId, roomInfo.getChannelName(), hostUser.uid, hostUser.nickname);
                }
            });
            // Shows the invite button explicitly on every bind.
            holder.inviteButton.setVisibility(View.VISIBLE);
        }

        /**
         * Each view type gets the same item layout, which is why onBindViewHolder can cast every
         * holder to HostViewHolder.
         */
        @Override
        public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View itemView = inflater.inflate(R.layout.item_live_user,parent,false);
            return new HostViewHolder(itemView);
        }

        /**
         * Reports 0 for an empty list.
         */
        @Override
        public int getItemCount() {
            Log.d(TAG, "xdf invite host item count " + hosts.size());
            return (hosts == null || hosts.isEmpty()) ? 0 : hosts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
            bindHost((HostViewHolder) holder,position);
        }
    }

    /**
     * Looks up the avatar, name and invite views once per inflated row, so binding does not search
     * the view tree again.
     */
    private static class HostViewHolder extends RecyclerView.ViewHolder {
        HeadImageView avatar;
        AppCompatTextView nameText;
        AppCompatTextView inviteButton;

        HostViewHolder(View view) {
            super(view);

            avatar = (HeadImageView) view.findViewById(R.id.user_icon);
            nameText = (AppCompatTextView) view.findViewById(R.id.user_name);
            inviteButton = (AppCompatTextView) view.findViewById(R.id.invite_btn);
        }
    }

    /**
     * Receives the sheet's events: a tap on a host's name or avatar, an invite for a host's room,
     * and taps on the rule and task tabs.
     */
    public interface LiveHostListViewListener extends AbsActionSheetListener {
        void onUserClicked(RoomInfo.RoomUser user);
        void onUserInvited(String inviteRoomId, String channelName, int inviteeId, String inviteeName);
        void onRuleClicked();
        void onTaskClicked();
    }
}
