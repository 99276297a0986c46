package wheel;

import android.animation.ValueAnimator;

/** Spin events of the lottery wheel: start, then the end angle and the prize name. */
public interface WheelRotateListener {
    void onRotateStart(ValueAnimator valueAnimator);

    void onRotateEnd(int degree, String prize);
}
