/*
 * Shows a prize wheel in a dialog. Prize data comes from the fragment arguments or, when they hold
 * none, from the list endpoint, and every prize image is then loaded through Glide before the
 * wheel is configured. Images finish in any order, so loadPrizeImages fills the prize lists in
 * arrival order and setupWheel copies them into the wheel lists in prize-list order. A tap on the
 * start button requests a draw; the returned 1-based luckyIndex sets the rotation, and when the
 * wheel stops the rotate listener opens a result dialog. The spinning flag and startClickTime
 * together stop taps from starting overlapping draws.
 */
package com.lanlarex.qy.live.fragment

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.loopj.android.http.RequestParams
import com.qy.viso.live.bean.LiveWheellotteryListBean
import com.qy.vicq.R
import com.lanlarex.qy.ActivityTracker
import com.lanlarex.qy.base.dialog.BaseDialogFragment
import com.lanlarex.qy.bean.LiveWheellotteryDataBean
import com.lanlarex.qy.bean.WheellotteryLotteryDataBean
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.live.view.wheel.WheelSurfView
import com.lanlarex.qy.pay.activity.PayDialogActivity
import app.route.ActivityAnimator
import app.route.AppRouter
import app.util.CommonUtils
import wheel.WheelRotateListener

class LotteryWheelDialog : BaseDialogFragment(-1, -2, 17) {

    companion object Factory {

        /**
         * Puts the bean into the arguments Bundle under "content", where initView reads it back; a
         * null bean makes the dialog fetch the prize list itself.
         */
        fun newInstance(dataBean: LiveWheellotteryDataBean?): LotteryWheelDialog {
            val arguments = Bundle()
            arguments.putSerializable("content", dataBean)
            val fragment = LotteryWheelDialog()
            fragment.arguments = arguments
            return fragment
        }
    }

    var dataBean: LiveWheellotteryDataBean? = null
    /**
     * 1-based position in prizeList of the last draw. requestLottery sets it, and the rotate
     * listener reads it back as luckyIndex - 1 when the wheel stops.
     */
    var luckyIndex: Int = 0
    /**
     * Holds the last draw response whatever its result code, so showResultDialog can read its
     * message and coupon flags.
     */
    var lotteryResult: WheellotteryLotteryDataBean? = null
    var spinning: Boolean = false
    private var startClickTime = 0L
    private var lightAnimator: Animator? = null

    /**
     * The three prize lists below run in parallel, with one entry per image callback, in the order
     * the images finished loading.
     */
    val prizeIndexes: MutableList<Int> = mutableListOf()
    val prizeBitmaps: MutableList<Bitmap?> = mutableListOf()
    val prizeNames: MutableList<String?> = mutableListOf()
    val prizeColors: MutableList<Int> = mutableListOf()

    /**
     * Holds the same entries as the prize lists, reordered to follow prizeList; the wheel is built
     * from these.
     */
    private var wheelBitmaps: MutableList<Bitmap?> = mutableListOf()
    private val wheelNames: MutableList<String?> = mutableListOf()
    private val wheelColors: MutableList<Int> = mutableListOf()

    var wheelSurfView: WheelSurfView? = null
        private set
    private var coinView: TextView? = null
    private var startView: TextView? = null

    override fun getLayoutId(): Int = R.layout.fragment_rotary_home_center_dialog

    override fun initData(view: View, savedInstanceState: Bundle?) {

    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_rank)?.setOnClickListener { onRankClick(it) }
        wheelSurfView = view.findViewById(R.id.wheelSurfView1)
        coinView = view.findViewById(R.id.tv_coin)

        // A missing argument leaves dataBean null, which sends the dialog to the network for its
        // data.
        dataBean = arguments?.getSerializable("content") as LiveWheellotteryDataBean?

        if (dataBean == null) {
            requestWheelList()
        } else {
            dataBean?.data?.prizeList?.let {
                loadPrizeImages(it)
            }
        }

        startView = view.findViewById(R.id.tv_start)
        // The lambda reads startClickTime at tap time, so each tap is compared with the latest
        // accepted tap rather than the value at setup.
        view.findViewById<TextView>(R.id.tv_start)?.setOnClickListener { onStartClick(startClickTime, it) }

