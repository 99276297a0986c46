/*
 * A membership renewal reminder that fills six text views from one CfgResourceData and offers two
 * exits. The renew area opens VipActivity with a "position" extra, and the close button only
 * dismisses. The data is read during construction, so it must be complete when the dialog is
 * created.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.UnsetFloats;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.CfgResourceResponse;
import com.lanlarex.qy.vip.VipActivity;

/**
 * 会员续费提醒
 */

public class VipChargeDialog extends Dialog {

    private Context context;
    /**
     * It is dereferenced with no null check in initView, so the constructor's data argument must
     * not be null.
     */
    private CfgResourceResponse.CfgResourceData data;

    public VipChargeDialog(Context context,CfgResourceResponse.CfgResourceData data) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.data = data;
        initView();
    }

    /**
     * This runs from the constructor, so every text view is already filled before show() is
     * called.
     */
    private void initView() {
        final Window window = getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_main_page_vip_charge);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) UnsetFloats.unsetValue4;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            TextView vipTitleTV = (TextView) findViewById(R.id.tv_vip_charge_dialog_title);
            TextView permission = (TextView) findViewById(R.id.tv_vip_charge_dialog_permission);
            TextView rewardTitle = (TextView) findViewById(R.id.tv_vip_charge_dialog_reward_title);
            TextView rewardContent = (TextView) findViewById(R.id.tv_vip_charge_dialog_reward_content);
            TextView renewBtn = (TextView) findViewById(R.id.tv_vip_charge_dialog_renew_now);
            TextView reward = (TextView) findViewById(R.id.tv_vip_charge_dialog_reward_coupon);

            // Each getter's result goes straight into setText, with no filtering or HTML parsing,
            // so the text appears exactly as the config sends it.
            vipTitleTV.setText(data.getRemain());
            permission.setText(data.getRemainDes());
            rewardTitle.setText(data.getSignAwardDes());
            rewardContent.setText(data.getSignAward());
            renewBtn.setText(data.getBtnMsg());
            reward.setText(data.getCoupon());
            // Click listeners go on the container view rl_vip_charge_dialog_renew_now, not on the
            // renewBtn text, so the whole area reacts to a tap.
            findViewById(R.id.rl_vip_charge_dialog_renew_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 打开会员更新页面
                    Intent toVipIntent = new Intent(context, VipActivity.class);
                    // VipActivity receives the integer extra "position" with the value 1.
                    toVipIntent.putExtra("position",1);
                    context.startActivity(toVipIntent);
                    // The dialog closes after the activity starts, because it cannot be cancelled
                    // any other way.
                    dismiss();
                }
            });

            findViewById(R.id.dialog_position_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

    }
}
