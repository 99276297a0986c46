/*
 * A bottom sheet that lists the strings of one resource array with one row checked at a time. The
 * constructor loads the strings, sets up the list and its tap handler. showWithSelection resets
 * the check mark before each show. A tap closes the dialog first and then reports the row's
 * position and text to the optional listener.
 */
package selector;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qy.vicq.R;

import java.util.Arrays;
import java.util.List;

/**
 * Bottom list of the marriage states (R.array.marriage_status); a tap reports the 0-based
 * position and its text and closes the dialog.
 */
public class SingleChoiceDialog extends Dialog {

    public interface OnChoiceListener {
        void onChoice(int position, String item);
    }

    private final ListView listView;
    private final List<String> items;

    /**
     * listener may be null; a tap then only closes the dialog.
     */
    public SingleChoiceDialog(Context context, OnChoiceListener listener) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_choice);
        Window window = getWindow();
        if (window != null) {
            // Bottom gravity with full width and wrapped height keeps the dialog along the bottom
            // edge at its content's height.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The adapter shows this same list, so a row's position is also its index in items, which
        // the tap handler relies on.
        items = Arrays.asList(context.getResources().getStringArray(R.array.marriage_status));
        listView = findViewById(R.id.single_choice_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (listener != null) listener.onChoice(position, items.get(position));
        });
    }

    /** Shows the list with the given row checked; a position out of range checks nothing. */
    public void showWithSelection(int position) {
        // Clearing first means an out-of-range call such as showWithSelection(-1) leaves no row
        // checked, not the previous choice.
        listView.clearChoices();
        if (position >= 0 && position < items.size()) {
            listView.setItemChecked(position, true);
        }
        show();
    }
}
