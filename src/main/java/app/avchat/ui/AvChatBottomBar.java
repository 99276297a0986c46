/*
 * Accept/reject bar at the bottom of the call screen. updateForState picks what to show for each
 * call state and then always requests the target's chat-room price info; onClick handles reject
 * and accept. Calls whose source parses as Mission hide the bar and accept themselves. Call type
 * 100 waits, via answerWhenPriced, until the price request ends; other types click accept at once.
 * Accepting a type-100 call resets the type to 0, prepares the call and runs checkAndStartCall,
 * which needs priceInfo and passes the result to RechargeResultHandler. That handler reads
 * priceInfo, rechargeDialog and bottomLayout directly.
 */
package app.avchat.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ErrorMessages;
import app.util.FileSuffix;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.rxbus2.RxBus;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.agora.helper.AVChatFromType;
import com.lanlarex.qy.agora.helper.AVChatLauncher;
import com.lanlarex.qy.agora.helper.AgoraAVChatManager;
import com.lanlarex.qy.agora.helper.AgoraAVChatState;
import com.lanlarex.qy.agora.helper.AgoraAVChatType;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import loading.DialogFactory;
import com.lanlarex.qy.base.view.dialog.LoadingDialog;

import session.UserSession;

import chat.AgoraChatState;

import analytics.Analytics;

import java.util.Map;

public class AvChatBottomBar implements View.OnClickListener{


    /**
     * Taken when the bar is built. On a cancel, it tells whether more than
     * FileSuffix.callHintSeconds have passed.
     */
    private long startTime;
    private final AgoraAVChatActivity activity;
    private RechargeHelper rechargeHelper;


    /**
     * Null until a chat_room request returns result 1. checkAndStartCall refuses to start while it
     * is null, and RechargeResultHandler writes the coin balance into it.
     */
    EnergyQMDBean priceInfo;
    /** A mission call answers itself once loadChatRoomInfo has brought its price. */
    private boolean answerWhenPriced;

    /**
     * Created lazily by RechargeResultHandler and reused for later checks.
     */
    ConfirmDialog rechargeDialog;

    //接或者挂;
    ViewGroup bottomLayout;


    //接听或者拒绝，正在等待时
    private View receiveButtonGroup,cancelButton,receiveButton;
    private TextView cancelText;
    private TextView cancelTips;
    private TextView receiveTips;
    private TextView couponDesc;


    public AvChatBottomBar(AgoraAVChatActivity activity, View root){
        this.activity = activity;
        rechargeHelper = new RechargeHelper();
        bottomLayout      = (ViewGroup) root.findViewById(R.id.agora_avchat_bottom_receive_cancel);
        receiveButtonGroup= root.findViewById(R.id.agora_avchat_bottom_receive);
        cancelButton      = root.findViewById(R.id.agora_avchat_bottom_cancel_btn);
        cancelText        = (TextView) root.findViewById(R.id.agora_avchat_bottom_cancel_text);
        receiveButton     = root.findViewById(R.id.agora_avchat_bottom_receive_btn);
        cancelTips         = (TextView) root.findViewById(R.id.agora_avchat_bottom_cancel_tips);
        receiveTips       = (TextView) root.findViewById(R.id.agora_avchat_bottom_receive_tips);
        couponDesc       = (TextView) root.findViewById(R.id.call_coupon_desc);

        cancelButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);

