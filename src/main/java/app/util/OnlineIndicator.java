package app.util;

import android.view.View;
import android.widget.TextView;

import com.qy.vicq.R;

/**
 * A user's presence as the server sends it: 1 = online, 2 = busy (in a call), anything else =
 * offline. Shown as a coloured word or a coloured dot.
 */
public final class OnlineIndicator {
    private static final int GREEN = 0xFF2BC46B;
    private static final int ORANGE = 0xFFFF9F1A;
    private static final int GRAY = 0xFF999999;

    private OnlineIndicator() {
    }

    private static int state(Object online) {
        try {
            return online == null ? 0 : (int) Double.parseDouble(String.valueOf(online).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int color(int s) {
        return s == 1 ? GREEN : s == 2 ? ORANGE : GRAY;
    }

    private static int text(int s) {
        return s == 1 ? R.string.core_online : s == 2 ? R.string.core_busy : R.string.core_offline;
    }

    /** Coloured word for the state. */
    public static void setOnlineStatus(TextView view, Object online) {
        if (view == null) {
            return;
        }
        int s = state(online);
        view.setText(text(s));
        view.setTextColor(color(s));
        view.setVisibility(View.VISIBLE);
    }

    public static void bind(TextView view, Object online) {
        setOnlineStatus(view, online);
    }

    /** The word (when the view is a TextView) or the view's colour. */
    public static void showOnlineText(View view, Object online) {
        if (view instanceof TextView) {
            setOnlineStatus((TextView) view, online);
        } else if (view != null) {
            view.setBackgroundColor(color(state(online)));
        }
    }

    /** A dot in the state's colour plus the word; both hidden when offline. */
    public static void showOnline(View dot, View label, Object online) {
        int s = state(online);
        int visibility = s == 1 || s == 2 ? View.VISIBLE : View.GONE;
        if (dot != null) {
            dot.setBackgroundColor(color(s));
            dot.setVisibility(visibility);
        }
        if (label instanceof TextView) {
            setOnlineStatus((TextView) label, online);
        }
        if (label != null) {
            label.setVisibility(visibility);
        }
    }
}
