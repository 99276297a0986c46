package io.agora.vlive.ui.actionsheets;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A panel shown in a bottom sheet of a room screen. Each sheet inflates its own content into
 * itself and reports user actions to the listener given through setActionSheetListener.
 */
public abstract class AbstractActionSheet extends LinearLayout {
    /** Base of every sheet's listener. */
    public interface AbsActionSheetListener {
    }

    public AbstractActionSheet(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public abstract void setActionSheetListener(AbsActionSheetListener listener);
}
