/*
 * Shows and edits the user's nickname and birthday, and shows the numeric id and gender as
 * read-only text, all taken from intent extras. The birthday picker writes its choice into
 * birthdayText. Save compares the displayed values with the originals and posts one or both
 * updates. pendingRequests and resultIntent are shared by the two success callbacks, and whichever
 * finishes last returns RESULT_OK and closes the screen.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import session.UserSession;
import picker.BirthdayPicker;
import picker.OnBirthdayChangeListener;

import java.util.HashMap;

/**
 * Basic user data (nickname, gender, birthday).
 */
public class UserBasicDataActivity extends BaseActivity implements View.OnClickListener {

    // Original nickname
    private String originalName;
    // Save button
    private TextView saveButton;
    // Numeric user ID
    private int numid;

    // Original birthday
    private String originalBirthday;

    /**
     * 1 shows the man label. Any other value, including the default 0 when the extra is missing,
     * shows the woman label.
     */
    private int sex;
    private TextView sexText;
    private EditText usernameEdit;
    private TextView numidText;
    private RelativeLayout birthdayMenu;
    private TextView birthdayText;

    private BirthdayPicker birthdayPicker;
    /**
     * Created lazily by whichever success callback runs first and shared by both, so the nickname
     * extra is still there when the last request completes.
     */
    private Intent resultIntent;

    // Number of pending update requests
    private int pendingRequests;


    /**
     * Set birthday text
     *
     * @param birthday birthday string
     */
    private void setBirthdayText(String birthday) {
        this.birthdayText.setText(birthday);
    }

    /**
     * Must run before onCreate reads the extras, because the later lines write into these views.
     */
    public void initViews() {

        ((TextView) findViewById(R.id.top_title))
                .setText(CommonUtils.getResString(R.string.basic_info));

        findViewById(R.id.top_back).setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.top_right_text);
        saveButton.setText(CommonUtils.getResString(R.string.save));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        sexText = (TextView) findViewById(R.id.sexText);
        usernameEdit = (EditText) findViewById(R.id.usernameEditText);
        birthdayText = (TextView) findViewById(R.id.birthdayText);
        numidText = (TextView) findViewById(R.id.numidText);
        birthdayMenu = (RelativeLayout) findViewById(R.id.birthdaymenu);
        birthdayMenu.setOnClickListener(this);

        saveButton.setOnClickListener(this);
        usernameEdit.setOnClickListener(this);
    }

    public boolean isBirthdayChanged() {
        // The displayed text is compared with the original birthday; a missing original counts
        // as empty.
        if (!TextUtils.equals(originalBirthday == null ? "" : originalBirthday,
                birthdayText.getText().toString())) {
            // For example, a null original and an empty displayed text compare as equal, so
            // nothing is sent.
            return true;
        }
        return false;
    }

    public boolean isNameChanged() {
        // The raw text is compared without trimming, so added spaces count as a change.
        if (originalName != null && !originalName.equals(usernameEdit.getText().toString())) {
            return true;
        }else if( originalName == null ){
            // With no original name, this shows the network-failure toast and reports no change,
            // so the nickname is never sent.
            CommonUtils.toast(R.string.fail_to_net);
            return false;
        }
        return false;

    }

    /**
     * Update birthday.
     *
     * @param birthday birthday string
     */
    public void updateBirthday(final String birthday) {

        HashMap params = CommonUtils.newParams();
        params.put("birthday", birthday);

        HttpRestClient.postDefault(ApiUrls.buildUrl("/account/update_birthday"),
                new RequestParams(params),
                new FlexibleJsonResponseHandler(UpdateNameResponse.class) {

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.toast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse baseBean) {
                        if (baseBean.getResult() == 1) {
                            // The counter goes down only on success. After a failure it stays
                            // above zero and the activity stays open until save is pressed again,
                            // which resets the counter.
                            pendingRequests--;
                            if (resultIntent == null) {
                                resultIntent = new Intent();
                            }
                            // The birthday reply adds no extra, so a birthday-only save returns
                            // RESULT_OK with an empty intent.
                            if (pendingRequests == 0) {
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        } else {
                            CommonUtils.toastText(baseBean.getMsg());
                        }

                    }
                });
    }

    /**
     * Update nickname.
     *
     * @param nickname nickname string
     */
    public void updateNickname(final String nickname) {
        HashMap params = CommonUtils.newParams();
        params.put("nickname", nickname);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/account/update_nickname"),
                new RequestParams(params), new FlexibleJsonResponseHandler(UpdateNameResponse.class) {

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.toast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse baseBean) {
                        if (baseBean.getResult() == 1) {
                            pendingRequests--;
                            if (resultIntent == null) {
                                resultIntent = new Intent();
                            }
                            // Uses the value that was sent, not the field's current text.
                            String name = nickname;
                            // The new nickname is cached in UserSession before the result is set,
                            // even while the birthday request is still pending.
                            UserSession.getInstance().saveNickname(name);
                            resultIntent.putExtra("updatename", name);
                            if (pendingRequests == 0) {
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        } else {
                            CommonUtils.toastText(baseBean.getMsg());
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
            case R.id.top_right_text:
                boolean isUpdateName = isNameChanged();
                boolean isUpdateBirthday = isBirthdayChanged();
                if (isUpdateName && isUpdateBirthday) {
                    // Both requests are sent together and may complete in either order. For
                    // example, the counter goes from 2 to 1 on the first success and reaches 0 on
                    // the second, which then finishes the activity.
                    pendingRequests = 2;
                    updateBirthday(birthdayText.getText().toString());
                    updateNickname(usernameEdit.getText().toString());
                } else if (isUpdateName) {
                    pendingRequests = 1;
                    updateNickname(usernameEdit.getText().toString());
                } else if (isUpdateBirthday) {
                    pendingRequests = 1;
                    updateBirthday(birthdayText.getText().toString());
                } else {
                    // With nothing changed, the screen closes without calling setResult.
                    finish();
                }
                break;
            case R.id.birthdaymenu:
                // The picker's callback writes the chosen birthday into birthdayText, which
                // isBirthdayChanged reads on save.
                birthdayPicker.show();
                break;
            case R.id.usernameEditText:
                usernameEdit.setCursorVisible(true);
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userbasicdata);

        initViews();

        // Get original nickname
        originalName = getIntent().getStringExtra("name");
        // Get numeric user ID
        numid = getIntent().getIntExtra("numid", 0);
        // Get gender
        sex = getIntent().getIntExtra("userSex", 0);
        // Get birthday
        originalBirthday = getIntent().getStringExtra("userBirthday");

        // Birthday picker
        birthdayPicker = new BirthdayPicker(this, originalBirthday, new OnBirthdayChangeListener() {

            @Override
            public void onBirthdayChanged(String birthday) {
                setBirthdayText(birthday);
            }
        });
        setBirthdayText(birthdayPicker.getBirthday());

        usernameEdit.setText(originalName);
        numidText.setText(numid + "");
        // The displayed birthday ends up as the original extra, matching the baseline in
        // isBirthdayChanged, so an untouched screen saves nothing. A null original shows as empty
        // text.
        birthdayText.setText(originalBirthday);
        birthdayText.setTag(originalBirthday);

        // Show gender
        if (sex == 1) {
            sexText.setText(CommonUtils.getResString(R.string.man));
        } else {
            sexText.setText(CommonUtils.getResString(R.string.woman));
        }
    }
}
