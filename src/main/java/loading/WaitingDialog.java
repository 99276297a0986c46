package loading;

import android.content.Context;

import com.lanlarex.qy.base.view.dialog.LoadingDialog;

/** The loading box used while a check request runs (created by DialogFactory.create). */
public class WaitingDialog extends LoadingDialog {
    public WaitingDialog(Context context) {
        super(context);
    }
}
