/*
 * Abstract activity base overriding onCreate, onStart, onStop and onDestroy. Each override runs
 * the superclass callback first, then checks a private listener list. If the list holds an
 * element, the override takes the first one and raises a NullPointerException through throw null.
 */
package com.lanlarex.qy.me.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MonitoredActivity extends Activity {

    // Never filled; any entry reaching the lifecycle callbacks fails.
    private final ArrayList mListeners = new ArrayList<>();


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // super runs before this check, so the platform part of the lifecycle step has already
        // completed by the time the exception would be raised.
        Iterator iter = mListeners.iterator();
        if (iter.hasNext()) {
            iter.next();
            throw null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Iterator iter = mListeners.iterator();
        if (iter.hasNext()) {
            iter.next();
            throw null;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Iterator iter = mListeners.iterator();
        if (iter.hasNext()) {
            iter.next();
            throw null;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        Iterator iter = mListeners.iterator();
        if (iter.hasNext()) {
            iter.next();
            throw null;
        }
    }
}
