package com.lanlarex.qy.base.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;

import locale.ContextWrapperFactory;

/**
 * Base of the Kotlin screens (AppCompat): shows them in the app language chosen in settings, and
 * offers one reusable loading box (loading / hideLoading).
 */
public class RootActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperFactory.getInstance().wrap(newBase));
    }

    /** Shows the loading box (not cancelable). */
    public void loading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
