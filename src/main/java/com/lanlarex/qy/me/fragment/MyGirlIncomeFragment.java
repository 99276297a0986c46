/*
 * Shows the income panel of a "me" page. requestUserInfo calls loadCashData, which posts to
 * /user/mycash and passes the returned cash record to showCash. showCash draws one of three
 * layouts: a single figure with an optional unit, beans only when hideSilver is set, or gold and
 * beans together. bindRoomInfo sets hideSilver from the room info and redraws from cashCache, so
 * the panel ends up right whichever response arrives first. showCash uses the view fields without
 * null checks, so initSubViews must have run before any cash data is drawn.
 */
package com.lanlarex.qy.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.MyIcon;
import com.lanlarex.qy.bean.http.MyCashResponse;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import com.lanlarex.qy.settings.activity.AudioAndVideoSettingsActivity;
import com.lanlarex.qy.settings.activity.PnSettingsActivity;
import com.lanlarex.qy.settings.activity.SettingsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import session.UserSession;

import app.route.AppRouter;

/**
 * Also the click listener for the income block and the daily-task tips, and supplies the four menu
 * icons shown below the header.
 */
public class MyGirlIncomeFragment extends BaseMeFragment implements View.OnClickListener {

    private View incomeLayout;
    private TextView incomeTitleTips;
    /**
     * The "1" views hold the main figure for each period; the "2" views hold the second, bean,
     * figure, which is shown only in gold-and-bean mode.
     */
    private TextView today1, today2, yesterday1, yesterday2, month1, month2;
    /**
     * Unit labels next to the "1" figures; hidden when getYuan() is 1, set to the gold or bean
     * string otherwise.
     */
    private TextView today1Cell, yesterday1Cell, month1Cell;
    /**
     * The "2" layouts wrap the second figures; the "1" layouts wrap the main figures and are
     * switched by setIncomeVisible.
     */
    private View today2Layout, yesterday2Layout, month2Layout, today1Layout, yesterday1Layout, month1Layout;

    /**
     * Last cash record drawn, kept so bindRoomInfo can redraw it when hideSilver changes without a
     * new request.
     */
    private MyCashResponse.MyCash cashCache;
    /**
     * False until bindRoomInfo sees a room info, so a cash response that arrives first is drawn in
     * gold-and-bean mode.
     */
    private boolean hideSilver;
    /**
     * Taken from the last cash record; the tips click does nothing while it is null or empty.
     */
    private String dailyTaskUrl;

