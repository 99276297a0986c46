/*
 * Runs BaseActivity's creation steps, including handIntent, then finishes at once.
 */
package com.lanlarex.qy.base.activity;

import android.os.Bundle;

public class EmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.finish();
    }
}
