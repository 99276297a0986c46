/*
 * Builds a dialog with no title and a transparent window around one banner image loaded from the
 * task. Tapping the image closes the dialog and then opens the task's URL in the app's web view,
 * while the close icon only closes it.
 */
package qc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanlarex.qy.bean.http.ActicityTaskResponse;
import com.qy.vicq.R;

import app.route.AppRouter;

/** Shows an activity-task banner; tapping it opens the task's page, the close icon closes. */
public class ActivityTaskDialog extends Dialog {
	private final ActicityTaskResponse.ActicityTask task;

	public ActivityTaskDialog(Context context, ActicityTaskResponse.ActicityTask task) {
		super(context);
		this.task = task;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be dropped before setContentView, because Android rejects
		// window features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_activity_task);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		ImageView image = findViewById(R.id.dialog_activity_task_img);
		// With no image URL nothing is loaded and the view keeps the look its layout gives it.
		if (!TextUtils.isEmpty(task.getImg())) {
			Glide.with(getContext()).load(task.getImg()).into(image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the page opens, so it is not left behind it; with
				// an empty URL the tap just closes.
				dismiss();
				if (!TextUtils.isEmpty(task.getUrl())) {
					AppRouter.openWebView(getContext(), "", task.getUrl());
				}
			}
		});
		findViewById(R.id.dialog_activity_task_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
