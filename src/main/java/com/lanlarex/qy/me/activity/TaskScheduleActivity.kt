/*
 * Shows the user's profile task checklist from the server, with a progress bar, a message and a
 * claim button, and plays a reward animation when the reward is claimed. onCreate fetches user
 * info, which sets the marriage key, and then builds the views. onResume reloads the checklist, so
 * returning from the edit screens opened by item clicks refreshes it. loadTaskSchedule fills the
 * adapter, counts finished tasks and caches finishMsg and giftUrl for updateProgress and
 * receiveFinishReward. Claiming hides the button, shows the cached message and plays the SVGA
 * gift, and every path of that animation ends in the live tip dialog.
 */
package com.lanlarex.qy.me.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.loopj.android.http.RequestParams
import com.luck.picture.lib.utils.DoubleUtils
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.qy.vicq.R
import com.lanlarex.qy.auth.PersonfaceAuthActivity
import com.lanlarex.qy.auth.PersonfaceAuthResultActivity
import com.lanlarex.qy.base.activity.BaseActivity
import com.lanlarex.qy.base.view.dialog.ConfirmDialog
import com.lanlarex.qy.bean.http.HomePageVideoResponse
import com.lanlarex.qy.bean.http.like.ToUserRoomInfoResponse
import com.lanlarex.qy.bean.http.my.UpdateNameResponse
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.find.view.LiveTipDialog
import com.lanlarex.qy.me.adapter.TaskScheduleAdapter
import com.lanlarex.qy.me.bean.TaskScheduleDataBean
import com.lanlarex.qy.me.bean.TaskScheduleListBean
import com.lanlarex.qy.me.view.MyProgressBar
import dd.AppContext
import nc.MarriageDialog
import oc.ImCore
import call.AudioCallMode
import java.net.URL

class TaskScheduleActivity : BaseActivity() {

    /**
     * Set in initViews and shared with loadTaskSchedule, which replaces its data on each
     * successful load.
     */
    var adapter: TaskScheduleAdapter? = null
    /**
     * Reset to 0 and recounted on every successful load, then read by updateProgress as the
     * numerator of the progress.
     */
    var finishedCount = 0
    var claimBtn: TextView? = null;
    /**
     * Assigned only inside updateProgress, so it stays null until the first successful checklist
     * load.
     */
    var msgView: TextView? = null
    /**
     * Created on the first "marriage" item click and reused on later clicks.
     */
    private var marriageDialog: MarriageDialog? = null
    /**
     * Holds the server's 1-based marriage key, or 0 when the user has none; set by getUserInfo and
     * again after a successful update.
     */
    var marriageIndex = 0; //婚姻状况
    var giftView: SVGAImageView? = null;
    val tag = "TaskScheduleActivity";
    /**
     * finishMsg and giftUrl are cached from the last successful load so the claim callback can use
     * them without another request.
     */
    var finishMsg = ""
    var giftUrl = ""

