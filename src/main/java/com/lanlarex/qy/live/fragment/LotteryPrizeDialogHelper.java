/*
 * Fetches the daily wheel-lottery prize list and, when the server reports success with a non-empty
 * list, preloads each prize icon that has a non-empty URL through Glide in the current activity.
 * Each load that finishes, whether it succeeds or fails, raises a static tally. The tally is
 * compared with an icon count taken before any load starts, and the listener whose load brings the
 * tally level with that count opens the wheel dialog with the fetched data. The tally outlives
 * each call, so it is reset before the loads start and again once the level is reached.
 */
package com.lanlarex.qy.live.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.RequestParams;
import com.lanlarex.qy.agora.summary.AgoraSummaryManager;
import com.lanlarex.qy.ActivityTracker;
import com.lanlarex.qy.base.dialog.BaseDialogFragment;
import com.lanlarex.qy.bean.LiveWheellotteryDataBean;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;

import java.util.HashMap;

import app.core.Logger;

/**
 * Fetches the daily lottery prize list and opens the wheel dialog only after the prize icon loads
 * have finished, so the dialog appears with its images ready.
 */
public abstract class LotteryPrizeDialogHelper {

    /**
     * Counts finished icon loads. It is static, so every call of loadAndShowPrizes shares it,
     * and it must go back to zero after each round.
     */
    static int prizeIconLoadCount = 0;

    public static void loadAndShowPrizes() {

        // Only the common base parameters are posted; this request adds no fields of its own.
        HashMap map = CommonUtils.getBaseParams();
        RequestParams params = new RequestParams(map);
        HttpRestClient.postDefault(ApiUrls.buildUrl("/social/DailyLottery/getList"), params, new FlexibleJsonResponseHandler(LiveWheellotteryDataBean.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                LiveWheellotteryDataBean data = (LiveWheellotteryDataBean) response;
                // The dialog is only considered for result 1 with a non-null payload and at least
                // one prize; any other reply ends the call silently.
                if (data.getResult()==1&&data.getData()!=null&&data.getData().getPrizeList().size()>0){
                    try {
                        // The current activity is the Glide context and the dialog host; if there
                        // is none, no icon is loaded and nothing is shown.
                        Activity hostActivity = ActivityTracker.getCurrentActivity();
                        if (hostActivity != null) {
                            // Icons are counted in a separate pass before any load is started, so
                            // the target is fixed before the first callback can arrive. For
                            // example, with prizes whose icons are "a", "" and "c", the target is
                            // 2. If every icon is empty, the target is 0, no load starts, and the
                            // dialog is not shown.
                            int iconCount = 0;
                            for (int j=0;j<data.getData().getPrizeList().size();j++){
                                if (!TextUtils.isEmpty(data.getData().getPrizeList().get(j).getIcon())) iconCount++;
                            }
                            final int expectedIconCount = iconCount;
                            // The tally is cleared before the loads begin so leftovers from an
                            // earlier round cannot reach the target early.
                            prizeIconLoadCount = 0;
                            for (int i=0;i<data.getData().getPrizeList().size();i++){
                                if (!TextUtils.isEmpty(data.getData().getPrizeList().get(i).getIcon())){
                                    // preload() fetches each bitmap into Glide's cache without a
                                    // view, so the dialog can later show the icons without
                                    // waiting; the listener only reports that each load has
                                    // finished.
                                    Glide.with(hostActivity)
                                            .asBitmap()
                                            .load(data.getData().getPrizeList().get(i).getIcon())
                                            .listener(new RequestListener(){
                                                // Runs on each finished load. With three prize icons,
                                                // the third finished load raises the count to 3, which
                                                // matches the icon count and opens the dialog.
                                                public boolean handleIconLoaded(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                    // show the dialog once every prize icon has loaded
                                                    prizeIconLoadCount++;
                                                    if (prizeIconLoadCount==expectedIconCount){
                                                        // The tally is cleared as soon as the target is
                                                        // reached, before the checks below, so it is back at
                                                        // zero even when no dialog is shown.
                                                        prizeIconLoadCount=0;
                                                        // While the summary manager reports itself active,
                                                        // this round ends without a dialog, and the fetched
                                                        // data is dropped.
                                                        if(AgoraSummaryManager.getInstance().isActive()) return false;
                                                        BaseDialogFragment dialog = LotteryWheelDialog.Factory.newInstance(data);
                                                        // Only a FragmentActivity provides the support
                                                        // fragment manager the dialog needs; for any other
                                                        // host, the round ends without showing it.
                                                        if (hostActivity instanceof FragmentActivity) {
                                                            dialog.show(((FragmentActivity)hostActivity).getSupportFragmentManager(), "");
                                                        }
                                                    }
                                                    // Returning false leaves the loaded bitmap to
                                                    // Glide's normal handling instead of marking it as
                                                    // consumed here.
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                                    // Returning false lets Glide handle the failure as
                                                    // usual. A failed load still counts as finished.
                                                    return handleIconLoaded(null,model,target,null,isFirstResource);
                                                }

                                                @Override
                                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                                    // The request was built with asBitmap(), so the
                                                    // ready resource is cast to Bitmap before it is
                                                    // passed to the shared handler.
                                                    return handleIconLoaded((Bitmap) resource,model,target,dataSource,isFirstResource);
                                                }
                                            }).preload();
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Any exception thrown while counting or starting the loads is logged and
                        // the round is abandoned.
                        Logger.getInstance().log(e);
                    }
                }
            }

            // A failed request is ignored, so the user sees nothing.
            @Override
            public void onFailure(Throwable new_host) {
            }
        });
    }
}
