/*
 * Shows the user's wallet: three balance counts, a three-page pager (paid items, gift packages,
 * and an exchange form that previews the entered amount times a rate from the server), a banner
 * with a list of chat contacts, and footer links. onCreate binds views through initViews, which
 * inflates the pages and starts loadGoldAgent, and then calls loadWallet, startPurchaseFlow and
 * loadPopupTips. Each request posts the common base params to its endpoint and changes views only
 * when the reply's result equals 1. coinResponse and payTipsData are shared state: the first feeds
 * the exchange preview, and the second, filled in by TipsResponseCallback, drives the recharge
 * banner and the dialog offered after a pay dialog closes. getCurrentScrollableView tells the
 * header pager which page's view is scrolling.
 */
package com.lanlarex.qy.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.ClipboardUtil;
import app.util.CommonUtils;
import app.util.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.base.view.viewpager.headerviewpager.HeaderScrollHelper;
import com.lanlarex.qy.base.view.viewpager.headerviewpager.HeaderViewPager;
import com.lanlarex.qy.bean.VipBanearBean;
import com.lanlarex.qy.bean.VipBanearBeanGoldAgentData;
import com.lanlarex.qy.bean.http.CoinResponse;
import com.lanlarex.qy.bean.http.UserWalletResponse;
import com.lanlarex.qy.bean.http.pay.PayTipsResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.activity.AllDetailActivity;
import com.lanlarex.qy.msg.session.SessionHelper;
import com.lanlarex.qy.pay.adapter.GiftAdapter;
import com.lanlarex.qy.pay.adapter.RecyGoldAgentAdapter;
import com.lanlarex.qy.vip.VipActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import session.UserSession;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import app.route.AppRouter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

import analytics.Analytics;

import call.AudioCallMode;

import ya.ViewPagerAdapter;

public class PayActivity extends RePayBaseActivity implements View.OnClickListener, HeaderScrollHelper.ScrollableContainer {

    /**
     * Order must match the pages added in initPages and the indices in getCurrentScrollableView: 0
     * pay, 1 gift, 2 exchange.
     */
    private String[] tabTitles = {CommonUtils.getString(R.string.pay), CommonUtils.getString(R.string.gift_parcel), CommonUtils.getString(R.string.exchange)};
    private TextView energyNum;      // 硬币
    private TextView goldNum;        // 金币
    private TextView loveNum;        // 爱心

    private ViewPager viewPager;
    private RecyclerView giftRecycler;
    private GiftAdapter giftAdapter;
    private ScrollView convertScroll;

    private TextView convertTips, reduceBalanceText, kefuText, copyText;
    private EditText convertInput;
    private View convertButton;
    /**
     * Last successful wallet response; it stays null until loadWallet succeeds, and until then the
     * exchange preview keeps its starting text.
     */
    private CoinResponse coinResponse;

    private TextView goldAgentTip;//陪友服务
    private RecyclerView goldAgentRecycler;//陪友服务
    private RecyGoldAgentAdapter goldAgentAdapter;//陪友服务adapter
    private ImageView topNotice;//浪友会
    private View lineView;//浪友会-陪友服务分割线
    private View paymentView, helpView; //底部的充值说明和充值疑问布局
    private HeaderViewPager headerViewPager;
    private LinearLayout goldView;

    /**
     * Set only by TipsResponseCallback when the server enables the popup, and null otherwise;
     * showRechargeDialog checks it, while openRechargePage reads it without a check.
     */
    PayTipsResponse.PayTipsData payTipsData;
    ImageView officePayNotice;

    /**
     * Created on first use and reused; its message and both buttons are set again each time it is
     * shown.
     */
    private ConfirmDialog payTipsDialog;

    /**
     * Appends the current uid with the separator chosen by whether the URL already has a query
     * string, e.g. "page?a=1" becomes "page?a=1&uid=42" and "page" becomes "page?uid=42". An empty
     * URL returns without navigating.
     */
    final void openRechargePage() {
        if (TextUtils.isEmpty(payTipsData.getUrl())) {
            return;
        }
        String url = payTipsData.getUrl().contains("?") ? payTipsData.getUrl() + "&uid=" + UserSession.getInstance().getUid() :
                payTipsData.getUrl() + "?uid=" + UserSession.getInstance().getUid();
        AppRouter.openWebViewWithOptions(this, "", url, false, true);
    }

