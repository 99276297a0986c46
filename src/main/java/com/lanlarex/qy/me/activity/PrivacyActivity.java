/*
 * Privacy settings screen with three toggles: hiding location, online status and footprint trail.
 * Location hiding starts from the locally stored "hidden_location" preference. The online and
 * footprint states are fetched from the server only when their rows are shown, which depends on
 * the level and level-expiry values in UserSession. Each tap sends the inverted state to the
 * server, and the field and icon change only once the response result is 1. On that result,
 * location also updates the preference and online status the current user's hidden flag. A
 * blacklist row opens BlackListActivity.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.constant.AppConfig2;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.bean.IsSetHideLineBean;
import com.lanlarex.qy.me.view.MyItemLayout;
import com.lanlarex.qy.settings.activity.BlackListActivity;

import java.util.HashMap;

import session.UserSession;

/**
 * 我的隐私
 */
public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    private MyItemLayout blacklistItem;
    private ImageView positionIcon;
    private ImageView lineStateIcon;
    private ImageView footprintIcon;
    /**
     * Local copies of the three hide states; each tap sends their negation, so they must match
     * what the icons show.
     */
    private boolean hideLocation;
    private boolean hideLine;
    private boolean hideTrace;
    private RelativeLayout footOnlineLayout;
    private RelativeLayout reOnlineLayout;

    /**
     * Shows the on drawable for true and the off drawable for false; all three toggles use it.
     */
    private void updateIcon(ImageView view, boolean flag) {
        if (flag) {
            view.setImageDrawable(getResources().getDrawable(R.drawable.on
            ));
        } else {
            view.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }
    }

    /**
     * 我的足迹是否隐身的状态
     */
    public void loadHideTraceState() {
        // Only the base parameters are sent. A failure is ignored, so hideTrace keeps its default
        // false and the icon stays as laid out.
        HashMap<String, String> params = CommonUtils.createParams();
        HttpRestClient.request(ApiUrls.buildUrl("/v1-1/user/isSetHideTrace"), new RequestParams(params), new FlexibleJsonResponseHandler(IsSetHideLineBean.class) {
            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(HttpBaseResponse r) {
                IsSetHideLineBean response = (IsSetHideLineBean) r;
                // Result 1 means the query succeeded. data 1 marks the footprint as hidden, and
                // any other value shows it as visible. Other results leave the state unchanged.
                if (response.getResult() == 1) {
                    // 1 设置了 0未设置
                    if (response.data == 1) {
                        hideTrace = true;
                        updateIcon(footprintIcon, true);
                    } else {
                        hideTrace = false;
                        updateIcon(footprintIcon, false);
                    }
                }
            }
        });

    }

    /**
     * 初始化视图事件
     */
    public void initViews() {
        TextView textView = (TextView) findViewById(R.id.top_title);
        textView.setText(CommonUtils.getString(R.string.settings_privacy));
        findViewById(R.id.top_back).setOnClickListener(this);

        positionIcon = (ImageView) findViewById(R.id.privacy_position);
        lineStateIcon = (ImageView) findViewById(R.id.privacy_on_linestate);
        footprintIcon = (ImageView) findViewById(R.id.privacy_footprint);

        positionIcon.setOnClickListener(this);
        footOnlineLayout = (RelativeLayout) findViewById(R.id.footOnline);
        reOnlineLayout = (RelativeLayout) findViewById(R.id.reOnline);

        // hideLocation was loaded in onCreate before this call, so the icon starts from the stored
        // value.
        updateIcon(positionIcon, hideLocation);
        blacklistItem = (MyItemLayout) findViewById(R.id.settings_blacklist);
        blacklistItem.setOnClickListener(this);

        // Listeners are attached whether or not the rows below are made visible.
        lineStateIcon.setOnClickListener(this);
        footprintIcon.setOnClickListener(this);
        // When level_expired equals 1, level "2" shows only the online row, level "3" shows both
        // rows and any other level neither. With any other level_expired, the online row is always
        // shown and the footprint row only for level "3". Example: level_expired 0 and level "1"
        // show the online row only. Each shown row also loads its server state.
        long level_expired = UserSession.getInstance().getLevelExpired();

        if(level_expired ==1){
            String level = UserSession.getInstance().getLevel();
            if (!TextUtils.isEmpty(UserSession.getInstance().getLevel()) && TextUtils.equals(level, "2") ) {
                reOnlineLayout.setVisibility(View.VISIBLE);
                loadHideLineState();
            }
            if (!TextUtils.isEmpty(UserSession.getInstance().getLevel()) && TextUtils.equals(UserSession.getInstance().getLevel(), "3")) {
                reOnlineLayout.setVisibility(View.VISIBLE);
                loadHideLineState();
                footOnlineLayout.setVisibility(View.VISIBLE);
                loadHideTraceState();
            }
        }else{
            reOnlineLayout.setVisibility(View.VISIBLE);
            loadHideLineState();

            if (!TextUtils.isEmpty(UserSession.getInstance().getLevel()) && TextUtils.equals(UserSession.getInstance().getLevel(), "3")) {
                footOnlineLayout.setVisibility(View.VISIBLE);
                loadHideTraceState();
            }
        }
    }

    /**
     * <p>
     * Description:获取用户隐身状态
     * </p>
     */
    public void loadHideLineState() {
        // Same request shape as loadHideTraceState; a failure leaves hideLine false and the icon
        // as laid out.
        HashMap<String, String> params = CommonUtils.createParams();
        HttpRestClient.request(ApiUrls.buildUrl("/v1-1/user/isSetHideLine"), new RequestParams(params), new FlexibleJsonResponseHandler(IsSetHideLineBean.class) {
            @Override
            public void onFailure(Throwable error) {

            }

            @Override
            public void onSuccess(HttpBaseResponse r) {
                IsSetHideLineBean response = (IsSetHideLineBean) r;
                if (response.getResult() == 1) {
                    // 1 设置了 0未设置
                    if (response.data == 1) {
                        hideLine = true;
                        updateIcon(lineStateIcon, true);
                    } else {
                        hideLine = false;
                        updateIcon(lineStateIcon, false);
                    }
                }
            }
        });
    }

    /**
     * 设置推送开关 0为开 1为关
     */
    public void setPushSetting(final int type, final boolean isEnable) {
        HashMap<String, String> params = CommonUtils.createParams();
        // Only type 10 is used on this screen. Hiding location (isEnable true) sends type=10 and
        // status=0; unhiding sends status=1.
        params.put("type", type + "");
        if (isEnable) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        HttpRestClient.request(ApiUrls.buildUrl("/pushsetting/set"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // Only type 10 has local state here; for any other type a success changes
                    // nothing on screen. The preference write keeps the value for the next
                    // onCreate.
                    if (type == 10) {
                        hideLocation = isEnable;
                        updateIcon(positionIcon, hideLocation);
                        UserSession.getInstance().getPreferences().put("hidden_location", hideLocation);
                    }
                }
            }
        });
    }

    /**
     * 足迹状态隐身
     */
    public void setHideTrace(final boolean isHideTrace) {
        HashMap<String, String> params = CommonUtils.createParams();
        // The mapping is the reverse of setPushSetting: hiding sends status 1, showing sends 0.
        if (!isHideTrace) {//开启
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }

        HttpRestClient.request(ApiUrls.buildUrl("/v1-1/user/setHideTrace"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Results other than 1 are dropped silently, leaving the old state and icon.
                if (response.getResult() == 1) {
                    hideTrace = isHideTrace;
                    updateIcon(footprintIcon, isHideTrace);
                }
            }
        });
    }


    /**
     * <p>
     * Description:在线状态隐身
     * </p>
     */
    public void setHideLine(final boolean isHideLine) {
        HashMap<String, String> params = CommonUtils.createParams();
        if (!isHideLine) {//开启
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }

        HttpRestClient.request(ApiUrls.buildUrl("/v1-1/user/setHideLine"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    hideLine = isHideLine;
                    updateIcon(lineStateIcon, isHideLine);
                    // The in-memory current user, when present, gets the same hidden flag so it
                    // matches the server.
                    if(AppConfig2.getInstance().getCurrentUser()!=null){
                        AppConfig2.getInstance().getCurrentUser().setHidden(isHideLine);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.privacy_position:
                // Turning location hiding on asks for confirmation first; turning it off sends at
                // once. In both cases hideLocation, the icon and the stored value change only on
                // result 1.
                if (!hideLocation) {
                    final ConfirmDialog dialog = new ConfirmDialog(PrivacyActivity.this);
                    dialog.setMessage(CommonUtils.getString(R.string.hide_location_tips));
                    dialog.setLeftButton(CommonUtils.getString(R.string.hide_ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // hideLocation is still false inside this branch, so this sends true.
                            setPushSetting(10, !hideLocation);
                        }
                    });
                    dialog.setRightButton(CommonUtils.getString(R.string.cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    setPushSetting(10, !hideLocation);
                }
                break;
            case R.id.settings_blacklist:
                Intent it = new Intent(this, BlackListActivity.class);
                startActivity(it);
                break;
            case R.id.privacy_on_linestate:
                // Both toggles flip their field only in the success callback, so the icon reflects
                // the state the server accepted.
                setHideLine(!hideLine);
                break;
            case R.id.privacy_footprint:
                setHideTrace(!hideTrace);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // Read before initViews so the location icon starts from it; the stored value is cast to
        // Boolean, with false as the default.
        hideLocation = (Boolean) UserSession.getInstance().getPreferences().get("hidden_location", false);
        initViews();
    }
}
