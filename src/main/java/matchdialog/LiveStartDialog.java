/*
 * Shows a titled message box that explains why a girl's video match could not start, using the
 * message from the match-start answer. The answer is kept at construction and read only in
 * onCreate. onCreate drops the title bar, makes the window background transparent so only the
 * layout's own shape shows, fills the title and text, and lets the OK button close the box.
 */
package matchdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import com.lanlarex.qy.bean.http.GirlVideoMatchStartResponse;
import com.qy.vicq.R;

/** Tells a girl why her video match could not start (state 0 of /social/GirlMission/ask). */
public class LiveStartDialog extends Dialog {
	/**
	 * Must not be null: onCreate reads its message without a check.
	 */
	private final GirlVideoMatchStartResponse.GirlVideoMatchStart data;

	public LiveStartDialog(Activity activity, GirlVideoMatchStartResponse.GirlVideoMatchStart data) {
		super(activity);
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; once content is set, calling it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_simple_message);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		((TextView) findViewById(R.id.dialog_simple_message_title)).setText(R.string.girl_match_cannot_start);
		TextView message = findViewById(R.id.dialog_simple_message_text);
		message.setText(data.getMsg() == null ? "" : data.getMsg());
		findViewById(R.id.dialog_simple_message_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
