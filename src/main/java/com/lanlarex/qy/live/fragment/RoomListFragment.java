/*
 * Shows party rooms in a two-column grid and, once the server's room list runs out, pads the grid
 * with recommended users drawn as profile cards. refreshRoomList clears the adapter, resets paging
 * and fetches the config; on success, loadRoomPage requests room pages. When the last room page
 * arrives it sets roomListEnded, and from then on further loads go to loadRecommendPage, which
 * skips users already in the grid. Both loaders append through showRooms on the UI thread. Tapping
 * a room goes through the access flag set by checkAccess, then PwdRoomCallback and possibly
 * checkPassword, before enterLiveRoom; tapping a user card opens that user's profile.
 */
package com.lanlarex.qy.live.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.CommonUtils;
import app.util.ImageLoader;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.GameInfo;
import com.lanlarex.qy.bean.IsPwdRoomResponse;
import com.lanlarex.qy.bean.RecommendUser;
import com.lanlarex.qy.bean.http.MatchCountryResponse;
import com.lanlarex.qy.bean.http.pay.PayProportionResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.live.activity.LiveAndPartyPrepareActivity;
import com.lanlarex.qy.live.activity.LiveRoomActivity;
import com.lanlarex.qy.me.activity.UserInfoActivity;

import io.agora.vlive.protocol.model.model.RoomInfo;
import io.agora.vlive.protocol.model.response.LongResponse;
import io.agora.vlive.protocol.model.response.RoomListResponse;
import io.agora.vlive.ui.components.VoiceIndicateGifView;
import io.agora.vlive.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import session.UserSession;

public class RoomListFragment extends Fragment {
    private static final String TAG = "o";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RoomListAdapter adapter;
    private View noDataBg;
    private AppCompatTextView noDataText;
    private View networkErrorBg;
    private View liveStartBtn;

    private Handler handler;

    private int itemSpacing;

    /**
     * Rooms requested per room_list page, also used to decide when the room list has ended.
     */
    private int pageSize = 10;
    private int roomPage = 0;
    /**
     * Recommended-user page counter; it is sent as userPage + 1, so the first request asks for
     * server page 1.
     */
    private int userPage = 0;
    /**
     * Set once the room list is exhausted; from then on every load goes to the recommended-user
     * list until refreshRoomList clears it.
     */
    private boolean roomListEnded = false;
    /**
     * partyOpen comes from the config request and hasAccess from checkAccess; the start button
     * shows only when both are true.
     */
    private boolean partyOpen = false;
    private boolean hasAccess = false;

    /**
     * Sent as the room_list "type" parameter and read each time a room page is requested.
     */
    private int roomType = 0;

    /**
     * Gives each cell a full itemSpacing margin on outer edges and half on edges shared with a
     * neighbour, so the gaps between cells equal the outer margins. It assumes two columns,
     * matching the GridLayoutManager.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter() == null ?  0 : parent.getAdapter().getItemCount();

            // Interior rows get half spacing above and below, so two adjacent rows add up to one
            // full gap.
            outRect.bottom = outRect.top = itemSpacing / 2;

            // Positions 0 and 1 form the first row and get a full top margin.
            if (pos < 2) {
                outRect.top = itemSpacing;

            } else {
                // Number of cells in the last row: count % 2, or 2 when the count is even. For
                // example, count 7 gives 1, so only position 6 gets the full bottom margin; count
                // 8 gives 2, so positions 6 and 7 do.
                int left = count % 2;
                left = left == 0 ? 2 : left;

                if (pos + left >= count) {
                    outRect.bottom = itemSpacing;
                }
            }

            // Even positions are the left column and get a full left margin with a half right
            // margin; odd positions mirror this.
            if ((pos % 2 == 0)) {
                outRect.left = itemSpacing;
                outRect.right = itemSpacing / 2;

            } else {
                outRect.left = itemSpacing / 2;
                outRect.right = itemSpacing;
            }
        }

    }

    /**
     * Holds the views of one item_live_room cell, including six host avatar slots that bindRoom
     * fills in order.
     */
    private static class RoomViewHolder extends RecyclerView.ViewHolder {