    /**
     * Ignores fast repeated taps. Result 1 with data opens the video screen, result 400041 asks
     * the user to verify first, and any other result shows the server message.
     */
    private fun openHomePageVideo() {
        if (DoubleUtils.isFastDoubleClick()) return
        val params = CommonUtils.commonParams()
        val request = RequestParams(params)
        HttpRestClient.postDefault(
            ApiUrls.getUrl("/account/homePageVideo"),
            request,
            object : FlexibleJsonResponseHandler(HomePageVideoResponse::class.java) {
                override fun onSuccess(response: HttpBaseResponse) {
                    val homePageVideoResponse = response as HomePageVideoResponse
                    if (response.result == 1 && homePageVideoResponse.data != null) {
                        val intent =
                            Intent(this@TaskScheduleActivity, HomePageVideoActivity::class.java)
                        intent.putExtra("data", homePageVideoResponse.data)
                        this@TaskScheduleActivity.startActivity(intent)
                    } else if (homePageVideoResponse.result == 400041) {
                        val dialog: ConfirmDialog = ConfirmDialog(this@TaskScheduleActivity)
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.setMessage(homePageVideoResponse.msg)
                        dialog.setPositiveButton(
                            CommonUtils.getString(R.string.to_verify)
                        ) { view ->
                            if (homePageVideoResponse.data.realpersonverify == 2) {
                                this@TaskScheduleActivity.startActivity(
                                    Intent(
                                        this@TaskScheduleActivity,
                                        PersonfaceAuthResultActivity::class.java
                                    )
                                )
                            } else {
                                val intent = Intent(
                                    this@TaskScheduleActivity,
                                    PersonfaceAuthActivity::class.java
                                )
                                intent.putExtra(
                                    "realpersoncomplete",
                                    homePageVideoResponse.data.realpersoncomplete
                                )
                                intent.putExtra(
                                    "realpersonverify",
                                    homePageVideoResponse.data.realpersonverify
                                )
                                this@TaskScheduleActivity.startActivity(intent)
                            }
                            // The dialog is dismissed after the new screen is started, in both
                            // branches.
                            dialog.dismiss()
                        }
                        dialog.setNegativeButton(
                            CommonUtils.getString(R.string.cancel)
                        ) { view -> dialog.dismiss() }
                        dialog.show()
                    } else {
                        CommonUtils.showToast(response.msg)
                    }
                }

                override fun onFailure(throwable: Throwable) {
                    CommonUtils.showToast(R.string.fail_to_net)
                }
            })
    }

    /**
     * Reloads on each resume, including the first one after onCreate.
     */
    override fun onResume() {
        super.onResume()
        loadTaskSchedule()
    }

    fun initViews() {
        giftView = findViewById(R.id.gift_animation)!!
        // Clears the image once the animation stops, so the view does not keep showing the last
        // frame.
        giftView?.clearsAfterStop = true
        giftView?.setCallback(object : SVGACallback {

            override fun onPause() {
            }

            override fun onFinished() {
                // 礼物动画播完后弹直播提示
                showLiveDialog()
            }

            override fun onRepeat() {
            }

            override fun onStep(p0: Int, p1: Double) {
            }
        })
        // Sizes the top bar spacer to the status bar height so the content starts below it.
        findViewById<View>(R.id.view_bar)!!.apply {
            val params = this.layoutParams
            params.height = ScreenUtil.getStatusBarHeight(this@TaskScheduleActivity)
            this.layoutParams = params
        }
        findViewById<ImageView>(R.id.top_back_img)!!.setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.recy)!!.apply {
            layoutManager = LinearLayoutManager(this@TaskScheduleActivity)
            // Inside apply, the bare adapter is the RecyclerView's own adapter; also stores the
            // same instance in the activity field so loadTaskSchedule can update it.
            adapter = TaskScheduleAdapter(R.layout.activity_task_schedule_item).also {
                this@TaskScheduleActivity.adapter = it
                this.adapter = it
            }
            this@TaskScheduleActivity.adapter?.setOnItemClickListener { adapter, view, position ->
                val data =
                    adapter.getItem(position) as TaskScheduleListBean
                // Dispatches on the task's name string; a name not listed here does nothing on
                // click.
                when (data.name) {
                    "realpersonStatus" -> {//真人认证
                        startActivity(Intent(this@TaskScheduleActivity, PersonfaceAuthActivity::class.java))
                    }

                    "photo" -> {//更换头像 换新头像
                        startActivity(Intent(this@TaskScheduleActivity, EditUserActivity::class.java))
                    }

                    "vshow" -> {//上传一段视频
                        openHomePageVideo()
                    }

                    "marriage" -> {//更改你的婚姻状况
                        if (marriageDialog == null) {
                            marriageDialog = MarriageDialog(this@TaskScheduleActivity
                            ) { index, value -> updateMarriage(index, value!!) }
                        }
                        // Converts the 1-based key to the dialog's 0-based position, for example
                        // key 3 selects position 2; with no marriage set (0) it passes -1.
                        marriageDialog?.showSelected(marriageIndex - 1)
                    }

                    "live_location" -> {//现居地
                        startActivity(
                            Intent(
                                this@TaskScheduleActivity,
                                UserInfoChoiceAreaActivity::class.java
                            )
                        )
                    }

                    "speak_lang" -> {//说话语言
                        val intent = Intent(
                            this@TaskScheduleActivity,
                            UserInfoChoiceActivity::class.java
                        )
                        // Passes the choice type, a limit of two selections and class id "0" to
                        // the shared choice screen.
                        intent.putExtra("choiceType", 10011)
                        intent.putExtra("maxChoice", 2)
                        intent.putExtra("class_id", "0")
                        startActivity(intent)
                    }
                }
            }
        }
        claimBtn = findViewById(R.id.claim_btn)!!
        claimBtn?.setOnClickListener {
            // Claiming is only possible once updateProgress has made this button visible.
            receiveFinishReward()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews looks up its views; getUserInfo is asynchronous,
        // so its callback runs after initViews.
        setContentView(R.layout.activity_task_schedule)
        getUserInfo()
        initViews()
    }

