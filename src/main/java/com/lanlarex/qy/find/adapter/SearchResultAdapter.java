/*
 * A ListView adapter over its own copy of the search results; each row shows nickname, number id
 * and avatar, and sends a tap to the user's profile.
 */
package com.lanlarex.qy.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarex.qy.bean.http.SearchResultResponse;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

import app.route.AppRouter;
import app.util.CommonUtils;

/** Users found by id search; a tap opens the user's profile. */
public class SearchResultAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * A copy of the list passed in: later changes to the caller's list do not show, and nothing
	 * here changes it, so the count is fixed at construction.
	 */
	private final List<SearchResultResponse.SearchUser> users = new ArrayList<>();

	public SearchResultAdapter(Context context, List<SearchResultResponse.SearchUser> data) {
		this.context = context;
		// Null data leaves the list empty, so getCount() returns 0.
		if (data != null) {
			users.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public SearchResultResponse.SearchUser getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; its views are looked up again on every bind.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
		final SearchResultResponse.SearchUser user = users.get(position);
		((TextView) row.findViewById(R.id.item_search_result_name)).setText(user.getNickname());
		((TextView) row.findViewById(R.id.item_search_result_id)).setText("ID: " + user.getNumid());
		CommonUtils.loadAvatar((ImageView) row.findViewById(R.id.item_search_result_avatar), user.getAppface());
		// A new listener on each bind makes a recycled row open the user now shown in it, not the
		// one bound to it before.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRouter.openUserInfo(context, user.getUid(), user.getAppface());
			}
		});
		return row;
	}
}
