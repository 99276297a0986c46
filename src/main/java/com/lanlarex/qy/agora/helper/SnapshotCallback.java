/*
 * Single-method callback that receives a captured frame as a Bitmap.
 */
package com.lanlarex.qy.agora.helper;

import android.graphics.Bitmap;

public interface SnapshotCallback {
    void onSnapshot(Bitmap bitmap);
}
