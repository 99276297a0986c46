/*
 * Bottom-anchored dialog for exchanging points into the app's coin. After its views are bound it
 * asks the wallet endpoint for the rate, hint text and available points, and stores the reply in
 * coinResponse. The text watcher reads that shared field to show a live preview of the coins the
 * typed amount would give. The convert button checks that an amount was entered and posts it to
 * the exchange endpoint, closing the dialog when the server reports success.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ac.FastClickChecker;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.CoinResponse;
import com.lanlarex.qy.bean.http.UserWalletResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;

public class RedeemDialog extends DialogFragment {
    private TextView tvTips, tvPoints, tvBalance;
    private EditText etAmount;
    /**
     * Null until loadWallet gets a reply whose result is 1; the preview in the text watcher does
     * nothing while it is null.
     */
    private CoinResponse coinResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built, for the style to apply.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redeem_dialog, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is adjusted in onStart, when the dialog exists; the changes are made again on
        // every start.
        Window win = getDialog().getWindow();
        if (win != null) {
            // Transparent window background so only the layout's own background shows
            win.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

            // Set the width to fill the screen
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (getActivity() != null) {
                WindowManager windowManager = getActivity().getWindowManager();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    WindowManager.LayoutParams params = win.getAttributes();
                    params.gravity = android.view.Gravity.BOTTOM; // Keep at bottom
                    params.width = WindowManager.LayoutParams.MATCH_PARENT; // Fill the whole width
                    // Height follows the content, so the sheet takes only as much room as its
                    // layout needs at the bottom.
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    win.setAttributes(params);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTips = (TextView) view.findViewById(R.id.pay_convert_tips);
        tvBalance = (TextView) view.findViewById(R.id.tv_reduce_balance);
        // The preview starts at zero until the user types an amount.
        tvBalance.setText(CommonUtils.getString(R.string.exchange) + "0" + getResources().getString(R.string.app_coin));
        etAmount = (EditText) view.findViewById(R.id.pay_convert_edittext);
        tvPoints = (TextView) view.findViewById(R.id.tv_top);
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field resets the preview to zero rather than leaving the last
                // value.
                if (TextUtils.isEmpty(s.toString())) {
                    tvBalance.setText(CommonUtils.getString(R.string.exchange) + "0" + getResources().getString(R.string.app_coin));
                    return;
                }
                // Before the wallet loads, or if the rate is not positive, the preview keeps
                // whatever it showed last.
                if (coinResponse != null && coinResponse.getData() != null) {
                    if (coinResponse.getData().getRate() > 0) {
                        try {
                            // Example: with rate 2, typing 150 shows 300; casting to long drops
                            // any fraction.
                            long balance = (long) (Long.parseLong(s.toString()) * coinResponse.getData().getRate());
                            tvBalance.setText(CommonUtils.getString(R.string.exchange) + balance + getResources().getString(R.string.app_coin));
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called after the views are found, because its success callback writes to tvTips,
        // tvPoints and etAmount.
        loadWallet();
        view.findViewById(R.id.pay_convert_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that FastClickChecker.isFastClick() flags is dropped before validating
                // or sending anything.
                if (FastClickChecker.isFastClick()) {
                    return;
                }
                if (checkAmount()) {
                    exchange(etAmount.getText().toString());
                }
            }
        });

    }

    /**
     * Only checks that the field is not empty; no range or balance check is made here, so the
     * server's reply decides the outcome.
     */
    public boolean checkAmount() {
        if (TextUtils.isEmpty(etAmount.getText().toString())) {
            CommonUtils.showToast(R.string.exchange_input_ben);
            return false;
        }
        return true;
    }

    // Load wallet info: exchange ratio and word (hint)
    public void loadWallet() {
        // Carries only the common base parameters; no extra fields are added.
        HashMap<String, String> params = CommonUtils.baseParams();
        HttpRestClient.postDefault(ApiUrls.buildUrl("/user/wallet"), new RequestParams(params), new FlexibleJsonResponseHandler(CoinResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                // A result of 1 means success; any other result, or a network failure, leaves
                // coinResponse null and the views unchanged.
                if (httpBaseResponse.getResult() == 1) {
                    coinResponse = (CoinResponse) httpBaseResponse;
                    tvTips.setText(coinResponse.getData().getWord());
                    // The points label and the input hint both show the available bean count,
                    // formatted by CommonUtils.formatNumber.
                    tvPoints.setText(getResources().getString(R.string.me_Points) + CommonUtils.formatNumber(coinResponse.getData().getBean()));
                    // Set the input hint to the current available points
                    etAmount.setHint(CommonUtils.formatNumber(coinResponse.getData().getBean()));
                }

            }
        });
    }

    // Exchanges the given amount of points
    protected void exchange(final String points) {
        HashMap<String, String> params = CommonUtils.baseParams();
        // The raw entered text is sent as the bean amount, without parsing or formatting.
        params.put("bean", points);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/wallet/exchange"), new RequestParams(params), new FlexibleJsonResponseHandler(UserWalletResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToast(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                if (httpBaseResponse.getResult() == 1) {
                    // dismissAllowingStateLoss avoids an exception if the reply arrives after the
                    // fragment's state has been saved.
                    dismissAllowingStateLoss();
                }
                // The server's message is shown for every reply, whether the exchange succeeded or
                // not.
                CommonUtils.showMessage(httpBaseResponse.getMsg());
            }
        });
    }
}
