/*
 * A prompt that asks the user to change their avatar. The confirm button opens EditUserActivity
 * and closes the dialog, and the close button only dismisses it. Neither the back key nor a touch
 * outside can close it, so one of these two buttons must be pressed.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.UnsetFloats;

import com.qy.vicq.R;
import com.lanlarex.qy.me.activity.EditUserActivity;

/**
 * 弹框 更新用户头像
 * 主要是提示用户，有更改头像需求，可以修改头像
 */
public class UpdateAppFaceDialog extends Dialog {

    private Context context;

    public UpdateAppFaceDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initView();
    }


    private void initView() {
        final Window window = getWindow();
        // All setup, including both click listeners, runs only when a window exists; without one,
        // the dialog gets no content and no buttons.
        if (null != window) {
            window.setContentView(R.layout.dialog_updatehead);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) UnsetFloats.unsetValue4;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Turning off both the back key and outside touches leaves the two buttons as the only
            // way out.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            TextView update_appface_conent1 = (TextView) findViewById(R.id.update_appface_conent1);
            TextView update_appface_conent2 = (TextView) findViewById(R.id.update_appface_conent2);
            // Both resource strings go through Html.fromHtml, so any markup in them shows as
            // styled text rather than literal tags.
            update_appface_conent1.setText(Html.fromHtml(CommonUtils.getString(R.string.update_appface_not_you)));
            update_appface_conent2.setText(Html.fromHtml(CommonUtils.getString(R.string.update_appface_not_you_tips)));
            findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries no FLAG_ACTIVITY_NEW_TASK, so the context passed to the
                    // constructor must be an Activity for startActivity to work.
                    Intent intent = new Intent(context, EditUserActivity.class);
                    context.startActivity(intent);
                    // It is dismissed after starting the activity, so the prompt does not stay
                    // behind when the user comes back.
                    dismiss();
                }
            });

            findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

    }

}
