/*
 * Runs the billing and image-moderation timers of a call. onTimeUpdate takes a call time checked
 * against millisecond thresholds. Every 60 seconds it posts a spend report, and when checking is
 * enabled it requests snapshots during the first 180 seconds. Each snapshot returns through
 * onSnapshotResult and is uploaded; its key then goes to the server, whose answer decides between
 * continuing, warning and hanging up. start must run first, since every callback needs
 * chatManager, and reset drops it again. A background thread also has the manager report duration
 * every 500 ms.
 */
package com.lanlarex.qy.agora.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import app.util.CommonUtils;

import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.agora.activity.AgoraAVChatActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.bean.http.RechargeSuccessResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import task.DelayedTaskRunner;
import analytics.Analytics;
import result.ImageUploader;
import result.UploadListener;
import app.core.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 通话计时、扣费与截图审核控制
 *
 */
public class AgoraAVChatControl {
    private CallPollThread pollThread;
    /**
     * Starting at -60000 makes the first onTimeUpdate with time 0 or more report at once: 0 -
     * (-60000) = 60000.
     */
    private long lastCheckTime = -60 * 1000;
    /**
     * Starting at -15000 lets the 15-second snapshot rule fire on the first update outside the
     * early windows; for example, time 200 gives 15200, which is at least 15000.
     */
    private long lastRetryTime = -15 * 1000;
    private int randomDelay = 0;
    private int checkCount = 0;
    private boolean checkEnabled = false;
    private boolean running = true;
    private boolean ready = true;
    private long elapsedTime = 0;
    private ImageUploader checker;
    /**
     * Set by start and nulled by reset. Network and delayed callbacks check it for null because
     * they can finish after reset.
     */
    private AgoraAVChatManager chatManager;
    /** 是否已经提示过余额不足 */
    private boolean coinLowWarned = false;


    /**
     * Polls the manager singleton, not chatManager, and ends on its own once isInCall turns false.
     * If no call is active when it starts, it exits at once.
     */
    private static class CallPollThread extends Thread {

