/*
 * Shows a tabbed list of records. setupTabs builds two parallel lists, tab titles and
 * AllDetailChildFragment pages, and creates each page with a type key: all, get and cost, then pay
 * or cash depending on user type, then game. A FragmentPagerAdapter serves the pages from those
 * lists, and bindIndicator attaches a MagicIndicator whose tabs and underline follow the
 * ViewPager. Both lists are filled before the adapter and indicator are attached, because both
 * read them by index.
 */
package com.lanlarex.qy.me.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.CommonUtils;
import app.util.UnsetFloats;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.me.fragment.AllDetailChildFragment;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 全部记录
 *
 */
public class AllDetailActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Tab labels, kept index-aligned with fragments: titles.get(i) labels the page at
     * fragments.get(i), so entries must be appended to both lists in the same order and in equal
     * number.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Created in setupTabs. The pager adapter dereferences it in getItem and getCount, so the
     * adapter must not be queried before setupTabs has run.
     */
    private List<Fragment> fragments;

    /**
     * Builds the tab strip from titles and keeps it in step with viewPager in both directions:
     * tapping a tab moves the pager, and pager events are forwarded to the indicator. position is
     * the tab shown as selected at the start.
     */
    private void bindIndicator(final ViewPager viewPager, final MagicIndicator magicIndicator, final int position) {

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // The tab count comes straight from titles, so the strip shows exactly one tab per
                // title.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 20dp width set below instead of
                // stretching it to the width of the title text.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dip2px(3));
                indicator.setLineWidth(ScreenUtil.dip2px(20));
                indicator.setRoundRadius(ScreenUtil.dip2px(1.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setTextSize(13);
                // Splits UnsetFloats.unsetValue4 evenly across the tabs, so with five titles each
                // tab gets one fifth of that value as its width.
                simplePagerTitleView.setWidth((int) (UnsetFloats.unsetValue4/titles.size()));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tab tap only moves the pager; the indicator then updates through the
                        // page-change listener added below.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // Each pager scroll, scroll-state and selection event is passed straight to the indicator,
        // which is how the underline tracks swipes as well as taps.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

        });

        // Syncs the highlight to the starting tab before any page event has fired.
        magicIndicator.onPageSelected(position);

    }

    /**
     * 设置tabs
     */
    public void setupTabs() {

        ((TextView)findViewById(R.id.top_title)).setText(CommonUtils.getString(R.string.detail));
        findViewById(R.id.top_back).setOnClickListener(this);

        // titles is initialised at declaration and only appended to here, so a second call to
        // setupTabs would add a duplicate set of titles.
        fragments = new ArrayList<>();

        titles.add(CommonUtils.getString(R.string.all));
        titles.add(CommonUtils.getString(R.string.obtain));
        titles.add(CommonUtils.getString(R.string.consume));

        fragments.add(AllDetailChildFragment.newInstance("all"));
        fragments.add(AllDetailChildFragment.newInstance("get"));
        fragments.add(AllDetailChildFragment.newInstance("cost"));

        // User type 1 gets a pay tab keyed "pay"; any other type gets an income tab keyed "cash".
        // In either case there are five tabs, with game last.
        if (UserSession.getInstance().getUserType() == 1) {
            titles.add(CommonUtils.getString(R.string.pay));
            fragments.add(AllDetailChildFragment.newInstance("pay"));
        } else {
            titles.add(CommonUtils.getString(R.string.income));
            fragments.add(AllDetailChildFragment.newInstance("cash"));
        }

        titles.add(CommonUtils.getString(R.string.game_name));
        fragments.add(AllDetailChildFragment.newInstance("game"));

        ViewPager viewPager = findViewById(R.id.activity_all_detail_content_viewpager);
        // The adapter is set only after both lists are complete, because getCount and getItem read
        // them directly.
        viewPager.setAdapter(new AllDetailPagerAdapter(getSupportFragmentManager()));
        MagicIndicator magicIndicator = findViewById(R.id.activity_all_detail_title_layout);

        bindIndicator(viewPager,magicIndicator,0);
    }


    /**
     * Serves pages straight from the activity's fragments list. All fragments are created up front
     * in setupTabs rather than inside getItem.
     */
    private class AllDetailPagerAdapter extends FragmentPagerAdapter {

        AllDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept, nothing is destroyed
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same index as the page, which relies on titles and fragments staying
            // aligned.
            return titles.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other id falls to default and does nothing.
        switch (v.getId()) {
        default:
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupTabs runs, because it looks up the title bar, pager
        // and indicator by id.
        setContentView(R.layout.activity_all_detail);
        setupTabs();
    }
}
