/*
 * Shows the user's blacklist and lets them remove people from it. onCreate finds the views, binds
 * the adapter to the shared list and then posts to /user/list_black, whose reply fills the list. A
 * long press on a row opens a popup, then a confirm dialog, then a post to /user/remove_black. The
 * row is dropped locally only after the server returns result 1. The no-content view and the list
 * view are swapped so that exactly one of them shows after each load or removal.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.Friends;
import com.lanlarex.qy.bean.http.BlackListResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.settings.adapter.FollowFansAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @describe： 黑名单
 */

public class BlackListActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topBack;
    private TextView topTitle;
    private ListView blackListView;
    private LinearLayout noContentView;
    private FollowFansAdapter adapter;
    /**
     * The one list instance the adapter holds by reference. Loading and removal change it in place
     * and then call notifyDataSetChanged, so it must never be replaced with a new list.
     */
    private List blackFriends = new ArrayList();
    /**
     * Created on the first long press and reused for every later one.
     */
    private RecentConstactsItemLongClickPopuWindow longClickPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list_layout);
        initViews();
        // Must run after initViews, because it needs the list view, and before loadBlackList,
        // because the load callback calls notifyDataSetChanged on the adapter created here.
        setupListeners();
        loadBlackList();
    }

    private void loadBlackList() {
        // Shows the progress dialog; both the failure and success callbacks dismiss it.
        loading();
        Map<String, String> map = CommonUtils.getCommonParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/user/list_black"), new RequestParams(map),
                new FlexibleJsonResponseHandler(BlackListResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        BlackListResponse res = (BlackListResponse) response;
                        // Only result 1 counts as success. A failed result shows the server's
                        // message, and a null response is ignored.
                        if (res != null && res.getResult() == 1) {
                            // A missing data object, a missing list or an empty list all show the
                            // no-content view instead of the list.
                            if (res.getData() != null && res.getData().getBlacklist() != null && res.getData().getBlacklist().size() > 0) {
                                noContentView.setVisibility(View.GONE);
                                blackListView.setVisibility(View.VISIBLE);
                                // Appends to what is already held rather than replacing it.
                                blackFriends.addAll(res.getData().getBlacklist());
                                adapter.notifyDataSetChanged();
                            } else {
                                noContentView.setVisibility(View.VISIBLE);
                                blackListView.setVisibility(View.GONE);
                            }
                        } else if (res != null) {
                            CommonUtils.showMessage(res.getMsg());
                        }
                    }
                }
        );
    }

    private void setupListeners() {
        topBack.setOnClickListener(this);
        adapter = new FollowFansAdapter(blackFriends, this);
        blackListView.setAdapter(adapter);
        // The popup, then the confirm dialog, then the request, so a removal needs two user
        // actions after the long press.
        blackListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (longClickPopup == null) {
                    longClickPopup = new RecentConstactsItemLongClickPopuWindow(BlackListActivity.this, 102, -1);
                }
                // The listener is replaced on every long press so that it captures the row just
                // pressed. The item index i is ignored, so any popup entry leads to the same
                // confirmation.
                longClickPopup.setOnPopuItemclickListener(new RecentConstactsItemLongClickPopuWindow.OnPopuItemclickListener() {
                    @Override
                    public void click(int i) {
                        confirmRemove(position);
                    }
                });
                // Centred over the activity's root layout rather than anchored to the pressed row.
                longClickPopup.showAtLocation((View) findViewById(R.id.my_black_list_layout), Gravity.CENTER, 0, 0);
                // Returning true consumes the long press so it is not also handled as a normal
                // click.
                return true;
            }
        });
    }

    private void removeFromBlackList(int position) {
        loading();
        Map<String, String> map = CommonUtils.getCommonParams();
        // The server identifies the friend by uid, sent as a string.
        map.put("touid", ((Friends) blackFriends.get(position)).getUid() + "");
        HttpRestClient.postDefault(ApiUrls.getUrl("/user/remove_black"), new RequestParams(map), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(R.string.fail_to_net);
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // The local row is dropped only after the server confirms, so a failed request
                    // leaves the list unchanged.
                    blackFriends.remove(position);
                    adapter.notifyDataSetChanged();
                    // Removing the last entry switches to the no-content view.
                    if (blackFriends.size() <= 0) {
                        noContentView.setVisibility(View.VISIBLE);
                        blackListView.setVisibility(View.GONE);
                    }
                    CommonUtils.showToast(R.string.option_successful);
                } else {
                    CommonUtils.showMessage(response.getMsg());
                }
                dismissProgressDialog();
            }
        });
    }

    private void confirmRemove(int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(CommonUtils.getString(R.string.sure_to_remove));
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromBlackList(position);
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(v -> dialog.dismiss());
        dialog.show();
    }

    public void initViews() {
        topBack = findViewById(R.id.top_back);
        topTitle = findViewById(R.id.top_title);
        topTitle.setText(CommonUtils.getString(R.string.settings_blacklist));
        blackListView = findViewById(R.id.my_black_list);
        noContentView = findViewById(R.id.no_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                Intent intent = new Intent();
                // Returns RESULT_OK with an empty intent to the caller.
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }
}
