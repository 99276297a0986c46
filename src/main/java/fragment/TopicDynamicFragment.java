/*
 * Shows a paged list of one topic's posts. onCreateView binds a RecyclerView to a
 * DynamicListAdapter over the items list and starts the first load. The scroll listener asks for
 * more rows as the end comes into view. load posts the topic id, type and page taken from the
 * fragment arguments, and the reply handler appends rows, advances page and decides whether the
 * list is finished. The loading flag keeps at most one request in flight, and last stops all
 * further requests once set.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import com.lanlarex.qy.bean.http.dynamic.DynamicListResponse;
import com.lanlarex.qy.common.constant.ApiUrls;
import com.lanlarex.qy.common.net.FlexibleJsonResponseHandler;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.common.net.HttpRestClient;
import com.lanlarex.qy.dynamic.adapter.DynamicListAdapter;
import com.loopj.android.http.RequestParams;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.CommonUtils;

/**
 * Posts of one topic, hot (type 1) or new (type 2), from /feed/topic/dynamicList. Pages are
 * loaded one after another as the list is scrolled to its end, until the server says islast.
 */
public class TopicDynamicFragment extends Fragment {
	/**
	 * The adapter is built over this list, and new rows reach it only through adapter.addData.
	 */
	private final ArrayList<MultiItemEntity> items = new ArrayList<>();
	private DynamicListAdapter adapter;
	private TextView emptyView;
	/**
	 * Next page to request, starting at 1. It goes up only when a reply actually brings rows.
	 */
	private int page = 1;
	/**
	 * True while a request is in flight. Both callbacks clear it.
	 */
	private boolean loading;
	/**
	 * Once set, load returns at once, and nothing in this class resets it.
	 */
	private boolean last;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_topic_dynamic, container, false);
		emptyView = root.findViewById(R.id.topic_dynamic_empty);
		RecyclerView recycler = root.findViewById(R.id.topic_dynamic_recycler);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recycler.setLayoutManager(layoutManager);
		adapter = new DynamicListAdapter(getContext(), items, DynamicListAdapter.DynamicSourceType.Topic, false);
		recycler.setAdapter(adapter);
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
				// Loads only while scrolling down with the last visible row within two of the end:
				// with 20 rows, position 18 or 19 triggers it. Repeated scroll events during a
				// request are absorbed by the loading flag.
				if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
					load();
				}
			}
		});
		load();
		return root;
	}

	private void load() {
		// Without arguments the fragment never sends a request.
		if (loading || last || getArguments() == null) {
			return;
		}
		loading = true;
		HashMap<String, String> params = CommonUtils.getBaseParams();
		params.put("topicId", getArguments().getString("topicId", ""));
		// A missing type falls back to 1, the hot list.
		params.put("type", String.valueOf(getArguments().getInt("type", 1)));
		params.put("page", String.valueOf(page));
		HttpRestClient.postDefault(ApiUrls.getUrl("/feed/topic/dynamicList"), new RequestParams(params),
				new FlexibleJsonResponseHandler(DynamicListResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						// Cleared before the isAdded check, so a reply arriving after the fragment
						// is detached still frees the flag.
						loading = false;
						if (!isAdded()) {
							return;
						}
						DynamicListResponse.DynamicListData data = ((DynamicListResponse) response).getData();
						if (response.getResult() == 1 && data != null) {
							if (data.getList() != null && !data.getList().isEmpty()) {
								adapter.addData(new ArrayList<MultiItemEntity>(data.getList()));
								page++;
							}
							// An empty or missing list also ends paging, so paging stops even if
							// islast is never 1.
							last = data.getIslast() == 1 || data.getList() == null || data.getList().isEmpty();
						} else {
							CommonUtils.showToast(response.getMsg());
						}
						// The empty view is shown only when the adapter holds no rows after this
						// reply. A failed request leaves it as it was.
						emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFailure(Throwable throwable) {
						// page and last are kept, so the next scroll retries the same page.
						loading = false;
						CommonUtils.showToast(R.string.fail_to_net);
					}
				});
	}
}