        ImageView liveIcon;
        ImageView livePkIcon;
        HeadImageView gameIcon;
        VoiceIndicateGifView voiceIcon;
        View roomCountContainer;
        AppCompatTextView roomCountText;
        AppCompatTextView roomNameText;
        ImageView roomAvatar;

        ImageView infoFlag;
        View infoLayout;
        TextView infoLocation;
        TextView infoLang;
        TextView infoLevel;

        View itemBackground;

        HeadImageView[] hostAvatars = new HeadImageView[6];

        RoomViewHolder(View itemView) {
            super(itemView);
            liveIcon = itemView.findViewById(R.id.live_icon);
            livePkIcon = itemView.findViewById(R.id.live_pk);
            gameIcon = itemView.findViewById(R.id.game_icon);
            voiceIcon = itemView.findViewById(R.id.voice_icon);
            roomCountContainer = itemView.findViewById(R.id.live_room_count_container);
            roomCountText = itemView.findViewById(R.id.live_room_list_item_count);
            roomNameText = itemView.findViewById(R.id.live_room_list_item_room_name);
            infoFlag = itemView.findViewById(R.id.info_flag);
            infoLayout = itemView.findViewById(R.id.info_layout);
            infoLocation = itemView.findViewById(R.id.info_location);
            infoLang = itemView.findViewById(R.id.info_lang);
            infoLevel = itemView.findViewById(R.id.info_level);
            roomAvatar = itemView.findViewById(R.id.room_avatar);
            itemBackground = itemView.findViewById(R.id.live_room_list_item_background);

            hostAvatars[0] = itemView.findViewById(R.id.host1);
            hostAvatars[1] = itemView.findViewById(R.id.host2);
            hostAvatars[2] = itemView.findViewById(R.id.host3);
            hostAvatars[3] = itemView.findViewById(R.id.host4);
            hostAvatars[4] = itemView.findViewById(R.id.host5);
            hostAvatars[5] = itemView.findViewById(R.id.host6);
        }
    }

    /**
     * Backs the grid with a single list that room pages and recommended-user cards are both
     * appended to; the two kinds are told apart by RoomInfo.isHome.
     */
    private class RoomListAdapter extends RecyclerView.Adapter {

        private List<RoomInfo> rooms = new ArrayList<>();

        /**
         * Appends newRooms, emptying the list first when clear is true, then redraws everything.
         * showRooms always passes false, so paging only ever appends.
         */
        void setRooms(List<RoomInfo> newRooms, boolean clear) {
            if (clear) {
                rooms.clear();
            }

            rooms.addAll(newRooms);
            notifyDataSetChanged();
        }

