/*
 * Shows a list of areas fetched from the server and saves the one the user taps. onCreate builds
 * the list and starts loadAreas, whose reply fills the shared adapter. A tap calls saveArea, which
 * highlights the row, posts its key, and on success finishes with the row's value as the result.
 * The adapter is the state both requests share, so saveArea works only on rows that loadAreas has
 * already put there.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.adapter.ChoiceAdapter;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.CommonUtils;

/**
 * Picks where the user lives from /account/area_list; a tap stores it with
 * /account/update_live_location and returns its name as "choiceValue".
 */
public class UserInfoChoiceAreaActivity extends BaseActivity {

    private ChoiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_choice);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.live_location);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        // The right text is hidden because tapping a row, not a confirm button, completes the
        // choice.
        findViewById(R.id.top_right_text).setVisibility(android.view.View.GONE);
        RecyclerView list = findViewById(R.id.choice_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; rows appear only after the area list request succeeds.
        adapter = new ChoiceAdapter(new ArrayList<>());
        // The row is looked up by position in the adapter's current data, so saveArea gets the
        // same instance it later compares by identity.
        adapter.setOnItemClickListener((a, view, position) -> saveArea(adapter.getData().get(position)));
        list.setAdapter(adapter);
        loadAreas();
    }

    private void loadAreas() {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/account/area_list"), new RequestParams(params),
                new FlexibleJsonResponseHandler(UserInfoChoiceActivity.ChoiceListResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Any result other than 1 shows the server's message and leaves the list
                        // as it was.
                        if (response.getResult() != 1) {
                            CommonUtils.showToast(response.getMsg());
                            return;
                        }
                        List<UserInfoChoiceActivity.Choice> data = ((UserInfoChoiceActivity.ChoiceListResponse) response).getData();
                        // A null data list becomes an empty list; otherwise the items are copied
                        // into a new list typed as ChoiceAdapter items, which compiles only
                        // because Choice is one of them.
                        adapter.setList(data == null ? new ArrayList<>() : new ArrayList<ChoiceAdapter.ChoiceItem>(data));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    private void saveArea(final ChoiceAdapter.ChoiceItem area) {
        for (ChoiceAdapter.ChoiceItem item : adapter.getData()) {
            // Identity comparison selects exactly the tapped row and clears every other, even rows
            // with equal values.
            item.setSelect(item == area);
        }
        adapter.notifyDataSetChanged();
        HashMap<String, String> params = CommonUtils.getBaseParams();
        params.put("area", area.getKey());
        // Both callbacks below call dismissProgressDialog, so the progress display ends however
        // the request ends.
        loading();
        HttpRestClient.postDefault(ApiUrls.getUrl("/account/update_live_location"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response.getResult() == 1) {
                            Intent data = new Intent();
                            // The caller receives the display value, while the server was sent the
                            // key.
                            data.putExtra("choiceValue", area.getValue());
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
}
