/*
 * Runs Google in-app purchases for an abstract activity. startPurchaseFlow initialises PayManager,
 * and on success loadPriceList fetches coin items from the server. loadProducts attaches Google
 * product details to those items, installs the adapter and then loads packages the same way before
 * calling onPriceListLoaded. A tap goes through onPayResult, prepareBilling, selectPayment and
 * createOrder, which gets a charge number from the server and launches the Google purchase. A
 * verified purchase stores payInfo and schedules showDialogRunnable, whose success or package
 * dialog calls onPayDialogDismissed when closed. The fields pendingBase, pendingPkg, payInfo and
 * handler carry state between these callbacks.
 */
package com.lanlarex.qy.pay.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import ui.ProgressDialog;

import app.util.CommonUtils;
import app.util.DataCleaner;

import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.db.PayValue;
import com.lanlarex.qy.bean.http.pay.PayCreateResponse;
import com.lanlarex.qy.bean.http.pay.PayListResponse;
import com.lanlarex.qy.bean.http.pay.PayPkgResponse;
import com.lanlarex.qy.bean.pay.GoogleBillingProduct;
import com.lanlarex.qy.bean.pay.Pay;
import com.lanlarex.qy.bean.pay.PayBase;
import com.lanlarex.qy.bean.pay.PayData;
import com.lanlarex.qy.bean.pay.PayPkg;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.pay.adapter.PayAdapter;
import com.lanlarex.qy.pay.view.PayPkgDetailDialog;
import com.lanlarex.qy.pay.view.PaySuccessDialog;

import app.dialog.GooglePayInfoDialog;
import app.pay.db.PayValueDao;
import config.LoginManager;
import dd.AppContext;
import session.UserSession;
import analytics.Analytics;
import pay.BillingUtils;
import pay.PayManager;
import pay2.PayCallback;
import executor.AsyncExecutor;
import task.CompressTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must implement the two abstract hooks and must assign recyclerView before prices
 * arrive, because loadProducts calls recyclerView.setAdapter directly.
 */
public abstract class RePayBaseActivity extends BaseActivity implements PayCallback
{
	protected PayAdapter adapter;
	private PayPkgDetailDialog pkgDialog;
	private PaySuccessDialog payDialog;
	/**
	 * Holds only PayPkg items that Google returned details for. It stays null until the package
	 * list loads, and findPkgByProductId reads it.
	 */
	protected List pkgList;
	/**
	 * Holds only Pay items that Google returned details for. It is rebuilt on each successful
	 * query.
	 */
	private List payList;
	protected RecyclerView recyclerView;
	
	private ProgressDialog progressDialog;
	/**
	 * Set from onPayFinished and cleared in onPurchaseComplete; here it is read only in a log
	 * line.
	 */
	private boolean orderPending;
	/**
	 * The item the current order is for. createOrder and reportPaymentSuccess read it, and the
	 * success dialog clears it once shown.
	 */
	private PayBase pendingBase = null;
	/**
	 * The data of the last verified purchase. When it is non-null, showDialogRunnable chooses its
	 * dialog from this data instead of the pending items.
	 */
	private PayData.PayInfo payInfo = null;
	/**
	 * Set when the selected item is a package, or when a verified product id matches a loaded
	 * package; it is cleared once its dialog is shown.
	 */
	private PayPkg pendingPkg = null;
	public boolean isPaying = false;
	/**
	 * Shown when product details are unavailable. The dismiss listener nulls it so
	 * showLoadingDialog can build a fresh one.
	 */
	GooglePayInfoDialog loadingDialog = null;
	/**
	 * Created lazily by scheduleDialogCheck and used only to delay showDialogRunnable.
	 */
	private Handler handler;
	