        void clearRooms() {
            rooms.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own list; isOwnerShown scans it to skip users already shown.
         */
        List<RoomInfo> getRooms() {
            return rooms;
        }

        public void bindRoom(@NonNull RoomViewHolder holder, int position) {
            // A position past the list end leaves the holder as it was.
            if (rooms.size() <= position) {
                return;
            }

            RoomInfo room = rooms.get(position);

            int count;
            // Shows one avatar per host, capped at the six slots. For example, 8 hosts fill all
            // six, while 2 hosts fill slots 0 and 1 and the loop below hides slots 2 to 5.
            if (room.hosts != null && room.hosts.size() > 0) {
                Log.d(TAG, "xdf hosts = " + room.hosts.size());
                count = room.hosts.size();
                if (count > holder.hostAvatars.length) {
                    count = holder.hostAvatars.length;
                }
                for (int i = 0; i < count; i++) {
                    holder.hostAvatars[i].loadAvatar(room.hosts.get(i).appface);
                    holder.hostAvatars[i].setVisibility(View.VISIBLE);
                }

            } else {
                count = 0;
            }
            // Hides slots left over from an earlier binding, since holders are recycled.
            for (int i = count; i < holder.hostAvatars.length; i++) {
                holder.hostAvatars[i].setVisibility(View.GONE);
            }

            // With no room name, the first host's nickname is used as the title.
            if (StringUtil.isEmpty(room.roomName)
                && room.hosts != null && !room.hosts.isEmpty()) {
                holder.roomNameText.setText(room.hosts.get(0).nickname);

            } else {
                holder.roomNameText.setText(room.roomName);
            }

            // infoLayout is shown only if the flag or the location is shown.
            int infoShown = 0;
            if (StringUtil.isEmpty(room.ownerFlag)) {
                holder.infoFlag.setVisibility(View.GONE);

            } else {
                holder.infoFlag.setVisibility(View.VISIBLE);
                ImageLoader.load(holder.infoFlag, room.ownerFlag);
                infoShown = 1;
            }

            if (StringUtil.isEmpty(room.ownerLocation)) {
                holder.infoLocation.setVisibility(View.GONE);
            } else {
                holder.infoLocation.setVisibility(View.VISIBLE);
                holder.infoLocation.setText(room.ownerLocation);
                infoShown = 1;
            }

            holder.infoLayout.setVisibility(infoShown != 0 ? View.VISIBLE : View.GONE);

            holder.infoLang.setText(room.speakLang);
            holder.infoLang.setVisibility(StringUtil.isEmpty(room.speakLang) ? View.GONE : View.VISIBLE);

            holder.infoLevel.setText(String.valueOf(room.level));
            CommonUtils.applyLevelStyle(holder.infoLevel, 2, room.level);

            // With users present the voice animation runs; otherwise it is stopped and hidden so a
            // recycled holder does not keep animating.
            if (room.currentUsers > 0) {
                holder.roomCountContainer.setVisibility(View.GONE);
                holder.roomCountText.setText(String.valueOf(room.currentUsers));

                holder.voiceIcon.setVisibility(View.VISIBLE);
                holder.voiceIcon.start();
            } else {
                holder.roomCountContainer.setVisibility(View.GONE);
                holder.voiceIcon.stop();
                holder.voiceIcon.setVisibility(View.GONE);
            }

            // The live/party badge is hidden on recommended-user cards; type 1 picks the party
            // icon and any other type the live icon.
            holder.liveIcon.setVisibility(room.isHome ?  View.GONE : View.VISIBLE);
            holder.liveIcon.setImageResource(room.type == 1 ? R.drawable.icon_list_party : R.drawable.icon_list_live);

            holder.livePkIcon.setVisibility(room.isPk == 1 ?  View.VISIBLE : View.GONE);

            // Without an avatar URL, a built-in profile icon is picked from the room id.
            if (StringUtil.isEmpty(room.avatar)) {
                holder.roomAvatar.setImageResource(UserUtil.getUserProfileIcon(room.roomId));

            } else {
                ImageLoader.load(holder.roomAvatar, room.avatar);
            }

            // The listener captures the bound position and reads the list again at click time.
            // Recommended-user cards open the owner's profile, and real rooms go through
            // onRoomClicked.
            holder.itemView.setOnClickListener(view -> {
                if (position >= rooms.size()) {
                    return;
                }
                RoomInfo r = rooms.get(position);
                if (r.isHome) {
                    openOwnerProfile(r);
                } else {
                    onRoomClicked(rooms.get(position));
                }
            });

            // A game badge shows only when the game id maps to a known GameInfo; a remote icon is
            // preferred over the bundled resource.
            GameInfo gameInfo = GameInfo.getGameInfo(room.gameId);
            if (gameInfo == null) {
                holder.gameIcon.setVisibility(View.GONE);
            } else{
                if (!StringUtil.isEmpty(gameInfo.icon)) {
                    holder.gameIcon.loadAvatar(gameInfo.icon);
                } else {
                    holder.gameIcon.setImageResource(gameInfo.iconResId);
                }
                holder.gameIcon.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_live_room, parent, false);
            return new RoomViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every item is inflated by onCreateViewHolder as a RoomViewHolder, so this cast
            // holds.
            bindRoom((RoomViewHolder) holder, position);
        }
    }

