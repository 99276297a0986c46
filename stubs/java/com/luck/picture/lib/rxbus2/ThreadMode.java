/* Stand-in for PictureSelector 2.x's ThreadMode (see RxBus). */
package com.luck.picture.lib.rxbus2;

public enum ThreadMode {
    POSTING, MAIN
}
