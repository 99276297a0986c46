/*
 * Builds the shared "me" page. When the view is created, it binds the header, counters, VIP strip
 * and an icon list. It then starts three loads, again on each lazy show or refresh: the account
 * info request, the task red-dot request and a local notification-permission check. Subclasses
 * supply their own views, their part of the user-info binding and the final icon list; the base
 * merges that list with icons configured in the session and routes clicks. Each resume rereads the
 * VIP label and banner mode from session config and requests the VIP banner list, whose flipper
 * follows visibility and destroy.
 */
package com.lanlarex.qy.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.AppRouter;
import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.NotificationPermissionHelper;
import app.util.TopicNavigator;
import app.util.WeatherIcons;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.NIMInitManager;
import com.opensource.svgaplayer.SVGAImageView;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.MyIcon;
import com.lanlarex.qy.bean.MyIcons;
import com.lanlarex.qy.bean.http.TaskGetAllResponse;
import com.lanlarex.qy.bean.http.VipResponse;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.constant.AppConfig2;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.activity.EditUserActivity;
import com.lanlarex.qy.me.activity.TaskScheduleActivity;
import com.lanlarex.qy.msg.activity.ContactListActivity;
import com.lanlarex.qy.vip.VipActivity;

import config.UserRepository;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import session.UserSession;
import base.BaseLiveFragment;
import app.core.Logger;
import call.AudioCallMode;

/**
 * 我相关页面 - 基类模板
 */
public abstract class BaseMeFragment extends BaseLiveFragment implements View.OnClickListener {

    /**
     * Icon rows shown in listView, built once by buildIconList in initCommonViews. Item clicks and
     * the red-dot and tip updates index this list by adapter position, change items in place, then
     * notify iconAdapter.
     */
    protected List<MyIcon> icons;
    protected IconAdapter iconAdapter;
    private View headerView;
    private ViewFlipper viewFlipper;//滚动公告
    private TextView vipDescView;
    private RelativeLayout vipLayout;
    private TextView vipText;

    private SVGAImageView frameView;
    private ImageView photoView;
    private ImageView vipPhotoFrame;
    private TextView nicknameView;
    private View editView;
    private TextView followText;//关注数
    private TextView fansText;//粉丝数
    private TextView closeFriendText;//密友数
    private TextView recentVisitorsText;//最近访客
    private View followMenu;
    private View fansMenu;
    private View closeFriendMenu;
    private View recentVisitorsMenu;
    protected RecyclerView listView;
    private TextView taskView;
    /**
     * Weak reference to the hosting activity, set in onViewCreated before any view setup.
     * buildIconList, the click handlers and the layout manager all read it, so none of them may
     * run before onViewCreated. It is a raw type, so every use casts to Context.
     */
    protected WeakReference activityRef;
    /**
     * Avatar URL from the last user-info response, passed along when the profile screen is opened.
     */
    private String appFace;
    //1 滚动公告
    private int slideMode;
    /**
     * VIP label read from session config on each resume. When it is empty, the recent-visitors
     * entry sends the user to the VIP page instead of opening the list.
     */
    private String vipShow;
    /**
     * Set in onDestroy so that a user-info response arriving late returns before touching views.
     */
    private boolean destroyed = false;

    /**
     * Hook for subclass views, called right after the shared views are bound and before the first
     * load.
     */
    protected abstract void initSubViews(View view);
    /**
     * Called near the end of each successful user-info bind, after the shared header is filled and
     * before the task banner step, so subclasses read the same response.
     */
    protected abstract void bindRoomInfo(ToUserRoomInfoResponse.ToUserRoom room);
    /**
     * Receives the icons configured for the user's sex, or null when none parsed, and returns the
     * final list. refreshUnopenedTips expects the notification entry fourth from the end.
     */
    protected abstract List buildIconList(List data);

