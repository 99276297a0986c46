/*
 * Shows message-disturbance settings as four toggle rows. Their states are read from the session
 * preferences at start, flipped on tap, redrawn with DialogStyler.bindToggle and sent to
 * /pushsetting/set. PushSettingCallback writes a preference back only when the server answers
 * result 1, reading the activity's current flag, so a failed request leaves the stored value
 * unchanged while the on-screen toggle has already flipped. initViews must run before
 * loadPreferences, which binds toggles and text on the views that initViews looks up.
 */
package com.lanlarex.qy.settings.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.ActivityHelper
import app.util.CommonUtils
import app.util.DialogStyler
import com.loopj.android.http.RequestParams
import com.qy.vicq.R
import com.lanlarex.qy.base.activity.RootActivity
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.me.view.MyItemLayout
import session.UserSession

class AntiDisturbActivity : RootActivity(), View.OnClickListener {
   private lateinit var topBack: RelativeLayout
   private lateinit var topTitle: TextView
   private lateinit var tvTimeShow:TextView

   private lateinit var settingsDisturb: MyItemLayout//陌生人消息设置
   private lateinit var settingsVideo1: MyItemLayout
   private lateinit var settingsVideo2: MyItemLayout
   private lateinit var settingsVideo: MyItemLayout
   private lateinit var settingsNightdisturb: MyItemLayout//夜间免打扰

   private lateinit var timeRang: String //是否免打扰时间段
   /**
    * Formatted into three row titles: session sex 1 picks the woman string, and any other value
    * picks the man string.
    */
   private lateinit var mStrSex: String

