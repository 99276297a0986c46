/*
 * Shows the user's message templates through MassListAdapter and fetches the list again after
 * every change: adding and deleting both call loadTemplates on result 1 rather than editing rows
 * locally. Tapping a row of type "2" opens PriceAndMassDispatchActivity with the template's tmp as
 * the "image" extra. A child-view click on a row deletes that template. Text typed in mass_input
 * is trimmed, checked for emptiness and posted as a type "1" template.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.MassBean;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.adapter.MassListAdapter;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.CommonUtils;

/**
 * The user's greeting templates for mass messages: the list (/message/tmp_list), adding a text
 * template (/message/add_tmp) and deleting one (/message/del_tmp); an image template opens full size.
 */
public class AddMassActivity extends BaseActivity implements View.OnClickListener {

    /** Reply of /message/tmp_list: the user's templates. */
    public static class MassListResponse extends HttpBaseResponse {
        /**
         * This is null when the reply carries no list; loadTemplates swaps that for an empty list.
         */
        private List<MassBean.DataDTO> data;

        public List<MassBean.DataDTO> getData() {
            return data;
        }
    }

    private final List<MassBean.DataDTO> templates = new ArrayList<>();
    private MassListAdapter adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mass);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.mass_title);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.mass_add).setOnClickListener(this);
        input = findViewById(R.id.mass_input);
        RecyclerView list = findViewById(R.id.mass_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MassListAdapter(R.layout.item_mass_list, templates);
        // Any child-view click deletes the row straight away, with no confirmation step.
        adapter.setOnItemChildClickListener((a, view, position) -> deleteTemplate(position));
        adapter.setOnItemClickListener((a, view, position) -> {
            // Only rows of type "2" react to a tap; other rows do nothing.
            if ("2".equals(templates.get(position).getType())) {
                startActivity(new Intent(this, PriceAndMassDispatchActivity.class).putExtra("image", templates.get(position).getTmp()));
            }
        });
        list.setAdapter(adapter);
        // The first load starts as soon as the views are set up; there is no progress dialog on
        // this screen.
        loadTemplates();
    }

    private void loadTemplates() {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/message/tmp_list"), new RequestParams(params),
                new FlexibleJsonResponseHandler(MassListResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            List<MassBean.DataDTO> data = ((MassListResponse) response).getData();
                            // A null list is replaced by an empty one, so setList always receives
                            // a list.
                            adapter.setList(data == null ? new ArrayList<>() : data);
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    private void addTemplate(String text) {
        HashMap<String, String> params = CommonUtils.getBaseParams();
        // Typed text is always sent as type "1"; delete later sends back whatever type the row
        // carries.
        params.put("type", "1");
        params.put("tmp", text);
        HttpRestClient.postDefault(ApiUrls.getUrl("/message/add_tmp"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            // The input is cleared only after the server accepts the template, so
                            // a failed add keeps the text for another try.
                            input.setText("");
                            loadTemplates();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    private void deleteTemplate(int position) {
        // A position outside the current data is ignored, for example a click that arrives after a
        // reload shortened the list.
        if (position < 0 || position >= adapter.getData().size()) return;
        MassBean.DataDTO item = adapter.getData().get(position);
        HashMap<String, String> params = CommonUtils.getBaseParams();
        // The server is told which template to delete by its type and text, not by any id.
        params.put("type", item.getType());
        params.put("tmp", item.getTmp());
        HttpRestClient.postDefault(ApiUrls.getUrl("/message/del_tmp"), new RequestParams(params),
                new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            // On success the list is loaded again, so the removed row disappears
                            // only once the reload arrives.
                            loadTemplates();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        } else if (v.getId() == R.id.mass_add) {
            // The text is trimmed first, so input made only of spaces counts as empty.
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                CommonUtils.showToast(R.string.mass_empty);
                return;
            }
            addTemplate(text);
        }
    }
}
