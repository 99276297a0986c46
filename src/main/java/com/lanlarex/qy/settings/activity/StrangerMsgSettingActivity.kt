/*
 * Screen for stranger-message settings: it reads three stored settings from user preferences and
 * shows them. The user can toggle do-not-disturb and pick a sex filter and an auth option from a
 * wheel picker. Each change is posted to /pushsetting/set as type 7, 600 or 603.
 * PushSettingCallback writes the preference only after the server confirms, while this screen
 * updates its labels at once. initViews must run before loadSettings, because loadSettings writes
 * into the views and reads the lists that initViews sets up.
 */
package com.lanlarex.qy.settings.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.ActivityHelper
import app.util.CommonUtils
import app.util.DialogStyler
import com.loopj.android.http.RequestParams
import com.qy.vicq.R
import com.lanlarex.qy.base.activity.RootActivity
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.me.view.MyItemLayout
import dialog.VisibilityListener
import dialog.WheelPickerDialog
import session.UserSession

class StrangerMsgSettingActivity : RootActivity(), View.OnClickListener, VisibilityListener {

    private var groupId = 0
    internal var prevent = false
        /**
         * PushSettingCallback reads this flag, but only this activity changes it.
         */
        private set
    /**
     * Holds an index into authList; sexIndex below indexes sexList the same way.
     */
    private var authIndex = 0
    private var sexIndex = 0

    private lateinit var sexList: List<String>
    private lateinit var authList: List<String>

