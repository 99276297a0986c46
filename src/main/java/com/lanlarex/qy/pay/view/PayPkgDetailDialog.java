/*
 * Shows a package's detail rows in a fixed, wrap-content dialog that closes only through its close
 * or OK button. The constructor stores the package and an optional PayCallback, then setupWindow
 * inflates the layout and initViews binds it. Whether a callback was given picks the mode. With
 * one, the dialog shows the package title, puts its price on the OK button and reports the package
 * when OK is tapped. Without one, it shows a congratulations title and an acknowledgement button
 * that only dismisses. Detail rows come from payPkg.getDetail() through the inner adapter.
 */
package com.lanlarex.qy.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import app.util.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.pay.PayPkg;
import com.lanlarex.qy.bean.pay.PayPkgDetail;
import pay2.PayCallback;

import java.util.List;

public class PayPkgDetailDialog extends Dialog {

    /**
     * Kept for the RecyclerView's LinearLayoutManager in initViews.
     */
    private Context context;

    /**
     * Null selects acknowledgement mode in initViews; non-null selects purchase mode.
     */
    private PayCallback listener;
    private PayPkg payPkg;

    public PayPkgDetailDialog(Context context, PayPkg payPkg, PayCallback listener) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.payPkg = payPkg;
        this.listener = listener;

        // With no package there is nothing to show, so setupWindow is skipped and the window never
        // gets a content view.
        if (payPkg == null) {
            CommonUtils.showToast(R.string.failed_to_get_content);
            dismiss();
            return;
        }

        setupWindow();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_pay_pkg_detail);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // -2 is WindowManager.LayoutParams.WRAP_CONTENT for both sides, so the dialog sizes
            // itself to the inflated layout.
            layoutParams.width = -2;
            layoutParams.height = -2;
            window.setAttributes(layoutParams);

            // Must come after setContentView, because initViews looks its views up in that layout.
            initViews();

            // Back presses and outside taps are ignored, so only the close and OK buttons dismiss
            // the dialog.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void initViews() {
        TextView titleTV = (TextView) findViewById(R.id.dialog_pay_pkg_detail_title);
        TextView okTV = (TextView) findViewById(R.id.dialog_pay_pkg_detail_ok);
        findViewById(R.id.dialog_pay_pkg_detail_close).setOnClickListener(view -> dismiss());

        if (listener != null) {
            titleTV.setText(payPkg.getTitle());
            okTV.setText(payPkg.getPrice());
        } else {
            titleTV.setText(CommonUtils.getResString(R.string.congratulations_on_getting));
            okTV.setText(CommonUtils.getResString(R.string.iknow));
        }

        RecyclerView listView = (RecyclerView) findViewById(R.id.dialog_pay_pkg_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(new PayPkgDetailAdapter(R.layout.dialog_pay_pkg_detail_item_layout, payPkg.getDetail()));

        // In purchase mode the callback receives the same package before the dismiss; in
        // acknowledgement mode the tap only dismisses.
        okTV.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPayResult(payPkg);
            }
            dismiss();
        });
    }

    private class PayPkgDetailAdapter extends BaseQuickAdapter<PayPkgDetail, BaseViewHolder> {

        PayPkgDetailAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PayPkgDetail item) {
            // Each row loads the detail's picture with a transparent placeholder and shows the
            // detail's info text.
            ImageView iconIV = helper.getView(R.id.dialog_pay_pkg_detail_item_icon);
            ImageLoader.loadImage(iconIV, item.getPic(), R.color.transparent);
            helper.setText(R.id.dialog_pay_pkg_detail_item_name, item.getInfo());
        }
    }
}
