package com.lanlarex.qy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanlarex.qy.base.view.smartrefresh.RefreshHeaderView;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.netease.nim.uikit.NIMInitManager;
import com.qy.vicq.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valnezo.sdk.PromotionManager;
import com.valnezo.store.StoreFacade;

import app.util.AppDatabaseHolder;
import app.util.UnsetFloats;
import dd.AppContext;
import emoji.EmojiManager;
import io.agora.capture.video.camera.CameraManager;

/**
 * The application: sets up, once per process, what the screens expect ready (app context, HTTP
 * client, IM observers, emoji table, database, screen width, activity tracking, sticker SDK,
 * Facebook SDK for its login, logout and purchase events).
 */
public class VicqApplication extends Application {
    private static VicqApplication instance;

    /** True while at least one activity of the app is started (in the foreground). */
    public static boolean active;
    /** The account of the chat that is open now (set by the chat screen), or null. */
    public static String routeTarget;

    private CameraManager cameraManager;

    public static VicqApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        boolean mainProcess = isMainProcess();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        UnsetFloats.unsetValue4 = Math.min(metrics.widthPixels, metrics.heightPixels);
        HttpRestClient.init();
        try {
            Fresco.initialize(this);
        } catch (RuntimeException e) {
            // The native image code could not load (e.g. on a JVM host): Java decoding only.
            Fresco.initialize(this, null, null, false);
        }
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new RefreshHeaderView(context));
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        EmojiManager.init(this);
        AppDatabaseHolder.getInstance().init(this);
        NIMInitManager.getInstance().init(mainProcess);
        if (mainProcess) {
            String appId = getString(R.string.sticker_app_id);
            String appSecret = getString(R.string.sticker_app_secret);
            StoreFacade.initialize(this, appId, appSecret);
            PromotionManager.start(this, appId, appSecret);
        }
    }

    /**
     * The camera capture manager of calls and live previews, made on first use and kept for the
     * life of the process.
     */
    public synchronized CameraManager getCameraManager() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(this);
        }
        return cameraManager;
    }

    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return TextUtils.equals(info.processName, getPackageName());
            }
        }
        return true;
    }
}
