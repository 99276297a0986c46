/*
 * Serves a fixed list of prepared fragments as the pages of a ViewPager, with each page's title
 * taken from the tab item at the same index; the two lists are matched by position only.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanlarex.qy.utils.protocols.TabItemModel;

import java.util.List;

/** Pages of a topic: the hot and new post lists, titled by their tab items. */
public class TopicPagerAdapter extends FragmentPagerAdapter {
	private final List<TabItemModel> tabs;
	private final List<Fragment> fragments;

	public TopicPagerAdapter(FragmentManager fm, List<TabItemModel> tabs, List<Fragment> fragments) {
		// BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the visible page to the resumed state,
		// while its neighbours stay started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.tabs = tabs;
		this.fragments = fragments;
	}

	@NonNull
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A page without a matching tab gets an empty title instead of an
		// IndexOutOfBoundsException; with three fragments and two tabs, page 2 is untitled.
		return position < tabs.size() ? tabs.get(position).getTabTitle() : "";
	}
}
