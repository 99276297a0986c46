package com.lanlarex.qy.utils.common;

import android.app.Application;

import com.lanlarex.qy.VicqApplication;

/** Short accessor to the running application (the same object as VicqApplication.getInstance()). */
public final class BaseAppliction {
    private BaseAppliction() {
    }

    public static Application a() {
        return VicqApplication.getInstance();
    }
}
