/*
 * Loads the sender and receiver avatars of a GiftLoadTask into the panel's two castle photos,
 * circle-cropped; GiftLoadTask posts it to the panel for gift 46, after the drawee controller is
 * set.
 */
package com.lanlarex.qy.utils.room.view.gift;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import dd.AppContext;

class CastlePhotoLoader implements Runnable {

    final GiftLoadTask task;

    CastlePhotoLoader(GiftLoadTask gift) {
        this.task = gift;
    }

    @Override
    public void run() {
        // The disk cache keeps the cropped result, so a later load of the same avatar skips the
        // crop; placeholder 0 gives no placeholder image.
        Glide.with(AppContext.getContext()).load(task.fromAppface).apply(new RequestOptions()
                        .placeholder(0)
                        .transform(new CircleCrop())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(task.panel.castlePhoto1);
        Glide.with(AppContext.getContext()).load(task.toAppface).apply(new RequestOptions()
                        .placeholder(0)
                        .transform(new CircleCrop())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(task.panel.castlePhoto2);
    }
}