        startTime = System.currentTimeMillis();
    }



    /**
     * Fetches price info for the current target uid. Success with result 1 stores it; other
     * results leave priceInfo as it was. Success and failure both end in answerIfPending, so a
     * waiting type-100 call is still answered when the request fails, and checkAndStartCall then
     * shows its error toast if no price was ever loaded.
     */
    private void loadChatRoomInfo(){

        Map para = CommonUtils.createParams();
        para.put("tuid", AgoraAVChatManager.getInstance().getTargetUid());

        HttpRestClient.request(ApiUrls.build("/social/im/chat_room"),
                new RequestParams(para),
                new FlexibleJsonResponseHandler(EnergyQMDResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse baseResponse) {
                        if (baseResponse.getResult() == 1) {
                            EnergyQMDResponse chatResponse = (EnergyQMDResponse) baseResponse;

                            priceInfo = chatResponse.getData();


                        }
                        answerIfPending();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        answerIfPending();
                    }
                });

    }

    /**
     * The flag is cleared before clicking, so a second response cannot answer the call twice.
     */
    private void answerIfPending() {
        if (answerWhenPriced) {
            answerWhenPriced = false;
            onClick(receiveButton);
        }
    }

    /**
     * Logs the event for the target. Only a successful upload finishes the activity that owns the
     * receive group; on failure the screen stays open. Exceptions while building the request are
     * printed and swallowed.
     */
    private void reportEventAndFinish(String event){


        try {
            Map para = CommonUtils.createParams();

            para.put("tuid", AgoraAVChatManager.getInstance().getTargetUid());
            para.put("event", event);

            HttpRestClient.request(ApiUrls.build("/social/im/live_event_log"),
                    new RequestParams(para),
                    new FlexibleJsonResponseHandler(IMGiftBeanResponse.class) {
                        @Override
                        public void onSuccess(HttpBaseResponse baseResponse) {
                            //上传事件成功
                            Log.e("getLiveEventLog","getLiveEventLog onSuccess");
                            if(receiveButtonGroup!=null){
                                ((Activity)receiveButtonGroup.getContext()).finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.e("getLiveEventLog","getLiveEventLog onFailure");
                        }
                    });
        }catch (Exception e){e.printStackTrace();}



    }

    private void setBottomVisibility(int v){
        bottomLayout.setVisibility(v);
    }

    //为区别正在呼叫或者正在接听 状态时的tips
    private void updateTips(boolean calling) {
        // The price text goes under the cancel button when calling out and under the receive
        // button for an incoming call; the other tip is hidden. An empty text leaves both
        // INVISIBLE, which keeps their layout space.
        String tips = AgoraAVChatManager.getInstance().getPriceText();

        if (calling) {
            receiveTips.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(tips)) {
                cancelTips.setText(tips);
                cancelTips.setVisibility(View.VISIBLE);
            } else {
                cancelTips.setVisibility(View.INVISIBLE);
            }
        } else {
            cancelTips.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(tips)) {
                receiveTips.setText(tips);
                receiveTips.setVisibility(View.VISIBLE);
            } else {
                receiveTips.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Outgoing non-mission calls show only the cancel side. Incoming non-mission calls show both
     * buttons, with cancel relabelled as hang up. Mission calls and all other states hide the bar.
     */
    void updateForState(AgoraAVChatState newState) {

        if (newState == AgoraAVChatState.OUTGOING_AUDIO_CALLING
                || newState == AgoraAVChatState.OUTGOING_VIDEO_CALLING) {


            if(AVChatLauncher.parseChatSource(AgoraAVChatManager.getInstance().getChatSource())== AVChatFromType.Mission){
                setBottomVisibility(View.GONE);
            }else {
                setBottomVisibility(View.VISIBLE);
                receiveButtonGroup.setVisibility(View.GONE);
                updateTips(true);
            }

        } else if (newState == AgoraAVChatState.INCOMING_AUDIO_CALLING
                || newState == AgoraAVChatState.INCOMING_VIDEO_CALLING) {

            if(AVChatLauncher.parseChatSource(AgoraAVChatManager.getInstance().getChatSource())== AVChatFromType.Mission){
                setBottomVisibility(View.GONE);
                // Type 100 must wait for the price, because its accept path calls
                // checkAndStartCall, which needs priceInfo. Other mission calls answer right away
                // through checkBeforeAnswer.
                if (AgoraAVChatManager.getInstance().getCallType() == 100) {
                    answerWhenPriced = true;
                } else {
                    onClick(receiveButton);
                }
            }else {
                setBottomVisibility(View.VISIBLE);

                updateTips(false);
                cancelText.setText(CommonUtils.getString(R.string.hangup));
            }


        } else {
            setBottomVisibility(View.GONE);
        }

        // Runs for every state, including those that hide the bar, so each state update sends a
        // new price request.
        loadChatRoomInfo();

    }

    /**
     * Stops with a toast when offline or before price info has loaded. Otherwise it registers a
     * new RechargeResultHandler for the requested type, replacing any earlier listener, and runs
     * the check with priceInfo's video price under a loading dialog.
     */
    public void checkAndStartCall(AgoraAVChatType type) {

        if (!NetworkUtil.isNetAvailable(bottomLayout.getContext())) {
            CommonUtils.showToast(R.string.fail_to_net);
            return;
        }
        //检查后台
        if (priceInfo == null) {
            CommonUtils.showToastText(ErrorMessages.get(2));

            return;
        }
        rechargeHelper.setRechargeResultListener(new RechargeResultHandler(this, type));
        LoadingDialog dialog = DialogFactory.createLoading(bottomLayout.getContext(), CommonUtils.getString(R.string.loading1), false);
        rechargeHelper.avChatCheck(bottomLayout.getContext(), dialog, AgoraAVChatManager.getInstance().getTargetUid(), type, priceInfo.getPrice_video(), null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //拒绝；
            case R.id.agora_avchat_bottom_cancel_btn:

                // A type-100 call does not hang up here. It only reports event "2" and finishes
                // the screen once the report succeeds.
                if (AgoraAVChatManager.getInstance().getCallType() == 100) {
                    reportEventAndFinish("2");
                    //任务页   上报事件  直接结束
                }
                else {

                    // receiveTips is visible only for an incoming call with price text, as set by
                    // updateTips. Visible sends code 22 for user type 1 and 21 otherwise;
                    // invisible (outgoing, or incoming with no price) sends 27 or 28.
                    if (receiveTips.getVisibility() == View.VISIBLE) {
                        //主动挂断;
                        AgoraAVChatManager.getInstance().hangupWithDefault(true, UserSession.getInstance().getUserType() == 1 ? "" : "", UserSession.getInstance().getUserType() == 1 ? 22 : 21);
                    } else  {
                        AgoraAVChatManager.getInstance().hangupWithDefault(true, UserSession.getInstance().getUserType() == 1 ? "" : "", UserSession.getInstance().getUserType() == 1 ? 27 : 28);

                        // Only for user type 1 on the second branch. If callHintSeconds were 30, a
                        // cancel 31 s after the bar was built posts event 102, and one at 29 s
                        // does not.
                        if(UserSession.getInstance().getUserType() == 1 && System.currentTimeMillis() - startTime > FileSuffix.callHintSeconds * 1000L ){
                            RxBus.getDefault().post(new EventEntity(102));
                        }
                    }

                }

                // Logged on every cancel tap, whichever branch ran.
                Analytics.onEvent("analy_chart_hungup_type", "refuse_cancel");
                break;
            //接受；
            case R.id.agora_avchat_bottom_receive_btn:

                if (AgoraAVChatManager.getInstance().getCallType() == 100) {
                    //任务页面  观看视频
                    Log.e(" CallType ","");

                    // Resetting the type to 0 first means any later tap on accept takes the normal
                    // checkBeforeAnswer path instead of starting another call.
                    AgoraAVChatManager.getInstance().setCallType(0);

                    AgoraAVChatManager.getInstance().prepareCall();
                    checkAndStartCall(AgoraAVChatType.VIDEO);
                } else {
                    // The accepted flag is set in the shared chat state before the manager runs
                    // its answer checks.
                    AgoraChatState.getInstance().setAccepted(true);
                    AgoraAVChatManager.getInstance().checkBeforeAnswer();
                }

                break;
        }
    }

}
