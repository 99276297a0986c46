/*
 * Top bar of a live room showing the host's photo, name and frame, the online count, a follow
 * button, a speaking indicator and a horizontal audience strip. setRoomInfo supplies the roomInfo
 * that the photo and follow handlers read later, and it asks the server whether the viewer already
 * follows the host, showing the follow button only if not. setUserList swaps the audience data
 * behind AudienceAdapter. Taps on the host photo, an audience item or the more button are passed
 * to the LiveRoomTopListener if one is set.
 */
package com.lanlarex.qy.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.WeatherIcons;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.ImSettingsResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;

import io.agora.vlive.protocol.model.response.AudienceListResponse;
import io.agora.vlive.protocol.model.response.EnterRoomResponse;
import io.agora.vlive.ui.components.VoiceIndicateGifView;

import session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveRoomTopView extends RelativeLayout {

    private static final String TAG = LiveRoomTopView.class.getSimpleName();

    public interface LiveRoomTopListener {
        void onUserClicked(AudienceListResponse.AudienceInfo userInfo);
        void onMoreClicked();
    }


    private ImageView masterPhoto;
    private ImageView masterPhotoFrame;

    private TextView ownerName;
    private TextView onlineNum;
    private RecyclerView userListView;
    private View moreUsersView;
    private VoiceIndicateGifView voiceIndicator;

    /**
     * Set by setRoomInfo. The host-photo and follow handlers read its ownerId, so it has to be set
     * before those views are tapped.
     */
    private EnterRoomResponse.RoomInfo roomInfo;

    /**
     * Last applied speaking state, used by setSpeaking to skip calls that would not change
     * anything.
     */
    private boolean speaking = false;

    /**
     * The list currently shown by audienceAdapter. setUserList replaces it with a new list.
     */
    private List audienceList = new ArrayList();
    private AudienceAdapter audienceAdapter;
    private AudienceLayoutManager audienceLayoutManager;

    private LiveRoomTopListener listener;

    /**
     * Package-private so that FollowCallback can hide it after a successful follow.
     */
    View followButton;

    public LiveRoomTopView(Context context) {
        super(context);
        initViews();
    }

    public LiveRoomTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Finds the first audience entry whose userId, parsed as an int, equals the room owner's id.
     * It returns null when no entry matches or the list is empty.
     */
    private AudienceListResponse.AudienceInfo findOwnerAudience() {
        for(Object audience : audienceList) {
            AudienceListResponse.AudienceInfo info = (AudienceListResponse.AudienceInfo) audience;
            if(info.userId != null && Integer.parseInt(info.userId) == roomInfo.ownerId) {
                return info;
            }
        }
        return null;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_live_room_top, this, true);

        masterPhoto = findViewById(R.id.live_master_photo);
        masterPhoto.setClickable(true);
        // The tap goes through only when the owner appears in the current audience list and a
        // listener is set.
        masterPhoto.setOnClickListener((v) -> {
            AudienceListResponse.AudienceInfo info = findOwnerAudience();
            if(info != null && listener != null) {
                listener.onUserClicked(info);
            }
        });

        masterPhotoFrame = findViewById(R.id.live_master_photo_frame);

        ownerName = findViewById(R.id.owner_name);
        onlineNum = findViewById(R.id.live_online_num);

        followButton = findViewById(R.id.follow);
        // Hidden until setRoomInfo's settings lookup reports that the viewer does not follow the
        // host.
        followButton.setVisibility(View.GONE);
        followButton.setOnClickListener((v) -> {
            HashMap params = CommonUtils.createParams();
            // Sends the host's id as follow_uid. FollowCallback handles the reply.
            params.put("follow_uid", String.valueOf(roomInfo.ownerId));
            HttpRestClient.postDefault(ApiUrls.getUrl("/live/fans/follow"), new RequestParams(params),
                    new FollowCallback(LiveRoomTopView.this, HttpBaseResponse.class));
        });

        userListView = findViewById(R.id.user_list);

        audienceLayoutManager = new AudienceLayoutManager(
                getContext());
        audienceLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // Stacking from the end pins the audience strip to the end edge when it is narrower than
        // the view.
        audienceLayoutManager.setStackFromEnd(true);
        userListView.setLayoutManager(audienceLayoutManager);

        userListView.setHasFixedSize(true);

        audienceAdapter = new AudienceAdapter(0, audienceList);
        audienceAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Log.d(TAG, "xdf item clicked: " + position);
            // The bounds check guards against a position that is outside the current list.
            if(position < audienceList.size() && listener != null) {
                listener.onUserClicked((AudienceListResponse.AudienceInfo)audienceList.get(position));
            }
        });

        userListView.setAdapter(audienceAdapter);

        moreUsersView = findViewById(R.id.more_users);
        moreUsersView.setOnClickListener((v) -> {
            if(listener != null) { listener.onMoreClicked(); }
        });

        voiceIndicator = findViewById(R.id.live_host_voice);
        // Stays hidden until setSpeaking(true) shows and starts it.
        voiceIndicator.setVisibility(GONE);
    }

    public void setLiveRoomTopViewListener(LiveRoomTopListener listener) {
        this.listener = listener;
    }

    public void setOnlineCount(int count) {
        if (onlineNum != null) {
            onlineNum.setText(String.valueOf(count));
        }
    }

    public void setRoomInfo(EnterRoomResponse.RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        if (roomInfo != null) {
            // Sets the online count from the room info. A later setOnlineCount or setUserList
            // overwrites it.
            onlineNum.setText(String.valueOf(roomInfo.currentUsers));

            if(this.roomInfo.owner != null) {
                ownerName.setText(this.roomInfo.owner.nickname);
                ImageLoader.load(masterPhoto, this.roomInfo.owner.appface);

                // A non-empty VIP type gets the VIP photo frame. Otherwise the frame is chosen
                // from the owner's level.
                if (!TextUtils.isEmpty(this.roomInfo.owner.getVip_type())) {
                    masterPhotoFrame.setImageResource(R.drawable.app_vip_photo_frame);
                } else {
                    WeatherIcons.setWeatherLevel(masterPhotoFrame,
                            this.roomInfo.owner.getLevel());
                }
            }

            // The follow lookup is skipped when the viewer is the host. Otherwise the button is
            // shown only when the settings reply has data and isfollow is not 1.
            if(UserSession.get().getUid() != roomInfo.ownerId) {
                HashMap params = CommonUtils.createParams();
                params.put("tuid", String.valueOf(this.roomInfo.ownerId));
                HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/setting"), new RequestParams(params),
                        new TypedJsonResponseHandler(ImSettingsResponse.class) {
                            private void handleSettings(ImSettingsResponse response) {
                                if(response != null && response.getData() != null &&
                                    response.getData().getIsfollow() != 1)
                                {
                                    followButton.setVisibility(VISIBLE);
                                }
                            }
                            @Override
                            public void onSuccess(Object response) {
                                handleSettings((ImSettingsResponse) response);
                            }

                            @Override
                            public void onFailure(Throwable t) { }
                        });
            }

        }
    }

    public void setSpeaking(boolean speaking) {
        if(speaking == this.speaking)
            return;

        this.speaking = speaking;
        if(speaking) {
            voiceIndicator.setVisibility(VISIBLE);
            voiceIndicator.start();
        } else {
            voiceIndicator.stop();
            voiceIndicator.setVisibility(GONE);
        }

    }

    /**
     * A null list becomes an empty list. The online count is then set to the list size, replacing
     * any value from setRoomInfo or setOnlineCount.
     */
    public void setUserList(List<AudienceListResponse.AudienceInfo> userList) {
        if(userList == null)
            userList = new ArrayList<>();

        audienceList = userList;

        audienceAdapter.replaceData(audienceList);
        // Resets the strip to its first item after each data swap.
        audienceLayoutManager.scrollToPosition(0);
        onlineNum.setText(String.valueOf(userList.size()));
        Log.d(TAG, "xdf audiences " + userList.size());
    }

    class AudienceAdapter extends BaseProviderMultiAdapter {
        public AudienceAdapter(int viewCount, List data) {
            // The provider is registered right after super so every row type is known before binding.
            super(data);
            addItemProvider(new AudienceItemProvider(this));
        }

        /**
         * Every audience entry reports type 0, so all rows use the single registered
         * AudienceItemProvider.
         */
        protected int getItemType(AudienceListResponse.AudienceInfo userInfo) {
            return 0;
        }

        @Override
        protected int getItemType(List data, int position) {
            return getItemType((AudienceListResponse.AudienceInfo) data.get(position));
        }
    }

    /**
     * Horizontal layout manager that slows horizontal scrolling to 70% of the requested distance.
     */
    private class AudienceLayoutManager extends LinearLayoutManager {
        private double scrollFactor = 0.7;

        public AudienceLayoutManager(Context context) {
            super(context);
        }
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException thrown during layout is printed instead of propagating.
            try {
                super.onLayoutChildren(recycler, state);
            }
            catch(IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Scrolls scrollFactor times dx. If all of that is consumed, it reports the full dx so
            // the gesture counts as fully used. For example, dx 100 asks for 70 and returns 100
            // when 70 scrolled. At an edge where only 30 scrolled, it returns 30.
            int scrolled = super.scrollHorizontallyBy((int) (scrollFactor * dx), recycler, state);

            return (scrolled == (int) (scrollFactor * dx)) ? dx : scrolled;
        }
        @Override
        public void setOrientation(int orientation) {
            super.setOrientation(orientation);
        }
    }
}