    public static MyGirlIncomeFragment newInstance() {
        Bundle args = new Bundle();
        MyGirlIncomeFragment fragment = new MyGirlIncomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call sends a new request; nothing here cancels or merges a call that is still running.
     */
    private void loadCashData() {
        HashMap<String, String> paramsMap = CommonUtils.createParamMap();
        HttpRestClient.postDefault(ApiUrls.buildUrl("/user/mycash"), new RequestParams(paramsMap),
                new FlexibleJsonResponseHandler(MyCashResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only result 1 counts as success; a success with null data leaves the
                        // panel unchanged.
                        if (response.getResult() == 1) {
                            MyCashResponse fResponse = (MyCashResponse) response;
                            if (fResponse.getData() != null) {
                                MyCashResponse.MyCash data = fResponse.getData();
                                showCash(data);

                            }

                        } else {
                            // Any other result shows the server's message instead of drawing.
                            CommonUtils.showToastMessage(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On network failure the toast appears only while activityRef is set and
                        // still holds an activity, so a closed page shows nothing.
                        if (activityRef != null && activityRef.get() != null)
                            CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    /**
     * Stores the record in cashCache first, then picks a layout; a null record is ignored and
     * leaves the cache and the views as they were.
     */
    private void showCash(MyCashResponse.MyCash data) {
        if (data != null) {
            cashCache = data;
            // When getYuan() is 1 the three main figures are shown alone: the unit labels and all
            // second-figure layouts are hidden.
            if (data.getYuan() == 1) {
                // With no unit the bare value is shown; with a unit it is joined by one space,
                // e.g. unit "U" and today 12 give "U 12".
                if (TextUtils.isEmpty(data.getUnit())) {
                    today1.setText(String.valueOf(data.getToday()));
                    yesterday1.setText(String.valueOf(data.getYesterday()));
                    month1.setText(String.valueOf(data.getMonth()));
                } else {
                    today1.setText(String.valueOf(data.getUnit() + " " + data.getToday()));
                    yesterday1.setText(String.valueOf(data.getUnit() + " " + data.getYesterday()));
                    month1.setText(String.valueOf(data.getUnit() + " " + data.getMonth()));
                }
                setIncomeVisible(true);
                today1Cell.setVisibility(View.GONE);
                yesterday1Cell.setVisibility(View.GONE);
                month1Cell.setVisibility(View.GONE);
                today2Layout.setVisibility(View.GONE);
                yesterday2Layout.setVisibility(View.GONE);
                month2Layout.setVisibility(View.GONE);
            } else {
                // Beans-only mode: the bean values go into the main figures, labelled with the
                // bean string, and the second row is hidden.
                if (hideSilver) {
                    setIncomeVisible(true);
                    today1.setText(String.valueOf(data.getToday_bean()));
                    yesterday1.setText(String.valueOf(data.getYesterday_bean()));
                    month1.setText(String.valueOf(data.getMonth_bean()));
                    today1Cell.setText(CommonUtils.getString(R.string.app_bean));
                    yesterday1Cell.setText(CommonUtils.getString(R.string.app_bean));
                    month1Cell.setText(CommonUtils.getString(R.string.app_bean));
                    today1Cell.setVisibility(View.VISIBLE);
                    yesterday1Cell.setVisibility(View.VISIBLE);
                    month1Cell.setVisibility(View.VISIBLE);
                    today2Layout.setVisibility(View.GONE);
                    yesterday2Layout.setVisibility(View.GONE);
                    month2Layout.setVisibility(View.GONE);
                } else {
                    // Gold-and-bean mode: gold values fill the main figures with gold labels, and
                    // bean values fill the second figures, which are made visible.
                    setIncomeVisible(true);
                    today1.setText(String.valueOf(data.getToday_gold()));
                    yesterday1.setText(String.valueOf(data.getYesterday_gold()));
                    month1.setText(String.valueOf(data.getMonth_gold()));
                    today2.setText(String.valueOf(data.getToday_bean()));
                    yesterday2.setText(String.valueOf(data.getYesterday_bean()));
                    month2.setText(String.valueOf(data.getMonth_bean()));
                    today1Cell.setText(CommonUtils.getString(R.string.app_gold));
                    yesterday1Cell.setText(CommonUtils.getString(R.string.app_gold));
                    month1Cell.setText(CommonUtils.getString(R.string.app_gold));
                    today1Cell.setVisibility(View.VISIBLE);
                    yesterday1Cell.setVisibility(View.VISIBLE);
                    month1Cell.setVisibility(View.VISIBLE);
                    today2Layout.setVisibility(View.VISIBLE);
                    yesterday2Layout.setVisibility(View.VISIBLE);
                    month2Layout.setVisibility(View.VISIBLE);
                }
            }

            // An empty daily-task text leaves the tips view as it already was; it is only shown
            // and filled when text is present.
            if (!TextUtils.isEmpty(data.getDaily_task())) {
                incomeTitleTips.setVisibility(View.VISIBLE);
                incomeTitleTips.setText(data.getDaily_task());
            }
            // Copied even when null or empty, which turns the tips click into a no-op.
            dailyTaskUrl = data.getDaily_task_url();
        }
    }

    /**
     * Only the exact string "1" is on; null, "" or "true" all give false.
     */
    private boolean isFlagOn(String flagStr) {
        return "1".equals(flagStr);
    }

    /**
     * Touches only the three main-figure layouts; the unit labels and second-figure layouts are
     * set by showCash in each branch.
     */
    private void setIncomeVisible(boolean visible) {
        int flag = visible ? View.VISIBLE : View.GONE;
        today1Layout.setVisibility(flag);
        yesterday1Layout.setVisibility(flag);
        month1Layout.setVisibility(flag);
    }


    /**
     * A null roomInfo leaves hideSilver unchanged; otherwise the flag is updated and, if cash has
     * already loaded, the panel is redrawn in the new mode.
     */
    @Override
    protected void bindRoomInfo(ToUserRoomInfoResponse.ToUserRoom roomInfo) {
        if (roomInfo != null) {
            hideSilver = isFlagOn(roomInfo.getIsHideSilver());
            if (cashCache != null)
                showCash(cashCache);
        }
    }

    @Override
    public void onEmptyData() {

    }

    /**
     * The base class handles the click first. The income block opens a web view whose URL comes
     * from the "make_url" preference, falling back to the /event/make URL when that is empty.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int resId = view.getId();
        if (resId == R.id.my_girl_income_layout) {
            String url = (String) UserSession.getInstance().getPrefs().get("make_url", "");
            if (TextUtils.isEmpty(url))
                url = ApiUrls.buildUrl("/event/make");
            AppRouter.openWebViewWithOptions((Context) activityRef.get(), CommonUtils.getString(R.string.my_income), url, false, false);
        } else if (resId == R.id.my_girl_income_title_tips) {
            // The tips click routes a "webview" action to the daily-task URL from the last cash
            // record, and only when that URL is non-empty.
            if (!TextUtils.isEmpty(dailyTaskUrl))
                AppRouter.routeAction(new WeakReference<>((Context) activityRef.get()), "webview", dailyTaskUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_girl, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the dark status-bar text comes back after another screen
        // changes it.
        com.gyf.immersionbar.ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * Appends four icons in order (notice, audio-and-video settings, help, settings) to the given
     * list itself, or to a new list when null. Each intent uses activityRef.get() as its context.
     */
    @Override
    protected List buildIconList(List defaultList) {
        List<MyIcon> icons = defaultList == null ? new ArrayList<>() : defaultList;

        MyIcon notifyIcon = new MyIcon();
        notifyIcon.setTitle(CommonUtils.getString(R.string.notice));
        notifyIcon.setResId(R.drawable.home_my_notify);
        notifyIcon.setIntent(new Intent((Context) activityRef.get(), PnSettingsActivity.class));

        MyIcon announcementIcon = new MyIcon();
        announcementIcon.setTitle(CommonUtils.getString(R.string.Audio_and_video_Set));
        // Uses the same drawable as the notice icon.
        announcementIcon.setResId(R.drawable.home_my_notify);
        announcementIcon.setIntent(new Intent((Context) activityRef.get(), AudioAndVideoSettingsActivity.class));

        MyIcon helpIcon = new MyIcon();
        helpIcon.setTitle(CommonUtils.getString(R.string.help));
        helpIcon.setResId(R.drawable.home_my_help);
        // The help page URL goes in the "hall_master_data" extra and its title in "title".
        Intent helpIntent = new Intent((Context) activityRef.get(), H5WebViewActivity.class);
        helpIntent.putExtra("hall_master_data", ApiUrls.buildUrl("/h5/help"));
        helpIntent.putExtra("title", CommonUtils.getString(R.string.help));
        helpIcon.setIntent(helpIntent);

        MyIcon settingIcon = new MyIcon();
        settingIcon.setTitle(CommonUtils.getString(R.string.setting));
        settingIcon.setResId(R.drawable.home_my_setting);
        settingIcon.setIntent(new Intent((Context) activityRef.get(), SettingsActivity.class));

        icons.add(notifyIcon);
        icons.add(announcementIcon);
        icons.add(helpIcon);
        icons.add(settingIcon);
        return icons;
    }


    /**
     * The base user-info request runs first, then a separate cash request, so every user-info
     * refresh also reloads the income figures.
     */
    @Override
    protected void requestUserInfo() {
        super.requestUserInfo();
        loadCashData();
    }

    /**
     * Looks up all income views in the list header; both clickable views share this fragment's
     * onClick, which tells them apart by id.
     */
    @Override
    protected void initSubViews(View listHeader) {

        incomeLayout = listHeader.findViewById(R.id.my_girl_income_layout);
        incomeTitleTips = listHeader.findViewById(R.id.my_girl_income_title_tips);
        incomeLayout.setOnClickListener(this);
        incomeTitleTips.setOnClickListener(this);

        today1 = listHeader.findViewById(R.id.my_girl_income_today1);
        today2 = listHeader.findViewById(R.id.my_girl_income_today2);
        yesterday1 = listHeader.findViewById(R.id.my_girl_income_yesterday1);
        yesterday2 = listHeader.findViewById(R.id.my_girl_income_yesterday2);
        month1 = listHeader.findViewById(R.id.my_girl_income_month1);
        month2 = listHeader.findViewById(R.id.my_girl_income_month2);

        today1Cell = listHeader.findViewById(R.id.my_girl_income_today1_cell);
        yesterday1Cell = listHeader.findViewById(R.id.my_girl_income_yesterday1_cell);
        month1Cell = listHeader.findViewById(R.id.my_girl_income_month1_cell);

        today2Layout = listHeader.findViewById(R.id.my_girl_income_today2_layout);
        yesterday2Layout = listHeader.findViewById(R.id.my_girl_income_yesterday2_layout);
        month2Layout = listHeader.findViewById(R.id.my_girl_income_month2_layout);

        today1Layout = listHeader.findViewById(R.id.my_girl_income_today1_layout);
        yesterday1Layout = listHeader.findViewById(R.id.my_girl_income_yesterday1_layout);
        month1Layout = listHeader.findViewById(R.id.my_girl_income_month1_layout);
    }

    @Override
    protected void initCommonViews(View rootView) {
        super.initCommonViews(rootView);
    }


}
