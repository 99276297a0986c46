/*
 * Reads choiceType, maxChoice and class_id from the intent and loads the options of that type.
 * Options whose values match entries UserChoiceCache holds for the type start selected. toggle
 * enforces the limit on each tap: with a limit of 1 it behaves like a radio list, and with a
 * higher limit a pick that goes over it is undone with a toast. save posts the keys of the
 * selected items and, once the server accepts them, returns their values to the caller, so the
 * caller gets text it can show without another request.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.Skill;
import com.lanlarex.qy.bean.http.my.TagResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.adapter.ChoiceAdapter;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.CommonUtils;
import cache.UserChoiceCache;

/**
 * Multi-choice of a profile list (choiceType: 10011 languages, 10013 features, 10014 sport,
 * 10015 food, 10016 music, 10017 occupation), at most maxChoice entries. The options come from
 * /account/choice_list; saving posts the keys to /account/update_choice and returns the chosen
 * values, comma separated, as "choiceValue".
 */
public class UserInfoChoiceActivity extends BaseActivity implements View.OnClickListener {

    /** One option of a choice list. */
    public static class Choice implements ChoiceAdapter.ChoiceItem {
        /**
         * key is what save sends to the server; value is what save returns and what cached entries
         * are matched against.
         */
        private String key;
        private String value;
        /**
         * select is local state only: it starts false and is set by loadChoices and toggle.
         */
        private boolean select;

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public boolean isSelect() {
            return select;
        }

        @Override
        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    /** Reply of /account/choice_list and /account/area_list. */
    public static class ChoiceListResponse extends HttpBaseResponse {
        private List<Choice> data;

        public List<Choice> getData() {
            return data;
        }
    }

    private int choiceType;
    private int maxChoice;
    private String classId;
    private ChoiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_choice);
        choiceType = getIntent().getIntExtra("choiceType", 0);
        // The limit is at least 1, so a missing or zero maxChoice still allows one choice, and the
        // title shows that number.
        maxChoice = Math.max(1, getIntent().getIntExtra("maxChoice", 1));
        // class_id may be absent; both requests then send "0".
        classId = getIntent().getStringExtra("class_id");
        ((TextView) findViewById(R.id.top_title)).setText(getString(R.string.choice_max, maxChoice));
        findViewById(R.id.top_back).setOnClickListener(this);
        TextView save = findViewById(R.id.top_right_text);
        save.setText(R.string.save);
        save.setOnClickListener(this);
        RecyclerView list = findViewById(R.id.choice_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty and is filled by loadChoices.
        adapter = new ChoiceAdapter(new ArrayList<>());
        adapter.setOnItemClickListener((a, view, position) -> toggle(position));
        list.setAdapter(adapter);
        loadChoices();
    }

    private void toggle(int position) {
        ChoiceAdapter.ChoiceItem item = adapter.getData().get(position);
        // The flip happens first and is rolled back if it breaks the limit, so the checks below
        // see the new state.
        item.setSelect(!item.isSelect());
        // With a limit of 1, a new pick clears every other row instead of being refused: with A
        // selected, tapping B leaves only B.
        if (maxChoice == 1 && item.isSelect()) {
            for (ChoiceAdapter.ChoiceItem other : adapter.getData()) {
                if (other != item) other.setSelect(false);
            }
        } else if (!adapter.isSelectCountAtMost(maxChoice)) {
            item.setSelect(false);
            CommonUtils.showToast(getString(R.string.choice_max, maxChoice));
        }
        // The whole list is redrawn because a limit of 1 may have changed other rows.
        adapter.notifyDataSetChanged();
    }

    private void loadChoices() {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("type", String.valueOf(choiceType));
        params.put("class_id", classId == null ? "0" : classId);
        HttpRestClient.postDefault(ApiUrls.getUrl("/account/choice_list"), new RequestParams(params),
                new FlexibleJsonResponseHandler(ChoiceListResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // On any result other than 1, the server's message is shown and the list
                        // stays as it was.
                        if (response.getResult() != 1) {
                            CommonUtils.showToast(response.getMsg());
                            return;
                        }
                        List<Choice> data = ((ChoiceListResponse) response).getData();
                        if (data == null) data = new ArrayList<>();
                        // Options the profile already holds (cached while editing) start selected,
                        // matched by their shown name.
                        Set<String> cachedNames = new HashSet<>();
                        // Cached entries may be Skill, ChildTag or ChoiceItem objects, and each
                        // gives its display name; entries of any other type are skipped.
                        for (Object cached : UserChoiceCache.getInstance().getChoices(choiceType)) {
                            if (cached instanceof Skill) {
                                cachedNames.add(((Skill) cached).getName());
                            } else if (cached instanceof TagResponse.ChildTag) {
                                cachedNames.add(((TagResponse.ChildTag) cached).getName());
                            } else if (cached instanceof ChoiceAdapter.ChoiceItem) {
                                cachedNames.add(((ChoiceAdapter.ChoiceItem) cached).getValue());
                            }
                        }
                        for (Choice choice : data) {
                            // This is an exact string match, so every option whose value equals a
                            // cached name starts selected.
                            if (cachedNames.contains(choice.getValue())) choice.setSelect(true);
                        }
                        // The list is copied into a list of the interface type because
                        // ChoiceAdapter holds ChoiceItem, and a List<Choice> is not a
                        // List<ChoiceItem>.
                        adapter.setList(new ArrayList<ChoiceAdapter.ChoiceItem>(data));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    private void save() {
        // Keys and values are built side by side in adapter order, so the nth key belongs to the
        // nth value.
        List<ChoiceAdapter.ChoiceItem> selected = adapter.getSelectedItems();
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (ChoiceAdapter.ChoiceItem item : selected) {
            keys.add(item.getKey());
            values.add(item.getValue());
        }
        // This is computed before the request so the callback can return it; selected values
        // English and French give "English,French", and no selection gives an empty string.
        final String choiceValue = TextUtils.join(",", values);
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("type", String.valueOf(choiceType));
        params.put("class_id", classId == null ? "0" : classId);
        // Only the keys go to the server; the values are kept for the result intent.
        params.put("keys", TextUtils.join(",", keys));
        // Both callbacks dismiss this dialog before anything else.
        loading();
        HttpRestClient.postDefault(ApiUrls.getUrl("/account/update_choice"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        // Only result 1 returns to the caller; any other result keeps the screen
                        // open with the server's message.
                        if (response.getResult() == 1) {
                            Intent data = new Intent();
                            data.putExtra("choiceValue", choiceValue);
                            // The caller receives RESULT_OK with the joined values under
                            // "choiceValue".
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dismissProgressDialog();
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        } else if (v.getId() == R.id.top_right_text) {
            save();
        }
    }
}