	@Override
	public void onPayResult(PayBase base )
	{
		// Taps that the helper reports as a fast repeat are ignored, so a double tap does not
		// start two orders.
		if (!DoubleUtils.isFastDouble2sClick())
		{
			isPaying = true;
			prepareBilling(base );
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState );
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes any queued success-dialog check so it cannot run against a destroyed activity.
		if (handler != null)
		{
			handler.removeCallbacks(showDialogRunnable );
			handler = null;
		}
		
		// Closes the billing connection opened by startPurchaseFlow.
		PayManager.getInstance().endConnection();
		if (pkgDialog != null)
		{
			pkgDialog.dismiss();
			pkgDialog = null;
		}
		if (adapter != null)
		{
			adapter.release();
		}
		dismissLoadingDialog();
		dismissPayDialog();
		dismissProgressDialog();
	}
	
	/**
	 * Replaces both pending fields on every call. A null base clears them and starts no order.
	 */
	private void selectPayment(PayBase base )
	{
		pendingBase = base;
		pendingPkg = null;
		if (base != null)
		{
			if (base instanceof PayPkg)
			{
				pendingPkg = (PayPkg)base;
			}
			createOrder();
		}
	}
	
	private void dismissLoadingDialog()
	{
		if ((loadingDialog != null) && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}
	private void reportPaymentSuccess()
	{
		if (pendingBase != null)
		{
			// The Facebook purchase event receives the raw micros amount, while the Firebase
			// "value" divides by one million; for example, 990000 micros gives 0.99.
			BigDecimal amount = new BigDecimal(pendingBase.getPriceAmountMicros());
			Currency currency = Currency.getInstance(pendingBase.getPriceCurrencyCode());
			AppEventsLogger logger = AppEventsLogger.newLogger(this);
			logger.logPurchase(amount, currency );
			
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContext.getContext());
			Bundle paramsBundle = new Bundle();
			paramsBundle.putDouble("amountmicros", pendingBase.getPriceAmountMicros());
			paramsBundle.putDouble("value", pendingBase.getPriceAmountMicros() / 1000000d);
			
			paramsBundle.putString("currencycode", pendingBase.getPriceCurrencyCode());
			paramsBundle.putString("currency", pendingBase.getPriceCurrencyCode());
			paramsBundle.putString("productid", pendingBase.getProduct_id());
			paramsBundle.putString("userid", "" + UserSession.getInstance().getUserId());
			analytics.logEvent("analy_pay_payment_info", paramsBundle);
			analytics.logEvent("analy_pay_buy_sucess", paramsBundle);
		}
		else if (pendingPkg != null)
		{
			BigDecimal amount = new BigDecimal(pendingPkg.getPriceAmountMicros());
			Currency currency = Currency.getInstance(pendingPkg.getPriceCurrencyCode());
			AppEventsLogger logger = AppEventsLogger.newLogger(this);
			logger.logPurchase(amount, currency );
			
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AppContext.getContext());
			Bundle paramsBundle = new Bundle();
			paramsBundle.putDouble("amountmicros", pendingPkg.getPriceAmountMicros());
			paramsBundle.putString("currencycode", pendingPkg.getPriceCurrencyCode());
			paramsBundle.putDouble("value", pendingPkg.getPriceAmountMicros() / 1000000d);
			
			paramsBundle.putString("currency", pendingPkg.getPriceCurrencyCode());
			paramsBundle.putString("productid", pendingPkg.getProduct_id());
			paramsBundle.putString("userid", "" + UserSession.getInstance().getUserId());
			analytics.logEvent("analy_pay_payment_info", paramsBundle);
			analytics.logEvent("analy_pay_buy_sucess", paramsBundle);
		}
	}
	
	/**
	 * productId must be non-null. Returns the first package with that id, or null when packages
	 * are not loaded or none match.
	 */
	private PayPkg findPkgByProductId(String productId )
	{
		if (pkgList != null)
		{
			for (PayPkg pkg : (List<PayPkg>) pkgList )
			{
				if (productId.equals(pkg.getProduct_id()))
				{
					return pkg;
				}
			}
		}
		return null;
	}
	
	/**
	 * Clears and reloads stored pay values on a background thread before the order starts. The
	 * loaded PayValue is not used; only completion gates selectPayment, which then runs on the UI
	 * thread.
	 */
	private void prepareBilling(PayBase base )
	{
		AsyncExecutor.execute(new CompressTask(DataCleaner.getPayValueDao())
		{
			@Override
			public void onResult(Object result )
			{
				onUiResult((PayValue) result);
			}
			
			@Override
			public Object doInBackground(Object dao )
			{
				return runInBackground((PayValueDao) dao);
			}
			
			public PayValue runInBackground(PayValueDao dao )
			{
				DataCleaner.clearPayValues(dao);
				return DataCleaner.loadPayValue();
			}
			
			public void onUiResult(PayValue result )
			{
				Log.e("PayManagerUtils", "doInUIThread orderId " + orderPending);
				selectPayment(base );
			}
		});
	}
	
	private void createOrder()
	{
		// A missing billing product means Google never returned details for this item, so the info
		// dialog is shown instead of creating an order.
		if ((pendingBase == null) || (pendingBase.getBillingProduct() == null))
		{
			showLoadingDialog();
			return;
		}
		Analytics.logEventWithAmount("analy_pay_create", pendingBase.getProduct_id(), pendingBase.getPriceAmountMicros());
		loading();
		HashMap<String, String> params = CommonUtils.newParamMap();
		params.put("product_id", pendingBase.getProduct_id());
		params.put("channel", "google_iap");
		params.put("currency", pendingBase.getPriceCurrencyCode());
		// The amount is sent as a micros string, for example "990000" for a 0.99 price.
		params.put("amount", "" + pendingBase.getPriceAmountMicros());
		params.put("is_sandbox", "0");
		HttpRestClient.postDefault(ApiUrls.buildUrl("/pay/create"), new RequestParams(params ),
				new FlexibleJsonResponseHandler(PayCreateResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();

				Analytics.logEventWithValue("analy_pay_create_sucess", pendingBase.getPriceAmountMicros());
                PayCreateResponse result = (PayCreateResponse)response;
                // A non-1 result, missing data or an empty charge number counts as failure, logged
                // with reason "2"; network failures are logged with reason "1".
                if( result.getResult() != 1 || result.getData() == null ||
						TextUtils.isEmpty(result.getData().getCharge_no()) )
                {
                    Analytics.logEvent("analy_pay_create_failed", "2" );
                    dismissProgressDialog();
                    CommonUtils.showToast(response.getMsg() );
                } else {
                    // Records the charge number against the product id in PayManager before the
                    // Google flow starts. The same charge number is then passed to the purchase.
                    PayManager.getInstance().addPayValue(pendingBase.getProduct_id(), result.getData().getCharge_no() );
					PayManager.getInstance().launchInappPurchase(RePayBaseActivity.this, pendingBase.getBillingProduct(), result.getData().getCharge_no(), new PayManager.PurchaseCallback()
					{
						@Override
						public void onPurchaseSuccess(PayData data, Purchase purchase)
						{
							// A null PayData leaves the progress dialog alone and schedules no
							// success dialog.
							if (data != null)
							{
								payInfo = data.getData();
								dismissPayDialog();
								Analytics.logEvent("analy_pay_consume");
								// Delays the result dialog rather than showing it at once; see
								// scheduleDialogCheck.
								scheduleDialogCheck();
							}
						}
						
						@Override
						public void onPurchaseFailed()
						{
							dismissProgressDialog();
						}
						
						@Override
						public void onPurchaseComplete()
						{
							// Analytics are reported from whichever pending item is still set when
							// the purchase completes.
							reportPaymentSuccess();
							orderPending = false;
						}
					});
                }

            }
            @Override
            public void onFailure(Throwable error) {
                Analytics.logEvent("analy_pay_create_failed", "1" );
                dismissProgressDialog();
                CommonUtils.showToast(R.string.fail_to_net );
            }
        } );
	}
	
	/**
	 * Chooses the dialog in this order: verified payInfo first, then pendingPkg, then pendingBase
	 * as a Pay. With payInfo, the top-up check below only runs for product ids longer than ten
	 * characters; for shorter ids nothing is shown.
	 */
	private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
        	// Skips all dialog work if the activity is already finishing when the delay ends.
        	if( !isFinishing() ) {
			dismissPayDialog();
			if (payInfo != null)
			{
				if(!TextUtils.isEmpty(payInfo.getProduct_id()) && payInfo.getProduct_id().length() > 10)
				{
					// characters 5..10 of the product id mark a coin top-up
					String productId = payInfo.getProduct_id().substring(5, 10);
					// For example, in "abcd.topup.100" the substring from index 5 to 10 is
					// "topup", so the coin success dialog is shown.
					if (productId.equals("topup"))
					{
						if ((payDialog != null) && payDialog.isShowing())
						{
							payDialog.dismiss();
						}
						payDialog = new PaySuccessDialog(RePayBaseActivity.this, payInfo.getCoin() );
		            	payDialog.setOnDismissListener( new DialogInterface.OnDismissListener()
		            	{
		            		@Override
		                    public void onDismiss( DialogInterface dialog )
		                    {
								onPayDialogDismissed();
		                    }
		                });
						if( !isFinishing() && !isDestroyed() ) {
							payDialog.show();
						}
						pendingBase = null;
					}
					else
					{
						// A non-top-up product shows the package detail dialog only if its id
						// matches a loaded package; otherwise nothing is shown.
						pendingPkg = findPkgByProductId(payInfo.getProduct_id());
						if (pendingPkg != null)
						{
							if ((pkgDialog != null) && pkgDialog.isShowing())
							{
								pkgDialog.dismiss();
							}
							pkgDialog = new PayPkgDetailDialog(RePayBaseActivity.this, pendingPkg, null);
							pkgDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									onPayDialogDismissed();
								}
							});
							if( !isFinishing() && !isDestroyed() ) {
								pkgDialog.show();
							}
							pendingPkg = null;
						}
					}
				}
			}
			else if (pendingPkg != null)
			{
				if ((pkgDialog != null) && pkgDialog.isShowing())
				{
					pkgDialog.dismiss();
				}
				pkgDialog = new PayPkgDetailDialog(RePayBaseActivity.this, pendingPkg, null);
				pkgDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						onPayDialogDismissed();
					}
				});
				if( !isFinishing() && !isDestroyed() ) {
					pkgDialog.show();
				}
				pendingPkg = null;
			}
			else
			{
				// A null pendingBase casts to null and shows nothing.
				Pay pay = (Pay)pendingBase;
				if (pay != null)
				{
					if ((payDialog != null) && payDialog.isShowing())
					{
						payDialog.dismiss();
					}
					payDialog = new PaySuccessDialog(RePayBaseActivity.this, pay.getReference_name() );
					payDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							onPayDialogDismissed();
						}
					});
					if( !isFinishing() && !isDestroyed() ) {
						payDialog.show();
					}
					pendingBase = null;
				}
			}
        	}
        }
    };
	
	/**
	 * Clears every open dialog, then posts showDialogRunnable after 500 ms. Removing earlier posts
	 * first means repeated calls lead to a single run.
	 */
	private void scheduleDialogCheck()
	{
		Analytics.logConsumeFlow();
		dismissProgressDialog();
		dismissLoadingDialog();
		dismissPayDialog();
		if (handler == null)
		{
			handler = new Handler();
		}
		handler.removeCallbacks(showDialogRunnable);
		handler.postDelayed(showDialogRunnable, 500);
	}
  
    /**
     * Queries one product and writes the formatted price of the first result into the adapter. A
     * failed query is silently ignored.
     */
    private void queryProductPrice(String product_id )
    {
    	List<String> productIds = new ArrayList<>();
    	productIds.add(product_id);
    	PayManager.getInstance().queryInappProducts(productIds, new PayManager.ProductQueryCallback()
    	{
			@Override
			public void onProductsFetched( List products )
			{
				dismissProgressDialog();
				if( products != null ) {
					if( products.size() > 0 ) {
						if( adapter != null ) {
							adapter.setPrice(((GoogleBillingProduct) products.get(0)).getFormattedPrice() );
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			
			@Override
			public void onProductsFailed( int code, String errorMessage )
			{
				
			}
		});
    }
    
    protected abstract void onPayDialogDismissed();
    
    /**
     * isPayList selects which of the two lists is read. A null or empty selected list returns
     * before any Google query, and items with an empty product id are left out of the query.
     */
    private void loadProducts(List payItems, List pkgItems, final boolean isPayList )
    {
    	List<String> productIds = new ArrayList<>();
    	if (isPayList)
    	{
    		if((payItems != null) && (payItems.size() != 0))
        	{
        		for (Object i: payItems )
        		{
        			Pay pay = (Pay)i;
        			if( !TextUtils.isEmpty(pay.getProduct_id()) )
        			{
        				productIds.add(pay.getProduct_id());
        			}
        		}
        	}
    		else
    		{
    			return;
    		}
    	}
    	else
    	{
    		if( (pkgItems == null) || (pkgItems.size() == 0) )
    		{
    			return;
    		}
    		for( Object j : pkgItems )
    		{
    			PayPkg pkg1 = (PayPkg)j;
    			if( !TextUtils.isEmpty(pkg1.getProduct_id() ) )
    			{
    				productIds.add(pkg1.getProduct_id());
    			}
    		}
    	}
    	// Final copies so the anonymous callback can read the lists.
    	final List payItems_ = payItems;
    	final List pkgItems_ = pkgItems;
		PayManager.getInstance().queryInappProducts(productIds, new PayManager.ProductQueryCallback()
		{
			@Override
			public void onProductsFetched( List products )
			{
				dismissProgressDialog();
				// Items are matched by product id. Items with no Google details are dropped from
				// the rebuilt lists, so they never appear or become purchasable.
				Map<String, GoogleBillingProduct> productMap = BillingUtils.toProductMap(products);
				if (isPayList)
				{
					payList = new ArrayList<Pay>();
					for (Object j : payItems_ )
					{
						Pay pay = (Pay)j;
						GoogleBillingProduct productInfo = (GoogleBillingProduct)productMap.get(pay.getProduct_id());
						if( productInfo != null )
						{
							pay.setPrice(productInfo.getFormattedPrice());
							pay.setPriceAmountMicros(productInfo.getPriceAmountMicros());
							pay.setPriceCurrencyCode(productInfo.getPriceCurrencyCode());
							pay.setBillingProduct(productInfo);
							payList.add(pay);
						}
					}
					// A new adapter replaces the old one each time the coin list loads. Item
					// clicks refresh only the price shown, while purchases come back through
					// onPayResult.
					adapter = new PayAdapter(RePayBaseActivity.this, payList, RePayBaseActivity.this );
					adapter.setItemClickListener(new PayAdapter.ItemClickListener()
					{
						@Override
						public void onClick( String product_id )
						{
							queryProductPrice(product_id);
						}
					});
					recyclerView.setAdapter(adapter);
					// Packages are fetched only after the coin list has been priced, so
					// onPriceListLoaded never runs before the adapter exists.
					loadPackageList();
				}
				else
				{
					pkgList = new ArrayList<PayPkg>();
					for( Object i : pkgItems_ )
					{
						PayPkg pkg = (PayPkg)i;
						GoogleBillingProduct productInfo = (GoogleBillingProduct)productMap.get(pkg.getProduct_id());
						if( productInfo != null )
						{
							pkg.setPrice(productInfo.getFormattedPrice());
							pkg.setPriceAmountMicros(productInfo.getPriceAmountMicros());
							pkg.setPriceCurrencyCode(productInfo.getPriceCurrencyCode());
							pkg.setBillingProduct(productInfo);
							pkgList.add(pkg);
						}
					}
					onPriceListLoaded();
				}
			}
			
			@Override
			public void onProductsFailed( int code, String errorMessage )
			{
				dismissProgressDialog();
				// A failed product query shows the Google Pay info dialog instead of an empty
				// list.
				showLoadingDialog();
			}
		});
    }
  
    /**
     * Builds at most one info dialog at a time. While loadingDialog is non-null, later calls do
     * nothing.
     */
    private void showLoadingDialog()
    {
        if( loadingDialog == null ) {
            loadingDialog = new GooglePayInfoDialog(this );
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            } );
            if( !isFinishing() && !isDestroyed() ) {
            	loadingDialog.show();
            }
        }
    }

    /**
     * The PayManager callbacks drive the whole flow: onSuccess starts price loading. onPayVerified
     * stores payInfo but, unlike createOrder's success path, schedules no dialog.
     */
    public void startPurchaseFlow()
    {
		PayManager.getInstance().init(this, new PayManager.PayResultCallback()
		{
			@Override
			public void onInitFailed()
			{
				
			}
			
			@Override
			public void onSuccess()
			{
				loadPriceList();
			}
			
			@Override
			public void onPayVerified( PayData data )
			{
				payInfo = data.getData();
				dismissPayDialog();
				Analytics.logEvent("analy_pay_consume");
			}
			
			@Override
			public void onPayFinished(boolean pending )
			{
				orderPending = pending;
				
			}
		}, new PayManager.FailureCallback()
		{
		    @Override
		    public void onFailed(int responseCode)
		    {
		  	  dismissProgressDialog();
		      Log.e("PayManager", "PayManager" + "  error  " + responseCode );
		    }
        }, 0);
    }

  /**
   * Dismisses the progress dialog field if it is showing, prints and swallows any exception from
   * dismissal, and nulls the field so later calls do nothing.
   */
  public void dismissPayDialog()
  {
	  if( progressDialog != null )
	  {
		  try
		  {
			  if( progressDialog.isShowing() )
			  {
				  progressDialog.dismiss();
			  }
		  }
		  catch( Exception e )
		  {
			  e.printStackTrace();
		  }
		  progressDialog = null;
	  }
  }
  
  /**
   * Only a result of 1 with a non-empty list continues to loadProducts. Any other successful reply
   * ends the flow with no message.
   */
  protected void loadPriceList() {
      HashMap<String, String> params = CommonUtils.newParamMap();
      params.put("channel", LoginManager.getInstance().getChannel() );
      HttpRestClient.postDefault(ApiUrls.buildUrl("/pay/price_list_v2"), new RequestParams(params ),
              new FlexibleJsonResponseHandler(PayListResponse.class) {
          @Override
          public void onSuccess(HttpBaseResponse response) {
              	PayListResponse result = (PayListResponse)response;
              	if( result.getResult() == 1 && result.getData() != null && result.getData().size() > 0 ) {
                     loadProducts( result.getData(), null, true );
              	}
          }
          @Override
          public void onFailure(Throwable error) {
              dismissProgressDialog();
              CommonUtils.showToast(R.string.fail_to_net );
          }
      } );
  }
  
  protected void loadPackageList() {
      HashMap<String, String> params = CommonUtils.newParamMap();
      // Concatenating with an empty string turns the channel into a String, whatever type
      // getChannel returns.
      params.put("channel", ""+ LoginManager.getInstance().getChannel() );
      HttpRestClient.postDefault(ApiUrls.buildUrl("/u/pb/getlist"), new RequestParams(params ),
              new FlexibleJsonResponseHandler(PayPkgResponse.class) {
          @Override
          public void onSuccess(HttpBaseResponse response) {
              	PayPkgResponse result = (PayPkgResponse)response;
              	if( result.getResult() == 1 && result.getData() != null && result.getData().getList() != null
              			&& result.getData().getList().size() > 0 ) {
                      loadProducts( null, result.getData().getList(), false );
              	}
          }
          @Override
          public void onFailure(Throwable error) {
              // Unlike loadPriceList, a failure here leaves the progress dialog alone and only
              // shows a toast.
              CommonUtils.showToast(getString(R.string.fail_to_net ) );
          }
      } );
  }
  
  /**
   * Called after pkgList has been rebuilt with the packages that have Google details.
   */
  protected abstract void onPriceListLoaded();
} /* end of class RePayBaseActivity */