    /**
     * Asks the server whether this user may use party rooms; a data value above 0 grants access
     * and refreshes the start button. On failure, hasAccess keeps its previous value, which starts
     * false.
     */
    private void checkAccess() {
        Log.d(TAG, "xdf checkAccess");
        Map params = CommonUtils.baseParams();
        HttpRestClient.postDefault(ApiUrls.url("/live/party/check_access"), new RequestParams(params), new TypedJsonResponseHandler<LongResponse>(LongResponse.class) {
            @Override
            public void onSuccess(LongResponse object) {
                Log.d(TAG, "xdf checkAccess success " + object.data);
                hasAccess = object.data > 0;
                updateState();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "xdf checkAccess failed");
            }
        });
    }

    /**
     * Opens the profile of a recommended user; for these cards ownerId is the user's uid.
     */
    private void openOwnerProfile(RoomInfo room) {
        Intent profileIntent = new Intent(getActivity(), UserInfoActivity.class);
        profileIntent.putExtra("touid", room.ownerId);
        startActivity(profileIntent);
    }

    /**
     * A room is never entered directly from a click. Without access (the check run on every
     * onStart) the click only says so; else the server first decides whether a password is needed.
     */
    private void onRoomClicked(RoomInfo room) {
        if (!hasAccess) {
            CommonUtils.showToast(R.string.party_no_access);
            return;
        }
        checkIsPwdRoom(room);
    }

    /**
     * Asks the server whether the room is password-protected. PwdRoomCallback then either enters
     * the room or shows the password dialog.
     */
    private void checkIsPwdRoom(final RoomInfo room){
        Map param = CommonUtils.baseParams();
        param.put("roomId", room.roomId);
        HttpRestClient.postDefault(ApiUrls.url("/live/party/isPwdRoom"),
                new RequestParams(param),
                new PwdRoomCallback(this, IsPwdRoomResponse.class, room));
    }

    /**
     * Hides the grid when the adapter is empty. This method always hides the no-data background.
     */
    private void updateEmptyState() {
        recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        noDataBg.setVisibility(View.GONE);
    }

