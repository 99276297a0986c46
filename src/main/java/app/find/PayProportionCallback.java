/*
 * Handles the /cfg/initCfg reply for InitCfgTask. On result 1 with data and a party config, it
 * stores the video coupon count in AudioCallMode and then updates the fragment's hint on the UI
 * thread. Failures are ignored and leave the hint as it was.
 */
package app.find;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import call.AudioCallMode;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.pay.PayProportionResponse;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;

/*
 * Shows the free coupon count or the mission cost above the match button.
 */
class PayProportionCallback extends FlexibleJsonResponseHandler {
    final InitCfgTask task;

    PayProportionCallback(InitCfgTask task, Class type) {
        super(type);
        this.task = task;
    }

    @Override
    public void onFailure(final Throwable error) {
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        if (response.getResult() == 1) {
            final PayProportionResponse res = (PayProportionResponse) response;
            if (res.getData() != null && res.getData().getPartyConf() != null) {
                final String videoCouponNum = res.getData().getVideoCouponNum();
                // Stored before the UI check, so the count is kept even when the hint cannot be
                // updated.
                AudioCallMode.setVideoCouponNum(videoCouponNum);

                try {
                    Activity activity = task.fragment.getActivity();
                    if (activity != null) {
                        // View changes are posted to the activity's UI thread, and only while the
                        // fragment still has an activity.
                        activity.runOnUiThread(() -> {
                            // Rechecked inside the posted block because the buttons may have been
                            // re-laid out during the delay.
                            if (task.fragment.freeHint != null && task.fragment.matchButton != null && task.fragment.isInButtonContainer(task.fragment.matchButton)) {
                                // An empty count counts as 0. For example, "2" shows the
                                // random_free text followed by " x 2", while "0" falls through to
                                // the mission cost text, and with no cost the hint is hidden.
                                if (Integer.parseInt(TextUtils.isEmpty(videoCouponNum) ? "0" : videoCouponNum) > 0) {
                                    task.fragment.freeHint.setVisibility(View.VISIBLE);

                                    task.fragment.freeHint.setText(task.fragment.getString(R.string.random_free) + " x " + videoCouponNum);
                                } else if (!TextUtils.isEmpty(res.getData().getMissionCost())) {
                                    task.fragment.freeHint.setVisibility(View.VISIBLE);

                                    task.fragment.freeHint.setText(res.getData().getMissionCost());
                                } else {
                                    task.fragment.freeHint.setVisibility(View.GONE);
                                }
                            }


                        });
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
