/*
 * Shows a row of sub-tab buttons above one child RankListFragment. The sub-items must be set
 * before the view is created, since onCreateView builds one button per item. onViewCreated then
 * adds the child on the first sub-tab's id, or finds it again after recreation, and a tap
 * retargets it.
 */
package rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanlarex.qy.main.bean.RankV3TabsMenuBean;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A rank tab with sub-tabs (e.g. day / week). A row of sub-tab buttons sits over one
 * RankListFragment; choosing a sub-tab loads that sub-tab's id into it. The first sub-tab is
 * chosen at start.
 */
public class RankSubListFragment extends Fragment {
	private String tabId;
	private final List<RankV3TabsMenuBean> subItems = new ArrayList<>();
	private RankListFragment listFragment;
	private LinearLayout tabRow;
	/**
	 * Index of the chosen sub-tab. It is 0 at start, matching the child's initial id.
	 */
	private int selected;

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public String getTabId() {
		return tabId;
	}

	/**
	 * The items are copied into this fragment's own list, and null clears it.
	 */
	public void setSubItems(List<RankV3TabsMenuBean> items) {
		subItems.clear();
		if (items != null) {
			subItems.addAll(items);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_rank_sub_list, container, false);
		tabRow = root.findViewById(R.id.rank_sub_tabs);
		for (int i = 0; i < subItems.size(); i++) {
			final int index = i;
			TextView tab = (TextView) inflater.inflate(R.layout.item_rank_sub_tab, tabRow, false);
			tab.setText(subItems.get(i).getText());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			tabRow.addView(tab);
		}
		markSelected();
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listFragment = (RankListFragment) getChildFragmentManager().findFragmentById(R.id.rank_sub_content);
		if (listFragment == null) {
			listFragment = new RankListFragment();
			// With no sub-items the child loads the parent tab id itself.
			listFragment.setTabId(subItems.isEmpty() ? tabId : String.valueOf(subItems.get(0).getId()));
			getChildFragmentManager().beginTransaction().replace(R.id.rank_sub_content, listFragment).commitAllowingStateLoss();
		}
	}

	private void select(int index) {
		// Tapping the chosen tab again does nothing, and an index past the items is ignored.
		if (index == selected || index >= subItems.size()) {
			return;
		}
		selected = index;
		markSelected();
		// setTabId on the child reloads it when its view exists.
		listFragment.setTabId(String.valueOf(subItems.get(index).getId()));
	}

	private void markSelected() {
		for (int i = 0; i < tabRow.getChildCount(); i++) {
			// The selected state lets the button's layout style the chosen sub-tab.
			tabRow.getChildAt(i).setSelected(i == selected);
		}
	}
}