        view.findViewById<TextView>(R.id.tv_runle)?.setOnClickListener { onRuleClick(it) }
        // The animator is started on the start button here and cancelled in onDestroyView, so it
        // does not keep running after the view is gone.
        lightAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.liwuxintiao)
        lightAnimator?.setTarget(startView)
        lightAnimator?.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is the normal dialog style, so only the theme is changed.
        setStyle(0, R.style.msDialogTheme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lightAnimator?.cancel()
    }


    fun requestWheelList() {

        val httpParams = CommonUtils.baseParams()
        val params = RequestParams(httpParams)

        HttpRestClient.request(ApiUrls.buildUrl("/social/DailyLottery/getList"), params,
            object : FlexibleJsonResponseHandler(LiveWheellotteryDataBean::class.java) {
                override fun onSuccess(response: HttpBaseResponse) {
                    // The handler is built for LiveWheellotteryDataBean, so the response is cast
                    // to that type; dataBean is replaced before the result code is checked.
                    val baseResponse = response as LiveWheellotteryDataBean

                    dataBean = baseResponse
                    // Only result 1 with a non-empty prize list keeps the dialog open; every other
                    // outcome, like a network failure, closes it.
                    if (baseResponse.result == 1) {
                        val list: List<LiveWheellotteryListBean>? = dataBean?.data?.prizeList
                        if (list == null || list.isEmpty()) {
                            dismissAllowingStateLoss()
                        } else {

                            loadPrizeImages(list)
                        }
                    } else {
                        dismissAllowingStateLoss()
                    }
                }

                override fun onFailure(error: Throwable) {
                    CommonUtils.showToast(R.string.fail_to_net)
                    dismissAllowingStateLoss()
                }
            }
        )
    }


    private fun onRankClick(view: View) {

    }

    private fun onStartClick(time: Long, view: View) {

        // Taps are ignored until prize data is present, which includes the time the list request
        // is still pending.
        if (dataBean == null || dataBean!!.data == null) {
            return
        }
        // time is the last accepted tap: a tap within 500 ms of it, or while the wheel turns, is
        // ignored.
        if (System.currentTimeMillis() - time < 500 || spinning) {
            return
        }
        // The tap time is recorded before the request is sent.
        startClickTime = System.currentTimeMillis()
        requestLottery()
    }

    private fun onRuleClick(view: View) {
        if (dataBean == null || dataBean!!.data == null) {
            return
        }
        // With no rule page address set, the tap does nothing.
        if (TextUtils.isEmpty(dataBean!!.data!!.ruleH5)) {
            return
        }
        AppRouter.openWebPage(activity, "", dataBean!!.data!!.ruleH5)
    }

    fun loadPrizeImages(list: List<LiveWheellotteryListBean>) {
        val defaultColors =
            arrayOf("#fef9f7", "#fbc6a9", "#ffdecc", "#fbc6a9", "#ffdecc", "#fbc6a9", "#fef9f7", "#fbc6a9", "#fef9f7", "#fbc6a9");
        // counter belongs to this call and is captured by every callback. Each callback increments
        // it on the UI thread, and the one that brings it to list.size builds the wheel. Example:
        // with 8 prizes, the eighth image to finish calls setupWheel, whichever prize it belongs
        // to.
        var counter = 0
        for (i in list.indices) {
            val prizeBean = list[i]

            if (TextUtils.isEmpty(prizeBean.icon)) {
                prizeBean.icon = "https://img.example/03ce48a781d01fcca490d42fc85e252f.jpg?imageMogr2/thumbnail/160x160!/format/png"
            }
            if (!TextUtils.isEmpty(prizeBean.icon)) {
                activity?.let {
                    Glide.with(it).asBitmap().load(prizeBean.icon).listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            // A prize whose image fails gets the default picture, so it still counts.
                            onResourceReady(BitmapFactory.decodeResource(it.resources, R.mipmap.iphone), model, target, DataSource.LOCAL, isFirstResource)
                            // Returning false from either callback leaves Glide to go on with its
                            // own handling of the result.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // submit() calls back on Glide's threads: counting, the lists and the
                            // wheel are handled on the UI thread, one image at a time.
                            it.runOnUiThread {
                                counter++
                                prizeBitmaps.add(resource)
                                prizeNames.add(prizeBean.name)
                                prizeIndexes.add(prizeBean.index)

                                if (TextUtils.isEmpty(prizeBean.color)) {
                                    // defaultColors is indexed by list position, repeating after 10.
                                    prizeBean.color = defaultColors[i % defaultColors.size]
                                }
                                // Color.parseColor takes strings in the #rrggbb form, the same
                                // form as the defaults above.
                                val prizeColor = Color.parseColor(prizeBean.color)
                                prizeColors.add(prizeColor)

                                // All prize images are in, the wheel can be built
                                if (counter == list.size) {
                                    setupWheel()
                                }
                            }
                            return false
                        }
                    }).submit()
                }
            } else {
                val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.iphone)
                prizeBitmaps.add(bitmap)
            }
        }
    }

    fun setupWheel() {

        // Images arrive in load order; put them back into the order of the prize list
        if (prizeIndexes.size > 0 && dataBean?.data?.prizeList != null && dataBean?.data?.prizeList!!.size > 0 && prizeIndexes != dataBean?.data?.prizeList!!.map { it.index }) {
            val ds = dataBean?.data?.prizeList
            for (plistItem in ds!!) {
                for (j in prizeIndexes.indices) {
                    val index = prizeIndexes[j]
                    if (plistItem.index == index) {
                        wheelBitmaps.add(prizeBitmaps[j])
                        wheelNames.add(prizeNames[j])
                        wheelColors.add(prizeColors[j])
                    }
                }
            }
        }
        // When the orders already match, the wheel lists are copied straight from the prize lists.
        if (wheelBitmaps.size == 0) {
            wheelBitmaps.clear()
            wheelBitmaps.addAll(prizeBitmaps)
            wheelNames.clear()
            wheelNames.addAll(prizeNames)
            wheelColors.clear()
            wheelColors.addAll(prizeColors)
        }

        // The list returned by WheelSurfView.rotateBitmaps replaces the wheel bitmaps and is the
        // one passed to the builder.
        wheelBitmaps = WheelSurfView.rotateBitmaps(wheelBitmaps)

        val bimap = WheelSurfView.Builder()
            .setColors(wheelColors.toTypedArray())
            .setNames(wheelNames.toTypedArray())
            .setIcons(wheelBitmaps)
            .setType(1)
            .setPrizeCount(prizeColors.size)
            .build()

        wheelSurfView?.setConfig(bimap)
        wheelSurfView?.setRotateListener(object : WheelRotateListener {
            override fun onRotateStart(valueAnimator: ValueAnimator?) {
                spinning = true
            }

            // A null prize shows nothing. Otherwise the name and icon come from prizeList at
            // luckyIndex - 1, so luckyIndex 3 reads prizeList[2].
            override fun onRotateEnd(degree: Int, prize: String?) {
                this@LotteryWheelDialog.spinning = false
                if (prize != null) {
                    val iconUrl = dataBean?.data?.prizeList?.get(luckyIndex - 1)?.icon
                    showResultDialog("${dataBean?.data?.prizeList?.get(luckyIndex - 1)?.name}", iconUrl)
                }
            }
        })
    }

    fun showResultDialog(title: String, iconUrl: String?) {
        try {

            // couponType starts at 0 and takes isMoneyCoupon from the draw data. A non-zero
            // isFreeCoupon sets it to 2, which overrides the money value.
            var couponType = 0
            if (lotteryResult != null) {
                lotteryResult?.data?.let { couponType = it.isMoneyCoupon }
            }
            if (lotteryResult != null && lotteryResult?.data?.isFreeCoupon != 0) {
                couponType = 2
            }
            // The result dialog goes on whichever activity ActivityTracker reports as current, and
            // only if that is a FragmentActivity; otherwise nothing is shown.
            if (ActivityTracker.currentActivity() is FragmentActivity) {
                // The message comes from the draw response, not from title, and an absent message
                // gives an empty string.
                val resultDialog = ResultDialog.newInstance(lotteryResult?.data?.msg ?: "", icon = iconUrl, couponType = couponType)
                resultDialog.showDialog(
                    (ActivityTracker.currentActivity() as FragmentActivity).supportFragmentManager
                )
                resultDialog.setOnClickCallback(object : OnClickCallback {
                    override fun onClick() {
                        // The wheel stayed open for this: it draws again.
                        requestLottery()
                    }
                })
                // A free draw keeps the wheel open, so its button spins it again.
                if (couponType == 2) return
            }
        } catch (e: Exception) {

        }
        // Otherwise this dialog closes whether or not the result dialog was shown, because
        // exceptions above are swallowed.
        dismissAllowingStateLoss()
    }

    fun requestLottery() {

        val httpParams = CommonUtils.baseParams()
        val params = RequestParams(httpParams)

        HttpRestClient.request(ApiUrls.buildUrl("/social/DailyLottery/lottery"), params,
            object : FlexibleJsonResponseHandler(WheellotteryLotteryDataBean::class.java) {
                override fun onSuccess(response: HttpBaseResponse) {

                    // lotteryResult is replaced before the result code is checked, so
                    // showResultDialog sees this response.
                    val baseResponse = response as WheellotteryLotteryDataBean

                    lotteryResult = baseResponse
                    if (baseResponse.result == 1) {
                        baseResponse.data?.let {
                            luckyIndex = it.luckyIndex
                            // Example: with 8 prizes and luckyIndex 3, startRotate receives 8 - 3
                            // + 2 = 7.
                            wheelSurfView?.let { wsv ->
                                wsv.startRotate(dataBean?.data?.prizeList?.size!! - luckyIndex + 2)
                            }
                        }
                    } else if (baseResponse.result == 2) {
                        // Result 2 opens the payment screen and leaves this dialog open.
                        startActivity(Intent(activity, PayDialogActivity::class.java))
                        ActivityAnimator.applyOpenTransition(activity)
                    } else {
                        // Any other code shows the server message, if there is one, and closes the
                        // dialog.
                        val str = baseResponse.msg
                        if (!TextUtils.isEmpty(str)) {
                            CommonUtils.showToastText(str)
                        }
                        dismissAllowingStateLoss()
                    }
                }

                override fun onFailure(error: Throwable) {
                    CommonUtils.showToast(R.string.fail_to_net)
                    dismissAllowingStateLoss()
                }
            }
        )
    }
}
