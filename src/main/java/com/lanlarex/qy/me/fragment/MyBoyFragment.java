/*
 * Supplies the male variant of the me page. It inflates its own layout, binds the wallet row and
 * appends four fixed entries (notice, audio/video settings, help, settings) after the configured
 * icons. Each user-info response fills the coin, gold and bean counters and hides the gold column
 * when isHideSilver is "1". Clicks go to the base handler first; then a wallet click opens the pay
 * screen.
 */
package com.lanlarex.qy.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.MyIcon;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import com.lanlarex.qy.pay.activity.PayActivity;
import com.lanlarex.qy.settings.activity.AudioAndVideoSettingsActivity;
import com.lanlarex.qy.settings.activity.PnSettingsActivity;
import com.lanlarex.qy.settings.activity.SettingsActivity;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的(男)
 */
public class MyBoyFragment extends BaseMeFragment implements View.OnClickListener {

    private View walletLayout;
    private View walletDivider1;
    private View walletDivider2;
    private TextView beanText;
    private TextView goldText;
    private TextView coinText;
    private View goldLayout;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MyBoyFragment newInstance() {
        Bundle args = new Bundle();
        MyBoyFragment fragment = new MyBoyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends to the given list, or to a new one when it is null, so configured icons come first
     * and these four come last. The base's notification tip relies on the notice entry being
     * fourth from the end. The intents are built from activityRef, so this must run after
     * onViewCreated has set it.
     */
    @Override
    protected List buildIconList(List data) {
        if (data == null) {
            data = new ArrayList<MyIcon>();
        }
        MyIcon privateChatLayout = new MyIcon();
        privateChatLayout.setTitle(CommonUtils.getString(R.string.notice));
        privateChatLayout.setResId(R.drawable.home_my_notify);
        privateChatLayout.setIntent(new Intent((Context) activityRef.get(), PnSettingsActivity.class));
        MyIcon audioAndVideoIcon = new MyIcon();
        audioAndVideoIcon.setTitle(CommonUtils.getString(R.string.Audio_and_video_Set));
        audioAndVideoIcon.setResId(R.drawable.home_my_notify);
        audioAndVideoIcon.setIntent(new Intent((Context) activityRef.get(), AudioAndVideoSettingsActivity.class));
        MyIcon helpIcon = new MyIcon();
        helpIcon.setTitle(CommonUtils.getString(R.string.help));
        helpIcon.setResId(R.drawable.home_my_help);
        Intent helpIntent = new Intent((Context) activityRef.get(), H5WebViewActivity.class);
        // The help page URL goes under the hall_master_data key, together with a title.
        helpIntent.putExtra("hall_master_data", ApiUrls.getUrl("/h5/help"));
        helpIntent.putExtra("title", CommonUtils.getString(R.string.help));
        helpIcon.setIntent(helpIntent);
        MyIcon settingIcon = new MyIcon();
        settingIcon.setTitle(CommonUtils.getString(R.string.setting));
        settingIcon.setResId(R.drawable.home_my_setting);
        settingIcon.setIntent(new Intent((Context) activityRef.get(), SettingsActivity.class));

        data.add(privateChatLayout);
        data.add(audioAndVideoIcon);
        data.add(helpIcon);
        data.add(settingIcon);
        return data;
    }

    @Override
    protected void initSubViews(View view) {
        // Binds the wallet views used by bindRoomInfo and updateWalletVisibility; the wallet
        // layout routes its clicks to onClick.
        walletLayout = view.findViewById(R.id.my_boy_wallet_layout);
        walletLayout.setOnClickListener(this);
        coinText = view.findViewById(R.id.my_boy_wallet_content1);
        goldText = view.findViewById(R.id.my_boy_wallet_content2);
        beanText = view.findViewById(R.id.my_boy_wallet_content3);
        goldLayout = view.findViewById(R.id.my_boy_wallet_gold_layout);
        walletDivider1 = view.findViewById(R.id.my_boy_wallet_divider1);
        walletDivider2 = view.findViewById(R.id.my_boy_wallet_divider2);
    }

    @Override
    protected void initCommonViews(View view) {
        super.initCommonViews(view);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.my_boy_wallet_layout:
                Intent payIntent = new Intent((Context) activityRef.get(), PayActivity.class);
                startActivity(payIntent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_boy, container, false);
    }

    @Override
    protected void bindRoomInfo(ToUserRoomInfoResponse.ToUserRoom room) {
        // A null room leaves the wallet untouched. Column visibility is set before the three
        // counters are filled.
        if (room != null) {
            updateWalletVisibility(isOne(room.getIsHideSilver()));
            coinText.setText(String.valueOf(room.getCoin()));
            goldText.setText(String.valueOf(room.getGold()));
            beanText.setText(String.valueOf(room.getBean()));
        }
    }

    /**
     * Only the exact string "1" means hide; null or any other value keeps the gold column shown.
     */
    private boolean isOne(String isHideSilver) {
        return "1".equals(isHideSilver);
    }

    /**
     * Returns early if the wallet views were never bound. Hiding removes the gold column and the
     * second divider, while the first divider is always shown.
     */
    private void updateWalletVisibility(boolean isHide) {
        if (goldLayout == null) return;
        goldLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
        walletDivider1.setVisibility(View.VISIBLE);
        walletDivider2.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets dark status-bar text on every resume, after the base has reread its config.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    @Override
    public void initData() {
    }
}
