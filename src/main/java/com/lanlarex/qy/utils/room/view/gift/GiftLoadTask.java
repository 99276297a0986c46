/*
 * Starts a drawee animation for a special gift. It asks the helper for the gift's URI and, if
 * there is none, runs finishTask after 10 ms so the queue moves on. Gifts 48 and 50 go to
 * nobleView and all others to webpView, and ImageLoadListener starts playback and schedules the
 * end. Gift 46 also plays its ringtone and loads the avatars, and gift 84 plays its own ringtone.
 */
package com.lanlarex.qy.utils.room.view.gift;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.lanlarex.qy.utils.room.constants.SoundPlayer;

import dd.AppContext;
import fd.BigGiftHelper;

import com.facebook.drawee.backends.pipeline.Fresco;

class GiftLoadTask implements Runnable {

    final int giftId;

    /**
     * Sender and receiver avatar URLs, passed from startGift's filePath and imagePath and read by
     * CastlePhotoLoader.
     */
    final String fromAppface;

    final String toAppface;

    final BigGiftPanel panel;

    GiftLoadTask(BigGiftPanel panel, int giftId, String fromAppface, String toAppface) {
        this.panel = panel;
        this.giftId = giftId;
        this.fromAppface = fromAppface;
        this.toAppface = toAppface;
    }

    @Override
    public void run() {
        Uri uri = BigGiftHelper.getUri(giftId, AppContext.getContext());
        if (uri == null) {
            panel.postDelayed(panel.finishTask, 10);
            return;
        }
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new ImageLoadListener(this))
                .setUri(uri).build();
        // Setting a new controller triggers the load; ImageLoadListener reports back on success or
        // failure.
        if (giftId == 48 || giftId == 50) {
            panel.nobleView.setController(controller);
        } else {
            panel.webpView.setController(controller);
            if (giftId == 46) {
                SoundPlayer.getInstance().playRingtone(SoundPlayer.RingerTypeEnum.CASTLE_MUSIC);
                panel.post(new CastlePhotoLoader(this));
            }else if (giftId == 84) {
                SoundPlayer.getInstance().playRingtone(SoundPlayer.RingerTypeEnum.SHOUHU_MUSIC);
            }
        }
    }
}
