/*
 * Lets the user edit a self-introduction of at most 100 characters and submit it to the account
 * service. onCreate fills the field from the "intro" extra, either as a hint or as real text
 * depending on "isSame". It also installs a text watcher that keeps currentIntro and the "n/100"
 * counter in step with the field. The confirm button passes currentIntro to updateIntro, and its
 * UpdateIntroCallback returns the saved text to the caller and closes the screen. Cancel closes
 * without setting a result.
 */
package com.lanlarex.qy.me.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.UpdateIntroResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.HttpRestClient;

import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

public class IntroduceOneselfActivity extends BaseActivity implements View.OnClickListener {

    private EditText introEdit;
    private TextView numberView;
    /**
     * Intro passed in by the caller; it is null when the extra is absent, a case the focus
     * listener checks for.
     */
    private String originalIntro;
    /**
     * Latest field text, written only by the watcher; it stays null until the field first changes,
     * which onClick treats as nothing to update.
     */
    private String currentIntro;

    /**
     * The framework calls onTextChanged before afterTextChanged, so lastText is set by the time
     * afterTextChanged reads it.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private int selectionStart;

        private int selectionEnd;

        private CharSequence lastText;

        @Override
        public void afterTextChanged(Editable editable) {
            /** 得到光标开始和结束位置 . */
            selectionStart = introEdit.getSelectionStart();
            selectionEnd = introEdit.getSelectionEnd();
            // The counter uses the length before any trimming, so an over-long edit briefly shows
            // 101/100. The write-back below runs the watcher again and rewrites the counter.
            numberView.setText(lastText.length() + "/100");

            // Over the limit, the character just before the cursor is removed. Example: 100
            // characters with the cursor at 40, then typing one gives length 101 and cursor 41, so
            // delete(40, 41) drops the typed character. setText then re-runs this watcher with 100
            // characters, and the cursor is restored to 41.
            if (lastText.length() > 100) {
                editable.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                introEdit.setText(editable);
                introEdit.setSelection(tempSelection);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the raw CharSequence for afterTextChanged and a String copy for the confirm
            // button.
            lastText = s;
            currentIntro = s.toString();
        }
    };

    @Override
    protected void initImmersionBar() {
        // keyboardEnable lets the layout adjust to the soft keyboard under the immersive status
        // bar; dark status bar icons are requested.
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);

        TextView titleTv = (TextView) findViewById(R.id.titlebar_title_tv);
        titleTv.setText(CommonUtils.getString(R.string.intro_myself));
        findViewById(R.id.titlebar_cancle_btn).setOnClickListener(this);
        findViewById(R.id.titlebar_yes_btn).setOnClickListener(this);

        // Both extras come from the caller; "isSame" defaults to true when missing.
        originalIntro = getIntent().getStringExtra("intro");
        boolean isSame = getIntent().getBooleanExtra("isSame", true);
        introEdit = (EditText) findViewById(R.id.introduceEditText);
        numberView = (TextView) findViewById(R.id.intro_text_number);
        // The watcher is attached before the field is filled, so the setText below already updates
        // currentIntro and the counter.
        introEdit.addTextChangedListener(textWatcher);
        // With isSame true the old intro is only a hint, so the field stays empty and currentIntro
        // stays null. Confirming without typing then shows the update_none toast instead of
        // sending.
        if (isSame) {
            introEdit.setHint(originalIntro);
        } else {
            introEdit.setText(originalIntro);
        }
        // Gaining focus prepares the field for typing and shows the cursor; losing focus hides the
        // cursor.
        introEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {   //得到焦点
                    if (originalIntro != null) {
                        // A stored intro equal to the default intro string is cleared on focus while
                        // the field still holds no text or that default, so the user types from empty.
                        String defaultIntro = CommonUtils.getString(R.string.intro_default).trim();
                        if (originalIntro.trim().equals(defaultIntro)
                                && (introEdit.length() == 0 || introEdit.getText().toString().trim().equals(defaultIntro))) {
                            introEdit.setText("");
                        }else{
                            String intro = introEdit.getText().toString();
                            introEdit.setSelection(intro.length());//将光标移至文字末尾
                        }
                    }else{
                        if (introEdit.length() == 0) {
                            introEdit.setText("");
                        }
                    }
                    introEdit.setCursorVisible(true);//设置输入框中的光标可见
                } else {  //失去焦点
                    introEdit.setCursorVisible(false);//失去焦点的时候光标不可见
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
                // 确认按钮
                if (currentIntro != null) {
                    updateIntro(currentIntro);
                } else { // 提示
                    CommonUtils.showToastRes(R.string.update_none);
                }
                break;
        }

    }

    /**
     * 更新用户简介
     */
    public void updateIntro(String str) {
        // Sends the base request parameters from CommonUtils plus the new intro. The callback
        // keeps str so it can hand the submitted text back to the caller on success.
        HashMap<String, String> params = CommonUtils.createParams();
        params.put("intro", str);
        HttpRestClient.request(ApiUrls.buildUrl("/account/update_intro"), new RequestParams(params), new UpdateIntroCallback(this, UpdateIntroResponse.class, str));
    }
}
