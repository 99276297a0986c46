package com.netease.nim.uikit.support.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import floatwindow.FloatWindowPermissionChecker;
import support.ResultCallback2;

/*权限验证*/
public class AndPermissionCheck {

    /**
     * Receives every result. It must be non-null before any check is started.
     */
    private AndPermissionCheckListener listener;
    private WeakReference<Context> context;

    public AndPermissionCheck(AndPermissionCheckListener permissionCheckListener) {
        this.listener = permissionCheckListener;
    }


    /**
     * Calls AppOpsManager.checkOp(int, int, String) through reflection. Only MODE_ALLOWED counts
     * as granted. Any reflection or invocation failure is caught and yields false.
     */
    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    public static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class.forName(manager.getClass().getName());
            Class localClass = manager.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getDeclaredMethod("checkOp", arrayOfClass);

            // Outside an incoming binder call, getCallingUid() returns this process's own uid.
            int property = (Integer) method.invoke(manager, op,
                    Binder.getCallingUid(), context.getPackageName());
            Log.e("399"," property: "+property);
            return property == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    public static boolean isFloatWindowOpAllowed(Context context) {
        return checkOp(context, 24);
    }

    /**
     * Both callbacks ignore the library's grant and deny lists and re-check the app-op. The
     * listener therefore sees the real state, even after the user changed it in settings.
     */
    private void toAndPermissionCheckSystemAlertWindow(Context context,int requestCode) {
        try {
            final List<String> handlerPermissions = new ArrayList<>();
            handlerPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            if (AndPermission.hasPermission(context,Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                listener.onSucceed(requestCode,handlerPermissions);
            } else {
                AndPermission.with(context)
                        .withRetry(requestCode)
                        .withParams(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .withBody(new ResultCallback2() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantList) {
                                // Reports the single-item SYSTEM_ALERT_WINDOW list, not grantList.
                                if (isFloatWindowOpAllowed(context)) {
                                    listener.onSucceed(requestCode, handlerPermissions);
                                } else {
                                    // onFailed may throw. That falls back to a toast telling the
                                    // user to enable the permission by hand.
                                    try {
                                        listener.onFailed(requestCode, handlerPermissions);
                                    } catch (Exception e) {
                                        CommonUtils.showToast(R.string.permission_open_by_hand);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedList) {
                                if (isFloatWindowOpAllowed(context)) {
                                    listener.onSucceed(requestCode, handlerPermissions);
                                } else {
                                    try {
                                        listener.onFailed(requestCode, handlerPermissions);
                                    } catch (Exception e) {
                                        CommonUtils.showToast(R.string.permission_open_by_hand);
                                    }
                                }
                            }
                        })
                        .withListener((code, rationale) -> {
                            if (isFloatWindowOpAllowed(context)) {
                                listener.onSucceed(requestCode, handlerPermissions);
                            } else {
                                AndPermission.rationaleDialog(context, rationale)
                                        .show();
                            }
                        })
                        .start();
            }
        } catch (Exception e) {
            AndPermission.defaultSettingDialog(context)
                    .setTitle(CommonUtils.getString(R.string.friendly_reminder))
                    .setMessage(CommonUtils.getString(R.string.float_window_permission))
                    .setPositiveButton(CommonUtils.getString(R.string.go_to_setting))
                    .show();
        }

    }


    /**
     * Null context returns without any callback. Both success and failure report the full
     * requested list, not the library's split lists.
     */
    public void checkPermission(Context context, int requestCode, String... permissions) {

        if(context == null)
            return;

        final List<String> handlerPermissions = new ArrayList<>();
        for (String permission : permissions) {
            handlerPermissions.add(permission);
        }
        // If everything is already granted, onSucceed runs synchronously and no request is made.
        if (AndPermission.hasPermission(context,permissions)) {
            listener.onSucceed(requestCode,handlerPermissions);
        } else {
            AndPermission.with(context)
                    .withRetry(requestCode)
                    .withParams(permissions)
                    .withBody(new ResultCallback2() {
                        @Override
                        public void onSucceed(int requestCode, List<String> grantList) {
                            // Success requires every requested permission. A partial grant reaches
                            // onFailed.
                            if (AndPermission.hasPermission(context,permissions)) {
                                listener.onSucceed(requestCode,handlerPermissions);
                            } else {
                                try {
                                    listener.onFailed(requestCode, handlerPermissions);
                                } catch (Exception e) {
                                    CommonUtils.showToast(R.string.permission_open_by_hand);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, List<String> deniedList) {
                            // Re-checked because the user may have granted the permissions before
                            // this callback arrives.
                            if (AndPermission.hasPermission(context,permissions)) {
                                listener.onSucceed(requestCode,handlerPermissions);
                            } else {
                                try {
                                    listener.onFailed(requestCode, handlerPermissions);
                                } catch (Exception e) {
                                    CommonUtils.showToast(R.string.permission_open_by_hand);
                                }
                            }
                        }
                    })
                    .withListener((code, rationale) -> {
                        AndPermission.rationaleDialog(context, rationale)
                                .show();
                    })
                    .start();
        }
    }

    /**
     * Calls onSucceed only when the permission is held. No callback of any kind follows otherwise.
     */
    public void checkSystemAlertWindowPermission(Context context,int requestCode){
        List<String> handlerPermissions = new ArrayList<>();
        // Held weakly so this object does not keep the context alive.
        this.context=new WeakReference<>(context);
        handlerPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (FloatWindowPermissionChecker.getInstance().checkPermission(this.context.get())) {
            listener.onSucceed(requestCode, handlerPermissions);
        }
    }

    public interface AndPermissionCheckListener {
        void onSucceed(int requestCode, List<String> mPermissions);

        /**
         * May throw; callers catch it and show a toast.
         */
        void onFailed(int requestCode, List<String> mPermissions) throws Exception;
    }
}