    /**
     * Builds the tab strip over tabTitles and keeps it in step with viewPager: tapping a title
     * moves the pager, and the pager's scroll callbacks are forwarded to the indicator. index is
     * the tab marked as selected at start.
     */
    private void initIndicator(ViewPager viewPager, MagicIndicator indicator, int index) {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dip2px(3.0f));
                indicator.setLineWidth(ScreenUtil.dip2px(20.0f));
                indicator.setRoundRadius(ScreenUtil.dip2px(1.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                // Minimum scale is the 14dp size over the 16dp size, about 0.875, so an unselected
                // title is drawn at roughly 14/16 of the selected one.
                titleView.setMinScale((float) ScreenUtil.dip2px(14.0f) / ScreenUtil.dip2px(16.0f));
                titleView.setText("  " + tabTitles[position] + "  ");
                titleView.setTextSize(16);
                titleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                titleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(position);
                    }
                });
                badgePagerTitleView.setInnerPagerTitleView(titleView);
                // Badges stay until cleared explicitly instead of disappearing when their tab is
                // selected.
                badgePagerTitleView.setAutoCancelBadge(false);
                return badgePagerTitleView;
            }
        });
        indicator.setNavigator(navigator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change logs this event and hides the soft keyboard, so leaving the
                // exchange page does not keep the keyboard open over the other lists.
                Analytics.onEvent("钱包-礼包");
                CommonUtils.setSoftInputVisible(false, PayActivity.this, convertInput);
                indicator.onPageSelected(position);
            }
        });
        // Syncs the indicator to the start tab before any pager callback arrives; a later
        // setCurrentItem to another tab updates it through onPageSelected.
        indicator.onPageSelected(index);
    }

    /**
     * Inflates the three pages in tab order, wires the exchange form, attaches the indicator and
     * adapter, and then jumps to the "tab" extra, which defaults to 0.
     */
    private void initPages() {
        viewPager = findViewById(R.id.pay_content_viewpager);
        // init view pager
        List<View> views = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(this);

        // The pay and gift pages reuse the same layout, each with its own two-column grid.
        ViewGroup childView = (ViewGroup) inflater.inflate(R.layout.pay_layout, null, false);
        recyclerView = childView.findViewById(R.id.pay_recyclerview);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        views.add(childView);

        ViewGroup childViewGift = (ViewGroup) inflater.inflate(R.layout.pay_layout, null, false);
        childViewGift.setBackgroundResource(R.color.color_f5f5f5);
        giftRecycler = childViewGift.findViewById(R.id.pay_recyclerview);
        GridLayoutManager managerGift = new GridLayoutManager(this, 2);
        giftRecycler.setLayoutManager(managerGift);
        // Spacing for the two-column gift grid: only the first row (positions 0 and 1, where
        // position / 2 is 0) gets 30dp on top; even positions form the left column with 7dp
        // outside and 7.5dp inside, odd positions the right column mirrored, and every cell has
        // 15dp below. Position 3, for example, gets top 0, left 7.5dp, right 7dp.
        giftRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                if (position / 2 == 0) {
                    outRect.top = ScreenUtil.dip2px(30);
                } else {
                    outRect.top = 0;
                }

                if (position % 2 == 0) {
                    outRect.left = ScreenUtil.dip2px(7);
                    outRect.right = ScreenUtil.dip2px(7.5f);

                } else {
                    outRect.left = ScreenUtil.dip2px(7.5f);
                    outRect.right = ScreenUtil.dip2px(7);
                }

                outRect.bottom = ScreenUtil.dip2px(15);

            }
        });
        views.add(childViewGift);

        ScrollView childViewConvert = (ScrollView) inflater.inflate(R.layout.pay_convert_layout, null, false);
        convertScroll = childViewConvert;

        convertTips = convertScroll.findViewById(R.id.pay_convert_tips);
        convertInput = convertScroll.findViewById(R.id.pay_convert_edittext);
        convertButton = convertScroll.findViewById(R.id.pay_convert_btn);
        reduceBalanceText = convertScroll.findViewById(R.id.tv_reduce_balance);
        // The exchange button goes through onClick, which validates the field before calling
        // exchangeCoin.
        convertButton.setOnClickListener(this);

        views.add(convertScroll);

        // bind indicator
        MagicIndicator indicator = findViewById(R.id.pay_title_layout);

        initIndicator(viewPager, indicator, 0);

        viewPager.setAdapter(new ViewPagerAdapter(views));

        int tab = getIntent().getIntExtra("tab", 0);
        viewPager.setCurrentItem(tab);

        // Starts at an exchange amount of zero. The watcher below shows points times the wallet
        // rate once the rate is known.
        reduceBalanceText.setText(CommonUtils.getString(R.string.exchange) + "0" + getResources().getString(R.string.app_coin));
        convertInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(reduceBalanceText.getText().toString())) {
                    reduceBalanceText.setText(CommonUtils.getString(R.string.exchange) + "0" + getResources().getString(R.string.app_coin));
                } else {
                    if (coinResponse != null && coinResponse.getData() != null && coinResponse.getData().getRate() > 0) {
                        try {
                            long newNum = Long.parseLong(s.toString());
                            double rate = coinResponse.getData().getRate();
                            reduceBalanceText.setText(CommonUtils.getString(R.string.exchange) + (long) (newNum * rate) + getResources().getString(R.string.app_coin));
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only the exact string "1" counts as on; null and any other value count as off.
     */
    private boolean isFlagOn(String flagValue) {
        return "1".equals(flagValue);
    }

    /**
     * Shows the service entry only when config "charge_is_show" is 1, labelled with
     * "charge_title". The value is cast to int, so the config entry has to hold an Integer.
     */
    private void showServiceEntry(TextView serviceView) {
        int visible = (int) UserSession.getInstance().getConfig().get("charge_is_show", 0);
        if (visible == 1) {
            String charge_title = (String) UserSession.getInstance().getConfig().get("charge_title", "");
            serviceView.setVisibility(View.VISIBLE);
            serviceView.setText(charge_title);
            serviceView.setOnClickListener(this);
        } else {
            serviceView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the recharge prompt only when TipsResponseCallback stored tips with isPopup equal to
     * 1; confirming dismisses the dialog and then opens the recharge page.
     */
    private void showRechargeDialog() {
        if (payTipsData != null && payTipsData.getIsPopup() == 1) {
            if (payTipsDialog == null) {
                payTipsDialog = new ConfirmDialog(this);
                payTipsDialog.setCanceledOnTouchOutside(true);
            }

            payTipsDialog.setMessage(payTipsData.getDesc());
            payTipsDialog.setPositiveButton(getResources().getString(R.string.go_recharge), view -> {
                payTipsDialog.dismiss();
                openRechargePage();
            });
            payTipsDialog.setNegativeButton(getResources().getString(R.string.cancel), view -> payTipsDialog.dismiss());
            payTipsDialog.show();
        }

    }

    /**
     * A true argument hides goldView and false shows it; callers pass the wallet's hide flag, so
     * the panel is hidden when that flag is "1". Nothing happens while goldView is still unbound.
     */
    private void setGoldViewVisible(boolean isVisible) {
        if (goldView != null)
            goldView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the header, balance views and the service, copy and footer entries, then inflates the
     * pages and starts the banner request. It has to run after setContentView and before
     * loadWallet, whose callback writes to these views.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.top_title)).setText(CommonUtils.getString(R.string.my_wallet));
        findViewById(R.id.top_back).setOnClickListener(this);
        TextView rightText = ((TextView) findViewById(R.id.top_right_text));
        rightText.setText(CommonUtils.getString(R.string.detail));
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        energyNum = findViewById(R.id.pay_my_energy_num);
        goldNum = findViewById(R.id.pay_my_gold_num);
        loveNum = findViewById(R.id.pay_my_love_num);
        topNotice = (ImageView) findViewById(R.id.iv_top_notice);//浪友会Banner图

        copyText = findViewById(R.id.tvCopy);

        kefuText = findViewById(R.id.kefu);
        showServiceEntry(kefuText);

        headerViewPager = findViewById(R.id.pay_parent);

        goldAgentTip = (TextView) findViewById(R.id.tv_gold_agent_tip);//陪友服务tips
        goldAgentRecycler = (RecyclerView) findViewById(R.id.recy_goldAgent);//陪友服务列表
        lineView = findViewById(R.id.view_lineRe);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        goldAgentRecycler.setLayoutManager(layoutManager);
        goldAgentAdapter = new RecyGoldAgentAdapter();
        goldAgentRecycler.setAdapter(goldAgentAdapter);

        // Only the chat button of a row reacts, opening a chat with that row's uid and nickname; a
        // null row is ignored.
        goldAgentAdapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                VipBanearBeanGoldAgentData data = goldAgentAdapter.getData().get(position);
                if (data == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.btn_chat:
                        Intent intent = SessionHelper.buildChatIntent(PayActivity.this, data.getUid(), null, data.getNickname());
                        startActivity(intent);
                        break;
                }
            }
        });

        // Lets HeaderViewPager ask this activity, through getCurrentScrollableView, which child is
        // currently scrolling.
        headerViewPager.setCurrentScrollableContainer(this);

        paymentView = findViewById(R.id.pay_bottom_payment);
        helpView = findViewById(R.id.pay_bottom_help);
        paymentView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        kefuText.setOnClickListener(this);
        copyText.setOnClickListener(this);

        goldView = findViewById(R.id.gold_view);

        officePayNotice = findViewById(R.id.iv_office_pay_notice);
        initPages();
        loadGoldAgent();
    }

    /**
     * Rejects only an empty field, with a toast; the amount's format and size are left to the
     * server.
     */
    public boolean validateConvertInput() {
        if (TextUtils.isEmpty(convertInput.getText().toString())) {
            CommonUtils.showToast(R.string.exchange_input_ben);
            return false;
        } else {
            return true;
        }
    }

    /**
     * isShowIng says whether a progress dialog is open and should be dismissed on either outcome:
     * onCreate passes false and onPayDialogDismissed passes true.
     */
    public void loadWallet(final boolean isShowIng) {
        HashMap<String, String> maps = CommonUtils.getBaseParams();

        String url = ApiUrls.buildUrl("/user/wallet");
        HttpRestClient.postDefault(url, new RequestParams(maps), new FlexibleJsonResponseHandler(CoinResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (isShowIng)
                    dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (isShowIng)
                    dismissProgressDialog();

                // On success the response is kept for the exchange preview, and the hide-silver
                // flag is stored in AudioCallMode, which onCreate reads to set goldView before
                // this request returns.
                if (response.getResult() == 1) {
                    coinResponse = ((CoinResponse) response);
                    if (coinResponse.getData() != null) {

                        AudioCallMode.setHideSilver(coinResponse.getData().getIsHideSilver());

                        setGoldViewVisible(isFlagOn(coinResponse.getData().getIsHideSilver()));
                        int mycoin = coinResponse.getData().getCoin();
                        energyNum.setText(String.valueOf(mycoin));
                        loveNum.setText(String.valueOf(coinResponse.getData().getBean()));
                        goldNum.setText(String.valueOf(coinResponse.getData().getGold()));

                        energyNum.setVisibility(View.VISIBLE);
                        loveNum.setVisibility(View.VISIBLE);
                        // The exchange page's tips text also comes from the wallet response.
                        convertTips.setText(coinResponse.getData().getWord());
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether to advertise the recharge page; TipsResponseCallback handles the
     * reply and fills payTipsData.
     */
    public void loadPopupTips() {
        HashMap<String, String> params = CommonUtils.getBaseParams();

        String url = ApiUrls.buildUrl("/dialog/isOpenWebSite");
        HttpRestClient.postDefault(url, new RequestParams(params), new TipsResponseCallback(this, PayTipsResponse.class));
    }

    //浪友会
    public void loadGoldAgent() {
        // Loads the banner and contact list. The banner shows only with a non-empty image URL and
        // opens VipActivity at position 1; the list, its divider and its tip show only when there
        // is at least one entry. A reply whose result is not 1 changes nothing, and a failure only
        // dismisses the progress dialog.
        HashMap<String, String> maps = CommonUtils.getBaseParams();

        String url = ApiUrls.buildUrl("/dialog/goldAgent");
        HttpRestClient.postDefault(url, new RequestParams(maps), new FlexibleJsonResponseHandler(VipBanearBean.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                VipBanearBean vipBanearBean = ((VipBanearBean) response);
                if (response.getResult() == 1 && vipBanearBean.getData() != null) {
                    if (!TextUtils.isEmpty(vipBanearBean.getData().getVipBanner())) {
                        topNotice.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(topNotice, vipBanearBean.getData().getVipBanner(), 0);
                    } else {
                        topNotice.setVisibility(View.GONE);
                    }

                    topNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PayActivity.this, VipActivity.class);
                            intent.putExtra("position", 1);
                            startActivity(intent);
                        }
                    });

                    if (vipBanearBean.getData().getGoldAgent() != null && vipBanearBean.getData().getGoldAgent().size() > 0) {
                        lineView.setVisibility(View.VISIBLE);
                        goldAgentAdapter.setNewData(vipBanearBean.getData().getGoldAgent());
                        goldAgentRecycler.setVisibility(View.VISIBLE);
                        goldAgentTip.setVisibility(View.VISIBLE);
                    } else {
                        lineView.setVisibility(View.GONE);
                        goldAgentRecycler.setVisibility(View.GONE);
                        goldAgentTip.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Sends the entered amount as "bean". On result 1 with data, the coin and bean counts are
     * replaced by the server's values and the input is cleared, which fails to parse in the
     * watcher and so leaves the preview as it was. The server's message is toasted on every reply,
     * and a network failure shows a generic toast.
     */
    protected void exchangeCoin(String amount) {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("bean", amount);

        String url = ApiUrls.buildUrl("/wallet/exchange");
        HttpRestClient.postDefault(url, new RequestParams(params), new FlexibleJsonResponseHandler(UserWalletResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    UserWalletResponse result = ((UserWalletResponse) response);
                    if (result.getData() != null) {
                        energyNum.setText(String.valueOf("" + result.getData().get_mycoin()));
                        loveNum.setText(String.valueOf("" + result.getData().get_mybean()));
                        convertInput.setText("");
                    }
                }
                CommonUtils.showToastText(response.getMsg());
            }
        });
    }

    // gift adapter callback
    @Override
    protected void onPriceListLoaded() {
        // Runs when the price list arrives and builds a new adapter over pkgList each time,
        // replacing any earlier one.
        giftAdapter = new GiftAdapter(this, pkgList, this);
        giftRecycler.setAdapter(giftAdapter);
    }

    @Override
    protected void onPayDialogDismissed() {
        // After a pay dialog closes, balances and prices are reloaded, the wallet reply dismisses
        // the progress dialog, and the recharge prompt is offered if the tips allowed it.
        loadWallet(true);
        loadPriceList();
        showRechargeDialog();
    }

    // click callback
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Back returns RESULT_OK with an empty intent to the caller.
                this.setResult(RESULT_OK, new Intent());
                this.finish();
                break;
            case R.id.top_right_text:
                startActivity(new Intent(this, AllDetailActivity.class));
                break;
            case R.id.pay_convert_btn:
                if (validateConvertInput()) {
                    exchangeCoin(convertInput.getText().toString());
                }
                break;

            case R.id.pay_bottom_payment:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.payment), ApiUrls.buildUrl("/event/jump/article_pay"));
                break;
            case R.id.pay_bottom_help:
                AppRouter.openWebView(this, CommonUtils.getString(R.string.pay_question), ApiUrls.buildUrl("/event/jump/pay_related"));
                break;
            case R.id.tvCopy:
                // Copies the config "copy" string, or an empty string when it is absent.
                ClipboardUtil.copyToClipboard((String) UserSession.getInstance().getConfig().get("copy", ""), this);
                break;
            case R.id.kefu:
                // The service link comes from config "Jump_url"; when it is empty the tap does
                // nothing.
                String url = (String) UserSession.getInstance().getConfig().get("Jump_url", "");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                AppRouter.routeAction(new WeakReference<>(this), "webview", url);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // initViews comes before the wallet request because that request's callback writes to the
        // bound views, and the cached hide flag puts goldView in its last known state before the
        // reply arrives.
        initViews();
        setGoldViewVisible(isFlagOn(AudioCallMode.getHideSilver()));
        loadWallet(false);
        int tab = getIntent().getIntExtra("tab", 0);
        viewPager.setCurrentItem(tab);
        startPurchaseFlow();
        loadPopupTips();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public View getCurrentScrollableView() {
        // Index order follows initPages: 0 returns the pay list, 1 the gift grid, and any other
        // index the exchange scroll view.
        if (viewPager.getCurrentItem() == 0) {
            return recyclerView;
        } else if (viewPager.getCurrentItem() == 1) {
            return giftRecycler;
        } else {
            return convertScroll;
        }
    }


}
