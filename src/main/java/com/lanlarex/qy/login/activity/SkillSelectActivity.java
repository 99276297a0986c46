/*
 * Screen where the user picks labels from a three-column grid and submits them. On creation it
 * sets titles by login type, pre-selects any ids passed in the "sids" extra, and fetches the label
 * list from the server into the adapter. Submitting joins the selected labels with commas and
 * posts them; on success, login type 2 goes to the main screen and any other type to
 * AttentionActivity, and this screen closes.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.route.AppRouter;
import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.SkillLabelResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.login.adapter.SkillAdapter;

import decoration.GridSpacingDecoration;
import session.UserSession;

import java.util.HashMap;
import java.util.List;

public class SkillSelectActivity extends BaseActivity {

    /**
     * Owns both the label list shown and the user's selection; created in onCreate before
     * loadSkillLabels or submitSkills can use it.
     */
    private SkillAdapter adapter;

    /**
     * Replaces the adapter's data with the labels from the response, then redraws the whole grid.
     */
    private void loadSkillLabels() {
        HashMap<String, String> params = CommonUtils.newParams();
        HttpRestClient.postDefault(ApiUrls.url("/u/skill/cfg"), new RequestParams(params), new FlexibleJsonResponseHandler(SkillLabelResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                SkillLabelResponse labelResponse = (SkillLabelResponse) response;
                adapter.setData(labelResponse.getData());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void submitSkills() {
        HashMap<String, String> params = CommonUtils.newParams();
        StringBuilder stringBuilder = new StringBuilder();
        List<String> selected = adapter.getSelectedSkills();
        // A null or empty selection stops here with a toast, so no request is sent with an empty
        // skills value.
        if (selected == null || selected.size() == 0 ) {
            CommonUtils.showToastRes(R.string.choose_least_one);
            return;
        }
        // Joins with commas and no trailing comma: ["a", "b", "c"] becomes "a,b,c", and a single
        // item is sent alone.
        for (int i = 0; i < selected.size(); i++) {
            if (i < selected.size() - 1) {
                stringBuilder.append(selected.get(i));
                stringBuilder.append(",");
            } else {
                stringBuilder.append(selected.get(i));
            }
        }
        params.put("skills", stringBuilder.toString());
        HttpRestClient.postDefault(ApiUrls.url("/u/skill/set"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() != 1) {
                    CommonUtils.showToast(response.getMsg());
                } else {
                    CommonUtils.showToastRes(R.string.commit_success2);
                    // Login type 2 goes straight to the main screen; every other type continues to
                    // AttentionActivity.
                    if (UserSession.getInstance().getLoginType() == 2) {
                        Intent intent = AppRouter.createMainIntent(SkillSelectActivity.this);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SkillSelectActivity.this, AttentionActivity.class);
                        startActivity(intent);
                    }
                    // Fade transition for the screen just started, then this one closes so back
                    // does not return to it.
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_select_layout);
        // May be null; only a non-empty list is passed to the adapter as the initial selection.
        final List<String> sids = getIntent().getStringArrayListExtra("sids");
        findViewById(R.id.top_back).setVisibility(View.GONE);
        TextView topTitle = findViewById(R.id.top_title);
        TextView title = findViewById(R.id.activity_skill_select_title);
        // Titles depend on login type: 2 gets one pair of strings, any other value gets the other
        // pair.
        if (UserSession.getInstance().getLoginType() == 2) {
            topTitle.setText(R.string.my_features);
            title.setText(R.string.what_girl);
        } else {
            topTitle.setText(R.string.like_girl);
            title.setText(R.string.what_girl_your_meet);
        }

        RecyclerView list = findViewById(R.id.activity_skill_select_list);
        // Three columns here match the span count 3 given to GridSpacingDecoration below.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setHasFixedSize(true);
        adapter = new SkillAdapter(this, true);
        if (sids != null && sids.size() > 0) {
            adapter.setSelected(sids);
        }
        list.setAdapter(adapter);
        list.addItemDecoration(new GridSpacingDecoration(3, 0, 17, 9));

        findViewById(R.id.activity_skill_title).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back).setOnClickListener(view -> finish());

        findViewById(R.id.activity_skill_select_ok).setOnClickListener(view -> {
            submitSkills();
        });

        loadSkillLabels();

    }
}
