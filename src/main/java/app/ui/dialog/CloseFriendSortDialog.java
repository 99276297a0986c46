/*
 * A bottom sheet for choosing whether close friends are sorted by level or by time. The current
 * choice lives in sortByLevel, seeded from the constructor. Tapping the inactive option highlights
 * it, greys the other, flips the flag, notifies the SortListener and dismisses. Tapping the option
 * already active does nothing, and the dialog stays open. The constructor ends by colouring both
 * labels to match the initial choice.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qy.vicq.R;

public class CloseFriendSortDialog extends Dialog {

    /**
     * Receives true for sorting by level and false for sorting by time, and is called only when
     * the choice actually changes.
     */
    public interface SortListener {
        void onSortChanged(boolean sortByLevel);
    }

    /**
     * The default true is always overwritten in the constructor.
     */
    private boolean sortByLevel = true;


    public CloseFriendSortDialog(Context context, boolean sortByLevel, SortListener sortListener) {
        super(context);
        Window window = getWindow();
        this.sortByLevel = sortByLevel;
        if (window != null) {
            // The platform title divider is made transparent where the window has one.
            View divider = findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            window.setContentView(R.layout.dialog_close_friend_sort);

            // 设置window属性
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            // Replaces the window's default background with a transparent one, so only what the
            // layout draws is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(lp);


            TextView sortLevelText = findViewById(R.id.dialog_close_friend_sort_level);
            TextView sortTimeText = findViewById(R.id.dialog_close_friend_sort_time);
            sortLevelText.setOnClickListener(v -> {
                // Example: opened with sortByLevel true, a tap on the level option returns here,
                // so the listener is not called and the dialog does not close.
                if (this.sortByLevel) return;
                sortLevelText.setTextColor(ContextCompat.getColor(context,R.color.color_black_333333));
                sortTimeText.setTextColor(ContextCompat.getColor(context,R.color.color_black_ff999999));
                this.sortByLevel = true;
                // sortListener is called with no null check, so callers must pass a non-null
                // listener.
                sortListener.onSortChanged(true);
                dismiss();
            });
            sortTimeText.setOnClickListener(v -> {
                if (!this.sortByLevel) return;
                sortTimeText.setTextColor(ContextCompat.getColor(context,R.color.color_black_333333));
                sortLevelText.setTextColor(ContextCompat.getColor(context,R.color.color_black_ff999999));
                this.sortByLevel = false;
                sortListener.onSortChanged(false);
                dismiss();
            });
            // The constructor argument has the same value as the field at this point, so the
            // initial colours match the flag the click handlers test.
            if (sortByLevel) {
                sortLevelText.setTextColor(ContextCompat.getColor(context,R.color.color_black_333333));
                sortTimeText.setTextColor(ContextCompat.getColor(context,R.color.color_black_ff999999));
            } else {
                sortTimeText.setTextColor(ContextCompat.getColor(context,R.color.color_black_333333));
                sortLevelText.setTextColor(ContextCompat.getColor(context,R.color.color_black_ff999999));
            }
        }
    }

}
