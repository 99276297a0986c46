/*
 * Contacts screen with three tabs, close friends, follow and fans, each backed by a ViewPager
 * page. Tab clicks and page swipes both go through selectTab, which recolours the tab labels and
 * shows the filter button only on the first tab. A thin line under the tabs follows the scroll
 * position. The intent extra "fans" picks the starting tab.
 */
package com.lanlarex.qy.msg.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.CommonUtils;
import app.util.ScreenMetrics;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qy.vicq.R;
import com.lanlarex.qy.base.activity.BaseActivity;
import com.lanlarex.qy.msg.fragment.CloseFragment;
import com.lanlarex.qy.msg.fragment.FansFragment;
import com.lanlarex.qy.msg.fragment.FollowFragment;

import app.ui.dialog.CloseFriendSortDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    /**
     * This is 16 dp converted to pixels, set once in initViews and used to centre the line.
     */
    private int indicatorWidth;

    private View followFansLine;

    private View topRightView;

    private CloseFriendSortDialog filterDialog;

    /**
     * The fragments are kept in tab order. The adapter swaps each entry for the instance the
     * FragmentManager returns, which onClick later casts.
     */
    private List fragments = new ArrayList();

    /**
     * Each index matches the pager position and the index passed to selectTab.
     */
    private TextView[] tabViews = new TextView[3];

    private void initViews() {
        ((TextView) findViewById(R.id.top_title))
                .setText(CommonUtils.getString(R.string.contacts));

        findViewById(R.id.top_back).setOnClickListener(this);
        topRightView = findViewById(R.id.top_right);
        ImageView rightImg = findViewById(R.id.top_right_img);
        rightImg.setImageResource(R.drawable.contract_filter_icon);
        rightImg.setOnClickListener(this);

        viewPager = findViewById(R.id.follow_and_fans_match_list_vp);
        // A limit of 2 keeps all three pages alive at once.
        viewPager.setOffscreenPageLimit(2);

        followFansLine = findViewById(R.id.follow_and_fans_line_view);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) followFansLine.getLayoutParams();
        indicatorWidth = ScreenUtil.dip2px(16);
        layoutParams.width = indicatorWidth;

        tabViews[0] = findViewById(R.id.tab_friend);
        tabViews[1] = findViewById(R.id.tab_follow);
        tabViews[2] = findViewById(R.id.tab_fans);

        tabViews[0].setOnClickListener(this);
        tabViews[1].setOnClickListener(this);
        tabViews[2].setOnClickListener(this);
    }

    /**
     * Starting at -1 lets the first selectTab run and skips greying out a previous tab.
     */
    private int currentTab = -1;

    private void selectTab(int index) {
        // setCurrentItem below fires onPageSelected, which calls back here with the same index.
        // This early return ends that loop.
        if (index == currentTab) {
            return;
        }

        // The filter button appears only on the close-friends tab.
        if (index == 0) {
            topRightView.setVisibility(View.VISIBLE);
        } else {
            topRightView.setVisibility(View.GONE);
        }

        if (currentTab >= 0) {
            tabViews[currentTab].setTextColor(getResources().getColor(R.color.color_grey_999999));
        }

        tabViews[index].setTextColor(getResources().getColor(R.color.color_black_333333));

        currentTab = index;
        viewPager.setCurrentItem(index, true);
    }

    class ContactPagerAdapter extends FragmentPagerAdapter {

        ContactPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // After recreation, super may return a restored fragment instead of the one built in
            // initViewPager. Storing it keeps the list pointing at the attached instance.
            fragments.set(position, fragment);
            return fragment;
        }

        /**
         * Does nothing, so pages are never destroyed; with the offscreen limit of 2, all three
         * stay.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initViewPager() {
        CloseFragment closeFragment = new CloseFragment();
        FollowFragment followFragment = new FollowFragment();
        FansFragment fansFragment = new FansFragment();

        fragments.add(closeFragment);
        fragments.add(followFragment);
        fragments.add(fansFragment);

        ContactPagerAdapter adapter =
                new ContactPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Slides the indicator line under the tabs along with the page scroll.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) followFansLine.getLayoutParams();
                // The line is centred under each third of the width. For example, with width 1080
                // and a 48 px line, page 0 gives 180 - 24 = 156. Halfway to page 1 (i 0, v 0.5)
                // gives 156 + 360 × 0.5 = 336.
                layoutParams.leftMargin = (int)
                          (ScreenMetrics.screenWidth / 6F
                                - indicatorWidth / 2
                                + ScreenMetrics.screenWidth / 3F
                                   * (v + i));
                followFansLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int index) {
                selectTab(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right_img:
                // The dialog is built once with the sort state at that time, then reused. Changes
                // go to the close-friends fragment.
                if (filterDialog == null) {
                    CloseFragment closeFragment = (CloseFragment) fragments.get(0);
                    filterDialog = new CloseFriendSortDialog(this,
                            closeFragment.isDefaultSort(),
                            new CloseFriendSortDialog.SortListener() {
                                @Override
                                public void onSortChanged(boolean isDefault) {
                                    closeFragment.setDefaultSort(isDefault);
                                }
                            });
                }
                filterDialog.show();
                break;
            case R.id.tab_friend:
                selectTab(0);
                break;
            case R.id.tab_follow:
                selectTab(1);
                break;
            case R.id.tab_fans:
                selectTab(2);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        String fansIndex = getIntent().getStringExtra("fans");

        initViews();
        initViewPager();

        // "0", "1" and "2" pick that tab; any other or missing value opens tab 0.
        if (! TextUtils.isEmpty(fansIndex)) {
            if ("0".equals(fansIndex)) {
                selectTab(0);
            } else if ("1".equals(fansIndex)) {
                selectTab(1);
            } else if ("2".equals(fansIndex)) {
                selectTab(2);
            } else {
                selectTab(0);
            }
        } else {
            selectTab(0);
        }
    }
}
