/*
 * Preconfigures a ConfirmDialog with a reminder title, a notifications-off message, a cancel
 * button and a button that opens the system notification settings.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Activity;

import com.qy.vicq.R;

import app.util.NotificationPermissionHelper;

/** Asks the user to turn notifications on; "Go to settings" opens the system page. */
public class NotificationSettingDialog extends ConfirmDialog {
    public NotificationSettingDialog(final Activity activity) {
        super(activity);
        setTitle(activity.getString(R.string.friendly_reminder));
        setMessage(activity.getString(R.string.core_notification_off));
        // Without a listener, the cancel button only closes the dialog.
        setNegativeButton(activity.getString(R.string.cancel));
        setPositiveButton(activity.getString(R.string.go_to_setting), v -> {
            // Dismisses first, so the dialog is already gone when the user comes back from
            // settings.
            dismiss();
            NotificationPermissionHelper.openNotificationSettings(activity);
        });
    }
}
