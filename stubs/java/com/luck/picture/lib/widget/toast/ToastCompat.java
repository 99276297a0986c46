/* Stand-in for PictureSelector 2.x's ToastCompat: a plain Toast with a custom view. */
package com.luck.picture.lib.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat extends Toast {
    public ToastCompat(Context context) {
        super(context);
    }

    public static ToastCompat makeText(Context context) {
        return new ToastCompat(context);
    }
}
