/*
 * Edits the signed-in user's nickname, starting from the "nickName" extra. The confirm button
 * trims the input, rejects an empty or unchanged value with a toast, and otherwise posts it. On
 * result 1 the new name is returned under the same "nickName" key and the screen closes.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.my.UpdateNameResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;

/**
 * Update nickname editing interface.
 */
public class UpdateNickNameActivity extends BaseActivity implements android.view.View.OnClickListener {

    private EditText nicknameEdit;
    private String originalNickname;
    /**
     * Holds the trimmed text from the last confirm tap.
     */
    private String newNickname;

    /**
     * Update nickname
     *
     * @param name nickname to update
     */
    private void updateNickname(final String name) {
        // No progress dialog is shown, so the user can tap confirm again while a request is still
        // in flight.
        HashMap params = CommonUtils.newParams();
        params.put("nickname", name);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/account/update_nickname"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(UpdateNameResponse.class) {

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.toastText(UpdateNickNameActivity.this.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse baseBean) {
                        if (baseBean.getResult() == 1) {
                            Intent intent = new Intent();
                            // Uses the same extra key the activity was started with, so a caller
                            // can read input and result the same way.
                            intent.putExtra("nickName", name);
                            setResult(RESULT_OK, intent);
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
            case R.id.titlebar_cancle_btn:
                finish();
                break;
            case R.id.titlebar_yes_btn:
                // Trimming happens before both checks. For example, "  Ann " against an original
                // of "Ann" is treated as unchanged and shows update_none without sending a
                // request.
                newNickname = nicknameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(newNickname)) {
                    if (newNickname.equals(originalNickname)) {
                        CommonUtils.toast(R.string.update_none);
                    } else {
                        updateNickname(newNickname);
                    }
                } else {
                    CommonUtils.toast(R.string.nickname_not_null);
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_nick_name);

        // If the extra is missing, this is null: the field starts empty, and equals(null) is
        // false, so any non-empty name is sent.
        originalNickname = getIntent().getStringExtra("nickName");

        findViewById(R.id.titlebar_cancle_btn).setOnClickListener(this);
        findViewById(R.id.titlebar_yes_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.titlebar_title_tv))
                .setText(CommonUtils.getResString(R.string.nickname));
        nicknameEdit = (EditText) findViewById(R.id.activity_update_nickname_et_nickname);
        nicknameEdit.setText(originalNickname);

    }
}
