/*
 * Shows the detail screen for one topic taken from the launching intent: a collapsing header with
 * the topic's title, user count, description and background image, above a two-tab pager of topic
 * fragments. initViews does all setup in a fixed order: it reads the extras, looks up the views,
 * sizes the toolbar to sit under the status bar, then registers the app bar listener, configures
 * the pager and fills the header. The app bar listener fades the hidden toolbar in as the header
 * collapses. It does nothing until scrollEnabled is set, which happens only at the end of
 * bindIndicator. Clicks either finish the screen or hand the topic id and title to the publish
 * flow.
 */
package com.lanlarex.qy.dynamic.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import ui.DisplayUtils
import app.util.ImageLoader
import util.StatusBarUtils
import app.util.TopicNavigator
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.qy.vicq.R
import com.lanlarex.qy.base.activity.RootActivity
import com.lanlarex.qy.base.view.viewpager.MainViewPager
import com.lanlarex.qy.bean.http.TopiclistResponse
import com.lanlarex.qy.utils.protocols.TabItemModel
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleBoldNormalTransitionPagerTitleView
import fragment.TopicFragmentFactory
import adapter.TopicPagerAdapter
import kotlin.math.abs

class TopicSquareDetialActivity : RootActivity(), View.OnClickListener {

    /**
     * Last page recorded by selectPage. It starts at -1 so the first real position never matches
     * and is always applied.
     */
    private var currentPage = -1
    private lateinit var tabIndicator: MagicIndicator
    private lateinit var viewPager: MainViewPager
    private var appBarLayout: AppBarLayout? = null
    private lateinit var tabItems: MutableList<TabItemModel>
    private lateinit var toolbar: Toolbar
    /**
     * Gates onAppBarOffsetChanged and mirrors the scroll flags set by setScrollEnabled.
     */
    private var scrollEnabled: Boolean = false
    private lateinit var initLayout: ConstraintLayout
    private lateinit var imgBack: ImageView
    private lateinit var topBack: ImageView
    private lateinit var titleView: TextView
    private lateinit var userCountView: TextView
    private lateinit var contentView: TextView
    private lateinit var toolbarTitleView: TextView
    private lateinit var backgroundImage: ImageView
    private lateinit var publishLayout: LinearLayout
    private lateinit var fragments: MutableList<Fragment>
    private lateinit var topicBean: TopiclistResponse.TopicBean
    private lateinit var titleToolbarLayout: CollapsingToolbarLayout
    private lateinit var titleLayout: View
    /**
     * These defaults are always overwritten in initViews before anything reads them.
     */
    private var topicId: String = "0"
    private var topicTitle: String = "0"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_topicaquare_detial)
        initViews()
    }

    fun initViews() {
        // Both extras are required. A missing topicID fails the non-null assertion, and a missing
        // or wrongly typed topicBean fails the cast, so the screen cannot open without them.
        topicId = intent.getStringExtra("topicID")!!
        topicBean = intent.getSerializableExtra("topicBean") as TopiclistResponse.TopicBean
        topicTitle = topicBean.title
        topBack = findViewById(R.id.top_back)!!
        imgBack = findViewById(R.id.imgBack)!!
        toolbarTitleView = findViewById(R.id.top_title)!!
        titleView = findViewById(R.id.tvTitle)!!
        userCountView = findViewById(R.id.tvNum)!!
        contentView = findViewById(R.id.tvContent)!!
        backgroundImage = findViewById(R.id.imgBg)!!
        initLayout = findViewById(R.id.initLayout)!!
        titleLayout = findViewById(R.id.titleLayout)!!

        publishLayout = findViewById(R.id.linPublic)!!
        toolbar = findViewById(R.id.toolbar)!!
        tabIndicator = findViewById(R.id.tabLayout)!!
        viewPager = findViewById(R.id.viewPager)!!
        appBarLayout = findViewById(R.id.appbarLayout)!!
        titleToolbarLayout = findViewById(R.id.titleToolbarLayout)!!


        topBack.setOnClickListener(this)
        imgBack.setOnClickListener(this)

        publishLayout.setOnClickListener(this)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowHomeEnabled(true)
        }
        // The toolbar starts fully transparent and, a few lines below, GONE. Only
        // onAppBarOffsetChanged brings it back once the header scrolls.
        setToolbarAlpha(0f)
        val toolbarHeight = DisplayUtils.dpToPx(36f)
        val params =
            toolbar.layoutParams as CollapsingToolbarLayout.LayoutParams
        val statusBarHeight =
            StatusBarUtils.getStatusBarHeight(this)
        initLayout.setPadding(0, statusBarHeight, 0, 0)
        // The toolbar's height includes the status bar, and initLayout is padded by the same
        // amount. For example, 36dp at density 2 gives 72px; with a 48px status bar the toolbar
        // becomes 120px tall.
        params.height = toolbarHeight + statusBarHeight
        toolbar.visibility = View.GONE

        // Scrolling is switched off before setupViewPager. setupViewPager then reaches
        // bindIndicator, which switches it back on, so header collapse is only enabled after the
        // tabs exist.
        addAppBarListener()
        setScrollEnabled(false)
        setupViewPager()
        showTopicInfo()

    }

    /**
     * Applies scroll flags to the collapsing layout. With SCROLL plus EXIT_UNTIL_COLLAPSED, the
     * header scrolls away until only its minimum height remains. Flags of 0 pin the header in
     * place.
     */
    fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
        val appBarParams: AppBarLayout.LayoutParams =
            titleToolbarLayout.layoutParams as AppBarLayout.LayoutParams
        if (scrollEnabled) {
            appBarParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        } else {
            appBarParams.scrollFlags = 0
        }
    }

    /**
     * Called from the pager's page-selected callback. Setting currentItem here therefore re-enters
     * the pager with its own position, and the equality check turns repeat calls into no-ops.
     */
    fun selectPage(position: Int) {
        if (currentPage == position) return
        viewPager.currentItem = position
        currentPage = position
    }

    private fun setupViewPager() {
        tabItems = mutableListOf()
        fragments = mutableListOf()
        tabItems.add(TabItemModel().apply {
            tabTitle = getString(R.string.topic_square_hot)
        })
        tabItems.add(TabItemModel().apply {
            tabTitle = getString(R.string.topic_square_new)
        })
        // The fragment list is index-aligned with tabItems: fragment 0 belongs to the first tab
        // title and fragment 1 to the second. Adding or reordering a tab means changing both lists
        // together.
        fragments.add(TopicFragmentFactory.create(1, topicId))
        fragments.add(TopicFragmentFactory.create(2, topicId))
        val adapter = TopicPagerAdapter(supportFragmentManager, tabItems, fragments)
        viewPager.adapter = adapter
        // ViewPager treats any limit below 1 as 1, so the neighbouring page is still created.
        viewPager.offscreenPageLimit = 0
        viewPager.currentItem = 0
        // The 0 passed here is the tab the indicator highlights first, matching currentItem just
        // above.
        bindIndicator(viewPager, tabIndicator, 0)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                selectPage(position)
            }

        })
    }

    fun showTopicInfo() {
        titleView.setText("#" + topicBean.title)
        toolbarTitleView.setText("#" + topicBean.title)
        userCountView.setText(topicBean.userCount)
        contentView.setText(topicBean.desc)
        val img = topicBean.img
        ImageLoader.load(
            img, R.drawable.default_img_bg, backgroundImage
        )
    }

    /**
     * Registered once in initViews, and active for the life of the activity.
     */
    private fun addAppBarListener() {
        appBarLayout!!.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener
        { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(appBarLayout, verticalOffset)
        })
    }

    /**
     * Maps how far the header has scrolled to toolbar opacity. allowHeight is the part of the app
     * bar that never scrolls away. Example: height 600 and scroll range 450 give allowHeight 150.
     * An offset of 100 leaves the toolbar hidden at alpha 0. An offset of 300 gives
     * (300-150)/(450-150) = 0.5. An offset of 450 or more shows it at alpha 1.
     */
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (!scrollEnabled) return
        val appBarHeight = appBarLayout.height
        val totalScrollRamge = appBarLayout.totalScrollRange
        val absoluteOffset = abs(verticalOffset)
        val allowHeight: Float = appBarHeight - totalScrollRamge.toFloat()
        var alpha: Float = 0f

        // The branches are tested in this order. The middle branch is reached only when
        // allowHeight < offset < totalScrollRange, so contentHeight there is always positive and
        // there is no division by zero.
        if (absoluteOffset >= totalScrollRamge) {
            alpha = 1f
            if (toolbar.visibility == View.GONE) {
                toolbar.visibility = View.VISIBLE
            }
        } else if (absoluteOffset <= allowHeight) {
            alpha = 0f
            if (toolbar.visibility == View.VISIBLE) {
                toolbar.visibility = View.GONE
            }
        } else {
            if (toolbar.visibility == View.GONE) {
                toolbar.visibility = View.VISIBLE
            }
            // fade the toolbar in over the part of the scroll range past the fixed header
            val contentHeight = totalScrollRamge - allowHeight
            val colorOffset = absoluteOffset - allowHeight
            alpha = colorOffset / contentHeight
        }
        setToolbarAlpha(alpha)
    }

    /**
     * Only the upper bound is clamped. The callers pass 0, 1 or a ratio from the middle branch,
     * which is positive.
     */
    private fun setToolbarAlpha(alpha: Float) {
        var alphaVal = alpha
        if (alphaVal > 1.0f) {
            alphaVal = 1.0f
        }
        toolbar.alpha = alphaVal
    }


    /**
     * Both back icons end the screen the same way. The publish row passes the id and title
     * captured in initViews.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                onBackPressed()
            }
            R.id.linPublic -> {
                TopicNavigator.openPublish(this@TopicSquareDetialActivity,topicId,topicTitle)
            }
            R.id.top_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * This finishes the activity directly instead of calling the superclass.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Builds the tab strip from tabItems, attaches it to the pager and marks tab i as selected.
     * ViewPagerHelper.bind forwards pager scroll and selection events to the indicator. Tapping a
     * title sets currentItem, which triggers onPageSelected and then selectPage.
     */
    private fun bindIndicator(viewPager: ViewPager, magicIndicator: MagicIndicator, i: Int) {
        val commonNavigator = CommonNavigator(this@TopicSquareDetialActivity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabItems.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.lineHeight = ScreenUtil.dip2px(3f).toFloat()
                linePagerIndicator.lineWidth = ScreenUtil.dip2px(14f).toFloat()
                linePagerIndicator.roundRadius = ScreenUtil.dip2px(2f).toFloat()
                linePagerIndicator.startInterpolator = AccelerateInterpolator()
                linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)
                // With a single tab, the underline is drawn transparent so no lone bar appears.
                if (getCount() == 1) {
                    linePagerIndicator.setColors(resources.getColor(R.color.transparent))
                } else {
                    linePagerIndicator.setColors(resources.getColor(R.color.indicator_select_color_FE5F54))
                }
                return linePagerIndicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val scaleBoldNormalTransitionPagerTitleView =
                    ScaleBoldNormalTransitionPagerTitleView(context)
                scaleBoldNormalTransitionPagerTitleView.setPadding(
                    ScreenUtil.dip2px(8f),
                    0,
                    ScreenUtil.dip2px(8f),
                    0
                )
                // Unselected titles shrink to the ratio of 14dp to 19dp, about 0.74 of full size.
                // The ratio is computed in pixels, so rounding in dip2px can shift it slightly.
                scaleBoldNormalTransitionPagerTitleView.minScale = (ScreenUtil.dip2px(14f)
                    .toFloat() / ScreenUtil.dip2px(19f))
                scaleBoldNormalTransitionPagerTitleView.text = tabItems[index].tabTitle
                scaleBoldNormalTransitionPagerTitleView.textSize = 22f
                scaleBoldNormalTransitionPagerTitleView.normalColor =
                    resources.getColor(R.color.indicator_normal_color)
                scaleBoldNormalTransitionPagerTitleView.selectedColor =
                    resources.getColor(R.color.gray_4c)

                scaleBoldNormalTransitionPagerTitleView.setOnClickListener {
                    scrollToPage(viewPager, index, it)
                }
                return scaleBoldNormalTransitionPagerTitleView
            }

            private fun scrollToPage(
                viewPager: ViewPager,
                index: Int,
                view: View?
            ) {
                viewPager.currentItem = index
            }

        }
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
        magicIndicator.onPageSelected(i)
        // This is the point where header collapsing and the toolbar fade become active.
        setScrollEnabled(true)
    }

}
