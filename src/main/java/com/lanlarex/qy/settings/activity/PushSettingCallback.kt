/*
 * Handles the reply to a push-setting request: when the server reports a result of 1, the
 * confirmed value is saved to user preferences under a key chosen by the type code. A failed
 * request only shows a network-failure toast.
 */
package com.lanlarex.qy.settings.activity

import app.util.CommonUtils
import com.qy.vicq.R
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import session.UserSession

class PushSettingCallback(
    private val type: Int,
    private val activity: StrangerMsgSettingActivity,
    private val value: Int,
    aClass: Class<*>
) : FlexibleJsonResponseHandler(aClass) {

    override fun onSuccess(baseResponse: HttpBaseResponse) {
        // Any result other than 1 leaves the stored preferences as they were.
        if (baseResponse.result != 1) return
        when (type) {
            // Type 7 ignores the value argument and saves the activity's prevent flag, which the
            // activity has already flipped before sending.
            7 -> {
                UserSession.getInstance().getPreferences().put(
                    "setting_prevent",
                    activity.prevent
                )
                activity.updateContentVisibility()
            }
            600 -> UserSession
                .getInstance().getPreferences().put(
                    "setting_imdnd_sex", value
                )
            603 -> UserSession
                .getInstance().getPreferences().put(
                    "setting_imdnd_approve", value
                )
        }
    }

    override fun onFailure(throwable: Throwable) {
        CommonUtils.showToast(R.string.fail_to_net)
    }

}
