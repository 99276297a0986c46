/*
 * Edits the remark name for one friend, given by the "uid", "nickname" and "remarkname" extras.
 * onCreate reads the extras and then initViews fills the field, using the nickname as the hint and
 * the current remark as the text. Save posts the field's text, and on success caches it in
 * UserSession, returns it in the result intent and finishes. The keyboard is raised by a delayed
 * post once the field has focus.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import session.UserSession;

import java.util.HashMap;

/**
 * Set friend remark name.
 */
public class SetRemarkNameActivity extends BaseActivity implements
        View.OnClickListener {

    // Top bar
    private RelativeLayout backButton;
    private TextView titleView;
    private TextView saveButton;

    // Remark input field
    private EditText remarkEdit;

    /**
     * Current remark from the "remarkname" extra, used only to prefill the field.
     */
    private String remarkName;
    // Friend nickname
    private String nickname;

    // Friend user ID
    private String uid;

    public void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(CommonUtils.getResString(R.string.remark_name));

        backButton = (RelativeLayout) findViewById(R.id.top_back);
        backButton.setOnClickListener(this);

        saveButton = (TextView) findViewById(R.id.top_right_text);
        saveButton.setText(CommonUtils.getResString(R.string.save));
        saveButton.setOnClickListener(this);

        // Remark input field
        remarkEdit = (EditText) findViewById(R.id.remarkname_text);
        // A missing nickname extra is null, and TextUtils.isEmpty treats it the same as "", so the
        // hint is blank.
        if (!TextUtils.isEmpty(nickname)) {
            remarkEdit.setHint(nickname);
        } else {
            remarkEdit.setHint("");
        }
        if (!TextUtils.isEmpty(remarkName)) {
            remarkEdit.setText(remarkName);
            // Puts the cursor after the last character so typing appends to the existing remark.
            remarkEdit.setSelection(remarkEdit.getText().length());
        } else {
            remarkEdit.setText("");
        }
        // Typed input is limited to 8 characters; set after the text so an existing longer
        // remark is shown and kept whole.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        remarkEdit.setFocusable(true);
        remarkEdit.setFocusableInTouchMode(true);
        remarkEdit.requestFocus();
        remarkEdit.setOnClickListener(this);

        // Show the soft keyboard shortly after the view is set up
        remarkEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after being posted, on the UI thread, after requestFocus above.
                CommonUtils.setSoftInputVisible(true, SetRemarkNameActivity.this, remarkEdit);
            }
        }, 300);
    }

    /**
     * Update remark name
     *
     * @param name new remark name
     */
    public void updateRemarkName(final String name) {
        loading();

        HashMap params = CommonUtils.newParams();
        params.put("tuid", uid);
        // A null or empty name is sent as an empty remarkname, so the parameter is always present.
        if (!TextUtils.isEmpty(name)) {
            params.put("remarkname", name);
        } else {
            params.put("remarkname", "");
        }

        HttpRestClient.postDefault(ApiUrls.buildUrl("/social/friend/remark"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.toast(R.string.fail_to_net);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse baseBean) {
                        dismissProgressDialog();
                        if (baseBean.getResult() == 1) {
                            CommonUtils.toast(R.string.save_success);
                            Intent intent = new Intent();
                            // The caller receives under "remarkname" exactly the string that was
                            // sent, including an empty one.
                            intent.putExtra("remarkname", name);
                            setResult(RESULT_OK, intent);

                            // Update local cache
                            UserSession.getInstance()
                                    .saveRemarkName(uid, name);

                            finish();
                        } else {
                            CommonUtils.toastText(baseBean.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_back: {
                finish();
            }
            break;
            case R.id.top_right_text: {
                String name = remarkEdit.getText().toString();
                // getText().toString() is never null, so an empty field goes on to the server as
                // an empty remark rather than being rejected.
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
                updateRemarkName(name);
            }
            break;
            case R.id.remarkname_text: {
                // Tapping the field refocuses it and moves the cursor to the end of any existing
                // text.
                remarkEdit.requestFocus();
                String text = remarkEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    remarkEdit.setSelection(remarkEdit.getText().toString()
                            .length());
                }
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarkname);

        nickname = getIntent().getStringExtra("nickname");
        remarkName = getIntent().getStringExtra("remarkname");
        uid = getIntent().getStringExtra("uid");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
