/*
 * A dialog with a fixed title and message from string resources and one OK button that closes it.
 * Its views are set up in onCreate, which Dialog runs the first time the dialog is shown.
 */
package tips;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qy.vicq.R;

/** What makes a post recommended: shown from the publish screen. */
public class TipsDialog extends Dialog {


	public TipsDialog(Activity activity) {
		super(activity);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_simple_message);
		if (getWindow() != null) {
			// A transparent window background removes the default dialog frame, so only the
			// layout's own background shows.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		((TextView) findViewById(R.id.dialog_simple_message_title)).setText(R.string.dynamic_tips_title);
		((TextView) findViewById(R.id.dialog_simple_message_text)).setText(R.string.dynamic_tips);
		// Only the OK button is wired here; the back key still cancels the dialog, as Dialog does
		// by default.
		findViewById(R.id.dialog_simple_message_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
