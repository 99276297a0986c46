/*
 * Interpolator built from a piecewise exponential curve of eight times the input, scaled so an
 * input of 1 maps to about 1.
 */
package ui;

import android.view.animation.Interpolator;

public class SpringInterpolator implements Interpolator {
    private static final float offset;
    private static final float scale;

    private static float curve(float x) {
        float p = x * 8.0f;
        if (p < 1.0f) {
            return p - (1.0f - ((float) Math.exp(-p)));
        }
        return ((1.0f - ((float) Math.exp(1.0f - p))) * 0.63212055f) + 0.36787945f;
    }

    @Override
    public float getInterpolation(float x) {
        float f = scale * curve(x);
        return f > 0.0f ? f + offset : f;
    }

    static {
        // Runs at class initialization, before any getInterpolation call; offset keeps the float
        // rounding residue of scale times curve(1).
        scale = 1.0f / curve(1.0f);
        offset = 1.0f - (scale * curve(1.0f));
    }
}
