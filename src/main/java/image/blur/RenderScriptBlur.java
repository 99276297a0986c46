/*
 * Copies the bitmap into a RenderScript input allocation and runs ScriptIntrinsicBlur into an
 * output allocation of the same type. The result is then copied back into the same bitmap, which
 * is returned. The finally block destroys the script, both allocations and the context, even when
 * a step throws.
 */
package image.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through RenderScript (radius clamped to 1..25), in place. Throws
 * RSRuntimeException where RenderScript is not available.
 */
public final class RenderScriptBlur {
    private RenderScriptBlur() {
    }

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            // U8_4 is the four-channels-of-8-bits element, matching the bitmap's pixel layout.
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            // ScriptIntrinsicBlur accepts radii up to 25: a radius of 0 becomes 1 and 40 becomes
            // 25.
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            if (blur != null) {
                blur.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            // The RenderScript context is destroyed last, after the objects created from it.
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
