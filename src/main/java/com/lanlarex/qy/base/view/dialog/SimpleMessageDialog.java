/*
 * Shows the message given at construction in the im_dialog_simple_message layout, set when
 * onCreate runs, with an OK view that dismisses the dialog.
 */
package com.lanlarex.qy.base.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.qy.vicq.R;

/** A message from the server with one OK button. */
public class SimpleMessageDialog extends Dialog {
    private final String message;

    public SimpleMessageDialog(Activity activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window feature is requested and no window background is replaced, so the dialog keeps
        // the theme's defaults.
        setContentView(R.layout.im_dialog_simple_message);
        ((TextView) findViewById(R.id.simple_message_text)).setText(message);
        findViewById(R.id.simple_message_ok).setOnClickListener(v -> dismiss());
    }
}
