package com.lanlarex.qy.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.qy.vicq.R;

/** One-time tip on the edit-profile screen: a complete profile with a real photo gets more matches. */
public class OptimizationTipDialog extends Dialog {

    public OptimizationTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_optimization_tip);
        TextView ok = findViewById(R.id.optimization_tip_ok);
        ok.setOnClickListener(v -> dismiss());
    }
}
