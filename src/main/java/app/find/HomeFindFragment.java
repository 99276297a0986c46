/*
 * Builds the find screen: a six-page tab pager, a configurable area of up to three action buttons
 * (live, random match, party) and a free-coupon hint. onViewCreated creates the fixed tabs and
 * wires the pager to the sliding tab bar. It then requests mission data for level-1 users and the
 * button config, which renderButtons lays out in a top and a bottom row. Tab taps flow from the
 * tab bar listener into selectTab, which records selectedTab for refresh() and notifies the page
 * fragment. Hint updates from the coupon event and from the delayed InitCfgTask are shown only
 * while the match button sits in one of the two row containers.
 */
package app.find;

import com.yanzhenjie.permission.AndPermission;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.route.AppRouter;
import app.util.CommonUtils;
import ui.DisplayUtils;
import app.util.FileSuffix;

import base.BaseLiveFragment;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.utils.DoubleUtils;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.MissPromptTextBean;
import com.lanlarex.qy.bean.http.BtnCfgResponse;
import com.lanlarex.qy.bean.http.FilterResponse;
import com.lanlarex.qy.bean.http.MissionResponse;
import com.lanlarex.qy.bean.http.pay.CountryTab;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.TypedJsonResponseHandler;
import com.lanlarex.qy.find.adapter.FindPagerAdapter;
import com.lanlarex.qy.find.view.FilterDialog;
import com.lanlarex.qy.live.activity.LiveAndPartyPrepareActivity;
import com.lanlarex.qy.live.fragment.RoomListFragment;
import com.lanlarex.qy.main.activity.RankActivity;
import com.lanlarex.qy.main.bean.EventMissionNumBean;
import com.lanlarex.qy.main.bean.EventisVideoCouponNUMChange;
import com.lanlarex.qy.mission.activity.MissionApplyActivity;
import com.lanlarex.qy.utils.sliding.SlidingTabLayout;

import io.agora.vlive.protocol.model.response.GetSealResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import locale.ContextWrapperFactory;

import app.core.Logger;

import org.greenrobot.eventbus.ThreadMode;

import session.UserSession;

public class HomeFindFragment extends BaseLiveFragment implements View.OnClickListener {
    private static final String TAG = "e";

    /**
     * Weak reference to the hosting activity, set in onViewCreated and read only when the filter
     * dialog is built, so a pending filter request does not hold the activity strongly.
     */
    private WeakReference activityRef;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private FindPagerAdapter pagerAdapter;

    /**
     * Package-private, like freeHint, because PayProportionCallback reads both through its task;
     * this single view is moved by renderButtons into whichever row it is configured for.
     */
    RelativeLayout matchButton;
    private TextView randMatchTitle;
    TextView freeHint;
    private Animator matchAnimator;
    /**
     * Parallel to tabs: index i holds the name of tabs.get(i), and its size sets the adapter's
     * page count.
     */
    private List<String> tabTitles;
    private List<CountryTab> tabs;
    private LinearLayout actionButtonsRoot;
    private LinearLayout topButtonContainer;
    private LinearLayout bottomButtonContainer;
    private LinearLayout liveButton;
    private LinearLayout partyButton;
    private TextView liveButtonTitle;
    private TextView partyButtonTitle;

    /**
     * Filled from the mission response; a level-1 user can start the match flow only once this is
     * non-empty, and it is passed on to MissionApplyActivity.
     */
    private String appface;
    /**
     * Current pager position, -1 until setupTabs runs; refresh() acts only when it lies between 1
     * and the page count minus one.
     */
    private int selectedTab = -1;
    /**
     * Overwritten in onViewCreated by the saved preference, whose default is 2.
     */
    private int initialTab = 1;
    /**
     * True while a filter config request is in flight; both of its callbacks clear it, so a failed
     * request does not block later clicks.
     */
    private boolean requesting = false;