    private lateinit var settingsDisturb: MyItemLayout
    private lateinit var settingsSex: MyItemLayout
    private lateinit var settingsPhotoAuth: MyItemLayout
    private lateinit var lloutId: LinearLayout
    private lateinit var topBack: RelativeLayout
    private lateinit var topTitle: TextView
    private var dialog: WheelPickerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_stranger_msg_setting)
        groupId = intent.getIntExtra("groupId", 0)
        initViews()
        loadSettings()
    }

    /**
     * 加载设置
     */
    private fun loadSettings() {
        // When nothing is stored, the defaults are false and 0. The casts expect the stored values
        // to have exactly these types.
        prevent = UserSession.getInstance().getPreferences().get<Any>(
            "setting_prevent", false
        ) as Boolean

        sexIndex = UserSession.getInstance().getPreferences().get<Any>(
            "setting_imdnd_sex", 0
        ) as Int

        authIndex = UserSession.getInstance().getPreferences().get<Any>(
            "setting_imdnd_approve", 0
        ) as Int
        // Visibility is set before styling, so the detail rows are hidden whenever prevent is
        // false.
        updateContentVisibility()
        DialogStyler.apply(settingsDisturb, prevent, this)

        // The stored index must fall inside the string array; for example, index 1 shows the
        // second entry.
        settingsSex.setTextRightContent(sexList[sexIndex])
        settingsPhotoAuth.setTextRightContent(authList[authIndex])
    }

    /**
     * 关闭对话框
     */
    fun dismissDialog() {
        if (null != dialog) {
            dialog!!.dismiss()
        }
    }

    /**
     * 初始化视图
     */
    fun initViews() {
        // The click handler below captures this value once, so a later change in preferences is
        // only seen after the screen is created again.
        val vipShow = UserSession.getInstance().getPreferences()
            .get<Any>("vip_show", "") as String

        // 列表数据
        sexList = resources.getStringArray(R.array.default_array_sex).asList()
        authList = resources.getStringArray(R.array.default_array_auth).asList()

        // 标题栏
        topBack = findViewById<RelativeLayout>(R.id.top_back)!!
        topTitle = findViewById<TextView>(R.id.top_title)!!
        topTitle.text = getString(R.string.msg_defaultarea_setting)
        topBack.setOnClickListener(this)

        lloutId = findViewById<LinearLayout>(R.id.lloutId)!!
        settingsDisturb = findViewById<MyItemLayout>(R.id.settings_disturb)!!
        settingsSex = findViewById<MyItemLayout>(R.id.settings_sex)!!
        settingsPhotoAuth = findViewById<MyItemLayout>(R.id.settings_photoAuth)!!

        // 请勿打扰
        settingsDisturb.setRightImgClick {
            // When vipShow is empty, the toggle does nothing and only the VIP dialog appears.
            if (vipShow.isEmpty()) {
                showVipDialog()
                return@setRightImgClick
            }
            // The flag flips locally before the request; PushSettingCallback persists it only when
            // the server confirms.
            prevent = !prevent
            sendPushSetting(7, 0, prevent)
            DialogStyler.apply(settingsDisturb, prevent, this)
            showVipDialog()
        }

        // 仅通过性别
        settingsSex!!.setOnClickListener(this)
        // 需验证身份
        settingsPhotoAuth!!.setOnClickListener(this)
    }

    /**
     * 显示会员对话框
     */
    fun showVipDialog() {
        ActivityHelper.showVipDialog(this)
    }

    /**
     * 发送推送设置
     */
    fun sendPushSetting(type: Int, value: Int, status: Boolean) {
        val params = CommonUtils.commonParams()!!
        params["type"] = type.toString()
        // For type 7, status is the inverse of the flag: prevent true sends "0" and false sends
        // "1". For 600 and 603 the picked index is sent; picking the second entry sends "1".
        if (type != 600 && type != 603) {
            if (status) {
                params["status"] = "0"
            } else {
                params["status"] = "1"
            }
        } else {
            params["status"] = value.toString()
        }

        // The callback gets type and value so it knows which preference key to write.
        HttpRestClient.postDefault(
            ApiUrls.url("/pushsetting/set"),
            RequestParams(params),
            PushSettingCallback(
                type, this,
                value, HttpBaseResponse::class.java
            )
        )
    }

    /**
     * 需验证身份
     */
    fun onAuthSelected(which: Int, text: String) {
        // The prevent argument is ignored for 603, because status comes from which.
        sendPushSetting(603, which, prevent)
        settingsPhotoAuth.setTextRightContent(text)
    }

    /**
     * 仅通过性别
     */
    fun onSexSelected(which: Int, text: String) {
        sendPushSetting(600, which, prevent)
        settingsSex.setTextRightContent(text)
    }

    /**
     * 更新显示与隐藏
     */
    fun updateContentVisibility() {
        // The detail rows in lloutId are shown only while prevent is on.
        if (!prevent) {
            lloutId.visibility = View.GONE
        } else {
            lloutId.visibility = View.VISIBLE
        }
    }

    fun showPicker(which: Int) {
        if (isFinishing) return

        // A new picker is built on each open, and the field keeps the latest one so onDestroy can
        // dismiss it.
        dialog = WheelPickerDialog(this)
        // The view id passed as which comes back in onItemSelected and routes the choice to the
        // right handler.
        dialog!!.setItems(
            if (which == R.id.settings_sex) sexList else authList,
            which, this
        )
        dialog!!.show()
    }

    /**
     * 选择事件回掉
     */
    override fun onItemSelected(which: Int, select: Int, text: String) {
        // Any id other than settings_sex is handled as the auth choice.
        if (which == R.id.settings_sex) {
            onSexSelected(select, text)
        } else {
            onAuthSelected(select, text)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.settings_sex -> showPicker(R.id.settings_sex)
            R.id.settings_photoAuth -> showPicker(R.id.settings_photoAuth)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps an open picker from outliving the activity.
        dismissDialog()
    }

    /**
     * 当前类的静态方法
     */
    companion object {

        /**
         * 开启当前类
         */
        fun start(context: Context, groupId: Int) {
            // onCreate reads the groupId extra and falls back to 0 when it is missing.
            context.startActivity(
                Intent(context, StrangerMsgSettingActivity::class.java)
                    .putExtra("groupId", groupId)
            )
        }

    }

}
