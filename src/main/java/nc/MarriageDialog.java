package nc;

import android.content.Context;

import selector.SingleChoiceDialog;

/** The marriage-state picker of the task screen; showSelected checks the 0-based current state. */
public class MarriageDialog extends SingleChoiceDialog {

    public MarriageDialog(Context context, OnChoiceListener listener) {
        super(context, listener);
    }

    public void showSelected(int position) {
        showWithSelection(position);
    }
}
