/*
 * Declares an animation source that, besides the size and timing queries it inherits, reports
 * frame and loop counts, draws a numbered frame onto a canvas, and takes listener, alpha, bounds
 * and colour-filter settings.
 */
package animation;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public interface AnimationBackend extends ImageInfo {

    int getFrameCount();
    //获得循环次数
    int getLoopCount();
    //显示帧
    boolean drawFrame(Drawable drawable, Canvas canvas, int frameNumber);
    //清除
    void clear();
    //监听
    void setAnimationListener(AnimationListener animationListener);
    //透明度
    void setAlpha(int alpha);
    //尺寸
    void setBounds(Rect bounds);
    //颜色
    void setColorFilter(ColorFilter colorFilter);

    interface AnimationListener {
    }
}
