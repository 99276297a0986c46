/*
 * Inflates the options layout in onCreate. It then shows either the delete row or the block and
 * report rows, depending on whether the session's current user matches the author uid given at
 * construction. The three option rows share one forwarding listener, so the caller tells them
 * apart by the clicked view's id and must dismiss the dialog itself.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qy.vicq.R;

import session.UserSession;

/**
 * Bottom sheet of a feed row's options. The author sees only Delete; anyone else sees Block and
 * Report. Every option goes to the one click listener set by the caller; Cancel only closes.
 */
public class OptionsDialog extends Dialog {
	private final String authorUid;
	/**
	 * This is read at click time, so setting it after show() still takes effect.
	 */
	private View.OnClickListener itemClickListener;

	public OptionsDialog(Context context, String authorUid) {
		super(context);
		this.authorUid = authorUid;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_dynamic_item_options);
		Window window = getWindow();
		if (window != null) {
			// Bottom gravity and full width make the dialog sit along the bottom edge of the
			// screen.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		boolean own = UserSession.getInstance().isCurrentUser(authorUid);
		View block = findViewById(R.id.dialog_dynamic_item_options_noun);
		View report = findViewById(R.id.dialog_dynamic_item_options_report);
		View delete = findViewById(R.id.dialog_dynamic_item_options_delete);
		block.setVisibility(own ? View.GONE : View.VISIBLE);
		report.setVisibility(own ? View.GONE : View.VISIBLE);
		delete.setVisibility(own ? View.VISIBLE : View.GONE);
		View.OnClickListener forward = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, an option click only closes the dialog. With a listener, the
				// dialog stays open unless the listener dismisses it.
				if (itemClickListener != null) {
					itemClickListener.onClick(v);
				} else {
					dismiss();
				}
			}
		};
		block.setOnClickListener(forward);
		report.setOnClickListener(forward);
		delete.setOnClickListener(forward);
		findViewById(R.id.dialog_dynamic_item_options_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
