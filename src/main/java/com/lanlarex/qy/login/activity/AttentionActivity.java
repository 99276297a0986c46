/*
 * Shows recommended profiles from the match/skill endpoint in a three-column grid, lets the user
 * toggle any of them, and follows the selected ones in one batch request before moving to
 * MainActivity. The skip text goes to MainActivity without following anyone. The back button is
 * hidden, so the user leaves this screen through one of those two paths.
 */
package com.lanlarex.qy.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.bean.http.SkillGirlResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.login.adapter.AttentionAdapter;
import com.lanlarex.qy.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.CommonUtils;

public class AttentionActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private AttentionAdapter attentionAdapter;

    /**
     * An empty uid string means nothing is selected: a toast is shown and no request is sent.
     * onSuccess opens MainActivity and finishes whatever the response's result value, while a
     * network failure keeps the user here with a toast.
     */
    private void batchFollow(String str) {
        if (TextUtils.isEmpty(str)) {
            CommonUtils.showToastRes(R.string.please_choose_follow_girl);
            return;
        }
        Map params = CommonUtils.getBaseParams();
        params.put("uids", str);
        HttpRestClient.postDefault(ApiUrls.getUrl("/live/fans/batchFollow"), new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable th) {
                CommonUtils.showToastRes(R.string.fail_to_net);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                Intent intent = new Intent(AttentionActivity.this, MainActivity.class);
                AttentionActivity.this.startActivity(intent);
                AttentionActivity.this.finish();
            }
        });
    }

    /**
     * The adapter's data is replaced only when the result is 1 and data is non-null; any other
     * reply leaves the grid as it was.
     */
    public void loadSkillGirls() {
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/match/skill"), new RequestParams(params), new FlexibleJsonResponseHandler(SkillGirlResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                List<SkillGirlResponse.SkillGirlBean> data;
                if (httpBaseResponse.getResult() == 1 && (data = ((SkillGirlResponse) httpBaseResponse).getData()) != null) {
                    AttentionActivity.this.attentionAdapter.setNewData(data);
                }
            }
        });
    }

    /**
     * The confirm button sends the adapter's selected uids, the top-right skip text goes straight
     * to MainActivity and finishes, and any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.activity_attention_btn_ok) {
            if (id != R.id.top_right_text) {
                return;
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        batchFollow(attentionAdapter.getSelectedUids());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_attention);
        findViewById(R.id.top_back).setVisibility(View.GONE);
        TextView textView = findViewById(R.id.top_title);
        textView.setText(CommonUtils.getString(R.string.recommended_to_you));
        TextView textView2 = findViewById(R.id.top_right_text);
        textView2.setText(CommonUtils.getString(R.string.jump_over));
        textView2.setOnClickListener(this);
        findViewById(R.id.activity_attention_btn_ok).setOnClickListener(this);
        this.recyclerView = findViewById(R.id.activity_attention_recycler);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        this.attentionAdapter = new AttentionAdapter(new ArrayList());
        this.recyclerView.setAdapter(this.attentionAdapter);
        // Each tap flips the item's selection flag and rebinds only that cell so its view shows
        // the new state.
        this.attentionAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            SkillGirlResponse.SkillGirlBean skillGirlBean = (SkillGirlResponse.SkillGirlBean) baseQuickAdapter.getItem(i);
            if (skillGirlBean != null) {
                skillGirlBean.setSelect(!skillGirlBean.isSelect());
                AttentionActivity.this.attentionAdapter.notifyItemChanged(i);
            }
        });
        // The grid starts from an empty list and is filled when this request returns.
        loadSkillGirls();
    }
}
