/*
 * Shows the cache size and clears the cache after a confirm dialog. Both jobs run as TimerTasks on
 * one Timer thread, so a clear and the size reading after it run in order, off the main thread.
 * The size is then posted to a main-thread Handler that writes it into the cache item. onCreate
 * starts the first size reading, and onDestroy queues the timer's cancel behind any pending work.
 */
package com.lanlarex.qy.settings.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CacheManager;
import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;
import com.lanlarex.qy.me.view.MyItemLayout;
import network.ConnectivityHelper;
import report.StatusReporter;

import java.util.Timer;
import java.util.TimerTask;

public class AppSettingsActivity extends BaseActivity implements View.OnClickListener {

    private MyItemLayout cacheItem;// 清除缓存

    private TextView titleView; // 标题
    private RelativeLayout backButton; // 返回按钮

    private ConfirmDialog clearCacheDialog; // 清除缓存提示框

    /**
     * One background thread shared by all tasks, which run one at a time in the order they were
     * scheduled.
     */
    private Timer timer = new Timer();

    /**
     * The latest clear task, kept so a new confirm can cancel one that is still waiting to run.
     */
    private TimerTask clearCacheTask;


    /**
     * 清除缓存
     */
    private void clearCache() {
        try {
            // Any exception from the status report is swallowed so the rest of the method still
            // runs.
            StatusReporter.getInstance().report();
        } catch (Exception e) {
        }
        // The clear is skipped unless the connectivity helper reports the network as both
        // connected and available; the dialog still closes.
        if (!ConnectivityHelper.getInstance().isConnected() || !ConnectivityHelper.getInstance().isAvailable()) {
            return;
        }
        ClearCacheTask clearCacheTask = new ClearCacheTask();
        if (this.clearCacheTask != null) {
            this.clearCacheTask.cancel();
        }
        this.clearCacheTask = clearCacheTask;
        // A delay of 0 runs the task as soon as the timer thread is free.
        timer.schedule(clearCacheTask, 0);
    }

    class ClearCacheTask extends TimerTask {
        @Override
        public void run() {
            CacheManager.clearCache(AppSettingsActivity.this);
            // Runs on the timer thread, so the new size task is queued after this clear has
            // finished.
            refreshCacheSize();
        }
    }

    /**
     * 获取缓存大小
     */
    private String getCacheSize() {
        try {
            return CacheManager.getCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string is shown when the size cannot be read.
            return "";
        }
    }

    private TimerTask cacheSizeTask;
    /**
     * Created as a field while the activity is constructed on the main thread, so its messages are
     * handled there, where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cacheItem.setTextRightContent((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshCacheSize() {
        // Cancelling a task that is still queued avoids reading the size twice; cancelling a task
        // that has already run has no effect.
        if (cacheSizeTask != null) {
            cacheSizeTask.cancel();
        }
        cacheSizeTask = new CacheSizeTask();
        try {
            timer.schedule(cacheSizeTask, 0);
        } catch (IllegalStateException e) {
            // The timer is cancelled once the activity is destroyed.
        }
    }

    class CacheSizeTask extends TimerTask {

        @Override
        public void run() {
            // Reads the size on the timer thread, then hands it to the handler as message 1,
            // because views may only be changed on the main thread.
            String size = getCacheSize();
            Message message = new Message();
            message.what = 1;
            message.obj = size;
            handler.sendMessage(message);
        }
    }

    private void setListeners() {
        cacheItem.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        refreshCacheSize();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.top_title);
        backButton = (RelativeLayout) findViewById(R.id.top_back);

        titleView.setText(CommonUtils.getResString(R.string.settings_app));
        cacheItem = (MyItemLayout) findViewById(R.id.settings_clear_cache);
    }

    public void showClearCacheDialog() {
        clearCacheDialog = new ConfirmDialog(AppSettingsActivity.this);
        clearCacheDialog.setCanceledOnTouchOutside(true);
        clearCacheDialog.setMessage(CommonUtils.getResString(R.string.clear_cache_tips));
        clearCacheDialog.setPositiveButton(CommonUtils.getResString(R.string.ok3), v -> {
            clearCache();
            clearCacheDialog.dismiss();
        });
        clearCacheDialog.setNegativeButton(CommonUtils.getResString(R.string.cancel), v -> clearCacheDialog.dismiss());
        clearCacheDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings_layout);
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Queued behind a confirmed clear, so the clear still runs before the thread ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, 0);
        // Drops size messages still queued, so the handler does not write into the destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