    /**
     * Stores the response in AppConfig2 even when the page is gone or the data is null; only a
     * live view with data continues. A sex that differs from the session's shows the kick-out
     * dialog and stops with no view updates. The avatar is written to the repository only when it
     * differs from the session copy, so repeated loads with the same face skip the save.
     */
    private void updateUserInfo(ToUserRoomInfoResponse.ToUserRoom data) {
        AppConfig2.getInstance().setUserRoom(data);
        if (destroyed || data == null) {
            return;
        }
        if (UserSession.getInstance().getSex() != data.getSex()) {
            NIMInitManager.getInstance().showKickOutDialog("登录已过期", activityRef);
            return;
        }
        UserSession.getInstance().setBindPhone(data.getBindphone());
        UserSession.getInstance().setEmail(data.getEmail());
        UserSession.getInstance().setAppUser(data.getAppuser());
        UserSession.getInstance().setCardType(data.getCardType());
        appFace = data.getAppface();
        if (!TextUtils.isEmpty(data.getNickname())) {
            nicknameView.setText(data.getNickname());
        }
        // Each count is joined to an empty string so setText gets text; passing a bare int to
        // setText would be read as a resource id.
        followText.setText(String.valueOf("" + data.getFollowCount()));
        fansText.setText(String.valueOf("" + data.getFansCount()));
        closeFriendText.setText("" + data.getFriendCount());
        recentVisitorsText.setText("" + data.getVisitorCount());
        String appface = data.getAppface();
        if (!TextUtils.isEmpty(appface)) {
            CommonUtils.loadAvatar((Context) activityRef.get(), appface, R.drawable.default_circle_bg, photoView);
            if (!appface.equals(UserSession.getInstance().getAppFace())) {
                UserSession.getInstance().setAppFace(appface);
                UserRepository.getInstance().saveUser(UserSession.getInstance(), UserSession.getInstance().getAccount());
            }
        }
        // No honour head hides both frames. With a head, the SVGA frame plays it, while the static
        // VIP frame stays hidden in both branches.
        if (data.getHonour() == null || TextUtils.isEmpty(data.getHonour().getHead())) {
            vipPhotoFrame.setVisibility(View.GONE);
            frameView.clearAnimation();
            frameView.setVisibility(View.GONE);
        } else {
            vipPhotoFrame.setVisibility(View.GONE);
            frameView.setVisibility(View.VISIBLE);
            WeatherIcons.loadSvgaAnimation(getContext(), frameView, data.getHonour().getHead());
        }
        bindRoomInfo(data);
        // The task banner shows only when isReceiveAward is exactly "1" and a message exists. Any
        // exception in this step falls back to hiding it.
        try {
            if (TextUtils.equals(data.getIsReceiveAward(), "1") && !TextUtils.isEmpty(data.getAwardMsg())) {
                taskView.setVisibility(View.VISIBLE);
                taskView.setText(data.getAwardMsg());
                return;
            }
            taskView.setVisibility(View.GONE);
        } catch (Exception e) {
            taskView.setVisibility(View.GONE);
        }
    }

