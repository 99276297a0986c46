/*
 * Shows the user's past matches in a list fetched from the server. onCreate builds the list with
 * an adapter bound to the logs field plus a fixed footer, starts with the empty view showing, and
 * then calls requestLogs. A result of 1 hands the data to showLogs, which either swaps in the list
 * or keeps the empty view. Tapping a row opens that user's profile, and each row's button starts a
 * voice or video chat chosen by the entry's type.
 */
package com.lanlarex.qy.mission.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.MissionLogsResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.msg.session.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MissionLogsActivity extends BaseActivity{
    private RecyclerView logsRecyclerView;
    private View emptyView;
    /**
     * Backing list given to the adapter; the row click handler and the divider check in convert
     * both read it by position.
     */
    private List logs = new ArrayList();
    private MissionLogAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_logs);

        ((TextView)findViewById(R.id.top_title)).setText(CommonUtils.getString(R.string.match_history));

        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        logsRecyclerView = findViewById(R.id.mission_logs_listview);
        logsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MissionLogAdapter(R.layout.mission_logs_item_layout, logs);

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MissionLogsResponse.MissionLog log = (MissionLogsResponse.MissionLog)logs.get(position);
                AppRouter.openUserInfo(MissionLogsActivity.this, log.getUid(), log.getAppface());
            }
        });


        // Inflated with no parent, then added as an adapter footer so that it follows the last
        // row.
        View bottomView = LayoutInflater.from(this).inflate(R.layout.mission_logs_item_bottom, null, false);
        adapter.addFooterView(bottomView);
        logsRecyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.mission_logs_empty);

        // The empty state stays until a non-empty response arrives, so a failed or empty request
        // leaves it visible.
        emptyView.setVisibility(View.VISIBLE);
        logsRecyclerView.setVisibility(View.GONE);

        requestLogs();
    }

    private void requestLogs() {
        HashMap params = CommonUtils.createParams();

        HttpRestClient.postDefault(ApiUrls.url("/social/mission/logs"), new RequestParams(params), new FlexibleJsonResponseHandler(MissionLogsResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Network failures only show a toast, and the empty view set in onCreate stays in
                // place.
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                MissionLogsResponse logsResponse = (MissionLogsResponse) response;
                int result = response.getResult();
                if (result == 1) {
                    showLogs(logsResponse.getData());
                } else {
                    // Any result other than 1 shows the server's own message instead of the list.
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void showLogs(List logs) {
        // A null list and an empty list both count as having no history.
        if (null != logs && logs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            logsRecyclerView.setVisibility(View.VISIBLE);
            adapter.replaceData(logs);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            logsRecyclerView.setVisibility(View.GONE);
        }
    }

    public class MissionLogAdapter extends BaseQuickAdapter<MissionLogsResponse.MissionLog, BaseViewHolder> {

        public MissionLogAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MissionLogsResponse.MissionLog item) {
            SimpleDraweeView avatarView = helper.getView(R.id.mission_logs_item_appafce);
            CommonUtils.loadAvatar(avatarView, item.getAppface());

            helper.setText(R.id.mission_logs_item_nickname, item.getNickname());
            helper.setText(R.id.mission_logs_item_time, item.getEtime());

            TextView actionBtn = helper.getView(R.id.mission_logs_item_btn);
            // Type 3 marks a voice entry and gets its own background; every other type is treated
            // as video, and the click handler below uses the same test to pick the chat type.
            if (item.getType() == 3) {
                actionBtn.setText(CommonUtils.getString(R.string.voice_chat));
                actionBtn.setBackgroundResource(R.drawable.shape_rect_corners_50_5289f7);
            } else {
                actionBtn.setText(CommonUtils.getString(R.string.video_chat));
                actionBtn.setBackgroundResource(R.drawable.shape_rect_corners_18_ff3473);
            }
            actionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgoraAVChatType type = item.getType() == 3 ? AgoraAVChatType.AUDIO : AgoraAVChatType.VIDEO;
                    // Opens a one-to-one chat with the entry's user in the chosen mode, passing
                    // the uid as text together with the nickname.
                    SessionHelper.startP2PChatWithAVType(MissionLogsActivity.this, String.valueOf(item.getUid()), null, item.getNickname(), type);
                }
            });

            // The divider is hidden only on the row whose position equals logs.size() - 1. For
            // example, with 3 logs, row 2 hides its line while rows 0 and 1 keep theirs; the
            // footer is not counted.
            helper.setGone(R.id.mission_logs_item_line, !(helper.getAdapterPosition() != logs.size() - 1));
        }
    }
}
