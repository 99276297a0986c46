/*
 * Backs an AdapterView list of industries: each row shows the industry name and shows the check
 * icon when the item's isOnClick flag is set.
 */
package com.lanlarex.qy.me.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarex.qy.bean.http.my.IndustryResponse;
import com.qy.vicq.R;

import java.util.List;

/** Rows of the industry list: name and a check mark on the selected one(s). */
public class IndustryAdapter extends BaseAdapter {

    private final Context context;
    private final List<IndustryResponse.Industry> items;

    public IndustryAdapter(Context context, List<IndustryResponse.Industry> items) {
        this.context = context;
        // Keeps the caller's list itself, so changes made to it show after notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reads as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when none is offered for reuse; a recycled row has both views reset
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_industry, parent, false);
        }
        IndustryResponse.Industry industry = items.get(position);
        TextView name = convertView.findViewById(R.id.item_industry_name);
        ImageView check = convertView.findViewById(R.id.item_industry_check);
        name.setText(industry.getName());
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between checked and unchecked.
        check.setVisibility(industry.isOnClick() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
