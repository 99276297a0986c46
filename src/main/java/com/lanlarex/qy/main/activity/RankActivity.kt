/*
 * Shows ranking tabs fetched from the server in a ViewPager with an indicator strip, plus a live
 * countdown to the next local midnight. onCreate binds the views, starts a once-a-second countdown
 * on the handler and sends the rank request. Only a response with result 1 builds one fragment per
 * tab, then the pager adapter, then the navigator, which reads tabTitles and the pager. A network
 * failure shows a toast and closes the screen. onDestroy removes the pending countdown callback so
 * the self-posting runnable stops.
 */
package com.lanlarex.qy.main.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.util.CommonUtils

import com.loopj.android.http.RequestParams
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.qy.vicq.R
import com.lanlarex.qy.base.activity.BaseActivity
import com.lanlarex.qy.common.constant.ApiUrls
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler
import com.lanlarex.qy.common.net.HttpBaseResponse
import com.lanlarex.qy.common.net.HttpRestClient
import com.lanlarex.qy.main.adapter.RankPagerAdapter
import com.lanlarex.qy.main.bean.RankV3Response

import net.lucode.hackware.magicindicator.ViewPagerHelper

import net.lucode.hackware.magicindicator.buildins.UIUtil

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import rank.RankListFragment
import rank.RankSubListFragment

