/*
 * Builds its screen in code instead of a layout: a centered vertical column with the ended-call
 * title and an OK button that finishes the activity, which returns the user to whatever is beneath
 * it in the back stack.
 */
package com.lanlarex.qy.agora.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qy.vicq.R;

/** Shown when a call has ended: says so and goes back on OK. */
public class CallEndActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout resource is inflated: both views are created here, and the root becomes the
        // content only after they are added.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText(R.string.call_end_title);
        root.addView(text);
        Button ok = new Button(this);
        ok.setText(R.string.call_end_ok);
        ok.setOnClickListener(v -> finish());
        root.addView(ok);
        setContentView(root);
    }
}
