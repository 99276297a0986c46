/*
 * Supplies the find screen's pages to a view pager: two room-list pages, a third page chosen by
 * the session's user type, and country-tab pages after that. Fragments are cached by position as
 * soft references. getItem returns the same fragment while it is still reachable and builds a new
 * one once the reference has been cleared. The page count is fixed at construction and is separate
 * from the tab list's size.
 */
package com.lanlarex.qy.find.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.find.FindChildFragment;
import app.find.WaitFragment;

import com.lanlarex.qy.bean.http.pay.CountryTab;
import com.lanlarex.qy.live.fragment.RoomListFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import session.UserSession;

public class FindPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;
    private List<CountryTab> tabs;
    private Map<Integer, SoftReference<Fragment>> fragmentCache;

    public FindPagerAdapter(FragmentManager fragmentManager, int pageCount, List<CountryTab> tabs) {
        super(fragmentManager);
        fragmentCache = new HashMap<>();
        this.pageCount = pageCount;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        SoftReference<Fragment> f = null;
        Fragment fragment = null;
        // If a cached entry's referent has been collected, fragment stays null and the switch
        // below builds a replacement.
        if (fragmentCache.containsKey(position)) {
            f = fragmentCache.get(position);
            if (f != null) {
                fragment = f.get();
            }
        }
        if (fragment == null) {
            // Positions 0 and 1 are room lists with room types 2 and 1.
            switch (position) {
                case 0:
                    fragment = new RoomListFragment();
                    ((RoomListFragment) fragment).setRoomType(2);
                    break;
                case 1:
                    fragment = new RoomListFragment();
                    ((RoomListFragment) fragment).setRoomType(1);
                    break;
                case 2:
                    // User type 2 gets the child page for the third tab's sid, which needs at
                    // least three tabs. Any other user type gets the waiting page.
                    if (UserSession.getInstance().getUserType() == 2) {
                        fragment = FindChildFragment.newInstance(tabs.get(position).getSid());
                    } else {
                        fragment = WaitFragment.newInstance();
                    }
                    break;
                default:
                    // A position at or past the tab list's size gets a null fragment, and that
                    // null is cached and returned.
                    if (position < tabs.size()) {
                        fragment = FindChildFragment.newInstance(tabs.get(position).getSid());
                    }
                    break;
            }
            fragmentCache.put(position, new SoftReference<>(fragment));
        }
        return fragment;
    }

    /**
     * The page fragment at position: the cached one while it is still held, else a new one made
     * and cached by getItem.
     */
    public Fragment getFragment(int position) {
        return getItem(position);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * The body is empty, so the base class's detach step for page fragments does not run here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

}
