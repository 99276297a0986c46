/*
 * Holds a global on/off flag and a shared list, and creates warning tip messages through
 * MessageContentHelper with a fixed title string resource.
 */
package com.lanlarex.qy.msg;

import app.util.CommonUtils;

import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

public abstract class WarnTips {

    public static List messages = new ArrayList();

    public static boolean enabled = false;

    public static void showWarnTip(String msg) {
        // The message timestamp is set 5000 ms before now.
        MessageContentHelper.createWarnTipsMessage(msg,
                3,
                true, CommonUtils.getString(R.string.im_sq_tip),
                System.currentTimeMillis() - 5000,
                null, null);
    }

    public static void setEnabled(boolean enabled) {
        WarnTips.enabled = enabled;
    }


}
