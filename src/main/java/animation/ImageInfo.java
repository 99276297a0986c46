/*
 * Queries for an image's dimensions, minimum dimensions, total memory and per-frame delay.
 */
package animation;

public interface ImageInfo {
    int width();
    int height();

    int getMinimumWidth();
    int getMinimumHeight();
    //所有图片占用内存
    int getIntrinsicSize();
    //图片延迟时长
    int getFrameDuration(int frameNumber);
}