    /**
     * Attaches an empty argument bundle; this class reads no arguments from it.
     */
    public static HomeFindFragment newInstance() {
        Bundle args = new Bundle();
        HomeFindFragment fragment = new HomeFindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_find, container, false);
    }

    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // After the base setup, the initial tab is read from the "in_find_select_tabs" preference
        // (default 2). The stored value must be an Integer for the cast, and it becomes
        // selectedTab in setupTabs.
        super.onViewCreated(view, savedInstanceState);

        //找到上次认为最合适的tab
        initialTab = (int) UserSession.getInstance().getPreferences().get("in_find_select_tabs", 2);

        // Guarded because EventBus rejects registering the same subscriber twice, and this runs on
        // every view creation while unregistering happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        activityRef = new WeakReference<Context>(getActivity());
        viewCreated = true;

        // Must run before setupTabs, which uses viewPager and tabLayout.
        bindViews(view);
        tabTitles = new ArrayList<>();
        tabs = null;
        tabs = new ArrayList<>();
        // Fixed tab order by sid: live, party, all, discover, nearby, newer. selectTab casts each
        // page by this position, with positions 0 and 1 as room lists.
        CountryTab cn = new CountryTab();
        cn.setName(getString(R.string.tab_live));
        cn.setSid("live");
        tabs.add(cn);
        CountryTab country = new CountryTab();
        country.setName(getString(R.string.tab_party));
        country.setSid("party");
        tabs.add(country);
        CountryTab all = new CountryTab();
        all.setName(getString(R.string.find_trending));
        all.setSid("all");
        tabs.add(all);
        CountryTab find = new CountryTab();
        find.setName(getString(R.string.find));
        find.setSid("discover");
        tabs.add(find);
        CountryTab nearby = new CountryTab();
        nearby.setName(getString(R.string.find_nearby));
        nearby.setSid("nearby");
        tabs.add(nearby);
        CountryTab newer = new CountryTab();
        newer.setName(getString(R.string.find_new));
        newer.setSid("newer");
        tabs.add(newer);
        // Copied in the same order, so tab index and page index match.
        for (int index = 0; index < tabs.size(); index++) {
            tabTitles.add(tabs.get(index).getName());
        }
        setupTabs();

        // Mission data is fetched only for level-1 users, the same level that needs appface in
        // onMatchButtonClick.
        if (UserSession.getInstance().getUserLevel() == 1) {
            loadMission();
        }
        // Requested for every user; a failure still renders the default buttons.
        loadButtonCfg();
    }


    @Override
    public void onTabSelected() {
        
    }

    
    /**
     * Wires the adapter to the pager and the pager to the tab bar, then shows initialTab. The tab
     * listener drives the rest: page change, title restyle and selectTab.
     */
    private void setupTabs() {

        pagerAdapter = new FindPagerAdapter(getChildFragmentManager(), tabTitles.size(), tabs);

        // 2、setup viewPager
        viewPager.setAdapter(pagerAdapter);
        // Titles are passed as an array in tab order, so title i labels page i.
        tabLayout.setViewPager(viewPager, tabTitles.toArray(new String[tabTitles.size()]));
        tabLayout.setOnTabSelectListener(new SlidingTabLayout.SelectItemListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                if (tabTitles == null || tabTitles.size() <= 0) {
                    return;
                }
                // Restyles every title. For example, selecting position 3 of six sets title 3 to
                // size 22 with tab_selected, and the other five to 16 with tab_unselected.
                for (int index = 0; index < tabTitles.size(); index++) {
                    TextView textView = tabLayout.getTitleView(index);
                    if (index == position) {
                        textView.setTextSize(22);
                        textView.setTextAppearance(R.style.tab_selected);
                    } else {
                        textView.setTextSize(16);
                        textView.setTextAppearance(R.style.tab_unselected);
                    }
                }
                // Runs after the page switch, so selectedTab and the page callbacks refer to the
                // new position.
                selectTab(position);
            }
        });

        // 3、setup default item
        selectedTab = initialTab;
        // These two lines set only the pager position and the title size; the selected text style
        // and the selectTab call made in the listener are not applied by them.
        this.viewPager.setCurrentItem(selectedTab);
        tabLayout.getTitleView(initialTab).setTextSize(22);
    }

    
    /**
     * Looks up every view and wires clicks. The filter icon is tinted white but hidden, and the
     * match, live and party buttons get their own listeners when the layout has them.
     */
    private void bindViews(View root) {
        ImageView home_top_filter = (ImageView) root.findViewById(R.id.home_top_filter);
        RelativeLayout home_top_pai = (RelativeLayout) root.findViewById(R.id.home_top_pai);
        ImageUtil.changeImageViewColor(home_top_filter, ContextCompat.getColor(getContext(), R.color.white));
        home_top_filter.setOnClickListener(this);
        //先隐藏
        home_top_filter.setVisibility(View.GONE);
        home_top_pai.setOnClickListener(this);
        tabLayout = (SlidingTabLayout) root.findViewById(R.id.tablayout);
        viewPager = (ViewPager) root.findViewById(R.id.fragment_find_viewpager);
        actionButtonsRoot = root.findViewById(R.id.action_buttons_root);
        topButtonContainer = root.findViewById(R.id.top_button_container);
        bottomButtonContainer = root.findViewById(R.id.bottom_btn_container);
        matchButton = (RelativeLayout) root.findViewById(R.id.rl_main_bottom_match_button);
        liveButton = root.findViewById(R.id.live_btn);
        partyButton = root.findViewById(R.id.party_btn);
        randMatchTitle = root.findViewById(R.id.tv_rand);
        freeHint = (TextView) root.findViewById(R.id.tv_free);
        liveButtonTitle = root.findViewById(R.id.live_btn_title);
        partyButtonTitle = root.findViewById(R.id.party_btn_title);

        // Null checks let the layout omit any of the three buttons; createButtonView then yields
        // null for that type and renderButtons skips it.
        if (matchButton != null) {
            matchButton.setOnClickListener(view -> onMatchButtonClick());
        }
        if (liveButton != null) {
            // The second argument reaches LiveAndPartyPrepareActivity as the mesh type: 2 for
            // live, 1 for party.
            liveButton.setOnClickListener(view -> requestSealAndOpen(liveButton, 2));
        }
        if (partyButton != null) {
            partyButton.setOnClickListener(view -> requestSealAndOpen(partyButton, 1));
        }
    }

    /**
     * True only when the view's direct parent is one of the two row containers, that is after
     * renderButtons has placed it. Hint and animation updates check this, so they do nothing while
     * the match button is not laid out in a row.
     */
    final boolean isInButtonContainer(View view) {
        if (view == null) {
            return false;
        }
        ViewParent parent = view.getParent();
        return parent == topButtonContainer || parent == bottomButtonContainer;
    }

    @Override
    public void refresh() {
        // Forwards to the current page's fragment, which must be a BaseLiveFragment for the cast.
        // Position 0 and out-of-range positions are skipped, so with six pages only positions 1 to
        // 5 are refreshed.
        if (selectedTab > 0 && selectedTab < pagerAdapter.getCount()) {
            BaseLiveFragment fragment = (BaseLiveFragment) pagerAdapter.getFragment(selectedTab);
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    private void showFilterDialog() {
        // 如果已经在拉取filter数据了，就不要再发了
        if (requesting) {
            return;
        }
        requesting = true;
        HashMap<String, String> params = CommonUtils.baseParams();

        HttpRestClient.postDefault(ApiUrls.url("/v1-1/match/getCfg"), new RequestParams(params), new FlexibleJsonResponseHandler(FilterResponse.class) {
            @Override
            public void onFailure(final Throwable error) {
                requesting = false;
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                FilterResponse res = (FilterResponse) response;
                if (res.getResult() == 1) {
                    // Built from the weak activity reference and the server's filter data; on
                    // dismiss, the current page refreshes only when the dialog reports a changed
                    // filter.
                    final FilterDialog dialog = new FilterDialog((Context) activityRef.get(), true, res.getData());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (dialog.isFilterChanged()) {
                                refresh();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    CommonUtils.showToast(res.getMsg());
                }
                // Cleared after either branch, so the next click can request again.
                requesting = false;
            }
        });
    }

    /**
     * Failures are ignored and leave appface empty, so a later level-1 match click shows the
     * network error toast.
     */
    private void loadMission() {
        //加载聊天任务
        HashMap<String, String> params = CommonUtils.baseParams();
        HttpRestClient.postDefault(ApiUrls.url("/social/mission/"), new RequestParams(params), new FlexibleJsonResponseHandler(MissionResponse.class) {
            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    MissionResponse res = (MissionResponse) response;
                    // Only a result of 1 with non-null data updates appface.
                    if (res.getData() != null) {
                        storeMissionData(res.getData());
                    }
                }
            }
        });
    }

    /**
     * Asks for camera and microphone permission (request code 200) before any match flow. If
     * permission is denied, the app's permission settings open. If granted, level-1 users go
     * through requestMissionApply once appface is known, and other users open MissionApplyActivity
     * directly.
     */
    private void onMatchButtonClick() {
        // Captured once so both permission callbacks use the same activity; the method returns
        // without asking when the fragment is detached.
        final Activity act = getActivity();
        if (act == null) {
            return;
        }

        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List grantPermissions) {
                AndPermission.with(act).runtime().setting().start(0);
            }

            @Override
            public void onSucceed(int requestCode, List grantPermissions) {
                if (UserSession.getInstance().getUserLevel() == 1) {
                    if (!TextUtils.isEmpty(appface)) {
                        requestMissionApply();
                    } else {
                        CommonUtils.showToastRes(R.string.fail_to_net);
                    }
                } else {
                    Intent intent = new Intent(act, MissionApplyActivity.class);
                    act.startActivity(intent);
                }
            }
        }).checkPermission(act, 200, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the hint and cancels the match animation; used whenever the match button is not laid
     * out.
     */
    private void hideHint() {
        if (freeHint != null) {
            freeHint.setVisibility(View.GONE);
        }
        if (matchAnimator != null) {
            matchAnimator.cancel();
        }
    }

    /**
     * Copies appface into the field read by the match flow and into the static FileSuffix.appface,
     * which other code can read.
     */
    private void storeMissionData(MissionResponse.MissionData data) {
        appface = data.getAppface();
        FileSuffix.appface = appface;
    }

    /**
     * Posts type 4 to the mission ask endpoint. Result 1 opens MissionApplyActivity with appface
     * as an extra, result -10008 opens the pay dialog through AppRouter, and any other result
     * shows the server message.
     */
    private void requestMissionApply() {
        HashMap<String, String> params = CommonUtils.baseParams();
        params.put("type", "4");

        HttpRestClient.postDefault(ApiUrls.url("/social/mission/ask"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(final Throwable error) {
                super.onFailure(error);
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    Intent intent = new Intent(getActivity(), MissionApplyActivity.class);
                    intent.putExtra("appface", appface);
                    startActivity(intent);
                } else if (response.getResult() == -10008) {
                    AppRouter.openPayDialog();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Fetches the coupon prompt in the current app language; onFailure is not overridden here, so
     * failures get only the handler's own handling.
     */
    private void loadFreeCouponPrompt() {
        //后台推给我们的免费券信息
        HashMap<String, String> params = CommonUtils.baseParams();
        params.put("lang", ContextWrapperFactory.getInstance().getLanguage());

        HttpRestClient.postDefault(ApiUrls.url("/social/mission/freeCoupon"), new RequestParams(params), new FlexibleJsonResponseHandler(MissPromptTextBean.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    MissPromptTextBean res = (MissPromptTextBean) response;
                    // The dialog is shown only for a non-empty message while the fragment still
                    // has an activity, since its fragment manager is needed.
                    if (res.getData() != null && !TextUtils.isEmpty(res.getData().getMsg()) && getActivity() != null) {
                        FreeCouponPromptDialog.Companion.newInstance(res.getData().getMsg()).show(getActivity().getSupportFragmentManager(), "");
                    }
                } else if (!TextUtils.isEmpty(response.getMsg())) {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }


    /**
     * Pairs with the guarded register in onViewCreated, so the subscription lasts across view
     * re-creation until the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    
    @Override
    public void onResume() {
        super.onResume();
    }

    
    @Override
    public void onStop() {
        super.onStop();
        // Stopping is treated as becoming invisible, through the inherited onUserInvisible.
        onUserInvisible();
    }

    
    /**
     * For show and hide transactions, keeps the inherited visibleToUser flag in step before
     * calling the matching visibility callback.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            visibleToUser = false;
            onUserInvisible();
        } else {
            visibleToUser = true;
            onUserVisible();
        }
    }

    /**
     * Handles the two top-bar clicks; each ignores a fast repeat tap through DoubleUtils before
     * acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_top_filter:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                showFilterDialog();
                break;
            case R.id.home_top_pai:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                // 排行榜
                Intent intent = new Intent(getActivity(), RankActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Schedules InitCfgTask 2000 ms later on a new Handler bound to the calling thread's looper.
     * The task fetches the config and PayProportionCallback fills the hint. Nothing is scheduled
     * unless the match button sits in a row container.
     */
    private void refreshFreeHint() {
        if (freeHint != null && matchButton != null && isInButtonContainer(matchButton)) {
            new Handler().postDelayed(new InitCfgTask(this), 2000);
        }
    }

    /**
     * POSTING mode runs this on the thread that posted the event. Only type 1 events start the
     * coupon prompt request; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void ReceiveMessage(EventMissionNumBean bean) {
        try {
            if (bean != null && bean.getType() == 1) {
                //执行一个network请求
                loadFreeCouponPrompt();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates the free hint from the coupon count carried in the event message, and only while the
     * match button is laid out in a row.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void ReceiveMessage2(EventisVideoCouponNUMChange bean) {
        if (bean == null || freeHint == null || matchButton == null) {
            return;
        }
        if (!isInButtonContainer(matchButton)) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(bean.getMsg())) {
                // A message of "0", or an empty one, re-fetches the count through refreshFreeHint
                // instead of showing a zero count.
                if (TextUtils.equals(bean.getMsg(), "0")) {
                    refreshFreeHint();
                } else {
                    freeHint.setVisibility(View.VISIBLE);
                    // For example, a message of "3" shows the random_free text followed by " x 3".
                    // parseInt also normalises the number, so "03" is shown as 3.
                    freeHint.setText(getString(R.string.random_free) + " x " + Integer.parseInt(bean.getMsg()));
                }
            } else {
                refreshFreeHint();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests the action button config. Both a network failure and a non-1 result end in
     * loadButtonConfig(null), which falls back to defaultButtons.
     */
    private void loadButtonCfg() {
        HashMap<String, String> params = CommonUtils.baseParams();
        HttpRestClient.postDefault(
                ApiUrls.url("/cfg/btnCfg"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(BtnCfgResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        loadButtonConfig(null);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        List<BtnCfgResponse.BtnCfgItem> list = null;
                        if (response.getResult() == 1) {
                            BtnCfgResponse res = (BtnCfgResponse) response;
                            list = res.getData();
                        }
                        loadButtonConfig(list);
                    }
                }
        );
    }

    private void loadButtonConfig(@Nullable List<BtnCfgResponse.BtnCfgItem> data) {
        renderButtons(data, false);
    }

    /**
     * Rebuilds the action area from the config list. It drops repeated types and keeps at most
     * three buttons, then splits them into a top and a bottom row. Finally it starts the match
     * animation and hint when the match button was placed.
     */
    private void renderButtons(@Nullable List<BtnCfgResponse.BtnCfgItem> data, boolean previewDefault) {
        if (actionButtonsRoot == null || topButtonContainer == null || bottomButtonContainer == null) {
            return;
        }
        // A null or empty list falls back to the defaults; these are empty too when the fragment
        // is not added, and that case hides the whole area below.
        if (data == null || data.isEmpty()) {
            data = defaultButtons();
        }
        // Both containers are emptied and all three buttons hidden first, so a button left out of
        // this config does not remain from an earlier render.
        resetButtons();

        if (data == null || data.isEmpty()) {
            actionButtonsRoot.setVisibility(View.GONE);
            hideHint();
            return;
        }

        // at most three distinct button types, in configured order
        List<View> ordered = new ArrayList<>();
        Set<Integer> types = new HashSet<>();
        boolean hasMatchButton = false;
        for (BtnCfgResponse.BtnCfgItem item : data) {
            // Each type maps to one view, so only the first item of a type counts; types [1, 1, 3]
            // yield live then party. A type that gives no view (an unknown type or a missing
            // button) still takes its slot in the set.
            if (item == null || !types.add(item.getType())) {
                continue;
            }
            View view = createButtonView(item);
            if (view != null) {
                ordered.add(view);
                if (item.getType() == 2) {
                    hasMatchButton = true;
                }
            }
            // Capped at three views, which is also the most the three known types can produce.
            if (ordered.size() >= 3) {
                break;
            }
        }

        if (ordered.isEmpty()) {
            actionButtonsRoot.setVisibility(View.GONE);
            hideHint();
            return;
        }

        List<View> firstRow = new ArrayList<>();
        List<View> secondRow = new ArrayList<>();
        // Row split: one view goes alone to the top row, and two views both go to the bottom row.
        // Three views put the first on top and the next two below. The defaults [match, live,
        // party] therefore give match on top, with live and party underneath.
        if (ordered.size() == 1) {
            firstRow.add(ordered.get(0));
        } else if (ordered.size() == 2) {
            secondRow.addAll(ordered);
        } else {
            firstRow.add(ordered.get(0));
            for (int index = 1; index < ordered.size() && secondRow.size() < 2; index++) {
                secondRow.add(ordered.get(index));
            }
        }

        // Each container is cleared inside fillContainer before its views are added, so rows never
        // accumulate across renders.
        fillContainer(topButtonContainer, firstRow, true);
        fillContainer(bottomButtonContainer, secondRow, false);

        if (!firstRow.isEmpty()) {
            topButtonContainer.setVisibility(View.VISIBLE);
            if (firstRow.get(0) == matchButton) {
                hasMatchButton = true;
            }
        } else {
            topButtonContainer.setVisibility(View.GONE);
        }

        if (!secondRow.isEmpty()) {
            bottomButtonContainer.setVisibility(View.VISIBLE);
            for (View view : secondRow) {
                if (view == matchButton) {
                    hasMatchButton = true;
                    break;
                }
            }
        } else {
            bottomButtonContainer.setVisibility(View.GONE);
        }
        actionButtonsRoot.setVisibility(View.VISIBLE);

        // The animation runs for any user once the match button is placed; the coupon hint is
        // fetched only for level-1 users and hidden for others.
        if (hasMatchButton) {
            playMatchAnimation();
            if (UserSession.getInstance().getUserLevel() == 1) {
                refreshFreeHint();
            } else if (freeHint != null) {
                freeHint.setVisibility(View.GONE);
            }
        } else {
            hideHint();
        }
    }

    /**
     * Clears the container, then adds the views in list order, passing each index so addButtonView
     * can space them.
     */
    private void fillContainer(LinearLayout container, List<View> views, boolean firstRow) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (views == null || views.isEmpty()) {
            return;
        }
        for (int i = 0; i < views.size(); i++) {
            addButtonView(views.get(i), container, i, firstRow);
        }
    }

    private void addButtonView(View view, LinearLayout container, int index, boolean firstRow) {
        if (view == null || container == null) {
            return;
        }
        // A view can have only one parent and addView throws if it already has one, so the button
        // is first removed from wherever it currently sits.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Works on a copy of the view's layout params rather than changing them in place.
        LinearLayout.LayoutParams layoutParams = toLinearParams(view);
        // Top-row views and the first view of a row get no side margins; later bottom-row views
        // get a 15 dp start margin. With live then party, for example, party gets 15 dp before it.
        // Both the relative and the absolute margins are set.
        if (firstRow || index <= 0) {
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        } else {
            int margin = DisplayUtils.dpToPx(15);
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(0);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = 0;
        }
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.gravity = Gravity.CENTER;
        container.addView(view, layoutParams);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a config type to its view: 1 live, 2 match, 3 party. Any other type, or a button absent
     * from the layout, gives null and is skipped.
     */
    @Nullable
    private View createButtonView(BtnCfgResponse.BtnCfgItem item) {
        if (item == null) {
            return null;
        }
        switch (item.getType()) {
            case 1:
                return bindLiveButton(item.getBtn());
            case 2:
                return bindMatchButton(item.getBtn());
            case 3:
                return bindPartyButton(item.getBtn());
            default:
                return null;
        }
    }

    /**
     * Sets the title to the configured text, or to the default string when that text is empty, and
     * returns the button view; the party and match binders follow the same pattern.
     */
    private View bindLiveButton(@Nullable String text) {
        if (liveButton == null) {
            return null;
        }
        if (liveButtonTitle != null) {
            liveButtonTitle.setText(TextUtils.isEmpty(text) ? getString(R.string.new_live) : text);
        }
        return liveButton;
    }

    private View bindPartyButton(@Nullable String text) {
        if (partyButton == null) {
            return null;
        }
        if (partyButtonTitle != null) {
            partyButtonTitle.setText(TextUtils.isEmpty(text) ? getString(R.string.new_party) : text);
        }
        return partyButton;
    }

    private View bindMatchButton(@Nullable String text) {
        if (matchButton == null) {
            return null;
        }
        if (randMatchTitle != null) {
            randMatchTitle.setText(TextUtils.isEmpty(text) ? getString(R.string.random_match) : text);
        }
        return matchButton;
    }

    /**
     * Leaves the action area fully hidden and empty; renderButtons turns on only what it places
     * afterwards.
     */
    private void resetButtons() {
        if (topButtonContainer != null) {
            topButtonContainer.removeAllViews();
            topButtonContainer.setVisibility(View.GONE);
        }
        if (bottomButtonContainer != null) {
            bottomButtonContainer.removeAllViews();
            bottomButtonContainer.setVisibility(View.GONE);
        }
        hideView(matchButton);
        hideView(liveButton);
        hideView(partyButton);
        if (actionButtonsRoot != null) {
            actionButtonsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Builds new LinearLayout params from whatever params the view has. A LinearLayout copy keeps
     * weight and gravity, and a margin copy keeps size and margins. Other params keep only width
     * and height, and missing params give wrap_content in both directions.
     */
    private LinearLayout.LayoutParams toLinearParams(View view) {
        ViewGroup.LayoutParams source = view != null ? view.getLayoutParams() : null;
        if (source instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) source);
        }
        if (source instanceof ViewGroup.MarginLayoutParams) {
            return new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) source);
        }
        if (source != null) {
            return new LinearLayout.LayoutParams(source.width, source.height);
        }
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    /**
     * Loads the animator once and reuses it on later renders; it starts only when the match button
     * is in a row and a context exists.
     */
    private void playMatchAnimation() {
        if (matchButton != null && isInButtonContainer(matchButton) && getContext() != null) {
            if (matchAnimator == null) {
                matchAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.liwuxintiao);
            }
            if (matchAnimator != null) {
                matchAnimator.setTarget(matchButton);
                matchAnimator.start();
            }
        }
    }

    /**
     * Order matters: with three items the match button takes the top row and live and party share
     * the bottom row.
     */
    private List<BtnCfgResponse.BtnCfgItem> defaultButtons() {
        List<BtnCfgResponse.BtnCfgItem> list = new ArrayList<>();
        if (isAdded()) {
            list.add(new BtnCfgResponse.BtnCfgItem(2, getString(R.string.random_match)));
            list.add(new BtnCfgResponse.BtnCfgItem(1, getString(R.string.new_live)));
            list.add(new BtnCfgResponse.BtnCfgItem(3, getString(R.string.new_party)));
        }
        return list;
    }

    /**
     * Disables the tapped button until the seal request answers, blocking repeat taps; both
     * callbacks enable it again. Result 1 opens LiveAndPartyPrepareActivity with the given mesh
     * type, and other results show the server message. A failure is reported to Logger and shown
     * as a network error.
     */
    private void requestSealAndOpen(View trigger, int meshType) {
        trigger.setEnabled(false);
        HashMap<String, String> params = CommonUtils.baseParams();
        HttpRestClient.postDefault(
                ApiUrls.url("/live/party/get_seal_v2"),
                new RequestParams(params),
                new TypedJsonResponseHandler<GetSealResponse>(GetSealResponse.class) {
                    @Override
                    public void onSuccess(GetSealResponse result) {
                        Log.d(TAG, "xdf seal " + result.result + ", " + result.msg);
                        if (result.result != 1) {
                            CommonUtils.showToast(result.msg);
                        } else {
                            LiveAndPartyPrepareActivity.start(HomeFindFragment.this.getActivity(), meshType);
                        }
                        trigger.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.d(TAG, "xdf getSeal failed");
                        Logger.getInstance().report(error);
                        CommonUtils.showToastRes(R.string.fail_to_net);
                        trigger.setEnabled(true);
                    }
                });
    }

    /**
     * Page types are fixed by position. Tabs 0 and 1 must be RoomListFragment. Tab 2 must be
     * FindChildFragment for user type 2 and WaitFragment for every other type. Later tabs must be
     * FindChildFragment, and a null one is skipped.
     */
    public void selectTab(int pos) {
        // Recorded before the page callbacks, so refresh() targets this position.
        selectedTab = pos;
        switch (pos) {
            case 0:
                ((RoomListFragment) pagerAdapter.getFragment(pos)).onHidden();
                break;
            case 1:
                ((RoomListFragment) pagerAdapter.getFragment(pos)).onHidden();
                break;
            case 2:
                if (UserSession.getInstance().getUserType() == 2) {
                    ((FindChildFragment) pagerAdapter.getFragment(pos)).onVisible();
                } else {
                    ((WaitFragment) pagerAdapter.getFragment(pos)).onRefresh();
                }
                break;
            default:
                FindChildFragment fragment = (FindChildFragment) pagerAdapter.getFragment(pos);
                if (fragment != null) {
                    fragment.onVisible();
                }
                break;
        }
    }

}
