/*
 * A dialog inviting the user to join the membership. It reuses the renewal dialog's view IDs with
 * its own layout. Any null parts of the CheckVipV2Bean leave the layout's text in place. As in the
 * renewal dialog, the join area opens VipActivity with a "position" extra of 1, and the close
 * button only dismisses.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.UnsetFloats;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.CheckVipV2Bean;
import com.lanlarex.qy.vip.VipActivity;

public class VipJoinDialog extends Dialog {

    private Context context;
    /**
     * May be null; each use below checks it first.
     */
    private CheckVipV2Bean bean;

    public VipJoinDialog(Context context, CheckVipV2Bean bean) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.bean = bean;
        initView();
    }

    private void initView() {
        final Window window = getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_main_page_vip_join);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) UnsetFloats.unsetValue4;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            TextView vipTitleTV = (TextView) findViewById(R.id.tv_vip_charge_dialog_title);
            TextView reward = (TextView) findViewById(R.id.tv_vip_charge_dialog_reward_coupon);
            // The message is shown as HTML only when both the bean and its message exist,
            // otherwise the layout's default text stays.
            if (null != bean && null != bean.getMsg()) {
                reward.setText(Html.fromHtml(bean.getMsg()));
            }
            TextView renewBtn = (TextView) findViewById(R.id.tv_vip_charge_dialog_renew_now);
            // An empty button label, as well as a null one, keeps the layout's own label, so the
            // button is never left blank.
            if (null != bean && !TextUtils.isEmpty(bean.getBtn())) {
                renewBtn.setText(bean.getBtn());
            }
            // The listener goes on the container, not the label, so the whole row can be tapped.
            findViewById(R.id.rl_vip_charge_dialog_renew_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 打开会员更新页面
                    Intent toVipIntent = new Intent(context, VipActivity.class);
                    toVipIntent.putExtra("position",1);
                    context.startActivity(toVipIntent);
                    // Dismissing here is needed because back and outside taps are disabled.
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