    fun getUserInfo() {
        // Same common parameters as the other requests, plus the device brand.
        val params = CommonUtils.commonParams()!!
        params.put("buildBrand", Build.BRAND)
        val request = RequestParams(params)
        HttpRestClient.postDefault(
            ApiUrls.getUrl("/account/userinfo"),
            request,
            object : FlexibleJsonResponseHandler(ToUserRoomInfoResponse::class.java) {
                override fun onFailure(throwable: Throwable) {
                    CommonUtils.showToast(R.string.fail_to_net)
                }

                override fun onSuccess(response: HttpBaseResponse) {
                    if (response.result == 1) {
                        val response = response as ToUserRoomInfoResponse
                        if (response.data != null) {
                            AudioCallMode.setHideSilver(response.data.getIsHideSilver())
                            val data = response.data
                            // The marriage key is parsed as an integer, for example "2" gives 2,
                            // and is later used to preselect the dialog.
                            marriageIndex = if (data.marriage == null) 0
                            else data.marriage.key.toInt()

                            // Copies the fetched name, avatar, sex and age into ImCore and saves
                            // the user info locally.
                            ImCore.get().setName(CommonUtils.getUserName(data))
                            ImCore.get().setAvatar(CommonUtils.getUserAvatar(data))
                            CommonUtils.saveUserInfo(data)
                            ImCore.get().setSex(CommonUtils.getUserSex(data))
                            ImCore.get().setAge(CommonUtils.getUserAge(data))
                        }
                    }
                }
            })

    }

    fun loadTaskSchedule() {
        val params = CommonUtils.commonParams()
        val request = RequestParams(params)
        HttpRestClient.postDefault(
            ApiUrls.getUrl("/dialog/checkInfoV2"),
            request,
            object : FlexibleJsonResponseHandler(TaskScheduleDataBean::class.java) {
                // Each successful response replaces the whole list and recounts the finished tasks
                // from scratch.
                override fun onSuccess(response: HttpBaseResponse?) {
                    val data = response as TaskScheduleDataBean
                    if (data.result == 1) {
                        giftUrl = data.data?.giftUrl ?: ""
                        adapter?.setNewData(data.data?.list)
                        finishedCount = 0
                        data.data?.let {
                            it.list?.let { list ->
                                for (bean in list) {
                                    // A task counts as finished only when isOk equals "1"; any
                                    // other value, including null, does not count.
                                    if (TextUtils.equals(bean.isOk, "1")) {
                                        finishedCount += 1
                                    }
                                }
                            }
                        }
                        // Total is the list size, or 0 when the list is missing.
                        updateProgress(data.data?.list?.size ?: 0, data)
                    } else {
                        CommonUtils.showToast(data.msg)
                    }
                }

                override fun onFailure(throwable: Throwable) {
                    CommonUtils.showToast(getString(R.string.fail_to_net))
                }
            }
        )

    }

