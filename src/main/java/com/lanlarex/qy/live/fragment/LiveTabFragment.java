/*
 * Home tab that shows two room lists in a swipeable pager with a sliding tab strip: the first page
 * lists rooms of type 2 and the second rooms of type 1. Both list fragments are built in
 * onCreateView and returned by index from the inner pager adapter, whose page order matches the
 * order of the tab titles passed to the strip.
 */
package com.lanlarex.qy.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qy.vicq.R;
import com.lanlarex.qy.utils.sliding.SlidingTabLayout;

import base.BaseLiveFragment;

public class LiveTabFragment extends BaseLiveFragment {

    private RoomListFragment liveFragment;
    private RoomListFragment partyFragment;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    public static LiveTabFragment newInstance() {
        LiveTabFragment fragment = new LiveTabFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void onFragmentInvisible() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_re_live, container, false);
        tabLayout = view.findViewById(R.id.tab_layout_live);
        viewPager = view.findViewById(R.id.vp_live);

        liveFragment = new RoomListFragment();
        liveFragment.setRoomType(2);
        partyFragment = new RoomListFragment();
        partyFragment.setRoomType(1);

        LivePagerAdapter mAdapter = new LivePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // With only two pages, an offscreen limit of 1 keeps both pages alive while either one is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        String[] tabs = new String[] {getString(R.string.tab_live), getString(R.string.tab_party)};
        // Titles are matched to pages by position, so this order must stay in step with getItem.
        tabLayout.setViewPager(viewPager, tabs);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class LivePagerAdapter extends FragmentPagerAdapter {


        public LivePagerAdapter(FragmentManager fm) {
            // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode: only the
            // visible page is resumed, the other is held at started.
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            // Any index other than 0 returns the party list; getCount limits indexes to 0 and 1.
            if (i == 0) {
                fragment = liveFragment;
            } else {
                fragment = partyFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