        @Override
        public void run() {
            while (AgoraAVChatManager.getInstance().isInCall()) {
                try {
                    sleep(500);
                    AgoraAVChatManager.getInstance().reportDuration();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an integer in [min, max] inclusive, in either argument order, or -1 if either
     * argument is negative. For (5, 10): 6 times a value in [0, 1), plus 5, lies in [5, 11), and
     * truncation gives 5 to 10.
     */
    private int randomInRange(int min, int max) {
        if (min < 0 || max < 0) {
            return -1;
        }
        int max1 = Math.max(min, max);
        int min1 = Math.min(min, max);

        return (int) ((double) (max1 - min1 + 1) * Math.random() + (double) min1);
    }

    /**
     * Drops the thread reference without stopping the thread, so the next start creates a new one.
     * It also restores the timer baselines, so the next call reports at once and delays its first
     * snapshot again.
     */
    public void reset() {
        if (pollThread != null) {
            pollThread = null;
        }
        elapsedTime = 0;
        lastCheckTime = -60 * 1000;
        lastRetryTime = -15 * 1000;
        snapshotRetries = 0;
        chatManager =null;
        running = false;
        if (checker != null) {
            checker.release();
        }
        checker = null;
    }

    /**
     * Starts the poll thread only if none is referenced. It installs the manager and a new
     * uploader: an upload failure counts as a finished check, and an uploaded key goes to
     * checkImage. snapshotRetries is cleared only by reset, not here.
     */
    public void start(final AgoraAVChatManager autoAvChatManager, boolean sheHuangCheck) {
        if (pollThread == null) {
            pollThread = new CallPollThread();
            pollThread.start();
        }

        ready = true;
        checkCount = 0;
        randomDelay = randomInRange(5, 10);

        chatManager = autoAvChatManager;

        running = true;
        checkEnabled = sheHuangCheck;

        checker = new ImageUploader(new UploadListener() {
            @Override
            public void onFailure() {
                onCheckBack();
            }

            @Override
            public void onUploaded(String key) {
                checkImage(key);
            }
        });
    }

    private void checkImage(String imageUrl) {
        if (chatManager == null) {
            return;
        }
        HashMap map = CommonUtils.newHashMap();
        map.put("rt_id", chatManager.getRoomId());
        map.put("file_key", imageUrl);

        HttpRestClient.postDefault(ApiUrls.getUrl("/social/im/illegal"),
                new RequestParams(map), new FlexibleJsonResponseHandler(RechargeSuccessResponse.class) {

                    @Override
                    public void onFailure(Throwable e) {
                        Log.e("sheHuangCheck", "  sheHuangCheck  66666 ");
                        onCheckBack();
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        // Result 1 means the image passed: the check finishes and any warning is
                        // cleared.
                        if (result.getResult() == 1) {
                            onCheckBack();
                            if (chatManager != null) {
                                chatManager.setWarningShown(false);
                            }
                        } else if (result.getResult() == 4) {
                            // Result 4 ends the call as a moderation hang-up and shows the
                            // server's message in a dialog.
                            Analytics.onEvent("analy_chart_hungup_type","relate_yellow");
                            if (chatManager != null) {
                                chatManager.hangup(true,
                                        "涉黄 挂断",
                                        151,
                                       CallEndEvent.MODERATION_ENDED);
                            }
                            // If the call screen is on top (compared by class name string), the
                            // dialog is attached to the activity beneath it instead.
                            Activity cur = ActivityTracker.getTopActivity();
                            if (cur != null && cur.getClass().toString().equals(AgoraAVChatActivity.class.toString())) {
                                cur = ActivityTracker.getPreviousActivity(cur);
                            }
                            final ConfirmDialog dialog = new ConfirmDialog(cur);

                            dialog.setMessage(result.getMsg());
                            dialog.setButton(CommonUtils.getString(R.string.iknow), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                            if (chatManager != null) {
                                chatManager.setWarningShown(false);
                            }
                        } else if (result.getResult() == -6) {
                            // Result -6 only raises the warning. onCheckBack is not called, so the
                            // check listener is not told the check finished.
                            if (chatManager != null) {
                                chatManager.setWarningShown(true);
                            }
                        } else {
                            onCheckBack();
                            if (chatManager != null) {
                                chatManager.setWarningShown(false);
                            }
                        }
                    }
                });
    }

    /**
     * Notifies the check listener only while elapsedTime is under 90 seconds. Both network
     * failures and null snapshots end here.
     */
    private void onCheckBack() {
        Logger.getInstance().log("onSheHuangCheckBack:" + elapsedTime);
        if (elapsedTime < (90 * 1000)) {
            if (chatManager != null && chatManager.getCheckListener() != null) {
                chatManager.getCheckListener().onCheckFinished();
            }
        }
    }

    /**
     * Bills the current call. cat is voiceMin for audio and liveMin otherwise, and nochatting is 1
     * when the manager reports no active call.
     */
    private void reportRealtimeSpend() {
        if (chatManager == null) {
            return;
        }

        int noChatting = chatManager.isInCall() ? 0 : 1;

        Map map = CommonUtils.newHashMap();
        map.put("cat", chatManager.getCallType() == AgoraAVChatType.AUDIO.getValue() ? "voiceMin" : "liveMin");
        map.put("touid", chatManager.getTargetUid());
        map.put("nochatting", noChatting + "");
        map.put("uuid", chatManager.getUniqueId());
        map.put("rt_id", chatManager.getRoomId());
        AVChatFromType chatFrom = AVChatLauncher.parseChatSource(chatManager.getChatSource());
        if (chatFrom == AVChatFromType.Fast) {
            map.put("chat_from", "fast");
        }
        HttpRestClient.postDefault(ApiUrls.getUrl("/v1-1/im/realtime_spend"),
                new RequestParams(map), new FlexibleJsonResponseHandler(RechargeSuccessResponse.class) {

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onSuccess(HttpBaseResponse result) {
                        if (chatManager != null) {
                            // Each answer first clears the warning; the branches below may set it
                            // again.
                            chatManager.setWarningShown(false);
                            // For result -5, coinLowWarned chooses between warning and hanging up.
                            // A success in between clears the flag, so -5, 1, -5 warns twice,
                            // while -5, -5 hangs up.
                            if (result.getResult() == -5) {
                                Analytics.onEvent("analy_chart_hungup_type","window_change_coin_less" );
                                // 第二次余额不足时挂断，第一次只提示
                                if (coinLowWarned) {
                                    chatManager.hangup(true,
                                            "接通 余额不足",
                                            14,
                                           CallEndEvent.INSUFFICIENT_BALANCE);
                                    chatManager.setWarningShown(false);
                                } else {
                                    coinLowWarned = true;
                                    chatManager.setWarningShown(true);
                                }
                            } else if (result.getResult() == -10007) {
                                // Result -10007 hangs up as a system end and shows the server
                                // message. Any other result except 1 does the same with a
                                // different reason code.
                                Analytics.onEvent("analy_chart_hungup_type", "100007_coin_less");
                                chatManager.hangup(true,
                                        "接通 挂断",
                                        11,
                                        CallEndEvent.SYSTEM_ENDED);
                                CommonUtils.showMessage(result.getMsg());
                            } else if (result.getResult() != 1) {
                                Analytics.onEvent("analy_chart_hungup_type","other" );
                                chatManager.hangup(true,
                                        "接通 其他",
                                        15,
                                       CallEndEvent.SYSTEM_ENDED);
                                CommonUtils.showMessage(result.getMsg());
                            } else if (result.getResult() == 1) {
                                coinLowWarned = false;
                            }

                            // The coin balance is updated after any outcome, hang-ups included,
                            // whenever the data carries a value of 0 or more.
                            RechargeSuccessResponse newResult = (RechargeSuccessResponse) result;
                            if (newResult.getData() != null) {
                                int coin = newResult.getData().get_mycoin();
                                if (coin > -1) {
                                    chatManager.setMyCoin(coin);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Only zero versus non-zero matters: the first snapshot after reset is delayed one second, and
     * later ones run at once.
     */
    private int snapshotRetries = 0;

    private void requestSnapshot() {
        Logger.getInstance().logWithTag("AgoraAVChatControl", "sheHuangCheck-->time:" + elapsedTime);
        if (chatManager != null) {
            // 第一次截图延迟一秒
            if (snapshotRetries == 0) {
                snapshotRetries++;
                DelayedTaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because reset may null the manager during the one-second
                        // delay.
                        if (chatManager != null) {
                            chatManager.takeSnapshot(null);
                        }
                    }
                }, 1000);
            } else {
                chatManager.takeSnapshot(null);
            }
        }
    }

    /**
     * One call can trigger both the spend report and a snapshot request. The report is posted
     * rather than run here, and it checks isInCall again when it runs.
     */
    void onTimeUpdate(long time) {
        long diff = time - lastCheckTime;
        if (diff >= 60 * 1000) {
            DelayedTaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (chatManager != null && chatManager.isInCall()) {
                        reportRealtimeSpend();
                    }
                }
            });
            lastCheckTime = time;
        }
        // Every call landing in 500–1100 or 2600–3100 requests a snapshot. Outside those windows,
        // one is requested once 15000 ms have passed since the last such request. The windows do
        // not move lastRetryTime.
        if (checkEnabled && time < 180 * 1000) {
            if (time > 500 && time < 1100) {
                requestSnapshot();
            } else if (time > 2600 && time < 3100) {
                requestSnapshot();
            } else if (time - lastRetryTime >= 15 * 1000) {
                requestSnapshot();
                lastRetryTime = time;
            }
        }
    }

    /**
     * A null bitmap counts as a finished check. After reset the checker is null and the bitmap is
     * dropped.
     */
    void onSnapshotResult(Bitmap bitmap) {
        Logger.getInstance().logWithTag("AgoraAVChatControl", "takeSnapshotResult-->bitmap:" + bitmap);
        if (bitmap == null) {
            onCheckBack();
        } else if (checker != null) {
            checker.uploadBitmap(bitmap);
        }
    }


}
