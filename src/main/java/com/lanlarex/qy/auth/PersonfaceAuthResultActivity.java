/*
 * Shows the outcome of a real-person face verification and lets the user act on a failure. The
 * auth data comes from saved instance state, from the launching intent, or from a realPersonShow
 * request. Every path ends in applyAuthData, which picks the submitted, success or failure layout
 * from the data's reason and failure action. The update button then branches on that failure
 * action: re-record after a camera and audio permission check, submit for manual review, reopen a
 * retry-later dialog, or pick a photo. The submitting and permissionChecking flags and the shared
 * mVideoDialog slot keep requests and dialogs from overlapping, and resumed holds the retry-later
 * dialog back until the activity is in front.
 */
package com.lanlarex.qy.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.route.AppRouter;
import dd.AppContext;
import result.PhotoUploadHelper;
import result.UploadListener;

import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.AppfaceAuthResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.constant.AppConfig2;
import com.lanlarex.qy.common.constant.AppConstants;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.List;
import java.util.Map;

/**
 * 实人认证：提交结果
 *
 */

public class PersonfaceAuthResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView resultTitle;
	private TextView resultTips;
	private ImageView resultIcon;
	private ImageView videoImage;
	private ImageView appfaceImage;
	private TextView updateButton;
	private TextView manualButton;
	/**
	 * Handles photo picking; onActivityResult forwards results to it, and a picked image resets
	 * the verify flag and starts recording.
	 */
	private PhotoUploadHelper resultHelper;

	/**
	 * Optional "tuid" extra, sent with realPersonShow only when non-empty.
	 */
	private String targetUid;
	/**
	 * The single dialog allowed at a time; both dialog builders store it and clear it on dismiss,
	 * and the click and show paths refuse to act while it is set.
	 */
	private ConfirmDialog mVideoDialog;
	/**
	 * Latest data rendered; it is saved across recreation under "auth_result".
	 */
	private AppfaceAuthResponse.AppfaceAuthData appfaceAuthData;
	/**
	 * True while a goAvatarCheck request is in flight; both callbacks clear it, so a failed
	 * request does not block retries.
	 */
	private boolean submitting;
	private boolean permissionChecking;
	private boolean resumed;
	/**
	 * Limits the retry-later dialog to one automatic showing per data object; it is persisted,
	 * reset when different data replaces the current data, and reset when the user taps the
	 * button.
	 */
	private boolean retryLaterShown;

	/**
	 * Replaces the generic failure texts that applyAuthData has just set, based on the failure
	 * action; NONE leaves them unchanged.
	 */
	private void showFailure(AppfaceAuthResponse.AppfaceAuthData data) {
		AppfaceAuthResponse.FailureAction action = getCurrentFailureAction();
		if (action == AppfaceAuthResponse.FailureAction.NONE) {
			return;
		}
		String message = data.getFailure().getMessage();
		// A null or blank server message falls back to the generic failure string, e.g. "  " trims
		// to empty and shows appface_verify_fail.
		resultTips.setText(message == null || message.trim().isEmpty() ? CommonUtils.getString(R.string.appface_verify_fail) : message);
		switch (action) {
			case RETRY_RECORDING:
				updateButton.setText(R.string.appface_verify_record_again);
				break;
			case MANUAL_REVIEW:
				updateButton.setText(R.string.appface_verify_commit_btn);
				// The update button now opens the same commit dialog as the manual button, so the
				// manual button is hidden.
				manualButton.setVisibility(View.GONE);
				break;
			case RETRY_LATER:
				updateButton.setText(R.string.appface_verify_retry_later);
				break;
			default:
				break;
		}
	}

	/**
	 * With no data the action is NONE, so the update button falls through to photo picking.
	 */
	private AppfaceAuthResponse.FailureAction getCurrentFailureAction() {
		return appfaceAuthData == null
				? AppfaceAuthResponse.FailureAction.NONE
				: appfaceAuthData.getFailureAction();
	}

	private void applyAuthData(AppfaceAuthResponse.AppfaceAuthData data, boolean fromCommit) {
		if (isFinishing() || isDestroyed()) return;
		// Only a different object resets the flag. Reapplying the same object after a commit keeps
		// it, and the first apply after recreation keeps the restored value because the field is
		// still null.
		if (appfaceAuthData != null && appfaceAuthData != data) {
			retryLaterShown = false;
		}
		appfaceAuthData = data;
		// A successful manual-review commit forces reason 2, creating empty data if there is none,
		// so the submitted state also survives a save and restore.
		if (fromCommit) {
			if (data == null) {
				data = new AppfaceAuthResponse.AppfaceAuthData();
			}
			data.setReason(2);
			appfaceAuthData = data;
		}
		// Resets the button label on every call, because showFailure may have changed it earlier.
		updateButton.setText(R.string.update_appface);
		// Reason 2 or a fresh commit shows the submitted state with no icon and no buttons.
		if (fromCommit || (data != null && data.getReason() == 2)) {
			resultIcon.setVisibility(View.GONE);
			resultTitle.setText(CommonUtils.getString(R.string.commit_success));
			resultTips.setText(CommonUtils.getString(R.string.commit_success_tips));
			updateButton.setVisibility(View.GONE);
			manualButton.setVisibility(View.GONE);
		} else {
			resultIcon.setVisibility(View.VISIBLE);
			// Reason 1 is the success state and also records YES in the global config.
			if (data != null && data.getReason() == 1) {
				AppConfig2.getInstance().setRealPersonVerify(AppConstants.RealPersonVerify.YES.getValue());
				resultTitle.setText(CommonUtils.getString(R.string.appface_verify_success));
				resultTips.setText(CommonUtils.getString(R.string.appface_verify_success_tips));
				resultIcon.setImageResource(R.drawable.appface_auth_success);
				updateButton.setVisibility(View.GONE);
				manualButton.setVisibility(View.GONE);
			} else {
				resultTitle.setText(CommonUtils.getString(R.string.appface_verify_fail));
				resultTips.setText(CommonUtils.getString(R.string.appface_verify_fail_tips));
				resultIcon.setImageResource(R.drawable.appface_auth_fail);
				updateButton.setVisibility(View.VISIBLE);
				manualButton.setVisibility(View.VISIBLE);
				updateButton.setOnClickListener(this);
				manualButton.setOnClickListener(this);
				showFailure(data);
			}
		}
		// Images load only when data exists; otherwise the views keep whatever they already show.
		if (data != null) {
			CommonUtils.loadImage(AppContext.getContext(), data.getRealPerson_img(), R.drawable.default_img_bg, videoImage);
			CommonUtils.loadFaceImage(AppContext.getContext(), data.getAppface_img(), R.drawable.default_img_bg, appfaceImage);
		}
		// Shows the retry-later dialog now if the activity is resumed; otherwise onPostResume
		// shows it later.
		showRetryLaterDialog();
	}

	/**
	 * 提交人工审核
	 */
	private void submitAvatarCheck() {
		// Ignores repeat taps while a submission is pending.
		if (submitting) return;
		submitting = true;
		Map<String, String> map = CommonUtils.getBaseParams();
		HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/user/goAvatarCheck"),
				new RequestParams(map), new FlexibleJsonResponseHandler(HttpBaseResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				submitting = false;
				if (!isFinishing() && !isDestroyed()) {
					CommonUtils.showToast(R.string.fail_to_net);
				}
			}

			@Override
			public void onSuccess(HttpBaseResponse base) {
				submitting = false;
				if (isFinishing() || isDestroyed()) return;
				if (base.getResult() == 1) {
					// Reapplies the current data as a commit, which switches the screen to the
					// submitted state even if no data was loaded.
					applyAuthData(appfaceAuthData, true);
				} else {
					CommonUtils.showToastText(base.getMsg());
				}
			}
		});
	}

	private void startRecording() {
		// Skips the request while an earlier permission check has not answered yet.
		if (permissionChecking || isFinishing() || isDestroyed()) return;
		permissionChecking = true;
		// From API 30 the storage permission is not requested; only camera and audio are.
		String[] permissions = Build.VERSION.SDK_INT >= 30
				? new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }
				: new String[] {
						Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};

		new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
			@Override
			public void onSucceed(int requestCode, List<String> permissions) {

				permissionChecking = false;

				if (isFinishing() || isDestroyed()) return;

				// Opens the record screen and closes this one only when AppRouter.isAllowed(4) is
				// true; otherwise the grant has no visible effect.
				if(AppRouter.isAllowed(4)) {
					Intent intent = new Intent(PersonfaceAuthResultActivity.this, PersonfaceAuthRecordActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				permissionChecking = false;
				if (isFinishing() || isDestroyed()) return;
				try {
					// On denial, opens the app's permission settings with the same request code;
					// if that throws, a toast asks the user to grant the permissions by hand.
					com.yanzhenjie.permission.AndPermission.with(PersonfaceAuthResultActivity.this).runtime().setting().start(requestCode);
				}catch (Exception e){
					CommonUtils.showToast(R.string.permission_open_by_hand);
				}
			}
		}).checkPermission(this, 100,permissions);
	}

	private void showCommitDialog() {
		// Refuses while a submission is pending or another dialog holds the slot.
		if (submitting || mVideoDialog != null || isFinishing() || isDestroyed()) return;
		final ConfirmDialog dialog = new ConfirmDialog(this);
		mVideoDialog = dialog;
		dialog.setOnDismissListener(dialog2 -> mVideoDialog = null);
		dialog.setMessage(CommonUtils.getString(R.string.appface_verify_commit_tips));
		dialog.setCancelButton(CommonUtils.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmButton(CommonUtils.getString(R.string.appface_verify_commit_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first frees the dialog slot before the request starts.
				dialog.dismiss();
				submitAvatarCheck();
			}
		});
		dialog.show();
	}

	private void showRetryLaterDialog() {
		// Shows only when the activity is resumed, the dialog has not yet been shown for this
		// data, the action is RETRY_LATER, and no other dialog is open.
		if (!resumed || retryLaterShown || getCurrentFailureAction() != AppfaceAuthResponse.FailureAction.RETRY_LATER
				|| isFinishing() || isDestroyed() || mVideoDialog != null) {
			return;
		}
		// Set before showing, so repeated applyAuthData and onPostResume calls cannot stack a
		// second dialog.
		retryLaterShown = true;
		ConfirmDialog dialog = new ConfirmDialog(this);
		mVideoDialog = dialog;
		// Repeats the tip text that showFailure set, i.e. the server message or the fallback
		// string.
		dialog.setMessage(resultTips.getText());
		dialog.setSingleButton(R.string.appface_verify_retry_later, v -> dialog.dismiss());
		dialog.setOnDismissListener(dialog2 -> mVideoDialog = null);
		dialog.show();
	}

	/**
	 * Used only when no data reached bindViews. A result other than 1 shows the server message,
	 * and a success with null data leaves the texts blank.
	 */
	public void fetchAuthResult() {
		Map<String, String> map = CommonUtils.getBaseParams();
		if (!TextUtils.isEmpty(targetUid)) map.put("tuid", targetUid);
		HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/user/realPersonShow"),
				new RequestParams(map), new FlexibleJsonResponseHandler(AppfaceAuthResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				if (!isFinishing() && !isDestroyed()) {
					CommonUtils.showToast(R.string.fail_to_net);
				}
			}

			@Override
			public void onSuccess(HttpBaseResponse base) {
				if (isFinishing() || isDestroyed()) return;
				if (base.getResult() == 1) {
					AppfaceAuthResponse response = (AppfaceAuthResponse) base;
					if (response.getData() != null) {
						applyAuthData(response.getData(), false);
					}
				} else {
					CommonUtils.showToastText(base.getMsg());
				}
			}
		});
	}

	/**
	 * Clears the result texts, then renders the given data directly or fetches it from the server
	 * when it is null.
	 */
	public void bindViews(AppfaceAuthResponse.AppfaceAuthData appfaceAuthData) {
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		((RelativeLayout) findViewById(R.id.top_back)).setOnClickListener(this);
		topTitle.setText(CommonUtils.getString(R.string.appface_verify));

		resultTitle = (TextView) findViewById(R.id.appface_auth_result_title);
		resultTitle.setText("");
		resultTips = (TextView) findViewById(R.id.appface_auth_result_tips);
		resultTips.setText("");
		resultIcon = (ImageView) findViewById(R.id.appface_auth_result_icon);
		videoImage= (ImageView) findViewById(R.id.appface_auth_result_video_img);
		appfaceImage = (ImageView) findViewById(R.id.appface_auth_result_appface);
		updateButton = (TextView) findViewById(R.id.appface_auth_result_update_btn);
		manualButton = (TextView) findViewById(R.id.appface_auth_result_man_btn);
		// The label string is parsed as HTML, so markup in it is rendered as styled text.
		manualButton.setText(Html.fromHtml(CommonUtils.getString(R.string.verify_to_person)));
		if (appfaceAuthData != null) {
			this.applyAuthData(appfaceAuthData, false);
		} else {
			fetchAuthResult();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded; cancelled picks never reach the helper.
		if (resultCode == Activity.RESULT_OK) {
			resultHelper.onActivityResult(requestCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;

			case R.id.appface_auth_result_man_btn:
				showCommitDialog();
				break;

			case R.id.appface_auth_result_update_btn:
				// The update button does nothing while a submission is pending or any dialog is
				// open.
				if (submitting || mVideoDialog != null) break;
				switch (getCurrentFailureAction()) {
					case RETRY_RECORDING:
						startRecording();
						break;
					case MANUAL_REVIEW:
						showCommitDialog();
						break;
					case RETRY_LATER:
						// Clearing the flag lets an explicit tap reopen the dialog that was
						// already shown automatically.
						retryLaterShown = false;
						showRetryLaterDialog();
						break;
					default:
						// NONE, including no data, picks a photo; a pick resets the verify flag to
						// NOT and then starts recording.
						resultHelper.pickPhoto();
						break;
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_appface_auth_result);

		targetUid = getIntent().getStringExtra("tuid");
		resultHelper = new PhotoUploadHelper(this, new UploadListener() {
			@Override
			public void onImagePicked() {
				AppConfig2.getInstance().setRealPersonVerify(AppConstants.RealPersonVerify.NOT.getValue());
				startRecording();
			}
		});
		AppfaceAuthResponse.AppfaceAuthData authData = (AppfaceAuthResponse.AppfaceAuthData) getIntent()
				.getSerializableExtra("data");
		// Saved state takes priority over the intent extra; if the saved data is null, bindViews
		// fetches it again.
		if (savedInstanceState != null) {
			authData = (AppfaceAuthResponse.AppfaceAuthData) savedInstanceState.getSerializable("auth_result");
			retryLaterShown = savedInstanceState.getBoolean("retry_later_shown");
		}
		bindViews(authData);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any open dialog so it does not outlive its window.
		if (mVideoDialog != null) mVideoDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		resumed = true;
		// Shows a retry-later dialog for data that arrived while the activity was not in front.
		showRetryLaterDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("auth_result", appfaceAuthData);
		outState.putBoolean("retry_later_shown", retryLaterShown);
		super.onSaveInstanceState(outState);
	}
}
