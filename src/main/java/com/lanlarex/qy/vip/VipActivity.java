/*
 * Shows the VIP subscription screen: it loads the plan list from the server, fills each plan with
 * the store's price details through PayManager, and lets the user swipe between plan cards or, if
 * already a member, see a membership card. Loading starts when PayManager reports success in the
 * callbacks registered by initPayManager, which calls loadPriceList, which in turn calls
 * loadBillingPrices. The buy button checks for a stored pending payment, then createPayOrder gets
 * a charge number from the server before opening the store purchase, and every success path
 * reloads the plans after a delay. The fields response and selectedPrice are written by network
 * callbacks and card scrolling and read by the click handlers; PayManager is connected in onCreate
 * and released in onDestroy.
 */
package com.lanlarex.qy.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;

import app.util.CommonUtils;
import app.util.ImageLoader;
import app.util.DataCleaner;

import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.db.PayValue;
import com.lanlarex.qy.bean.http.VipResponse;
import com.lanlarex.qy.bean.http.pay.PayCreateResponse;
import com.lanlarex.qy.bean.pay.GoogleBillingProduct;
import com.lanlarex.qy.bean.pay.PayData;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.h5.activity.H5WebViewActivity;
import com.lanlarex.qy.pay.view.PaySuccessDialog;
import com.lanlarex.qy.vip.adapter.VipAdapter;
import com.lanlarex.qy.vip.adapter.VipListAdapter;

