/*
 * Companion.create puts the message, the post and the list position straight into fields of a new
 * UnlockDynamicDialog. initView then wires the cancel and confirm buttons, and confirm runs
 * unlock, whose response handler updates the post and closes the dialog. The requesting flag stops
 * a second tap from sending another request while one is pending.
 */
package app.find;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanlarex.qy.base.dialog.BaseDialogFragment;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.main.bean.EventDyamicBean;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import app.route.AppRouter;
import app.util.CommonUtils;

/**
 * Builds the dialog shown when a locked post's media is tapped. It shows the post's show_msg and
 * asks the server to unlock the post (/feed/dynamic/unlock). Only a result of 1 opens it: the post
 * is marked shown and an EventDyamicBean(position, post) tells the lists to rebind it. Result -5
 * (not enough coins) opens the pay dialog; any other result shows the server message.
 */
public final class DialogFactory {
	/**
	 * A static holder, so callers write DialogFactory.Companion.create(...).
	 */
	public static final Companion Companion = new Companion();

	private DialogFactory() {
	}

	public static final class Companion {
		private Companion() {
		}

		public BaseDialogFragment create(String showMsg, Dynamic dynamic, int position) {
			UnlockDynamicDialog dialog = new UnlockDynamicDialog();
			dialog.message = showMsg;
			dialog.dynamic = dynamic;
			dialog.position = position;
			return dialog;
		}
	}

	public static class UnlockDynamicDialog extends BaseDialogFragment {
		String message;
		Dynamic dynamic;
		int position;
		private boolean requesting;

		public UnlockDynamicDialog() {
			super(-1, -2, Gravity.CENTER);
		}

		@Override
		public int getLayoutId() {
			return R.layout.dialog_dynamic_unlock;
		}

		@Override
		public void initView(View contentView, Bundle savedInstanceState) {
			// Fields set by create are not saved in the fragment's state, so a dialog rebuilt by
			// the system has no post and closes at once. dismissAllowingStateLoss does not throw
			// even when the state has already been saved.
			if (dynamic == null) {
				dismissAllowingStateLoss();
				return;
			}
			((TextView) contentView.findViewById(R.id.dialog_dynamic_unlock_msg)).setText(message);
			contentView.findViewById(R.id.dialog_dynamic_unlock_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAllowingStateLoss();
				}
			});
			contentView.findViewById(R.id.dialog_dynamic_unlock_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unlock();
				}
			});
		}

		private void unlock() {
			// Drops taps while a request is in flight. Both callbacks clear the flag, so a refused
			// or failed request can be retried.
			if (requesting) {
				return;
			}
			requesting = true;
			HashMap<String, String> params = CommonUtils.getBaseParams();
			// dynamic_id is added to the common base parameters from CommonUtils.
			params.put("dynamic_id", dynamic.getDynamic_id());
			HttpRestClient.postDefault(ApiUrls.getUrl("/feed/dynamic/unlock"), new RequestParams(params),
					new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
						@Override
						public void onSuccess(HttpBaseResponse response) {
							requesting = false;
							if (response.getResult() == 1) {
								// Sets is_show to 1 on the passed post object before the event
								// carries that object and the stored position to subscribers.
								dynamic.setIs_show(1);
								EventBus.getDefault().post(new EventDyamicBean(position, dynamic));
								dismissAllowingStateLoss();
							} else if (response.getResult() == -5) {
								dismissAllowingStateLoss();
								AppRouter.openPayDialog();
							} else {
								// Any other result keeps the dialog open with the server's
								// message, so the user can retry or cancel.
								CommonUtils.showToast(response.getMsg());
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							requesting = false;
							// A network failure also keeps the dialog open.
							CommonUtils.showToast(R.string.fail_to_net);
						}
					});
		}
	}
}