    /**
     * Called from PwdInputCallback with the typed password. A result of 1 enters the room;
     * otherwise the server's message, if any, is shown as a toast. It is package-private so the
     * callbacks in this package can reach it.
     */
    final void checkPassword(final RoomInfo room, String password){
        Map param = CommonUtils.baseParams();
        param.put("roomId", room.roomId);
        param.put("pwd",password);

        HttpRestClient.postDefault(ApiUrls.url("/live/party/checkPwd"),
                new RequestParams(param),
                new TypedJsonResponseHandler<HttpBaseResponse>(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        if (httpBaseResponse != null && httpBaseResponse.getResult() == 1){
                            enterLiveRoom(room);

                        }else {
                            if (httpBaseResponse != null && !TextUtils.isEmpty(httpBaseResponse.getMsg())){
                                CommonUtils.showToast(httpBaseResponse.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    /**
     * Linear scan of the loaded items by owner id. It keeps a recommended user who already owns a
     * listed room, or already has a card, from being added again.
     */
    private boolean isOwnerShown(int ownerId) {
        List<RoomInfo> rooms = adapter.getRooms();
        if (rooms == null) {
            return false;
        }

        for (RoomInfo info : rooms) {
            if (info.ownerId == ownerId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Network callbacks may not run on the UI thread, so the append and spinner stop are posted
     * there. Nothing happens if the fragment has no activity.
     */
    private void showRooms(List<RoomInfo> rooms) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            networkErrorBg.setVisibility(View.GONE);
            adapter.setRooms(rooms, false);

            updateEmptyState();

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Restarts from scratch: empties the grid, resets both page counters and the end flag, then
     * fetches the config before asking for the first room page.
     */
    private void refreshRoomList() {
        Log.d(TAG, "xdf refresh page");
        if (adapter != null) {
            adapter.clearRooms();
        }

        roomPage = 0;
        userPage = 0;
        roomListEnded = false;

        Map params = CommonUtils.baseParams();
        HttpRestClient.postDefault(ApiUrls.url("/cfg/initCfg"), new RequestParams(params), new FlexibleJsonResponseHandler(PayProportionResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToast(R.string.fail_to_net);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                // A non-1 result or a missing party config stops the spinner without loading any
                // rooms.
                if (baseResponse.getResult() == 1) {
                    PayProportionResponse res = (PayProportionResponse) baseResponse;
                    if (res.getData() == null || res.getData().getPartyConf() == null) {
                        swipeRefresh.setRefreshing(false);
                        return;
                    }

                    partyOpen = res.getData().getPartyConf().getIsOpen() == 1;

                    // The server flag is overridden: the party list is always shown
                    partyOpen = true;

                    updateState();

                    if (partyOpen) {
                        // Sets the empty-list hint, then requests room page 0.
                        noDataText.setText(R.string.room_list_no_data_hint);
                        loadRoomPage();

                    } else {
                        noDataText.setText(res.getData().getPartyConf().getMsg());
                        updateEmptyState();
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Loads the next room page, or the next recommended-user page once rooms are exhausted. It
     * runs after the config on refresh and again on each qualifying scroll.
     */
    private void loadRoomPage() {
        if (roomListEnded) {
            loadRecommendPage();
            return;
        }

        Map params = CommonUtils.baseParams();
        params.put("page", String.valueOf(roomPage));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("type", String.valueOf(roomType));

        Log.d(TAG, "xdf requestRoomList page " + roomPage);
        final int page = roomPage;
        HttpRestClient.postDefault(ApiUrls.url("/live/party/room_list"), new RequestParams(params), new TypedJsonResponseHandler<RoomListResponse>(RoomListResponse.class) {
            @Override
            public void onSuccess(RoomListResponse object) {
                Log.d(TAG, "xdf requestRoomList success");
                // A null body or a code other than 1 stops the spinner; the page counter has
                // already advanced.
                if (object == null || object.code != 1) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                Log.d(TAG, "xdf total is " + object.data.total);
                showRooms(object.data.list);

                // The list ends when the pages fetched so far cover total, or when this page came
                // back short. For example, with pageSize 10, page 2 and total 25, 10 * 3 = 30 >=
                // 25, so recommended users are loaded right after.
                if (pageSize * (page + 1) >= object.data.total || object.data.list.size() < pageSize) {
                    roomListEnded = true;
                    loadRecommendPage();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "xdf requestRoomList failed");
                CommonUtils.showToast(R.string.fail_to_net);
                swipeRefresh.setRefreshing(false);
            }
        });
        // The page counter advances when the request is sent, not when it succeeds, so the
        // callback uses the page captured before sending.
        roomPage += 1;
    }

    /**
     * Fetches one page of recommended users and turns each into a RoomInfo card with isHome set,
     * so the adapter draws it as a profile card.
     */
    private void loadRecommendPage() {
        Map params = CommonUtils.baseParams();
        params.put("page", String.valueOf(userPage + 1));
        params.put("sid", "discover");

        Log.d(TAG, "xdf requestUserList page " + userPage);
        HttpRestClient.postDefault(ApiUrls.url("/v1-1/match/country"), new RequestParams(params), new FlexibleJsonResponseHandler(MatchCountryResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                MatchCountryResponse ass = (MatchCountryResponse) baseResponse;
                if (baseResponse.getResult() == 1) {
                    List<RoomInfo> userList = new ArrayList<>();
                    for (RecommendUser user : ass.getData()) {
                        // The uid is parsed as an int to compare with ownerId; a non-numeric uid
                        // makes parseInt throw here.
                        int ownerId = Integer.parseInt(user.getUid());
                        if (isOwnerShown(ownerId)) {
                            continue;
                        }

                        // The card also lists the user as the room's single host, so bindRoom's
                        // avatar slot and title logic apply unchanged.
                        RoomInfo room = new RoomInfo();
                        room.isHome = true;
                        room.roomName = user.getNickname();
                        room.roomId = user.getUid();
                        room.ownerId = ownerId;
                        room.avatar = user.getAppface();
                        room.hosts = new ArrayList<>();
                        RoomInfo.RoomUser roomUser = new RoomInfo.RoomUser();
                        roomUser.uid = ownerId;
                        roomUser.nickname = room.roomName;
                        roomUser.appface = user.getAppface();
                        room.hosts.add(roomUser);

                        userList.add(room);
                    }

                    Log.d(TAG, "xdf user total " + userList.size());

                    showRooms(userList);
                }
            }
        });
        // Advances when the request is sent, like roomPage, so a second call made before the reply
        // asks for the following page.
        userPage += 1;
    }

    /**
     * Starts the live room screen; the owner flag compares the room's ownerId with the signed-in
     * user's uid.
     */
    final void enterLiveRoom(RoomInfo r) {
        Intent intent = new Intent(getActivity(), LiveRoomActivity.class);
        intent.putExtra("is-room-owner", r.ownerId == UserSession.get().getUid());
        intent.putExtra("room-name", r.roomName);
        intent.putExtra("room-id", r.roomId);
        intent.putExtra("room-type", r.type);
        startActivity(intent);
    }

    private void openStartLive() {
        LiveAndPartyPrepareActivity.start(getActivity(), 0x2);
    }

    private void updateState() {
        liveStartBtn.setVisibility(partyOpen && hasAccess ? View.VISIBLE : View.GONE);
    }

    public void onHidden() {
    }

    /**
     * Takes effect on the next room page request; pages already loaded stay until a refresh.
     */
    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // Read once here, before any view exists, for use by GridSpacingDecoration.
        itemSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.live_room_spacing);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_list, container, false);

        swipeRefresh = view.findViewById(R.id.host_in_swipe);
        swipeRefresh.setNestedScrollingEnabled(false);
        // Pull-to-refresh reloads everything from the first page.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRoomList();
            }
        });

        recyclerView = view.findViewById(R.id.host_in_room_list_recycler);
        recyclerView.setVisibility(View.VISIBLE);
        // Two columns; GridSpacingDecoration's row and column logic depends on this count.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        adapter = new RoomListAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        // ignore
                        break;
                    }

                    case RecyclerView.SCROLL_STATE_IDLE: {
                        if (swipeRefresh.isRefreshing()) {

                        }
                        break;
                    }

                    case RecyclerView.SCROLL_STATE_SETTLING: {
                        Log.d(TAG, "xdf scroll " + recyclerView.canScrollVertically(1) + ", " + recyclerView.canScrollVertically(-1));
                        // A fling while the grid is not at its top loads another page. The
                        // counters advance per request, so each such fling asks for a new page.
                        if (recyclerView.canScrollVertically(-1)) {
                            loadRoomPage();
                        }
                        break;
                    }

                    default: {
                        // ignore
                        break;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        noDataBg = view.findViewById(R.id.no_data_bg);
        noDataText = view.findViewById(R.id.no_data_text);
        networkErrorBg = view.findViewById(R.id.network_error_bg);
        liveStartBtn = view.findViewById(R.id.live_room_start_btn);

        // The start button stays hidden until both the config and the access check have set their
        // flags.
        networkErrorBg.setVisibility(View.GONE);
        liveStartBtn.setVisibility(View.GONE);
        if (liveStartBtn != null) {
            liveStartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStartLive();
                }
            });
        }

        updateEmptyState();

        // The first load starts as soon as the view is built; access is checked separately in
        // onStart.
        refreshRoomList();
        Log.d(TAG, "xdf on create view");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "xdf roomList onStart");
        // Checked again on each start, so a change in access is picked up before the next room
        // click.
        checkAccess();
    }
}
