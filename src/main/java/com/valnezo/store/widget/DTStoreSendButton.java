/*
 * A Button that fans each click out to any number of listeners instead of the single listener the
 * platform view holds. Each constructor installs one internal click handler, which posts to the
 * main handler and then calls every registered listener in order with this button as the view.
 * Direct setOnClickListener calls throw.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.valnezo.core.concurrent.Threads;

import java.util.ArrayList;
import java.util.List;

public class DTStoreSendButton extends Button {

    /**
     * Listeners are kept in registration order with duplicates allowed, so a listener added twice
     * fires twice and one remove drops only its first match.
     */
    List<OnClickListener> clickListeners = new ArrayList<OnClickListener>();

    public DTStoreSendButton(Context context) {
        super(context);
        init(context);
    }

    public DTStoreSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DTStoreSendButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // Goes through super because the override below throws; this internal handler is the only
        // listener the base view holds.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Dispatch is posted rather than run inline, so listeners run on a later main-loop
                // turn, after the platform click handling has returned.
                Threads.mainHandler.post(() -> {
                    for (OnClickListener listener : clickListeners) {
                        listener.onClick(DTStoreSendButton.this);
                    }

                });
            }
        });
    }

    public void addOnClickListener(OnClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnClickListener(OnClickListener listener) {
        clickListeners.remove(listener);
    }

    @Deprecated
    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new RuntimeException("This method is disabled for BQMMSendButton. Please use addOnClickListener instead.");
    }
}
