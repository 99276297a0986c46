/*
 * Shows the account's bound phone, its email and an account-deletion entry. These are filled first
 * from the cached UserSession and then refreshed from the server. initViews draws the cached
 * state, and onResume calls getUserInfo each time the screen comes forward; that call copies the
 * server's user data into AppConfig2 and UserSession and redraws the two items. The bound flag
 * decides whether tapping the account item routes to phone binding. A non-empty email blocks the
 * email item, and the deletion item opens HelpActivity with the account_logout flag.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.route.AppRouter;
import app.util.CommonUtils;

import call.AudioCallMode;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse;
import com.lanlarex.qy.common.constant.AppConfig2;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.login.activity.EmailBindActivity;
import com.lanlarex.qy.me.view.MyItemLayout;
import session.UserSession;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AccountSafetyActivity extends BaseActivity implements View.OnClickListener {
    private MyItemLayout accountItem;
    private MyItemLayout logoutItem;
    private MyItemLayout emailItem;
    /**
     * True when the session or a refresh shows a bound account; only a false value lets the
     * account item start phone binding.
     */
    private boolean bound;

    private void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.top_title);
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.top_back);
        backBtn.setOnClickListener(this);

        titleTV.setText(CommonUtils.getResString(R.string.account_security));

        accountItem = (MyItemLayout) findViewById(R.id.activity_account);
        logoutItem = (MyItemLayout) findViewById(R.id.activity_account_logout);
        emailItem = (MyItemLayout) findViewById(R.id.activity_account_email);
        // A status of 1 counts as bound; any other value shows the unbound tip.
        int phoneStatus = UserSession.getInstance().getBindPhone();
        if (phoneStatus == 1) {
            bound = true;
            if (!TextUtils.isEmpty(UserSession.getInstance().getAccount())) {
                accountItem.setRightTips(View.INVISIBLE, UserSession.getInstance().getAccount());
            } else {
                accountItem.setRightTips(View.VISIBLE, UserSession.getInstance().getAccount());
            }
        } else {
            bound = false;
            accountItem.setRightTips(2, CommonUtils.getResString(R.string.unbound));
        }

        if (!TextUtils.isEmpty(UserSession.getInstance().getEmail())) {
            emailItem.setRightTips(View.INVISIBLE, UserSession.getInstance().getEmail());
        } else {
            emailItem.setRightTips(2, CommonUtils.getResString(R.string.unbound));
        }

        accountItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
    }

    /**
     * Posts the base params plus the device brand. Failures are ignored, so the cached values stay
     * on screen.
     */
    public void getUserInfo() {
        HashMap<String, String> params = CommonUtils.baseParams();
        params.put("buildBrand", Build.BRAND);
        HttpRestClient.request(
                ApiUrls.getUrl("/account/userinfo"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(ToUserRoomInfoResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            ToUserRoomInfoResponse toUserRoomInfoResponse = (ToUserRoomInfoResponse) response;
                            if (toUserRoomInfoResponse.getData() != null) {
                                // Applied whenever data is present, even when the user fields
                                // below are not updated.
                                AudioCallMode.setHideSilver(toUserRoomInfoResponse.getData().getIsHideSilver());
                                // Only a non-empty appuser lets the response overwrite the config
                                // and session; a reply without it leaves bound and both items
                                // unchanged.
                                if (!TextUtils.isEmpty(toUserRoomInfoResponse.getData().getAppuser())) {
                                    AppConfig2.getInstance().setUserInfo(toUserRoomInfoResponse.getData());
                                    UserSession.getInstance().setBindPhone(toUserRoomInfoResponse.getData().getBindphone());
                                    UserSession.getInstance().setAccount(toUserRoomInfoResponse.getData().getAppuser());
                                    UserSession.getInstance().setEmail(toUserRoomInfoResponse.getData().getEmail());

                                    // Here a non-empty appuser alone marks the account as bound
                                    // and shows it.
                                    bound = true;
                                    accountItem.setRightTips(View.INVISIBLE, UserSession.getInstance().getAccount());

                                    if (!TextUtils.isEmpty(UserSession.getInstance().getEmail())) {
                                        emailItem.setRightTips(View.INVISIBLE, UserSession.getInstance().getEmail());
                                    } else {
                                        emailItem.setRightTips(2, CommonUtils.getResString(R.string.unbound));
                                    }
                                }

                            }
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 triggers a server refresh. Any other result, including
        // the email binding started with 101, is checked for an email extra instead.
        if (resultCode == RESULT_OK && requestCode == 100) {
            getUserInfo();
        } else {
            // A non-empty email extra is stored in the session and shown at once, without waiting
            // for the server.
            if (data != null && data.hasExtra("email") && !TextUtils.isEmpty(data.getStringExtra("email"))) {
                UserSession.getInstance().setEmail(data.getStringExtra("email"));
                emailItem.setRightTips(View.INVISIBLE, data.getStringExtra("email"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                return;

            case R.id.activity_account:
                // Once the account is bound, tapping this item does nothing.
                if (!bound) {
                    AppRouter.routeAction(new WeakReference<>(this), "bind_phone", null);
                }
                return;

            case R.id.activity_account_email:
                // An email can be bound only while none is set; no rebinding is offered here.
                if (!TextUtils.isEmpty(UserSession.getInstance().getEmail())) {
                    return;
                }
                // A fast repeat tap does not start a second binding screen.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                Intent emailIntent = new Intent(this, EmailBindActivity.class);
                // Returns with request code 101, which onActivityResult handles through its
                // email-extra branch.
                startActivityForResult(emailIntent, 101);
                return;

            case R.id.activity_account_logout:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, HelpActivity.class);
                // Deletion goes through HelpActivity with the account_logout extra set to true.
                intent.putExtra("account_logout", true);
                startActivity(intent);
                return;

            // do nothing
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safety);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes on every resume, so returning from phone or email binding shows the server's
        // latest values; on return this runs after onActivityResult.
        getUserInfo();
    }
}
