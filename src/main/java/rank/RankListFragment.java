/*
 * Shows one rank tab's list. onCreateView builds the list and starts a load, and setTabId reloads
 * only once the view exists, so an id set earlier is picked up by that first load. Each response
 * is checked against the tab id current when it arrives, and show splits the entries between the
 * three-slot podium and the adapter.
 */
package rank;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.main.adapter.RankChildAdapter;
import com.lanlarex.qy.main.bean.RankV3RankBean;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.CommonUtils;

/**
 * One rank tab: the first three users in the podium header, the rest in the list (numbered from
 * 4 by RankChildAdapter). The list is loaded from /open/newRankV3List with the tab id when the view
 * is created, and again by reload().
 */
public class RankListFragment extends Fragment {
	private static final int[] PODIUM_AVATARS = {R.id.rank_top1_avatar, R.id.rank_top2_avatar, R.id.rank_top3_avatar};
	private static final int[] PODIUM_NAMES = {R.id.rank_top1_name, R.id.rank_top2_name, R.id.rank_top3_name};
	private static final int[] PODIUM_VALUES = {R.id.rank_top1_value, R.id.rank_top2_value, R.id.rank_top3_value};

	/**
	 * Sent as tab_id, or as an empty string when unset.
	 */
	private String tabId;
	private RankChildAdapter adapter;
	private View root;
	private TextView emptyView;

	public void setTabId(String tabId) {
		this.tabId = tabId;
		if (root != null) {
			reload();
		}
	}

	public String getTabId() {
		return tabId;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_rank_list, container, false);
		emptyView = root.findViewById(R.id.rank_list_empty);
		RecyclerView recycler = root.findViewById(R.id.rank_list_recycler);
		recycler.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new RankChildAdapter();
		recycler.setAdapter(adapter);
		reload();
		return root;
	}

	public void reload() {
		HashMap<String, String> params = CommonUtils.getCommonParams();
		params.put("tab_id", tabId == null ? "" : tabId);
		// The id is captured so that a response arriving after setTabId switched tabs is dropped
		// instead of overwriting the newer tab's data.
		final String requestTabId = tabId;
		HttpRestClient.postDefault(ApiUrls.url("/open/newRankV3List"), new RequestParams(params),
				new FlexibleJsonResponseHandler(RankV3ListResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						// The response is also skipped when the fragment is detached or its view
						// was never created.
						if (!isAdded() || root == null || !TextUtils.equals(requestTabId, tabId)) {
							return;
						}
						// Result 1 means success. Any other result shows the server message as a
						// toast and leaves the current data on screen.
						if (response.getResult() == 1) {
							List<RankV3RankBean> list = ((RankV3ListResponse) response).getData();
							show(list == null ? new ArrayList<RankV3RankBean>() : list);
						} else {
							CommonUtils.showToast(response.getMsg());
						}
					}
				});
	}

	private void show(List<RankV3RankBean> list) {
		// Slots without an entry are cleared, so a shorter list doesn't leave the previous tab's
		// top users behind.
		for (int i = 0; i < 3; i++) {
			TextView name = root.findViewById(PODIUM_NAMES[i]);
			TextView value = root.findViewById(PODIUM_VALUES[i]);
			ImageView avatar = root.findViewById(PODIUM_AVATARS[i]);
			if (i < list.size()) {
				RankV3RankBean bean = list.get(i);
				name.setText(bean.nickname);
				value.setText(bean.value);
				if (!TextUtils.isEmpty(bean.appface)) {
					CommonUtils.loadAvatar(avatar, bean.appface);
				} else {
					avatar.setImageDrawable(null);
				}
			} else {
				name.setText("");
				value.setText("");
				avatar.setImageDrawable(null);
			}
		}
		// Entries past the third go to the adapter. With 5 entries the podium gets entries 0 to 2
		// and the list 2 rows; with 3 or fewer the list is empty.
		adapter.setNewData(list.size() > 3 ? new ArrayList<>(list.subList(3, list.size())) : new ArrayList<RankV3RankBean>());
		// The empty text shows only when there are no entries at all, so with two entries two
		// podium slots are filled and the empty text stays hidden.
		emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