import dd.AppContext;
import session.UserSession;
import analytics.Analytics;
import executor.AsyncExecutor;
import task.CompressTask;
import pay.PayManager;
import pay.BillingUtils;
import app.dialog.GooglePayInfoDialog;
import app.pay.db.PayValueDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Class: VipActivity
 * @Package com.lanlarex.qy.vip
 * @Description: VIP中心
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout topBack;
    private TextView topTitle;
    private SimpleDraweeView photo;
    private TextView detailDesc, btnMsg;
    private ConstraintLayout userCard;
    private ImageView userIcon, vipIcon;
    private TextView vipDays, userName;
    private RecyclerView cardList;
    /**
     * Set by PayManager's onPayFinished callback and cleared when the user cancels the loading
     * dialog; queryPendingPay only creates a new order while this is false.
     */
    private boolean payAvailable;
    /**
     * When true, the buy button opens the exchange confirmation instead of the store purchase
     * flow.
     */
    private boolean canExchange;
    /**
     * Rebuilt on each store query with only the plans the store returned a product for.
     */
    private List billingList;
    private LoadingDialog loadingDialog;
    private VipAdapter cardAdapter;
    private VipListAdapter permissionAdapter;
    private RecyclerView permissionList;
    private ConstraintLayout submitLayout;
    private TextView vipPrice, vipDesc, message2, subMessage, serviceMessage, tip;
    /**
     * Latest price list response, kept for the scroll listener, onClick and the link buttons; it
     * is null until the first load succeeds.
     */
    private VipResponse response;
    private LinearLayoutManager permissionLayoutManager;
    private String vipType;
    /**
     * Card index from the "position" intent extra, or -1 when none is given; used to scroll to and
     * preselect that card after each load.
     */
    private int initialPosition = -1;
    GooglePayInfoDialog errorDialog = null;
    /**
     * Bundle keys shared by the two Firebase purchase events in logPurchaseEvent.
     */
    private static final String AMOUNT_MICROS = "amountmicros";
    private static final String VALUE = "value";
    private static final String CURRENCY = "currency";
    /**
     * Toast text shown after a successful exchange, while dialogMessage is the body of the
     * exchange confirmation.
     */
    private String successMessage;
    private String dialogMessage;
    /**
     * Runs the delayed reloads; onDestroy sets it to null, and reloadAfterDelay makes a new one if
     * it finds it null.
     */
    private Handler handler = new Handler();
    /**
     * Plan the buy, exchange and analytics code acts on; showVipInfo sets it for the visible card,
     * and loadBillingPrices also sets it to each plan it matches.
     */
    private VipResponse.PriceList selectedPrice;

    /**
     * Called before each delayed reload so a stale store error is not left on screen over fresh
     * data.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Reports the purchase of selectedPrice to Facebook and Firebase; nothing is logged when no
     * plan is selected.
     */
    private void logPurchaseEvent() {
        if (selectedPrice != null) {
            // The Facebook amount is the raw micros value, while the Firebase bundle below carries
            // both micros and the value divided by one million, e.g. 4990000 micros gives value
            // 4.99.
            BigDecimal bigDecimal = new BigDecimal(selectedPrice.getPriceAmountMicros());
            // Currency.getInstance needs an ISO 4217 code; here it is the code loadBillingPrices
            // copied from the store product.
            Currency currency = Currency.getInstance(selectedPrice.getPriceCurrencyCode());
            AppEventsLogger.newLogger(this).logPurchase(bigDecimal, currency);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
            Bundle bundle = new Bundle();
            bundle.putDouble(AMOUNT_MICROS, selectedPrice.getPriceAmountMicros());
            bundle.putDouble(VALUE, selectedPrice.getPriceAmountMicros() / 1000000.0);
            bundle.putString("currencycode", selectedPrice.getPriceCurrencyCode());
            bundle.putString(CURRENCY, selectedPrice.getPriceCurrencyCode());
            bundle.putString("productid", selectedPrice.getProduct_id());
            bundle.putString("userid", "" + UserSession.getInstance().getUserId());
            // Both events are sent with the same bundle.
            firebaseAnalytics.logEvent("analy_pay_payment_info", bundle);
            firebaseAnalytics.logEvent("analy_pay_buy_sucess", bundle);
        }
    }

    /**
     * Clears out stored payment records on a background thread, reads back the pending PayValue,
     * then decides on the main thread whether to start a new order.
     */
    private void queryPendingPay() {
        AsyncExecutor.execute(new CompressTask<PayValueDao, PayValue>(DataCleaner.getPayValueDao()) {
            @Override
            public PayValue doInBackground(PayValueDao dao) {
                DataCleaner.clean(dao);
                return DataCleaner.getPayValue();
            }

            @Override
            public void onPostExecute(PayValue pendingValue) {
                // 仅在 payAvailable 为 false 且没有待处理的订单时，才发起新订单
                if (!payAvailable && pendingValue == null) {
                    createPayOrder();
                } else {
                    // 否则显示可取消的加载框
                    showLoadingDialog(true, true);
                }
            }
        });
    }

    /**
     * Fetches the VIP plan list, fills the card list and the permission list (first plan's
     * details), then asks the store for matching products.
     */
    private void loadPriceList(final boolean launchPurchase) {
        loading();
        HashMap map = CommonUtils.getParamMap();
        HttpRestClient.postDefault(ApiUrls.getUrl("/pay/vip_sub_price_list_v3"), new RequestParams(map), new FlexibleJsonResponseHandler(VipResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                dismissProgressDialog();
                response = (VipResponse) baseResponse;
                // A result of 1 marks success; any other result shows the server's message as a
                // toast.
                if (response != null && response.getResult() == 1) {
                    cardAdapter.setNewData(response.getData().getPrice_list());
                    permissionAdapter.setNewData(response.getData().getPriceList().get(0).getDetail_list());
                    loadBillingPrices(response);
                } else {
                    CommonUtils.showToastText(baseResponse.getMsg());
                }
                // Selection runs after both branches: the intent's card if one was requested, else
                // card 0, and showVipInfo also updates selectedPrice.
                if (initialPosition > -1) {
                    cardList.scrollToPosition(initialPosition);
                    showVipInfo(response, initialPosition);
                    permissionAdapter.setNewData(response.getData().getPriceList().get(initialPosition).getDetail_list());
                } else {
                    showVipInfo(response, 0);
                }
            }
        });
    }

    /**
     * Sends the selected plan's type to the exchange endpoint; on result 1 it schedules a reload,
     * logs the event and shows successMessage, and other results only close the progress dialog.
     */
    private void exchangeVip() {
        Map map = CommonUtils.getParamMap();
        map.put("type", selectedPrice.getType());
        HttpRestClient.postDefault(ApiUrls.getUrl("/user/exchargeVip"), new RequestParams(map), new FlexibleJsonResponseHandler(VipResponse.class) {

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                dismissProgressDialog();
                if (baseResponse.getResult() == 1) {
                    reloadAfterDelay(true);
                    Analytics.logEvent("analy_pay_consume");
                    Toast.makeText(VipActivity.this, successMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * initViews must run before initRecyclerViews, which uses cardList and permissionList bound
     * there; the price list itself loads later, from PayManager's onSuccess callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_layout);
        initialPosition = getIntent().getIntExtra("position", -1);
        initPayManager();
        initViews();
        initRecyclerViews();
        loading();
    }

    /**
     * Makes the card list horizontal with a PagerSnapHelper so one card settles at a time; when
     * scrolling stops, the last fully visible card decides the permission list and the info shown.
     */
    private void initRecyclerViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardList.setLayoutManager(layoutManager);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(cardList);
        cardAdapter = new VipAdapter();
        cardList.setAdapter(cardAdapter);
        cardAdapter.setOnItemClickListener((adapter, view, position) -> {
        });
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acting only on idle avoids redrawing on every scroll frame; e.g. settling on the
                // second card gives index 1 and shows plan 1's details.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                        // NO_POSITION comes back when no card is fully visible, and then nothing
                        // is updated.
                        if (lastCompletelyVisibleItemPosition != RecyclerView.NO_POSITION) {
                            permissionAdapter.setNewData(response.getData().getPriceList().get(lastCompletelyVisibleItemPosition).getDetail_list());
                            showVipInfo(response, lastCompletelyVisibleItemPosition);
                        }
                    }
                }
            }
        });
        // RecyclerView keeps a listener set this way apart from those added with
        // addOnScrollListener, so the snap listener above still fires.
        cardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The permission list is vertical and is refilled with the detail list of whichever plan
        // is selected.
        permissionLayoutManager = new LinearLayoutManager(this);
        permissionLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        permissionList.setLayoutManager(permissionLayoutManager);
        permissionAdapter = new VipListAdapter();
        permissionList.setAdapter(permissionAdapter);
    }

    /**
     * Needs a selected plan with a store product attached, which only loadBillingPrices attaches;
     * without one the store error dialog is shown and no order is made.
     */
    private void createPayOrder() {
        if (selectedPrice == null || selectedPrice.getBillingProduct() == null) {
            showErrorDialog();
            return;
        }
        Analytics.logPayEvent("analy_pay_create", selectedPrice.getProduct_id(), selectedPrice.getPriceAmountMicros());
        loading();
        Map map = CommonUtils.getParamMap();
        map.put("product_id", selectedPrice.getProduct_id());
        map.put("channel", "google_iap");
        map.put("currency", selectedPrice.getPriceCurrencyCode());
        // Amount goes up in micros as a string, e.g. "4990000" for a price of 4.99, with the
        // store's currency code.
        map.put("amount", "" + selectedPrice.getPriceAmountMicros());
        map.put("is_sandbox", "0");
        HttpRestClient.postDefault(ApiUrls.getUrl("/pay/create"), new RequestParams(map), new FlexibleJsonResponseHandler(PayCreateResponse.class) {

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpResponse) {
                dismissProgressDialog();
                PayCreateResponse baseResponse = (PayCreateResponse) httpResponse;
                // The purchase starts only when result is 1, data is present and charge_no is
                // non-empty; otherwise the call just closes the progress dialog.
                if (baseResponse.getResult() == 1 && baseResponse.getData() != null && !TextUtils.isEmpty(baseResponse.getData().getCharge_no())) {
                    // Records the charge number against the product before the store sheet opens,
                    // and the same charge number is passed into the purchase.
                    PayManager.getInstance().addPayValue(selectedPrice.getProduct_id(), baseResponse.getData().getCharge_no());
                    PayManager.getInstance().launchSubsPurchase(VipActivity.this, selectedPrice.getBillingProduct(), baseResponse.getData().getCharge_no(), new PayManager.PurchaseCallback() {
                        @Override
                        public void onPurchaseSuccess(PayData payData, Purchase purchase) {
                            // Only a non-null payData counts here; it closes the loading dialog,
                            // reloads the plans and shows the success toast.
                            if (payData != null) {
                                VipActivity.this.dismissLoadingDialog();
                                reloadAfterDelay(true);
                                Analytics.logEvent("analy_pay_consume");
                                Toast.makeText(VipActivity.this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPurchaseFailed() {

                        }

                        // Logs purchase analytics, reloads and shows the amount dialog; together
                        // with onPurchaseSuccess this can schedule two reloads.
                        @Override
                        public void onPurchaseComplete() {
                            VipActivity.this.logPurchaseEvent();
                            reloadAfterDelay(true);
                            showPayAmountDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Waits 2500 ms before reloading the plan list, giving the server time to reflect the new
     * state.
     */
    private void reloadAfterDelay(boolean launchPurchase) {
        dismissErrorDialog();
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPriceList(launchPurchase);
            }
        }, 2500);
    }

    /**
     * Collects the non-empty product ids, queries the store, and copies the formatted price,
     * micros, currency and product object onto each matching plan.
     */
    private void loadBillingPrices(VipResponse response) {
        List<VipResponse.PriceList> priceList = response.getData().getPrice_list();
        // With no plans the store is never queried.
        if (priceList == null || priceList.size() == 0) {
            return;
        }
        List<String> billingIds = new ArrayList<>();
        for (VipResponse.PriceList coinInfo : priceList) {
            if (!TextUtils.isEmpty(coinInfo.getProduct_id())) {
                billingIds.add(coinInfo.getProduct_id());
            }
        }
        PayManager.getInstance().querySubsProducts(billingIds, new PayManager.ProductQueryCallback() {
            @Override
            public void onProductsFetched(List productDetails) {
                VipActivity.this.dismissProgressDialog();
                billingList = new ArrayList<>();
                Map<String, GoogleBillingProduct> billingProductPlus = BillingUtils.toProductMap(productDetails);
                // Plans the store did not return are skipped and keep the server's price; e.g. for
                // plans A, B, C where the store knows A and C, billingList is [A, C] and
                // selectedPrice ends at C until showVipInfo resets it.
                for (VipResponse.PriceList coinInfo : priceList) {
                    GoogleBillingProduct productInfo = billingProductPlus.get(coinInfo.getProduct_id());
                    if (productInfo == null) {
                        continue;
                    }
                    selectedPrice = coinInfo;
                    coinInfo.setPrice(productInfo.getFormattedPrice());
                    coinInfo.setPriceAmountMicros(productInfo.getPriceAmountMicros());
                    coinInfo.setPriceCurrencyCode(productInfo.getPriceCurrencyCode());
                    coinInfo.setBillingProduct(productInfo);
                    billingList.add(coinInfo);
                }
                // Sets the same list again so the cards redraw with the store-formatted prices.
                if (cardAdapter != null) {
                    cardAdapter.setNewData(priceList);
                }
                // Stores the member type from the response, then repeats the card selection from
                // loadPriceList with the enriched data.
                vipType = response.getData().getVip_type();
                if (initialPosition > -1) {
                    cardList.scrollToPosition(initialPosition);
                    showVipInfo(response, initialPosition);
                } else {
                    showVipInfo(response, 0);
                }
            }

            @Override
            public void onProductsFailed(int errorCode, String message) {
                // A failed store query shows the same store error dialog as a missing product.
                VipActivity.this.dismissProgressDialog();
                Log.e("PayManager", "getDataError  error  " + message);
                showErrorDialog();
            }
        });
    }

    /**
     * Shows the plan at this card index and sets selectedPrice to it; the layout then depends on
     * vip_type, where "0" shows the purchase screen, other numbers show the member card, and
     * Integer.parseInt throws on non-numeric text.
     */
    private void showVipInfo(VipResponse response, int position) {
        selectedPrice = response.getData().getPriceList().get(position);
        detailDesc.setText(response.getData().getPrice_list().get(position).getTitle());
        btnMsg.setText(response.getData().getPrice_list().get(position).getBtnMsg());
        vipDesc.setText(response.getData().getVip_desc());
        // Button colours are set for cards 0 to 2; any other index keeps the previous colours.
        if (position == 0) {
            btnMsg.setBackground(getResources().getDrawable(R.color.color_FF2E2A3F));
            btnMsg.setTextColor(getResources().getColor(R.color.color_55431F));
        } else if (1 == position) {
            btnMsg.setBackground(getResources().getDrawable(R.color.color_ECD097));
            btnMsg.setTextColor(getResources().getColor(R.color.color_2E2112));
        } else if (2 == position) {
            btnMsg.setBackground(getResources().getDrawable(R.color.color_4E4E4E));
            btnMsg.setTextColor(getResources().getColor(R.color.color_FFD87C));
        }
        cardList.setVisibility(View.VISIBLE);
        userCard.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);
        // An empty vip_type keeps the purchase layout set just above.
        if (!TextUtils.isEmpty(response.getData().getVip_type())) {
            if (Integer.parseInt(response.getData().getVip_type()) == 0) {
                cardList.setVisibility(View.VISIBLE);
                userCard.setVisibility(View.GONE);
                submitLayout.setVisibility(View.VISIBLE);
                subMessage.setVisibility(View.VISIBLE);
                serviceMessage.setVisibility(View.VISIBLE);
                message2.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
                vipDesc.setVisibility(View.VISIBLE);
                // Clicks the requested card 200 ms later; findViewHolderForAdapterPosition returns
                // null when that card is not laid out yet, and then no click happens.
                if (initialPosition >= 0 && initialPosition < 3) {//延时点击指定位置的卡片
                    RecyclerView.ViewHolder holder = cardList.findViewHolderForAdapterPosition(initialPosition);
                    if (holder != null) {
                        new Handler(getMainLooper()).postDelayed(() -> holder.itemView.performClick(), 200);
                    }
                }
            } else {//会员
                // Member types 1 to 3 use plan index type minus 1 for the card background, price
                // and permissions, e.g. type 2 uses index 1 with the month suffix.
                if (1 == Integer.parseInt(response.getData().getVip_type())) {
                    userCard.setBackground(getResources().getDrawable(R.drawable.ic_vip_card_bg1));
                    vipPrice.setText(TextUtils.isEmpty(response.getData().getPrice_list().get(Integer.parseInt(response.getData().getVip_type()) - 1).getPrice()) ? "" : response.getData().getPrice_list().get(0).getPrice() + "/" + getString(R.string.vip_member_center));
                    permissionAdapter.setNewData(this.response.getData().getPriceList().get(0).getDetail_list());
                } else if (2 == Integer.parseInt(response.getData().getVip_type())) {
                    userCard.setBackground(getResources().getDrawable(R.drawable.ic_vip_card_bg2));
                    vipPrice.setText(TextUtils.isEmpty(response.getData().getPrice_list().get(Integer.parseInt(response.getData().getVip_type()) - 1).getPrice()) ? "" : response.getData().getPrice_list().get(1).getPrice() + "/" + getString(R.string.vip_member_month));
                    permissionAdapter.setNewData(this.response.getData().getPriceList().get(1).getDetail_list());
                } else if (3 == Integer.parseInt(response.getData().getVip_type())) {
                    userCard.setBackground(getResources().getDrawable(R.drawable.ic_vip_card_bg3));
                    vipPrice.setText(TextUtils.isEmpty(response.getData().getPrice_list().get(Integer.parseInt(response.getData().getVip_type()) - 1).getPrice()) ? "" : response.getData().getPrice_list().get(2).getPrice() + "/" + getString(R.string.vip_member_month));
                    permissionAdapter.setNewData(this.response.getData().getPriceList().get(2).getDetail_list());
                } else {//默认
                    userCard.setBackground(getResources().getDrawable(R.drawable.ic_vip_card_bg1));
                    vipPrice.setText(TextUtils.isEmpty(response.getData().getPrice_list().get(Integer.parseInt(response.getData().getVip_type()) - 1).getPrice()) ? "" : response.getData().getPrice_list().get(0).getPrice() + "/" + getString(R.string.vip_member_month));
                }

                ImageLoader.load(userIcon, UserSession.getInstance().getAvatar());
                ImageLoader.load(vipIcon, response.getData().getPrice_list().get(Integer.parseInt(response.getData().getVip_type()) - 1).getVip_icon());
                vipDays.setText(response.getData().getVip_days());
                userName.setText(UserSession.getInstance().getNickname());
                // For any positive type, this overwrites the price and title from plan type minus
                // 1 with the month suffix, so type 1 ends with the month suffix rather than the
                // one set above.
                if (!TextUtils.isEmpty(response.getData().getVip_type()) && Integer.parseInt(response.getData().getVip_type()) > 0) {
                    vipPrice.setText(TextUtils.isEmpty(response.getData().getPrice_list().get(Integer.parseInt(response.getData().getVip_type()) - 1).getPrice()) ? "" : response.getData().getPrice_list().get(Integer.parseInt(response.getData().getVip_type()) - 1).getPrice() + "/" + getString(R.string.vip_member_month));
                    detailDesc.setText(response.getData().getPrice_list().get(Integer.parseInt(response.getData().getVip_type()) - 1).getTitle());
                }
                // Member layout: hides the purchase texts and card list, shows the user card and
                // greys out the button.
                vipDesc.setVisibility(View.INVISIBLE);
                subMessage.setVisibility(View.INVISIBLE);
                serviceMessage.setVisibility(View.INVISIBLE);
                message2.setVisibility(View.INVISIBLE);
                tip.setVisibility(View.INVISIBLE);
                cardList.setVisibility(View.GONE);
                userCard.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                btnMsg.setBackground(getResources().getDrawable(R.color.color_grey_555555));
                btnMsg.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Builds a dialog only when none exists; the dismiss listener clears the field so a later
     * failure can show a new one.
     */
    private void showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = new GooglePayInfoDialog(this);
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    errorDialog = null;
                }
            });
            // While the activity is finishing the dialog is built but not shown, and the field
            // stays set.
            if (!isFinishing() && !isDestroyed()) {
                errorDialog.show();
            }
        }
    }

    /**
     * Confirm runs exchangeVip and closes the dialog; cancel or an outside touch only closes it.
     */
    private void showExchangeDialog() {
        ConfirmDialog cd = new ConfirmDialog(VipActivity.this);
        cd.setCanceledOnTouchOutside(true);
        cd.setMessage(dialogMessage);
        cd.setPositiveButton(CommonUtils.getString(R.string.ok3), view -> {
            exchangeVip();
            cd.dismiss();
        });
        cd.setNegativeButton(CommonUtils.getString(R.string.cancel), view -> {
            cd.dismiss();
        });
        if (!isFinishing() && !isDestroyed())
            cd.show();
    }


    /**
     * Registers PayManager's callbacks: availability updates payAvailable, verification saves
     * vip_show and schedules a reload, and onSuccess starts the first plan load.
     */
    private void initPayManager() {
        PayManager.getInstance().init(this, new PayManager.PayResultCallback() {
            @Override
            public void onInitFailed() {
            }

            @Override
            public void onPayFinished(boolean payAvailable) {
                VipActivity.this.payAvailable = payAvailable;
            }

            @Override
            public void onPayVerified(PayData data) {
                // 验证成功，关闭弹框并刷新页面数据
                dismissLoadingDialog();
                // The me tab's visitors gate reads the VIP line, until now stored only at sign-in.
                if (data.getData() != null) UserSession.getInstance().getPreferences().put("vip_show", data.getData().getVip_show());
                // Passes false, while the purchase paths pass true to reloadAfterDelay.
                reloadAfterDelay(false);
            }

            @Override
            public void onSuccess() {
                VipActivity.this.loadPriceList(false);
            }
        }, new PayManager.FailureCallback() {
            @Override
            public void onFailed(int errorCode) {
                // Any PayManager failure code shows the store error dialog and is logged.
                showErrorDialog();
                Log.e("PayManager", "PayManager  error  " + errorCode);
            }

        }, 1);
    }


    /**
     * Passes the selected plan's micros as text, e.g. "4990000", to the success dialog.
     */
    private void showPayAmountDialog() {
        if (selectedPrice != null) {
            PaySuccessDialog paySuccessDialog = new PaySuccessDialog(this, String.valueOf(selectedPrice.getPriceAmountMicros()));
            paySuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    paySuccessDialog.dismiss();
                }
            });
            if (!isFinishing() && !isDestroyed())
                paySuccessDialog.show();
        }
    }

    /**
     * Errors while dismissing are caught and printed, and the reference is always dropped so
     * showLoadingDialog builds a fresh dialog next time.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }


    /**
     * Binds the views and routes the back button, buy button and both message links to onClick.
     */
    public void initViews() {
        topBack = findViewById(R.id.top_back);
        topTitle = findViewById(R.id.top_title);
        photo = findViewById(R.id.ivPhoto);
        detailDesc = findViewById(R.id.vip_detile_desc);
        btnMsg = findViewById(R.id.tv_btnMsg);
        userCard = findViewById(R.id.activity_vip_user);
        userIcon = findViewById(R.id.activity_vip_icon);
        vipIcon = findViewById(R.id.vip_icon);
        vipDays = findViewById(R.id.activity_vip_days);
        userName = findViewById(R.id.activity_vip_username);
        submitLayout = findViewById(R.id.vip_submit_layout);
        message2 = findViewById(R.id.vip_message2);
        topTitle.setText(CommonUtils.getString(R.string.vip_member_center));
        cardList = findViewById(R.id.vip_card_list);
        permissionList = findViewById(R.id.vip_primission_list);
        vipDesc = findViewById(R.id.vip_desc);
        tip = findViewById(R.id.tip1);
        serviceMessage = findViewById(R.id.vip_message3);
        subMessage = findViewById(R.id.vip_message1);
        serviceMessage.setOnClickListener(this);
        subMessage.setOnClickListener(this);
        vipPrice = findViewById(R.id.activity_vip_price);
        topBack.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
    }

    /**
     * Builds a new dialog on each call, and cancelling it resets payAvailable so the next buy tap
     * can create an order.
     */
    public void showLoadingDialog(boolean isCancel, boolean closeWhenPay) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(isCancel);
        loadingDialog.setCanceledOnTouchOutside(isCancel);

        loadingDialog.setCancelCallback(new LoadingDialog.CancelCallback() {
            @Override
            public void onCancel() {
                payAvailable = false;
            }
        });
        try {
            // The closeWhenPay option is applied only after the dialog is shown, and only when the
            // activity is still alive.
            if (!isFinishing() && !isDestroyed()) {
                loadingDialog.show();
                if (closeWhenPay) {
                    loadingDialog.enableCloseWhenPay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the back, buy and the two link buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Leaving through the top bar returns RESULT_OK to the caller.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.tv_btnMsg:
                // Since && binds tighter than ||, the buy tap is ignored when a loaded response
                // has an empty or non-zero vip_type, or on a repeat tap within the double-click
                // window; e.g. vip_type "0" on a first tap goes on.
                if (response != null && (TextUtils.isEmpty(response.getData().getVip_type()) || Integer.parseInt(response.getData().getVip_type()) != 0)
                        || DoubleUtils.isFastDouble2sClick()) {
                    break;
                }
                // Exchange goes through a confirmation; otherwise the pending payment check
                // decides whether to create an order.
                if (canExchange) {
                    showExchangeDialog();
                } else {
                    queryPendingPay();
                }
                break;
            // Both links open a web page from the loaded response in H5WebViewActivity, guarded
            // against repeat taps.
            case R.id.vip_message3:
                if (!DoubleUtils.isFastDouble2sClick()) {
                    Intent intent = new Intent(this, H5WebViewActivity.class);
                    intent.putExtra("hall_master_data", response.getData().getService_url());
                    intent.putExtra("title", getResources().getString(R.string.vip_message_tips3));
                    startActivity(intent);
                }
                break;
            case R.id.vip_message1:
                if (!DoubleUtils.isFastDouble2sClick()) {
                    Intent intent = new Intent(this, H5WebViewActivity.class);
                    intent.putExtra("hall_master_data", response.getData().getSub_url());
                    intent.putExtra("title", getResources().getString(R.string.vip_message_tips2));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Removes any pending delayed reload so none runs after destroy, then ends the PayManager
     * connection opened in initPayManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        PayManager.getInstance().endConnection();
    }
}
