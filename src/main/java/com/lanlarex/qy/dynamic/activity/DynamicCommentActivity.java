/*
 * Shows a bottom-anchored comment box for a dynamic passed in the Intent and posts the comment as
 * a custom instant message to receiverId. Sending happens in stages. First, RechargeHelper.imCheck
 * asks the server whether the message may be sent. On result 1, push is disabled and the message
 * goes through the messaging SDK. After the SDK succeeds, sendMessageKF reports the message, and
 * its result 1 builds a DynamicComment for the current user and returns it, with the dynamic,
 * through setResult. Both server steps report through the one rechargeHelper listener, so each
 * step sets its listener just before calling the helper.
 */
package com.lanlarex.qy.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.Logger;
import loading.DialogFactory;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;
import app.route.ActivityAnimator;
import app.route.AppRouter;
import session.UserSession;
import app.util.CommonUtils;
import app.util.ImageLoader;

import com.luck.picture.lib.utils.DoubleUtils;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.dynamic.Dynamic;
import com.lanlarex.qy.bean.dynamic.DynamicComment;
import com.lanlarex.qy.bean.http.RechargeSuccessResponse;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.me.view.SweetGiftDialog;
import com.lanlarex.qy.msg.constant.ClubMsgTypeEnum;

import java.lang.ref.WeakReference;

/**
 *     desc   : Modal Activity
 */
public class DynamicCommentActivity extends BaseActivity {

    private ImageView topAppface;
    private EditText messageInput;
    private TextView sendButton;