import app.route.AppRouter

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class RankActivity : BaseActivity() {
    private var magicIndicator: MagicIndicator? = null
    /**
     * Null until initViews runs. Other classes can read it but only this activity assigns it.
     */
    var viewPager: ViewPager? = null
        private set

    private var timeView: TextView? = null

    /**
     * Filled in response order, one title per tab, and only ever appended here. The same list
     * backs the pager adapter's titles and the navigator's count and labels.
     */
    val tabTitles: MutableList<String> = mutableListOf()
    private val handler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)

        initViews()
    }


    private fun setupNavigator() {
        val commonNavigator = CommonNavigator(this).apply {
            isSkimOver = true
            adapter = object : CommonNavigatorAdapter() {

                // The count comes from tabTitles, so the navigator has to be built after the
                // titles are filled. That is why setupNavigator is only called from onSuccess.
                override fun getCount() = tabTitles.size

                override fun getIndicator(context: Context): IPagerIndicator {
                    return LinePagerIndicator(context).apply {
                        // In exactly mode the line is drawn at lineWidth (6dp) instead of the
                        // title width. The 3dp radius equals the 3dp height, so the ends are fully
                        // rounded.
                        mode = LinePagerIndicator.MODE_EXACTLY
                        lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                        lineWidth = UIUtil.dip2px(context, 6.0).toFloat()
                        roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
                        startInterpolator = AccelerateInterpolator()
                        endInterpolator = DecelerateInterpolator(2.0f)
                        setColors(Color.parseColor("#00c853"))
                    }
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return ClipPagerTitleView(context).apply {
                        // Title index i matches fragment i because both lists are filled in the
                        // same loop over the tabs.
                        text = tabTitles[index]
                        textColor = Color.parseColor("#f2c4c4")
                        clipColor = Color.WHITE
                        setOnClickListener {
                            viewPager?.currentItem = index
                        }
                    }
                }

            }
        }

        magicIndicator?.navigator = commonNavigator
        // Binding forwards the pager's scroll and page changes to the indicator, while title
        // clicks move the pager the other way.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }


    /**
     * Each run updates the text and then reposts itself 1000 ms later, so it keeps running until
     * onDestroy removes it.
     */
    private val timerTask : Runnable = object : Runnable {
        override fun run() {

            updateCountdown()

            handler.postDelayed(this,1000)
        }
    }

    private fun startCountdown(){
        handler.post(timerTask)
    }

    private fun updateCountdown() {

        val now = LocalDateTime.now(ZoneId.systemDefault())
        // The start of tomorrow's date is the next local midnight. For example, at 22:15:30 the
        // gap is 6270 s, which gives 1 hour, 44 minutes and 30 seconds, shown as "01:44:30".
        val tomorrow = LocalDate.now(ZoneId.systemDefault()).plusDays(1).atStartOfDay()

        val duration = Duration.between(now,tomorrow)
        val seconds = duration.seconds
        // Duration.seconds drops the fraction, so in the last sub-second before midnight it is 0.
        // The text then keeps its previous value until the next tick.
        if (seconds <= 0){
            return
        }

        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60

        // Each field is padded to two digits. Hours range from 0 to 24, and 24 appears only at
        // exactly midnight.
        val countdown = String.format("%02d:%02d:%02d", hours, minutes, secs)
        timeView?.text = countdown
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.back)!!.setOnClickListener {
            finish()
        }

        val viewBar = findViewById<View>(R.id.view_bar)!!
        val viewBarParams = viewBar.layoutParams
        // Sizes the spacer view to the status bar height so the content sits below the status bar.
        viewBarParams.height = ScreenUtil.getStatusBarHeight(this)
        viewBar.layoutParams = viewBarParams

        magicIndicator = findViewById(R.id.magic_indicator1)!!
        viewPager = findViewById(R.id.view_pager)!!
        timeView = findViewById(R.id.tv_time)!!

        startCountdown()

        loadRanks()
    }

    fun loadRanks(){
        val params = CommonUtils.getCommonParams()
        // The handler is given RankV3Response as its target type, and onSuccess casts the response
        // to that type.
        HttpRestClient.postDefault(ApiUrls.url("/open/newRankV3"), RequestParams(params), object : FlexibleJsonResponseHandler(RankV3Response::class.java) {


            override fun onFailure(throwable: Throwable) {
                CommonUtils.showToast(getString(R.string.fail_to_net))
                finish()
            }

            override fun onSuccess(resp: HttpBaseResponse?) {

                // A null response or any result other than 1 builds nothing and shows no message.
                // The pager then stays without an adapter.
                if (resp != null && resp.result == 1) {

                    val resp = resp as RankV3Response

                    val fragmentList = mutableListOf<Fragment>()

                    resp.data?.tabs?.let { tabList ->
                        tabList.forEach {
                            // A tab with no menu still gets a fragment and an empty title.
                            tabTitles.add(it.menu?.text ?: "")
                            // A tab with no sub menu gets a plain list fragment. Otherwise it gets
                            // a sub-list fragment that receives a mutable copy of the sub items.
                            if (it.subMenu.isNullOrEmpty()){
                                fragmentList.add(RankListFragment().apply {
                                    // With a null menu, the tab id is an empty string.
                                    this.setTabId(it.menu?.id?.toString() ?: "")
                                })
                            }else{

                                fragmentList.add(RankSubListFragment().apply {
                                    this.setTabId(it.menu?.id?.toString() ?: "")
                                    it.subMenu?.let { subItems -> this.setSubItems(subItems.toMutableList()) }
                                })
                            }
                        }

                        // Setting the limit to the number of tabs keeps every tab's page alive
                        // while swiping between tabs.
                        viewPager?.offscreenPageLimit = fragmentList.size
                        viewPager?.adapter = RankPagerAdapter(supportFragmentManager, fragmentList, tabTitles)

                        setupNavigator()

                        findViewById<ImageView>(R.id.iv_desc)!!.setOnClickListener {
                            // The description URL comes from the tab at the pager's current index,
                            // which lines up with the fragment order. An empty URL makes the tap
                            // do nothing.
                            if (!TextUtils.isEmpty(resp.data.tabs[viewPager?.currentItem ?: 0].descUrl)){
                                AppRouter.openWebViewWithOptions(this@RankActivity, "", resp.data.tabs[viewPager?.currentItem ?: 0].descUrl,false,true)
                            }
                        }
                    }

                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Without this, the runnable would keep reposting itself on the handler after the activity
        // is gone.
        handler.removeCallbacks(timerTask)
    }
}
