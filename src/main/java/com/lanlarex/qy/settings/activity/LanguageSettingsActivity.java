/*
 * Lets the user pick the app language from a fixed list and applies it by restarting the app.
 * initViews builds one LanguageBean per entry from three parallel arrays and marks the current
 * locale as selected. Taps move the selection, and the save button is visible only while the
 * selection differs from the saved language. Saving posts the language code to /user/set_lang; on
 * result 1 it stores the new location, clears the locale cache, finishes every activity and
 * relaunches the splash screen.
 */
package com.lanlarex.qy.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.LanguageBean;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.settings.adapter.LanguageAdapter;
import com.lanlarex.qy.splash.SplashActivity;
import locale.ContextWrapperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @describe：语言切换
 */

public class LanguageSettingsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayoutManager layoutManager;
    private LanguageAdapter adapter;
    private RecyclerView recyclerView;
    private List<LanguageBean> languageList;
    private View saveButton;
    /**
     * Parallel to languageNames and languageLocations: index i in all three arrays describes the
     * same list entry, so the arrays must stay the same length and order.
     */
    private String[] languageCodes = {
            "zh-CN", "zh-TW", "en", "vi", "ko", "ja", "ms", "th", "id", "ar", "ru"
    };
    /**
     * savedLocation is the location of the language in effect; selectedLocation is the one the
     * user has tapped. Both start as the device language's location, or 0 if nothing matched.
     */
    private int savedLocation;
    private int selectedLocation;
    /**
     * Evaluated when the activity object is constructed, so the names come out in the locale
     * active at that moment.
     */
    private String[] languageNames = {CommonUtils.getString(R.string.language_1), CommonUtils.getString(R.string.language_2), CommonUtils.getString(R.string.language_3),
            CommonUtils.getString(R.string.language_11), CommonUtils.getString(R.string.language_7),
            CommonUtils.getString(R.string.language_6), CommonUtils.getString(R.string.language_8), CommonUtils.getString(R.string.language_10), CommonUtils.getString(R.string.language_5),
            CommonUtils.getString(R.string.language_4), CommonUtils.getString(R.string.language_9)
    };
    /**
     * The value passed to ContextWrapperFactory.setLanguage when saving, and the value compared to
     * decide whether the selection changed.
     */
    private Integer[] languageLocations = {
            1, 2, 3, 11, 7, 6, 8, 10, 5, 4, 9
    };
    private String selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        initViews();
    }

    public void initViews() {
        languageList = new ArrayList<>();
        ((TextView) findViewById(R.id.top_title)).setText(CommonUtils.getString(R.string.language));
        findViewById(R.id.top_back).setOnClickListener(this);
        recyclerView = this.findViewById(R.id.rc_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LanguageAdapter();
        recyclerView.setAdapter(adapter);
        // Records the code of the tapped entry for the request, then updates the highlight and the
        // save button by location.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            LanguageBean item = languageList.get(position);
            if (item == null) {
                return;
            }
            selectedLanguage = item.getLanguage();
            selectLanguage(position, item.getLoction());
        });
        saveButton = findViewById(R.id.language_settings_save);
        saveButton.setOnClickListener(this);
        String deviceLanguage = ContextWrapperFactory.getInstance().getLanguage();
        for (int i = 0; i < languageCodes.length; i++) {
            LanguageBean bean = new LanguageBean();
            // Exact string match against the locale factory's language. For example, "ja" matches
            // index 5, so location 6 is marked as both saved and selected.
            if (languageCodes[i].equals(deviceLanguage)) {
                savedLocation = languageLocations[i];
                selectedLocation = languageLocations[i];
                bean.setSelectlang(true);
            } else if (deviceLanguage.equals("other") && i == 2) {
                //其他语言默认选中英语
                savedLocation = languageLocations[i];
                selectedLocation = languageLocations[i];
                bean.setSelectlang(true);
            } else {
                bean.setSelectlang(false);
            }
            bean.setLoction(languageLocations[i]);
            bean.setName(languageNames[i]);
            bean.setLanguage(languageCodes[i]);
            languageList.add(bean);
        }
        // The adapter receives the same list that updateSelection later changes in place.
        adapter.setNewData(languageList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if (id == R.id.language_settings_save) {
            saveLanguage();
        }
    }

    private void saveLanguage() {
        // Drops a second tap that arrives within the double-click window, so only one request goes
        // out.
        if (DoubleUtils.isFastDoubleClick()) {
            return;
        }
        // No request is sent when the selection equals the saved language.
        if (savedLocation != selectedLocation && selectedLocation >= 0) {
            HashMap<String, String> map = CommonUtils.getCommonParams();
            map.put("lang_set", selectedLanguage);
            HttpRestClient.postDefault(ApiUrls.getUrl("/user/set_lang"), new RequestParams(map),
                    new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                        @Override
                        public void onFailure(Throwable e) {
                            CommonUtils.showToast(R.string.fail_to_net);
                        }

                        @Override
                        public void onSuccess(HttpBaseResponse response) {
                            dismissProgressDialog();
                            if (response.getResult() == 1) {
                                Log.e("love_club", "love_club saveLanguage : " + selectedLocation);
                                // Persists the new location before the restart so that the
                                // relaunched app starts in the chosen language.
                                ContextWrapperFactory.getInstance().setLanguage(selectedLocation, true);
                                CommonUtils.clearLocaleCache(null);
                                restartApp();
                            } else {
                                CommonUtils.showMessage(response.getMsg());
                            }
                        }
                    }
            );
        }
    }

    private void restartApp() {
        // Closes every open activity so that none keeps strings from the old locale, then starts
        // over from the splash screen.
        ActivityTracker.finishAll();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
    }

    private void selectLanguage(int position, int loc) {
        // A tap on the entry that is already selected does nothing.
        if (selectedLocation == loc) {
            return;
        }
        updateSelection(position);
        selectedLocation = loc;
        // Going back to the saved language hides the save button again. With "en" saved (location
        // 3), tapping "ja" (location 6) shows it, and tapping "en" again hides it.
        if (loc != savedLocation) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one entry, the one at position, ends up selected, and the whole list is then
     * redrawn.
     */
    private void updateSelection(int position) {
        for (int i = 0; i < languageList.size(); i++) {
            if (i == position) {
                languageList.get(i).setSelectlang(true);
            } else {
                languageList.get(i).setSelectlang(false);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