    /**
     * One helper serves both server steps, and its listener is replaced for each step.
     */
    private RechargeHelper rechargeHelper;
    /**
     * The account the comment is sent to and checked against; it is read once from the Intent in
     * onCreate.
     */
    private String receiverId;
    /**
     * Embedded in the outgoing message and returned to the caller. It is null if the Intent
     * carries no dynamic, in which case no avatar is loaded.
     */
    private Dynamic dynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // All setup, including the view lookups, happens only when a window exists; otherwise the
        // view fields stay null.
        if (window != null) {
            window.setContentView(R.layout.activity_dynamic_comment_layout);
            WindowManager.LayoutParams params = window.getAttributes();
            // Full width, content height and bottom gravity make the window sit as a sheet at the
            // bottom of the screen.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            // A touch outside the window calls finish(), so the overridden finish still plays the
            // exit animation and hides the keyboard.
            setFinishOnTouchOutside(true);

            initViews();

            rechargeHelper = new RechargeHelper();

            receiverId = getIntent().getStringExtra("receiverId");
            dynamic = (Dynamic) getIntent().getSerializableExtra("dynamic");
            if (dynamic != null) {
                ImageLoader.load(topAppface, dynamic.getAppface());
            }

            // Opens the soft keyboard on the input as soon as the window is set up.
            CommonUtils.toggleKeyboard(true, this, messageInput);
        }
    }

    public void clearInput() {
        messageInput.setText("");
    }

    private void updateSendButtonVisibility(EditText messageInput) {
        // Example: input of only spaces is empty after removeBlanks, so the button is GONE. Typing
        // "hi" shows the button, but only while the input has focus.
        if (TextUtils.isEmpty(StringUtil.removeBlanks(messageInput.getText().toString())) || !messageInput.hasFocus()) {
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        topAppface = (ImageView) findViewById(R.id.im_top_appface);
        messageInput = (EditText) this.findViewById(R.id.editTextMessage);
        sendButton = (TextView) findViewById(R.id.buttonSendMessage);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        messageInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button tracks the current text.
                updateSendButtonVisibility(messageInput);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Ignores a tap that DoubleUtils reports as too close to the previous one, so a
                // double tap does not run the check and send twice.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                // 动态添加评论
                dynamic.setIszan(false);
                // Built from the raw input, blanks kept, and from the dynamic whose like flag was
                // just cleared. The message is only built here; nothing is sent until imCheck
                // approves it.
                IMMessage message = MessageContentHelper.createCustomDynamicCommentMessage(receiverId, SessionTypeEnum.P2P, messageInput.getText().toString(), dynamic);
                checkAndSendComment(message);
            }
        });

    }

    /**
     * 先校验是否可以发送，通过后再发送评论消息
     * @param iMMessage
     */
    private void checkAndSendComment(final IMMessage iMMessage) {
        final LoadingDialog loading = DialogFactory.createLoadingDialog(this, "正在发送中", true);
        // This listener must be set before imCheck, which reports through it. It is replaced again
        // once the SDK send succeeds.
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                // A null response is treated as a network problem, and the typed text is cleared.
                if (response == null) {
                    //提示网络不稳定
                    clearInput();
                    CommonUtils.showToast("您的网络不稳定哟");
                } else {
                    // Result codes: 1 sends the message with push disabled; -5 opens the pay
                    // dialog; 12 opens the gift dialog; -10013 shows the server message in a
                    // dismiss-only dialog; any other code shows the server message as a toast.
                    if (response.getResult() == 1) {
                        // The config must be on the message before the SDK sends it.
                        disablePush(iMMessage);
                        sendNimMessage(iMMessage);
                    }else if(response.getResult() == -5){
                        AppRouter.openPayDialog();
                    } else if (response.getResult() == 12) {
                        SweetGiftDialog dialog = new SweetGiftDialog(new WeakReference<>(DynamicCommentActivity.this), receiverId, 2, new SweetGiftDialog.SendGiftListener() {
                            @Override
                            public void onGiftSent() {
                                CommonUtils.showToast("恭喜你成为Ta的密友");
                            }
                        });
                        dialog.show();
                    } else if (response.getResult() == -10013) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(DynamicCommentActivity.this);
                        confirmDialog.setMessage(response.getMsg());
                        confirmDialog.setButton(CommonUtils.getString(R.string.iknow), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    } else {
                        CommonUtils.showToast(response.getMsg());
                    }
                }
            }
        });
        rechargeHelper.imCheck(loading, receiverId, null, iMMessage, "feed");
    }

    private void sendNimMessage(final IMMessage message) {
        // Shows the progress indicator. Every outcome below ends with dismissProgressDialog; on
        // SDK success, that happens through the second server listener.
        loading();
        sendMsg(message);
    }

    private void sendMsg(final IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {

            @Override
            public void onSuccess(Void param) {
                // This toast appears as soon as the SDK accepts the message, before the server
                // step below reports back.
                CommonUtils.showToast(R.string.comment_posted);
                // Replaces the imCheck listener, so sendMessageKF's result arrives here.
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    public void result(HttpBaseResponse response) {
                        dismissProgressDialog();
                        if (response == null) {
                            CommonUtils.showToast(getString(R.string.fail_to_net));
                        } else {
                            if (response.getResult() == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("dynamic", dynamic);
                                // The cast requires sendMessageKF to deliver a
                                // RechargeSuccessResponse on result 1; the levels are read from
                                // it.
                                RechargeSuccessResponse rechargeSuccessResponse = (RechargeSuccessResponse) response;
                                DynamicComment comment = new DynamicComment();
                                comment.setType("comment");
                                // The comment text is taken from the message's push content, not
                                // from the input field.
                                comment.setContent(message.getPushContent());
                                comment.setAppface(UserSession.getCurrentUser().getAppface());
                                comment.setUid(UserSession.getCurrentUser().getUid() + "");
                                comment.setUname(UserSession.getCurrentUser().getNickname());
                                comment.setCtime(CommonUtils.getString(R.string.just_now));
                                comment.setSex(UserSession.getCurrentUser().getSex());
                                // Example: a user whose sex is 1 gets the wealth level from the
                                // response; any other value gets the charm level.
                                int level = UserSession.getCurrentUser().getSex() == 1 ?
                                    rechargeSuccessResponse.getData().getWealthLevel() : rechargeSuccessResponse.getData().getCharmLevel();
                                comment.setLevel(level);
                                intent.putExtra("dynamicComment", comment);
                                // The caller receives both the dynamic and the new comment in the
                                // result Intent.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                CommonUtils.showToast(response.getMsg());
                            }
                        }

                    }
                });
                // Reports the sent message with its uuid, a category derived from its club message
                // type, and the dynamic's id.
                rechargeHelper.sendMessageKF(receiverId, rechargeHelper.getCategory(ClubMsgTypeEnum.getClubMsgTypeEnum(message).getValue()), message.getUuid(), message,
                        null, dynamic.getDynamic_id());
            }

            @Override
            public void onFailed(int code) {
                dismissProgressDialog();
                Logger.getInstance().debug("onFailed:" + code);
                // SDK code 7101 shows a blocked-by-recipient toast; every other failure code shows
                // the unstable-network toast.
                if (code == 7101) {
                    CommonUtils.showToast("你已被对方拉黑, 不能聊天");
                } else {
                    CommonUtils.showToast("您的网络不稳定哟");
                }

            }

            @Override
            public void onException(Throwable exception) {
                dismissProgressDialog();
                Logger.getInstance().error(exception);
                //提示网络不稳定
                CommonUtils.showToast("您的网络不稳定哟");
            }
        });
    }


    /**
     * Replaces any config already on the message with a fresh one that has push disabled.
     */
    public void disablePush(IMMessage message) {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        message.setConfig(config);
    }

    @Override
    public void onBackPressed() {
        // Goes through the overridden finish, so the exit animation and keyboard hiding run.
        finish();
    }

    @Override
    protected boolean isPortrait() {
        return false;
    }

    @Override
    public void finish() {
        // The exit animation is applied right after finishing, and then the keyboard is hidden
        // from the input.
        super.finish();
        ActivityAnimator.exitAnimation(this);
        CommonUtils.toggleKeyboard(false, this, messageInput);
    }

    /**
     * Overridden with an empty body, so this activity sets up no immersion bar.
     */
    @Override
    protected void initImmersionBar() {

    }
}
