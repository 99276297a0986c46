package com.lanlarex.qy.utils.room.view.gift;

import android.graphics.drawable.Animatable;

import fd.BigGiftHelper;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.controller.BaseControllerListener;

/**
 * Starts the drawee animation once its image is set and schedules finishTask after the helper's
 * duration for the gift; a still image is shown for the same time. If the image fails to load,
 * finishTask is posted at once.
 */
class ImageLoadListener extends BaseControllerListener {

    final GiftLoadTask task;

    ImageLoadListener(GiftLoadTask gift) {
        super();
        this.task = gift;
    }

    @Override
    public void onFinalImageSet(String s, Object o, Animatable animatable) {
        onImageReady(s, (ImageInfo) o, animatable);
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        task.panel.post(task.panel.finishTask);
    }

    public void onImageReady(String str, ImageInfo info, Animatable animatable) {
        super.onFinalImageSet(str, info, animatable);
        if (animatable != null) {
            animatable.start();
            task.panel.postDelayed(task.panel.finishTask, BigGiftHelper.getDuration(task.giftId));
            // Castle timing is measured from when the image is set. Earlier tasks are removed so a
            // repeat restarts it.
            if (task.giftId == 46) {
                task.panel.removeCallbacks(task.panel.castleShowTask);
                task.panel.removeCallbacks(task.panel.castleHideTask);
                task.panel.postDelayed(task.panel.castleShowTask, 7000);
                task.panel.postDelayed(task.panel.castleHideTask, 7000 + 4500);
            }
        } else {
            task.panel.postDelayed(task.panel.finishTask, BigGiftHelper.getDuration(task.giftId));
        }
    }
}
