/*
 * Lists official system messages, where pulling down loads earlier pages and places them above the
 * rows already shown. page holds the server page to ask for next. A failure or a result other than
 * 1 steps page back so the same page is asked for again, and an empty page ends paging by turning
 * off the pull. Each page's list is reversed and inserted at the head of the messages list that
 * the adapter displays. Tapping a row hands that message to AppRouter, and the adapter draws each
 * entry with an optional image and link footer.
 */
package com.lanlarex.qy.msg.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.route.AppRouter;

import app.util.CommonUtils;
import util.ScreenInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.smartrefresh.AppRecyclerView;
import com.lanlarex.qy.bean.http.MsgSystemOfficiResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class OfficialMsgActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topBackView;
    private TextView topTitleView;
    private SmartRefreshLayout refreshLayout;
    private AppRecyclerView msgListView;
    private OfficialMsgAdapter adapter;

    /**
     * The adapter is built on this list, and the item click handler reads the tapped message back
     * from it by position.
     */
    private List<MsgSystemOfficiResponse.MsgSystem> messages = new ArrayList<>();

    /**
     * Next page to request, starting at 1. hasMore becomes true only after a reply brings a
     * non-empty page.
     */
    private int page = 1;
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_msg_list);

        initViews();
        setListeners();
        loadMessages();
    }

    private void initViews() {
        topTitleView = findViewById(R.id.top_title);
        topBackView = findViewById(R.id.top_back);
        topTitleView.setText(CommonUtils.getString(R.string.official_msg));

        refreshLayout = findViewById(R.id.smart_refresh_layout);
        msgListView = (AppRecyclerView) findViewById(R.id.official_msg_list_lv);
        msgListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OfficialMsgAdapter(R.layout.official_msg_item_layout, messages);
        msgListView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MsgSystemOfficiResponse.MsgSystem msg = messages.get(position);
            AppRouter.handleSystemMessage(new WeakReference<>(OfficialMsgActivity.this), msg);
        });

        // Load-more at the bottom is off, so the top pull (refresh) is the only way to fetch
        // earlier pages.
        refreshLayout.setEnableLoadMore(false);
        // 加载更早的消息
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // An empty page clears hasMore and turns the pull off. Until the first page has
                // loaded, hasMore is false too, and a pull asks for that page again.
                if (hasMore) {
                    page++;
                }
                loadMessages();
            }
        });
    }

    private void setListeners() {
        topBackView.setOnClickListener(this);
    }

    /**
     * Posts the current page number. The refresh spinner is stopped on both failure and success,
     * before the list is read.
     */
    public void loadMessages() {
        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("page", page+"");
        HttpRestClient.postDefault(ApiUrls.a("/message/sys"),
        new RequestParams(map),
        new FlexibleJsonResponseHandler(MsgSystemOfficiResponse.class) {
            @Override
            public void onFailure(Throwable exc) {
                // A failed later page steps back, so the next pull asks for it again.
                if (page > 1) {
                    page--;
                }
                refreshLayout.finishRefresh(false);
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse result) {
                refreshLayout.finishRefresh();
                MsgSystemOfficiResponse parser = (MsgSystemOfficiResponse)result;
                if (result.getResult() == 1) {
                    prependMessages(parser.getData().getList());
                } else {
                    if (page > 1) {
                        page--;
                    }
                    CommonUtils.showToast(result.getMsg());
                }
            }
        });
    }

    /**
     * Example: a page [c, b, a] is reversed in place to [a, b, c] and inserted at index 0, so each
     * earlier page sits above the pages loaded before it. After page 1 the list scrolls to its
     * last row; later pages leave the scroll position alone.
     */
    private void prependMessages(List list) {
        if (list == null || list.size() == 0){
            hasMore = false;
            // With refresh off, no control on this screen can start another request, so an empty
            // page ends loading until the screen is opened again.
            refreshLayout.setEnableRefresh(false);
            return;
        }
        hasMore = true;

        Collections.reverse(list);
        adapter.addData(0, list);

        if (page == 1) {
            msgListView.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * Image height is computed once per adapter from the screen width minus a 15dp margin on each
     * side, keeping a 642:405 width-to-height ratio. Example: a 1080px-wide screen at 3x density
     * gives 1080 - 90 = 990, and 990 * 405 / 642 = 624.5, which becomes 624px.
     */
    public class OfficialMsgAdapter extends BaseQuickAdapter<MsgSystemOfficiResponse.MsgSystem, BaseViewHolder> {
        private int itemImageHeight;

        public OfficialMsgAdapter(int layoutResId, List<MsgSystemOfficiResponse.MsgSystem> data) {
            super(layoutResId, data);
            itemImageHeight = (int)((ScreenInfo.screenWidth - ScreenUtil.dip2px(15)*2)*405/642f);// 图片的宽高比例: 642/405
        }

        @Override
        protected void convert(BaseViewHolder helper, MsgSystemOfficiResponse.MsgSystem item) {
            helper.setText(R.id.official_msg_item_title, item.getTitle());
            // The same formatted timeline value fills both the time view and the time tips view.
            helper.setText(R.id.official_msg_item_time, TimeUtil.getTimeShowString2(item.getTimeline()));
            helper.setText(R.id.official_msg_item_time_tips, TimeUtil.getTimeShowString2(item.getTimeline()));
            // Literal backslash-n pairs in the content are turned into real line breaks.
            helper.setText(R.id.official_msg_item_content, item.getContent().replace("\\n", "\n"));

            ImageView imageView = helper.getView(R.id.official_msg_item_img);
            if (!TextUtils.isEmpty(item.getImage())) {
                imageView.setVisibility(View.VISIBLE);
                CommonUtils.loadImage(getContext(), item.getImage(), 0, imageView);

                // Only the height is forced to the shared value. The width stays as the layout
                // sets it.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
                layoutParams.height = itemImageHeight;
            } else {
                imageView.setVisibility(View.GONE);
            }

            // The link footer shows only when the message has a URL. Its label uses tips, or the
            // view_detail string when tips is empty.
            helper.setGone(R.id.official_msg_item_bottom, TextUtils.isEmpty(item.getUrl()));
            TextView tipsView = helper.getView(R.id.official_msg_item_link_name);
            if (!TextUtils.isEmpty(item.getTips())) {
                tipsView.setText(item.getTips());
            } else {
                tipsView.setText(CommonUtils.getString(R.string.view_detail));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }
}
