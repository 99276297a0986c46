/*
 * Top bar of the call screen, visible only in the connected AUDIO or VIDEO states. It shows the
 * peer's nickname, a round avatar, the call timer and a follow button. bind fills it and shows the
 * follow button unless follow is 1. Tapping follow posts a request for the current target uid;
 * result 1 toasts success and hides the button, and any other result toasts the server message.
 * updateTime is driven from outside and formats the given time with TimeUtil.
 */
package app.avchat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import dd.AppContext;

import java.util.HashMap;

public class AvChatTopPanel {

    private ViewGroup topLayout;

    private TextView nicknameText, timeText;
    private ImageView photoView;

    //去加关注
    private View followButton;

    public AvChatTopPanel(View root) {

        topLayout    = (ViewGroup) root.findViewById(R.id.agora_avchat_calling_top_layout);
        nicknameText =     (TextView) root.findViewById(R.id.agora_avchat_calling_top_nickname);
        photoView    =  (ImageView) root.findViewById(R.id.agora_avchat_calling_top_photo);
        timeText     =     (TextView) root.findViewById(R.id.agora_avchat_calling_top_time);
        followButton = root.findViewById(R.id.agora_avchat_calling_top_follow);
    }

    /**
     * The uid comes from the manager at tap time, not from the values passed to bind.
     */
    private void followUser() {
        HashMap follow = CommonUtils.createParams();

        follow.put("follow_uid", AgoraAVChatManager.getInstance().getTargetUid());

        HttpRestClient.request(ApiUrls.build("/live/fans/follow"),
                new RequestParams(follow),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse baseResponse) {
                        if (baseResponse.getResult() == 1) {
                            CommonUtils.showToast(R.string.follow_success);
                            // Null-checked because the follow view may be absent from the layout;
                            // the same check guards every use in bind.
                            if (followButton != null) {
                                followButton.setVisibility(View.GONE);
                            }
                        } else {
                            CommonUtils.showToastText(baseResponse.getMsg());
                        }
                    }
                });
    }


    private void setTopVisibility(int v) {
        topLayout.setVisibility(v);
    }

    /**
     * Glide loads with the application context, so the request is not tied to an activity
     * lifecycle. The avatar is circle-cropped and cached on disk.
     */
    public void bind(String nickname, String url, int follow) {
        nicknameText.setText(nickname);
        Glide.with(AppContext.getContext()).load(url).apply(new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(R.drawable.default_circle_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)).into(photoView);

        //判断是否已经关注
        if (follow == 1) {
            if (followButton != null) {
                followButton.setVisibility(View.GONE);
            }
        } else {
            if (followButton != null) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser();
                    }
                });
            }
        }
    }


    /**
     * The calling states and every other state hide the panel, so it appears only once the call is
     * live.
     */
    void updateVisibility(AgoraAVChatState newState) {
        if (newState == AgoraAVChatState.AUDIO || newState == AgoraAVChatState.VIDEO) {
            setTopVisibility(View.VISIBLE);
        } else {
            setTopVisibility(View.GONE);
        }
    }

    public void updateTime(long time) {
        timeText.setText(TimeUtil.formatTime(time));
    }
}
