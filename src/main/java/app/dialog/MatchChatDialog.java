/*
 * A confirm dialog whose title and message come from a matched host's data. setData, or its alias
 * bind, must run before the positive button is tapped; that button dismisses the dialog and then
 * opens the host's profile by uid and getAppface.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.MatchAnchorResponse;
import com.qy.vicq.R;

import app.route.AppRouter;

/**
 * Tells the user a host was matched for them: the host's name and message; "Start chatting"
 * opens the host's profile.
 */
public class MatchChatDialog extends ConfirmDialog {
    private final Activity activity;
    private MatchAnchorResponse.MatchAnchorBean data;

    public MatchChatDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setNegativeButton(activity.getString(R.string.cancel));
        // The listener reads data at tap time, so a later setData changes which profile opens.
        setPositiveButton(activity.getString(R.string.core_match_chat), v -> {
            dismiss();
            // A null bean or a uid of 0 only closes the dialog.
            if (data != null && data.getUid() != 0) {
                AppRouter.openUserInfo(activity, data.getUid(), data.getAppface());
            }
        });
    }

    public void setData(MatchAnchorResponse.MatchAnchorBean bean) {
        this.data = bean;
        if (bean != null) {
            setTitle(bean.getNickname());
            // An empty message falls back to the same text used for the positive button's label.
            setMessage(TextUtils.isEmpty(bean.getMsg()) ? activity.getString(R.string.core_match_chat) : bean.getMsg());
        }
    }

    public void bind(MatchAnchorResponse.MatchAnchorBean bean) {
        setData(bean);
    }
}