   /**
    * These in-memory flags are what PushSettingCallback saves, so each must already hold its new
    * value when the response arrives.
    */
   private var fastChatVoice = false//语音邀请
   private var fastChatVideo = false//视频邀请
   private var fastChatAudio = false//实时语音
   private var nightDisturb = false //夜间免打扰开关

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_antidisturb)
        initViews()
        loadPreferences()
    }

    /****  init  ****/
    private fun loadPreferences() {
        // The casts throw ClassCastException if a key holds a non-Boolean value.
        fastChatVoice = UserSession.current().preferences().get("fast_chat_voice", false) as Boolean
        fastChatVideo = UserSession.current().preferences().get("fast_chat_video", false) as Boolean
        fastChatAudio = UserSession.current().preferences().get("fast_chat_audio", false) as Boolean
        nightDisturb = UserSession.current().preferences().get("imdnd_night", false) as Boolean

        DialogStyler.bindToggle(settingsVideo1, fastChatVoice, this)
        DialogStyler.bindToggle(settingsVideo2, fastChatVideo, this)
        DialogStyler.bindToggle(settingsVideo, fastChatAudio, this)
        DialogStyler.bindToggle(settingsNightdisturb, nightDisturb, this)

        // Shown as text only; it defaults to an empty string.
        timeRang = UserSession.current().preferences().get("is_time_rang","") as String
        tvTimeShow.text = timeRang
    }


    fun initViews() {
        // Read once here, so a change during the screen's life does not affect the two invitation
        // toggles below.
        val vipShow = UserSession.current().preferences().get("vip_show","") as String

        topBack = findViewById<RelativeLayout>(R.id.top_back)!!
        topTitle = findViewById<TextView>(R.id.top_title)!!
        tvTimeShow = findViewById<TextView>(R.id.tvTimeShow)!!
        topTitle.text = getString(R.string.msg_harassment)
        settingsDisturb = findViewById<MyItemLayout>(R.id.settings_disturb)!!
        settingsVideo1 = findViewById<MyItemLayout>(R.id.settings_video1)!!
        settingsVideo2 = findViewById<MyItemLayout>(R.id.settings_video2)!!
        settingsVideo = findViewById<MyItemLayout>(R.id.settings_audio)!!
        settingsNightdisturb = findViewById<MyItemLayout>(R.id.settings_nightdisturb)!!


        topBack.setOnClickListener(this)
        settingsDisturb.setOnClickListener(this)
        settingsVideo1.setOnClickListener(this)
        settingsVideo2.setOnClickListener(this)
        settingsVideo.setOnClickListener(this)
        settingsNightdisturb.setOnClickListener(this)

        mStrSex = if (UserSession.current().sex != 1)
            getString(R.string.man)
        else
            getString(R.string.woman)


        settingsVideo1.setTextTitle(getString(R.string.msg_defaultarea_stranger_msg_invitation, mStrSex))
        settingsVideo2.setTextTitle(getString(R.string.msg_defaultarea_stranger_msg_invitation1, mStrSex))
        settingsVideo.setTextTitle(getString(R.string.msg_defaultarea_stranger_msg_invitation2, mStrSex))
        settingsVideo1.setRightImgClick {


            // With a non-empty vipShow, the flag flips, is sent as type 8 and redrawn, and then
            // the page closes without waiting for the response; the callback still holds the
            // activity and reads its field. With an empty vipShow, the page closes with nothing
            // changed.
            if(vipShow.length>0){
                fastChatVoice = !fastChatVoice
                sendPushSetting(8, fastChatVoice)
                DialogStyler.bindToggle(settingsVideo1, fastChatVoice, this)
                exitPage()
            }else{
                exitPage()
            }


        }

        settingsVideo2.setRightImgClick {


            // Same flow as the voice row, but with type 9 and fastChatVideo.
            if(vipShow.length>0){
                fastChatVideo = !fastChatVideo
                sendPushSetting(9, fastChatVideo)
                DialogStyler.bindToggle(settingsVideo2, fastChatVideo, this)
                exitPage()
            }else{
                exitPage()
            }


        }

        settingsVideo.setRightImgClick {
            // The request carries the value from before the toggle
            val previousAudio = fastChatAudio
            fastChatAudio = !fastChatAudio
            // Example: turning on from false sends status "1", because sendPushSetting maps false
            // to "1", while the callback saves the flipped value true under fast_chat_audio.
            sendPushSetting(623, previousAudio)
            DialogStyler.bindToggle(settingsVideo, fastChatAudio, this)
        }

        settingsNightdisturb.setRightImgClick {
            nightDisturb = !nightDisturb
            sendPushSetting(14, nightDisturb)
            DialogStyler.bindToggle(settingsNightdisturb, nightDisturb, this)
        }


        // The audio row is hidden unless fast_chat_audio_Auth is true; its state is still loaded
        // and bound.
        if (UserSession.current().preferences().get("fast_chat_audio_Auth", false) as Boolean) {
            settingsVideo.visibility = View.VISIBLE
        } else {
            settingsVideo.visibility = View.GONE
        }
    }


    /****  methods  ****/
    fun exitPage() {
        ActivityHelper.finish(this)
    }

    /**
     * The status is inverted: true sends "0" and false sends "1". For example, turning night mode
     * on sends type 14 with status "0".
     */
    fun sendPushSetting(type: Int, status: Boolean) {
        val params = CommonUtils.commonParams()!!
        params.put("type", "" + type)
        if (status) {
            params.put("status", "0")
        } else {
            params.put("status", "1")
        }
        // The callback gets the type and this activity so it can choose which flag and preference
        // key to save.
        HttpRestClient.postDefault(ApiUrls.build("/pushsetting/set"), RequestParams(params), PushSettingCallback(type, this, HttpBaseResponse::class.java))
    }

    override fun onClick(v: View?) {
        // The other rows are registered here but fall through; their toggles are handled by
        // setRightImgClick.
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.settings_disturb -> StrangerMsgSettingActivity.start(this, 1)
        }
    }


    /**
     * A nested, not inner, class; it reaches the activity only through the reference passed in.
     */
    internal class PushSettingCallback(private val type: Int, private val activity: AntiDisturbActivity, responseClass: Class<*>) : FlexibleJsonResponseHandler(responseClass) {

        override fun onSuccess(response: HttpBaseResponse) {
            // For any other result nothing is saved and no message is shown, while the flag and
            // toggle stay flipped.
            if (response.result == 1) {
                if (type == 8)
                    UserSession.current().preferences().put("fast_chat_voice", activity.fastChatVoice)
                else if (type == 9)
                    UserSession.current().preferences().put("fast_chat_video", activity.fastChatVideo)
                else if (type == 623) {
                    Log.i("HttpRestClient", "audio == " + activity.fastChatAudio)
                    UserSession.current().preferences().put("fast_chat_audio", activity.fastChatAudio)
                } else if (type == 14) {
                    UserSession.current().preferences().put("imdnd_night", activity.nightDisturb)
                }
            }
        }

        /**
         * On failure only a toast appears; the flag is not reverted.
         */
        override fun onFailure(throwable: Throwable) {
            CommonUtils.toast(R.string.fail_to_net)
        }
    }


}
