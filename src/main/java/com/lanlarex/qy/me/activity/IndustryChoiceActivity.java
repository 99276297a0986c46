/*
 * Lets the user choose an industry (trade) and save it. onCreate reads the current id from the
 * "tradeid" extra and loads the list from /account/get_all_trade. showIndustries marks the current
 * entry and tracks taps, showing Save only when the tapped trade id differs from the incoming one.
 * Save posts that id to /account/update_trade and, on success, returns the name and id to the
 * caller with RESULT_OK.
 */
package com.lanlarex.qy.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.my.IndustryResponse;
import com.lanlarex.qy.bean.http.my.UpdateNameResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.me.view.IndustryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndustryChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the server list on a successful load; showIndustries works on that same list, so
     * the selection flags set there live on these items.
     */
    private List<IndustryResponse.Industry> industries = new ArrayList<>();
    private IndustryAdapter adapter;


    private ListView listView;
    private TextView tvSave;
    /**
     * Trade id passed in as "tradeid", or 0 when absent; Save stays hidden while the tapped id
     * equals it.
     */
    private int originalTradeId;
    /**
     * Name of the last tapped industry, returned as "tradeName"; it is null until the first tap.
     */
    private String tradeName;
    /**
     * Trade id of the last tapped item. This value is sent as trade_id and returned
     * as tradeid.
     */
    private int selectedPosition;
    public void showIndustries(final List<IndustryResponse.Industry> data) {
        // Marks the incoming trade as selected. The loop stops at the first match, so items before
        // the match are cleared and items after it keep the flag they arrived with; if nothing
        // matches, every item is cleared.
        for (int i = 0; i < data.size(); i++) {
            if (originalTradeId == data.get(i).getTrade_id()) {
                data.get(i).setOnClick(true);
                break;
            }else {
                data.get(i).setOnClick(false);
            }
        }
        adapter = new IndustryAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is by trade id, not list index: every item with the tapped id is
                // flagged, all others are cleared, and then the adapter redraws.
                int position1 = data.get(position).getTrade_id();
                for (int i = 0; i < data.size(); i++) {
                    if (position1 == data.get(i).getTrade_id()) {
                        data.get(i).setOnClick(true);
                    } else {
                        data.get(i).setOnClick(false);
                    }
                }
                adapter.notifyDataSetChanged();
                tradeName = data.get(position).getName();

                // Save shows only when the tapped trade id differs from the incoming id.
                // Tapping back to that value hides it again.
                selectedPosition = position1;
                if (selectedPosition == originalTradeId) {
                    tvSave.setVisibility(View.GONE);
                } else {
                    tvSave.setVisibility(View.VISIBLE);
                }
            }
        });
       }

    public void loadIndustries() {

        HashMap<String, String> map = CommonUtils.getBaseParams();

        // A failure shows a network toast. A reply whose result is not 1, or that has no data, is
        // ignored and the list stays empty.
        HttpRestClient.postDefault(ApiUrls.buildUrl("/account/get_all_trade"),
                new RequestParams(map), new FlexibleJsonResponseHandler(IndustryResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        if (data.getResult() == 1) {
                            IndustryResponse data1 = (IndustryResponse) data;
                            if (data1.getData() != null) {
                                industries = data1.getData();
                                showIndustries(industries);
                            }
                        }
                    }
                });
    }

    public void initViews() {
        TextView title = findViewById(R.id.top_title);
        title.setText(CommonUtils.getString(R.string.industry_select));
        findViewById(R.id.top_back).setOnClickListener(this);
        tvSave = findViewById(R.id.top_right_text);
        tvSave.setText(CommonUtils.getString(R.string.save));
        tvSave.setOnClickListener(this);
        // Save stays hidden until a tap picks a different trade, so saveTrade can only be reached
        // after a tap has set selectedPosition.
        tvSave.setVisibility(View.GONE);
        listView = findViewById(R.id.listview_industry);
    }


    public void saveTrade(int selectedPosition) {

        HashMap<String, String> map = CommonUtils.getBaseParams();
        // The id is sent as a decimal string, so 12 becomes "12".
        map.put("trade_id", selectedPosition + "");
        HttpRestClient.postDefault(ApiUrls.buildUrl("/account/update_trade"), new RequestParams(map),
                new FlexibleJsonResponseHandler(UpdateNameResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        // The result is returned only when the reply has result 1 and non-null
                        // data. Result 1 with null data does nothing, and any other result shows
                        // the server message.
                        if (data.getResult() == 1) {
                            UpdateNameResponse data1 = (UpdateNameResponse) data;
                            if (data1.getData() != null) {

                                Intent intent = new Intent();

                                intent.putExtra("tradeName", tradeName);
                                // Returns the same trade id that was sent as trade_id.
                                intent.putExtra("tradeid", IndustryChoiceActivity.this.selectedPosition);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            CommonUtils.showToastText(data.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and the trade
        // is unchanged.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right_text:
                saveTrade(selectedPosition);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_idchoice);
        initViews();
        // Read after initViews and before loadIndustries, whose response uses it to mark the
        // current trade.
        originalTradeId = getIntent().getIntExtra("tradeid", 0);
        loadIndustries();
    }
}