    /**
     * 轮播vip消息
     */
    private void showVipBanner(List<VipResponse.VipDetailList> data) {
        // In flipper mode (slideMode 1), a non-empty list replaces every flipper child with one
        // inflated banner per entry and rotates them every 2500 ms. A null or empty list leaves
        // the current views as they were. Any other mode hides the flipper and shows the static
        // description.
        if (slideMode == 1) {
            if (data != null && data.size() != 0) {
                viewFlipper.removeAllViews();
                for (VipResponse.VipDetailList s : data) {
                    View view = getLayoutInflater().inflate(R.layout.widget_scroll_text_layout, null);
                    TextView view1 = view.findViewById(R.id.tvBanner);
                    view1.setText(s.getText());
                    viewFlipper.addView(view);
                }
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.setFlipInterval(2500);
                viewFlipper.startFlipping();
                vipDescView.setVisibility(View.GONE);
            }
        } else {
            viewFlipper.setVisibility(View.GONE);
            vipDescView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Puts the "unopened" tip on the fourth-from-last icon while app notifications are disabled,
     * and clears it otherwise. MyBoyFragment appends notice, audio/video, help and settings last,
     * so a 6-row list gives 6 - 4 = 2, the notice row. A list shorter than 4 gives a negative
     * index, and the exception is caught and reported.
     */
    private void refreshUnopenedTips() {
        //判断通知是否开启
        try {
            MyIcon iconNoticeLayout = icons.get(icons.size() - 4);
            if (!NotificationPermissionHelper.areNotificationsEnabled((Context) activityRef.get())) {
                iconNoticeLayout.setTips(CommonUtils.getString(R.string.unopened));
            } else {
                iconNoticeLayout.setTips(null);
            }
            iconAdapter.notifyItemChanged(icons.size() - 4);
        } catch (Exception e) {
            Logger.getInstance().report(e);
        }
    }

    /**
     * Asks the server which icon rows need a red dot; only result 1 is applied. A failure shows a
     * network toast only while the activity is still referenced.
     */
    private void requestTaskLight() {
        HashMap<String, String> map = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/task/light_v2"), new RequestParams(map), new FlexibleJsonResponseHandler(TaskGetAllResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    TaskGetAllResponse res = (TaskGetAllResponse) response;
                    applyTaskLight(res.getData());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Reference actRef = activityRef;
                if (actRef != null && actRef.get() != null) {
                    CommonUtils.showToast(R.string.fail_to_net);
                }
            }
        });
    }

    /**
     * Fetches the VIP price list and uses only its detail texts, which feed the banner. A result
     * other than 1 shows the server's message as a toast.
     */
    private void requestVipList() {
        HashMap<String, String> map = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/pay/vip_sub_price_list"), new RequestParams(map), new FlexibleJsonResponseHandler(VipResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                VipResponse res = (VipResponse) response;
                if (res != null && res.getResult() == 1) {
                    showVipBanner(res.getData().getVip_detail_list());
                } else {
                    CommonUtils.showToastMsg(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(R.string.fail_to_net);
            }
        });
    }

    /**
     * The server list holds row positions, not ids. Each row whose index appears gets a dot and
     * every other row is cleared, so null data or a null list clears all dots. For example, [0, 2]
     * on a 5-row list lights rows 0 and 2 only. Exceptions are reported, not thrown.
     */
    private void applyTaskLight(TaskGetAllResponse.TaskLightData data) {
        List<Integer> list = data != null ? data.getIcon() : null;
        if (list == null) {
            list = new ArrayList<>();
        }
        try {
            if (icons != null && icons.size() > 0) {
                for (int i = 0; i < icons.size(); i++) {
                    if (list.contains(i)) {
                        icons.get(i).setShowPoint(true);
                    } else {
                        icons.get(i).setShowPoint(false);
                    }
                }
            }
            iconAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.getInstance().report(e);
        }
    }

    /**
     * Both requests are asynchronous and their responses may arrive in either order, while the
     * notification tip updates at once.
     */
    public void loadAllData() {
        requestUserInfo();
        requestTaskLight();
        refreshUnopenedTips();
    }

    @Override
    public void lazyLoad() {
        // Loads only after onViewCreated has set isPrepared and the page is visible to the user.
        if (isPrepared && isUserVisible) {
            loadAllData();
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void refresh() {
        super.refresh();
        loadAllData();
    }

    @Override
    public void onClick(View view) {
        // Subclasses call this first, then handle their own ids; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.my_follow_menu:
                Intent intent = new Intent(getActivity(), ContactListActivity.class);
                intent.putExtra("fans", "1");//1 关注 0密友，2粉丝
                startActivity(intent);
                break;
            case R.id.my_fans_menu:
                Intent intent1 = new Intent(getActivity(), ContactListActivity.class);
                intent1.putExtra("fans", "2");//1 关注 0密友，2粉丝
                startActivity(intent1);
                break;
            case R.id.my_close_friend_menu:
                Intent intent2 = new Intent(getActivity(), ContactListActivity.class);
                intent2.putExtra("fans", "0");//1 关注 0密友,2粉丝
                startActivity(intent2);
                break;
            // Recent visitors are gated on vipShow: a non-empty value opens the topic screen;
            // otherwise a toast shows and the VIP page opens at position 1.
            case R.id.my_RecentVisitors:
                //判断是否开通vip
                if (!TextUtils.isEmpty(vipShow)) {
                    TopicNavigator.Companion.open(getActivity());
                } else {
                    CommonUtils.showToast(R.string.vip_too_see);
                    Intent vipIntent = new Intent(getActivity(), VipActivity.class);
                    vipIntent.putExtra("position", 1);
                    startActivity(vipIntent);
                }
                break;
            case R.id.rel_vip:
                Intent vipIntent = new Intent(getActivity(), VipActivity.class);
                vipIntent.putExtra("position", 1);
                startActivity(vipIntent);
                break;
            // Header, avatar and nickname all open the current user's profile with the cached
            // avatar URL.
            case R.id.my_header:
            case R.id.my_photo:
            case R.id.my_nickname:
                AppRouter.openUserInfo((Context) activityRef.get(), UserSession.getInstance().getUserId(), appFace);
                break;
            case R.id.tv_recev:
                startActivity(new Intent(getContext(), TaskScheduleActivity.class));
                break;
        }
    }

    /**
     * Order matters here. activityRef must exist before initCommonViews, because the icon intents
     * and the layout manager read it. The shared views must be bound before initSubViews and the
     * first load use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
        activityRef = new WeakReference<>(getActivity());
        initCommonViews(view);
        initSubViews(view);
        loadAllData();
    }

    /**
     * Binds the shared header views and their listeners. It then builds the icon list from the
     * my_icon JSON in session config, choosing the boy list for sex 1 and the girl list for any
     * other value. Malformed JSON is reported and treated as no configured icons, so buildIconList
     * receives null.
     */
    protected void initCommonViews(View view) {
        headerView = view.findViewById(R.id.my_header);
        headerView.setOnClickListener(this);
        viewFlipper = view.findViewById(R.id.view_flipper);
        vipLayout = view.findViewById(R.id.rel_vip);
        frameView = view.findViewById(R.id.svg_frame);
        vipLayout.setOnClickListener(this);
        editView = view.findViewById(R.id.my_edit);
        editView.setOnClickListener(clicked -> {
            startActivity(new Intent((Context) activityRef.get(), EditUserActivity.class));
        });
        vipPhotoFrame = view.findViewById(R.id.my_vip_photo_frame);
        photoView = view.findViewById(R.id.my_photo);
        photoView.setOnClickListener(this);
        nicknameView = view.findViewById(R.id.my_nickname);
        nicknameView.setOnClickListener(this);
        followText = view.findViewById(R.id.my_follow_text);
        fansText = view.findViewById(R.id.my_fans_text);
        recentVisitorsText = view.findViewById(R.id.my_RecentVisitors_text);
        closeFriendText = view.findViewById(R.id.my_close_friend_text);
        closeFriendMenu = view.findViewById(R.id.my_close_friend_menu);
        followMenu = view.findViewById(R.id.my_follow_menu);
        fansMenu = view.findViewById(R.id.my_fans_menu);
        recentVisitorsMenu = view.findViewById(R.id.my_RecentVisitors);
        followMenu.setOnClickListener(this);
        fansMenu.setOnClickListener(this);
        closeFriendMenu.setOnClickListener(this);
        recentVisitorsMenu.setOnClickListener(this);
        listView = view.findViewById(R.id.my_list_view);
        vipDescView = view.findViewById(R.id.tv_VipDesc);
        vipText = view.findViewById(R.id.tvVip);
        taskView = view.findViewById(R.id.tv_recev);
        taskView.setOnClickListener(this);
        // 初始化图标列表
        List<MyIcon> localIcons = null;
        try {
            String iconSettings = (String) UserSession.getInstance().getConfig().get("my_icon", "");
            MyIcons localIcon = new Gson().fromJson(iconSettings, MyIcons.class);
            if (localIcon != null) {
                localIcons = UserSession.getInstance().getSex() == 1 ? localIcon.getBoy() : localIcon.getGirl();
            }
        } catch (JsonSyntaxException e) {
            Logger.getInstance().report(e);
        }
        this.icons = buildIconList(localIcons);
        iconAdapter = new IconAdapter(R.layout.my_item_icon_layout, icons);
        iconAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows with a prebuilt intent start it directly; all other rows go through the
                // router with their uri_type and uri_param.
                MyIcon icon = icons.get(position);
                if (icon.getIntent() != null) {
                    startActivity(icon.getIntent());
                } else {
                    AppRouter.routeAction(new WeakReference<Context>((Context) activityRef.get()),
                            icon.getUri_type(),
                            icon.getUri_param());
                }
            }
        });
        setupRecyclerView(listView, iconAdapter);
    }

    /**
     * Turns off nested scrolling so the list moves with the enclosing page, and lays rows out
     * vertically.
     */
    protected void setupRecyclerView(RecyclerView listView, RecyclerView.Adapter adapter) {
        listView.setNestedScrollingEnabled(false);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager((Context) activityRef.get()));
        listView.setAdapter(adapter);
    }

    /**
     * Draws each icon row. A positive resId loads a local drawable and anything else loads the
     * icon URL. A missing subtitle or tip becomes empty text, and the red dot is gone unless
     * showPoint is set.
     */
    private class IconAdapter extends BaseQuickAdapter<MyIcon, BaseViewHolder> {

        public IconAdapter(int layoutResId, List<MyIcon> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MyIcon item) {
            if (item.getResId() > 0) {
                ImageView iconView = helper.getView(R.id.my_item_icon);
                ImageLoader.loadResource(iconView, item.getResId(), true);
            } else {
                ImageView iconView = helper.getView(R.id.my_item_icon);
                ImageLoader.loadUrl(iconView, item.getIcon(), R.color.transparent);
            }
            helper.setText(R.id.my_item_icon_description, TextUtils.isEmpty(item.getSub_title()) ? "" : item.getSub_title());
            helper.setText(R.id.my_item_icon_title, item.getTitle());
            if (item.getTips() != null) {
                helper.setText(R.id.my_item_icon_tips, item.getTips());
            } else {
                helper.setText(R.id.my_item_icon_tips, "");
            }
            helper.setGone(R.id.my_item_icon_point, !item.isShowPoint());
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Only the last row hides its divider. Every other row sets it visible again, undoing
            // the hidden state a reused holder may carry.
            if (position == getData().size() - 1) {
                holder.getView(R.id.my_item_icon_line).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.my_item_icon_line).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets destroyed so pending user-info callbacks return early, and stops the flipper when
     * banner mode is active.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (slideMode == 1 && viewFlipper != null) {
            viewFlipper.stopFlipping();
        }
    }

    /**
     * Pauses the banner while hidden and restarts it when shown, then forwards to onInvisible or
     * onVisible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (slideMode == 1 && viewFlipper != null) {
                viewFlipper.stopFlipping();
            }
            onInvisible();
        } else {
            if (slideMode == 1 && viewFlipper != null) {
                viewFlipper.startFlipping();
            }
            onVisible();
        }
    }

    /**
     * Rereads vipShow, slideMode and the honour text from session config on each resume, then
     * requests the banner list. showVipBanner therefore sees the slideMode read here.
     */
    @Override
    public void onResume() {
        super.onResume();
        vipShow = (String) UserSession.getInstance().getConfig().get("vip_show", "");
        if (!TextUtils.isEmpty(vipShow)) {
            vipText.setVisibility(View.VISIBLE);
            vipText.setText(vipShow);
            SpannableString italic = new SpannableString(vipText.getText().toString());
            // Only the first character of the label is italicised; this branch runs only for
            // non-empty text.
            italic.setSpan(new StyleSpan(Typeface.ITALIC), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vipText.setText(italic);
        } else {
            vipText.setVisibility(View.GONE);
        }
        // The value is cast to int, so the config must hold an integer under is_slide.
        slideMode = (int) UserSession.getInstance().getConfig().get("is_slide", 0);
        // Mode 0 shows honor_desc when present. An empty honor_desc leaves the description's
        // visibility as it was.
        if (slideMode == 0) {
            String honorDesc = (String) UserSession.getInstance().getConfig().get("honor_desc", "");
            if (!TextUtils.isEmpty(honorDesc)) {
                vipDescView.setVisibility(View.VISIBLE);
                vipDescView.setText(honorDesc);
            }
        } else {
            vipDescView.setVisibility(View.GONE);
        }
        requestVipList();
    }

    /**
     * Sends the base params plus the device brand. On result 1 with data, it passes the
     * isHideSilver flag to AudioCallMode before updateUserInfo binds the page.
     */
    protected void requestUserInfo() {
        HashMap<String, String> map = CommonUtils.getBaseParams();
        map.put("buildBrand", Build.BRAND);
        HttpRestClient.postDefault(ApiUrls.getUrl("/account/userinfo"), new RequestParams(map), new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse res = ((ToUserRoomInfoResponse) response);
                    if (res.getData() != null) {
                        AudioCallMode.setHideSilver(res.getData().getIsHideSilver());
                        updateUserInfo(res.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Reference actRef = activityRef;
                if (actRef != null && actRef.get() != null) {
                    CommonUtils.showToast(R.string.fail_to_net);
                }
            }
        });
    }
}