    fun updateProgress(total: Int, data: TaskScheduleDataBean) {
        // Cached here so receiveFinishReward can show it after a successful claim.
        finishMsg = data.data?.finishMsg ?: ""
        msgView = findViewById<TextView>(R.id.tv_msg)!!
        // When every task is done and isReceive is "0", the finish message is shown and the claim
        // button made visible; otherwise the general message is shown. This method never hides the
        // button. With an empty list both counts are 0, so this branch is also taken.
        if (total == finishedCount && TextUtils.equals(data.data?.isReceive, "0")) {
            msgView?.text = data.data?.finishMsg ?: ""
            claimBtn?.visibility = View.VISIBLE
        }else{
            msgView?.text=data.data?.message ?: ""
        }
        val currentProgress = resources.getString(R.string.current_progress)
        findViewById<TextView>(R.id.tv_progress)!!.text =
            "$currentProgress$finishedCount/$total"
        // Integer percentage, for example 3 of 5 gives 3/5*100 = 60; with total 0 the float
        // division yields NaN, which toInt turns into 0.
        findViewById<MyProgressBar>(R.id.pro_lv)!!.setProgress(
            (finishedCount.toFloat() / total.toFloat() * 100).toInt()
        )
    }

    /**
     * Posts the claim request without any parameters beyond the common ones.
     */
    fun receiveFinishReward() {
        val params = CommonUtils.commonParams()
        val request = RequestParams(params)
        HttpRestClient.postDefault(
            ApiUrls.getUrl("/task/receiveFinishInfoAware"),
            request,
            object : FlexibleJsonResponseHandler(HttpBaseResponse::class.java) {
                override fun onSuccess(response: HttpBaseResponse?) {
                    // Only result 1 hides the button, shows the cached finish message and starts
                    // the gift animation with the cached giftUrl.
                    if (response?.result == 1) {
                        claimBtn?.visibility = View.GONE
                        msgView?.text = finishMsg
                        showGiftAnimation(giftUrl)
                    }
                    // Any non-empty server message is toasted, whether or not the claim succeeded.
                    if (!TextUtils.isEmpty(response?.msg)) {
                        CommonUtils.showToast(response?.msg)
                    }
                }

                override fun onFailure(throwable: Throwable) {
                    CommonUtils.showToast(getString(R.string.fail_to_net))
                }
            }
        )
    }

    private fun updateMarriage(index: Int, value: String) {
        // A loading indicator is shown here and dismissed in both the success and the failure
        // callback.
        loading()
        val params = CommonUtils.commonParams()!!
        // 服务端的婚姻状况从 1 开始
        params["marriage"] = "${index + 1}"
        val request = RequestParams(params)
        HttpRestClient.postDefault(
            ApiUrls.getUrl("/account/update_marriage"),
            request,
            object : FlexibleJsonResponseHandler(UpdateNameResponse::class.java) {
                override fun onSuccess(response: HttpBaseResponse) {
                    dismissProgressDialog()
                    if (response.result == 1) {
                        // Stores the key in the same 1-based form as getUserInfo, so the next
                        // dialog opening preselects it; the reload then refreshes the marriage
                        // task's state.
                        marriageIndex = index + 1
                        loadTaskSchedule()
                    } else {
                        CommonUtils.showToast(response.msg)
                    }
                }

                override fun onFailure(throwable: Throwable) {
                    dismissProgressDialog()
                    CommonUtils.showToast(getString(R.string.fail_to_net))
                }
            })
    }

    /**
     * Every path ends in the live tip dialog: straight away for an empty URL, on parse error, or
     * from the animation's onFinished callback after playback.
     */
    private fun showGiftAnimation(url: String) {
        Log.d(tag, "show gift $url")
        if (TextUtils.isEmpty(url)) {
            showLiveDialog()
            return
        }
        // The view is made visible before parsing starts, so it is already shown while the file
        // downloads.
        giftView?.visibility = android.view.View.VISIBLE
        val parser: SVGAParser = SVGAParser(AppContext.getContext())
        // Downloads and parses the SVGA file from the URL asynchronously; the drawable is set and
        // playback started only in onComplete.
        parser.parse(URL(url), object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                giftView?.setImageDrawable(drawable)
                giftView?.startAnimation()
            }

            override fun onError() {
                Log.e(tag, "animation error")
                showLiveDialog()
            }
        })
    }

    private fun showLiveDialog() {
        // Shown through the fragment manager with an empty tag.
        LiveTipDialog.newInstance(getString(R.string.live_go))
            .show(supportFragmentManager, "")
    }
}
