/*
 * Static helper that shows a custom toast pinned to the top through ToastCompat and cancels the
 * one it showed last, so only the newest stays up. The class is abstract with a protected
 * constructor and is not instantiated here. After building the view, it tries to reach the toast's
 * inner object and its window params by reflection to set AnimTopIn as the window animation. Any
 * reflection error is caught and ignored, which leaves the default animation.
 */
package app.avchat.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.UnsetFloats;

import com.luck.picture.lib.widget.toast.ToastCompat;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;

import dd.AppContext;

import java.lang.reflect.Field;

public abstract class RechargeToast extends Toast {

    /**
     * Static reference to the last toast shown, so the next call can cancel it.
     */
    private static ToastCompat currentToast;


    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, and throws
     * NoSuchFieldException when the name is missing; the caller catches that.
     */
    private static Object readField(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
        Class clazz = obj.getClass();

        Field field = clazz.getDeclaredField(name);

        if (field != null) {
            field.setAccessible(true);
            return field.get(obj);
        }

        return null;

    }

    public static ToastCompat showRechargeToast(CharSequence text, int duration) {

        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = ToastCompat.makeText(AppContext.getContext());

        LayoutInflater inflate = (LayoutInflater) AppContext.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The text width comes from UnsetFloats.unsetValue4, truncated to int; the height is 48 dp
        // converted to pixels.
        int width = (int) (UnsetFloats.unsetValue4);


        View toastRoot = inflate.inflate(R.layout.avchat_recharge_sum_popu_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ScreenUtil.dip2px(48.0f));
        TextView tv = (TextView) toastRoot.findViewById(R.id.tv_avchat_recharge_content);
        tv.setLayoutParams(params);
        tv.setText(text);

        currentToast.setView(toastRoot);
        currentToast.setGravity(Gravity.TOP, 0, 0);
        currentToast.setDuration(duration);

        // Swap the toast window's animation for a slide-in from the top
        try {
            Object mTN;
            mTN = readField(currentToast,

                    "");
            if (mTN != null) {

                Field mTNField = currentToast.getClass().getDeclaredField(

                        "");
                mTNField.setAccessible(true);
                mTN = mTNField.get(currentToast);


                // The inner object's mParams holds the toast window's LayoutParams. Changing
                // windowAnimations here, before the caller shows the toast, affects only this
                // toast's window.
                Field mParamsField = mTN.getClass().getDeclaredField("mParams");
                mParamsField.setAccessible(true);
                WindowManager.LayoutParams params2 = (WindowManager.LayoutParams) mParamsField.get(mTN);
                params2.windowAnimations = R.style.AnimTopIn;


            }
        } catch (Exception e) {

        }


        return currentToast;
    }

    /**
     * Passes a null context to Toast.
     */
    protected RechargeToast() {
        super(null);
    }

}
