/*
 * Shows a three-column grid of selectable profiles and sends a greeting to those picked when the
 * sign-in button is tapped. setGirls fills the grid, and tapping an item flips its selection flag
 * and redraws that cell. The sign-in button hands the adapter's selected ids to the greeting
 * request and closes at once. The close icon instead first posts a lottery notice and closes only
 * when that request finishes, whether it succeeds or fails.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.SkillGirlResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.main.adapter.SayHelloAdapter;
import com.lanlarex.qy.utils.manager.WrapContentGridLayoutManager;

import java.util.HashMap;
import java.util.List;

public class SayHelloSignInDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private Window window;

    private View signinButton;

    private RecyclerView recycler;
    private SayHelloAdapter adapter;

    /**
     * Public so callers can reach the grid's layout manager; it is created in initViews with three
     * columns.
     */
    public WrapContentGridLayoutManager layoutManager;

    public SayHelloSignInDialog(@NonNull Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initViews();
    }

    /**
     * Posts the ids string as the uids parameter on top of the shared base parameters. An empty
     * string stops with a toast asking the user to pick someone, and no request is sent.
     */
    private void sendHiGirlMsg(String girl) {
        if (TextUtils.isEmpty(girl)){
            CommonUtils.showToast(R.string.please_choose_follow_girl);
            return;
        }

        HashMap params = CommonUtils.getBaseParams();
        params.put("uids", girl);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/v1-1/im/send_hi_girl_msg"),
                new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {

                    // The sign-in click dismisses right after starting this request, so failure is
                    // reported with a toast rather than inside the dialog.
                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(R.string.fail_to_net);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        Log.e("followUser", "followUser");
                    }
                });
    }

    private void initViews() {
        window = getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_sayhellosignin);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        signinButton = findViewById(R.id.dialog_signin_btn);
        // Closing the dialog reports the lottery push before dismissing
        findViewById(R.id.imageCloce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLotteryPush();
            }
        });

        recycler = findViewById(R.id.recycler);
        layoutManager = new WrapContentGridLayoutManager(3,RecyclerView.VERTICAL);
        recycler.setLayoutManager(layoutManager);

        signinButton.setOnClickListener(this);
        adapter = new SayHelloAdapter();
        recycler.setAdapter(adapter);

        // The lambda's adapter parameter shadows the field, hence this.adapter for the redraw; a
        // null item is ignored.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            SkillGirlResponse.SkillGirlBean bean =  (SkillGirlResponse.SkillGirlBean)adapter.getItem(position);
            if (bean != null) {
                bean.setSelect(!bean.isSelect());
                this.adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Dismissal sits in both callbacks, so the dialog stays on screen until the server answers or
     * the request fails.
     */
    private void sendLotteryPush(){
        HashMap params = CommonUtils.getBaseParams();
        HttpRestClient.postDefault(ApiUrls.buildUrl("/social/DailyLottery/lotteryPush"),
                new RequestParams(params), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {

                    @Override
                    public void onFailure(Throwable throwable) {
                        dismiss();
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse httpBaseResponse) {
                        dismiss();
                    }
                });
    }

    /**
     * Null keeps the current list; any other list replaces it.
     */
    public void setGirls(List<SkillGirlResponse.SkillGirlBean> data) {
        if (data != null){
            adapter.setNewData(data);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the sign-in button is registered with this listener, but any other id is still
        // ignored.
        if (i != R.id.dialog_signin_btn) {
            return;
        }
        sendHiGirlMsg(adapter.getSelectedUids());
        dismiss();
    }
}
