/*
 * Wraps the AndPermission library so callers get one outcome per request through
 * AndPermissionCheckListener, keyed by the caller's request code. checkPermission handles runtime
 * permissions and toAndPermissionCheckSystemAlertWindow the overlay permission. Each reports
 * success at once if the permission is already granted. Otherwise it starts the library request
 * and, on either library outcome, re-checks the real state via reportRuntime or reportOverlay.
 * checkOp reads an app-op through reflection, while checkSystemAlertWindowPermission asks
 * FloatWindowPermissionChecker instead.
 */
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
import com.lanlarex.qy.base.view.dialog.ConfirmDialog;

/*权限验证*/
public class AndPermissionCheck {

    /**
     * Set once in the constructor; every reporting path calls it without a null check, so it must
     * be non-null.
     */
    private AndPermissionCheckListener listener;
    /**
     * Held weakly and written only by checkSystemAlertWindowPermission.
     */
    private WeakReference<Context> context;

    public AndPermissionCheck(AndPermissionCheckListener permissionCheckListener) {
        this.listener = permissionCheckListener;
    }


    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with the calling uid and this
     * package name. It returns true only for MODE_ALLOWED; any other mode, or any reflection or
     * invocation failure caught below, gives false.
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
        // Returns whatever checkOp reports for the fixed op code 24, so a reflection failure reads
        // as not allowed.
        return checkOp(context, 24);
    }

    /**
     * An already-allowed overlay is reported synchronously, before this method returns. If
     * building or starting the library request throws, a dialog appears instead; its button opens
     * the settings screen with the same requestCode, and the listener is not called.
     */
    private void toAndPermissionCheckSystemAlertWindow(Context context,int requestCode) {
        try {
            final List<String> handlerPermissions = new ArrayList<>();
            handlerPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            if (isFloatWindowOpAllowed(context)) {
                listener.onSucceed(requestCode,handlerPermissions);
            } else {
                // Both outcomes re-check the app-op, so the listener sees the real state.
                AndPermission.with(context)
                        .overlay()
                        .onGranted(data -> reportOverlay(context, requestCode, handlerPermissions))
                        .onDenied(data -> reportOverlay(context, requestCode, handlerPermissions))
                        .start();
            }
        } catch (Exception e) {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitle(CommonUtils.getString(R.string.friendly_reminder));
            dialog.setMessage(CommonUtils.getString(R.string.float_window_permission));
            dialog.setPositiveButton(CommonUtils.getString(R.string.go_to_setting), v -> {
                dialog.dismiss();
                AndPermission.with(context).runtime().setting().start(requestCode);
            });
            dialog.show();
        }

    }

    /**
     * Shared by the granted and denied callbacks, so the outcome depends on isFloatWindowOpAllowed
     * alone. A throwing onFailed becomes a toast asking the user to grant the permission by hand.
     */
    private void reportOverlay(Context context, int requestCode, List<String> handlerPermissions) {
        // Reports the single-item SYSTEM_ALERT_WINDOW list, not the library's lists.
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


    /**
     * A null context returns without any callback. The varargs are copied into a list so both
     * listener methods receive every requested name in order, for example CAMERA then
     * RECORD_AUDIO, rather than the subset the library reports.
     */
    public void checkPermission(Context context, int requestCode, String... permissions) {

        if(context == null)
            return;

        final List<String> handlerPermissions = new ArrayList<>();
        for (String permission : permissions) {
            handlerPermissions.add(permission);
        }
        if (AndPermission.hasPermissions(context,permissions)) {
            listener.onSucceed(requestCode,handlerPermissions);
        } else {
            // Success requires every requested permission; both outcomes re-check, because the
            // user may have granted the permissions before the callback arrives.
            AndPermission.with(context)
                    .runtime()
                    .permission(permissions)
                    .onGranted(granted -> reportRuntime(context, requestCode, handlerPermissions, permissions))
                    .onDenied(denied -> reportRuntime(context, requestCode, handlerPermissions, permissions))
                    .start();
        }
    }

    /**
     * Success means hasPermissions holds for the whole array; one permission still missing out of
     * three sends all three names to onFailed.
     */
    private void reportRuntime(Context context, int requestCode, List<String> handlerPermissions, String[] permissions) {
        if (AndPermission.hasPermissions(context,permissions)) {
            listener.onSucceed(requestCode,handlerPermissions);
        } else {
            try {
                listener.onFailed(requestCode, handlerPermissions);
            } catch (Exception e) {
                CommonUtils.showToast(R.string.permission_open_by_hand);
            }
        }
    }

    /**
     * Only reports success: when the checker says the permission is missing, no listener method is
     * called and nothing is requested.
     */
    public void checkSystemAlertWindowPermission(Context context,int requestCode){
        List<String> handlerPermissions = new ArrayList<>();
        this.context=new WeakReference<>(context);
        handlerPermissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (FloatWindowPermissionChecker.getInstance().checkPermission(this.context.get())) {
            listener.onSucceed(requestCode, handlerPermissions);
        }
    }

    /**
     * onFailed may throw; both report helpers catch the exception and show a toast instead of
     * propagating it.
     */
    public interface AndPermissionCheckListener {
        void onSucceed(int requestCode, List<String> mPermissions);

        void onFailed(int requestCode, List<String> mPermissions) throws Exception;
    }
}
