/*
 * Shows one feed post with its comments and lets the viewer send it gifts or comments. onCreate
 * reads the post, its list position and an action type from the intent, builds an adapter holding
 * just the post, then fetches the full detail, copies fresh fields onto row 0 and appends the
 * comments. Gift sends, comment results and EventBus events change rows in place and notify the
 * adapter, with row 0 read as the post. Leaving by back or the top bar hands row 0 and the
 * original position back to the caller.
 */
package com.lanlarex.qy.dynamic.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;



import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.bean.IMSendGiftNewBean;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.dynamic.DynamicComment;
import com.lanlarex.qy.bean.http.CoinResponse;
import com.lanlarex.qy.bean.http.dynamic.DynamicDetailResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.dynamic.adapter.DynamicListAdapter;
import com.lanlarex.qy.main.bean.EventDyamicBean;
import com.lanlarex.qy.msg.session.SessionHelper;

import app.route.AppRouter;
import app.route.ActivityAnimator;

import session.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private DynamicListAdapter adapter;

    private Dynamic dynamic;
    /**
     * Index of this post in the caller's list; it is never changed here and is sent back by
     * returnResult so the caller can update that row.
     */
    private int position;
    /**
     * Chooses the DetailTopic or Detail adapter mode, so it must be set before initViews builds
     * the adapter.
     */
    private boolean isTopic;
    /**
     * Backing rows for the adapter: the post at index 0, then comment and gift rows appended in
     * arrival order.
     */
    private List items = new ArrayList();
    /**
     * Created on the first showGiftDialog call and reused after that.
     */
    private GiftDialog giftDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_page);

        dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
        position = getIntent().getIntExtra("position", 0);
        if (dynamic != null) {
            isTopic = dynamic.isTopic();
            Log.e("isTopic", "isTopic    " + isTopic);
        }
        // Defaults to 0 when absent, which opens nothing; 1 opens the gift dialog and 2 the
        // comment screen, and only when the post belongs to someone else.
        int type = getIntent().getIntExtra("type", 0);

        // initViews must run before loadDetail, because the detail callback reads row 0 from the
        // adapter it creates.
        initViews();
        loadDetail();

        if (dynamic != null && !UserSession.getInstance().isSelf(dynamic.getUid())) {
            if (type == 1) {  //打赏
                showGiftDialog();
            } else if (type == 2) {  //跳到评论界面
                openComment();
            }
        }

        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册回调
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Without an intent post there is no id to ask for, so the screen stays empty.
     */
    private void loadDetail() {
        if (dynamic == null) {
            return;
        }
        Map map = CommonUtils.newParamMap();
        map.put("dynamic_id", dynamic.getDynamic_id());
        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.url("/feed/dynamic/detail"), params, new FlexibleJsonResponseHandler(DynamicDetailResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse base) {
                // This local copy shadows the field; it holds the server's copy, not the one from
                // the intent.
                Dynamic dynamic = ((DynamicDetailResponse) base).getData();
                if (dynamic != null && items.isEmpty()) {
                    items.clear();
                    items.add(dynamic);
                }
                if (dynamic != null) {

                    // The fetched values are written onto the existing row object rather than
                    // replacing it, so returnResult later sends back this same updated object.
                    Dynamic update = (Dynamic) adapter.getItem(0);
                    if (update != null) {
                        update.setZannum(dynamic.getZannum());
                        update.setGiftnum(dynamic.getGiftnum());
                        update.setCommentnum(dynamic.getCommentnum());
                        update.setAppface(dynamic.getAppface());
                        update.setUname(dynamic.getUname());
                        update.setContent(dynamic.getContent());
                        update.setSex(dynamic.getSex());
                        update.setLevel(dynamic.getLevel());
                        update.setIs_show(dynamic.getIs_show());
                        update.setShow_msg(dynamic.getShow_msg());
                        // The topic is only replaced when the response has one with a non-empty
                        // title; otherwise the topic from the intent stays.
                        if (dynamic.getTopic() != null && !TextUtils.isEmpty(dynamic.getTopic().getTitle())) {
                            update.setTopicTitle(dynamic.getTopic().getTitle());
                            update.setTopic(dynamic.getTopic());
                        }

                        adapter.notifyItemChanged(0);
                    } else {
                        adapter.notifyItemChanged(0);
                    }

                    if (dynamic.getComments() != null && dynamic.getComments().size() > 0) {
                        List<DynamicComment> commentList = dynamic.getComments();
                        // A blank DynamicComment goes ahead of the fetched ones, so 3 comments
                        // become 4 rows appended after the post, with the blank one first. This
                        // changes the response's own list.
                        commentList.add(0, new DynamicComment());
                        adapter.addData(commentList);
                    }
                }
            }
        });
    }

    private void initViews() {
        View view = findViewById(R.id.top_back);
        TextView text = (TextView) findViewById(R.id.top_title);
        text.setText(CommonUtils.getString(R.string.moment_details));

        view.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (dynamic != null) {
            items.add(dynamic);
        }
        // When the intent carried a post, items already holds it here, so the post shows before
        // the detail request returns.
        adapter = new DynamicListAdapter(this, items, isTopic ?
                DynamicListAdapter.DynamicSourceType.DetailTopic : DynamicListAdapter.DynamicSourceType.Detail, false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.dynamic_list_item_gift_parent) {
                    // Gifts and comments on your own post are refused with a toast before any
                    // dialog or screen opens.
                    if (UserSession.getInstance().isSelf(dynamic.getUid())) {
                        CommonUtils.showToast(R.string.do_not_support_gifting_to_yourself);
                        return;
                    }
                    showGiftDialog();
                } else if (view.getId() == R.id.dynamic_list_item_msg_parent) {
                    if (UserSession.getInstance().isSelf(dynamic.getUid())) {
                        CommonUtils.showToast(R.string.do_not_support_commenting_to_yourself);
                        return;
                    }
                    openComment();
                }
            }
        });

        this.refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.smart_refresh_layout);
        // Both gestures are off; the rows come only from loadDetail and the later updates.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
    }


    /**
     * Posts one gift send for the post. On success it bumps the counters on row 0 and appends a
     * local gift row built from the session user and the reply, so the list updates without a new
     * detail fetch.
     */
    private void sendGift3(final Dynamic dynamic, String giftId, final int giftNum, final String giftName, final boolean isBag) {
        Map map = CommonUtils.newParamMap();
        map.put("dynamic_id", dynamic.getDynamic_id());
        map.put("giftid", giftId);
        // The count goes as a decimal string, and "from" is only added for gifts taken from the
        // bag.
        map.put("giftnum", "" + giftNum);
        if (isBag) {
            map.put("from", "bag");
        }
        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.url("/feed/social/sendgift"), params, new FlexibleJsonResponseHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(CommonUtils.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse base) {
                // Result 1 is success, -5 opens the pay dialog, and any other code shows the
                // server's message.
                if (base.getResult() == 1) {
                    CommonUtils.showToast(R.string.gift_posted);
                    IMSendGiftNewResponse response = (IMSendGiftNewResponse) base;

                    Dynamic update = (Dynamic) adapter.getItem(0);
                    if (update != null) {
                        // Both counters rise by one per successful request, and the gift is also
                        // appended below as a row.
                        update.setGiftnum(update.getGiftnum() + 1);
                        update.setCommentnum(update.getCommentnum() + 1);
                        adapter.notifyItemChanged(0);
                    }

                    DynamicComment dynamicComment = new DynamicComment();
                    dynamicComment.setType("gift");
                    dynamicComment.setAppface(UserSession.getInstance().getAvatar());
                    dynamicComment.setUid("" + UserSession.getInstance().getUid());
                    dynamicComment.setUname(UserSession.getInstance().getName());
                    dynamicComment.setGiftid(response.getData().getGiftID());
                    dynamicComment.setGiftname(giftName);  //name
                    dynamicComment.setGiftnum("" + giftNum);
                    dynamicComment.setCtime(CommonUtils.getString(R.string.just_now));
                    dynamicComment.setSex(UserSession.getInstance().getSex());
                    int sex = UserSession.getInstance().getSex();
                    IMSendGiftNewBean gbean = response.getData();
                    // Users with sex 1 show their wealth level on the row; all others show their
                    // charm level.
                    int level = sex == 1 ? gbean.getWealthLevel() : gbean.getCharmLevel();
                    dynamicComment.setLevel(level);
                    adapter.addData(dynamicComment);

                } else if (base.getResult() == -5) {
                    AppRouter.openPayDialog();
                } else {
                    CommonUtils.showToast(base.getMsg());
                }
            }
        });
    }

    private void openComment() {
        Intent intent = new Intent(this, DynamicCommentActivity.class);
        intent.putExtra("receiverId", dynamic.getUid());
        intent.putExtra("dynamic", dynamic);
        // Request code 101 is the only one onActivityResult handles.
        startActivityForResult(intent, 101);
        ActivityAnimator.animate(this);
    }

    private void showGiftDialog() {
        if (dynamic == null) {
            return;
        }
        if (giftDialog == null) {
            giftDialog = new GiftDialog(this, true);
        }
        // The listener is set again on each call, so the dialog always acts on the current post.
        giftDialog.setListener(new GiftDialog.GiftItemClickListener() {
            @Override
            public void sendAVChatVideo() {
                SessionHelper.startP2PChatWithAVType(DynamicDetailActivity.this, dynamic.getUid(), null, null, AgoraAVChatType.VIDEO);
            }

            @Override
            public void sendGift(String giftid, String giftName, int giftnum, int credit, String giftExtra, boolean isBag) {
                if (giftDialog != null) {
                    giftDialog.dismiss();
                }
                sendGift3(dynamic, giftid, giftnum, giftName, isBag);
            }
        });
        giftDialog.showTop(dynamic.getUid(), dynamic.getAppface());
        giftDialog.show();

        // The wallet is fetched after the dialog is shown; only a result of 1 with data fills in
        // the coin and gold balances.
        Map map = CommonUtils.newParamMap();
        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.url("/user/wallet"), params, new FlexibleJsonResponseHandler(CoinResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse base) {
                if (base.getResult() == 1) {
                    CoinResponse response = (CoinResponse) base;
                    if (response.getData() != null) {
                        if (giftDialog != null) {
                            giftDialog.updateCoin(response.getData().getCoin(), response.getData().getGold());
                        }
                    }
                }
            }
        });
    }

    /**
     * Ends the screen with RESULT_OK, type 0, the original position and row 0. DynamicListActivity
     * treats type 0 under request code 100 as "copy the counters onto the row at position".
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        intent.putExtra("position", position);
        intent.putExtra("dynamic", (Dynamic) adapter.getItem(0));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The passed item is only checked for null; the only change is setting is_show to 1 on the row
     * at pos.
     */
    public void refreshItem(int pos, Dynamic item) {

        if (item != null) {
            if (adapter != null) {
                Dynamic dynamic = (Dynamic) adapter.getItem(pos);
                if (dynamic != null) {
                    dynamic.setIs_show(1);
                    adapter.notifyItemChanged(pos);
                }
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {

            if (requestCode != 101) {
                return;
            }
            Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
            DynamicComment comment = (DynamicComment) data.getSerializableExtra("dynamicComment");

            // Only the comment count on row 0 changes, and the returned comment is appended as the
            // last row.
            if (dynamic != null) {
                Dynamic update = (Dynamic) adapter.getItem(0);
                if (update != null) {
                    update.setCommentnum(update.getCommentnum() + 1);
                    adapter.notifyItemChanged(0);
                    adapter.addData(comment);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through returnResult, so the caller gets the updated post the same way as from
        // the top-bar button.
        returnResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                returnResult();
                break;
        }
    }

    /**
     * POSTING runs this on the thread that posted the event. Any exception from the lookup or
     * refresh is caught here and ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void receiveMessageEvent(EventDyamicBean eventDyamicBean) {
        try {
            if (eventDyamicBean != null && eventDyamicBean.getItem() != null) {
                int pos = eventDyamicBean.getPos();
                Dynamic dynamic = eventDyamicBean.getItem();
                refreshItem(pos, dynamic);
            }
        } catch (Exception e) {

        }
    }
}
