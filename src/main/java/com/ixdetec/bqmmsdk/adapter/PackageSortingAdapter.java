/*
 * Holds the packages in the order the user arranges. remove and insert change the list in place
 * and redraw it. getData returns that same list, so the caller reads the new order from it, for
 * example to store it.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.store.data.store.model.DTStorePackageShortInfo;

import java.util.ArrayList;

/** Rows of the package sorting screen: the package names in the user's order. */
public class PackageSortingAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<DTStorePackageShortInfo> data;

    public PackageSortingAdapter(ArrayList<DTStorePackageShortInfo> data, Context context) {
        this.data = data != null ? data : new ArrayList<>();
        this.context = context;
    }

    public void setData(ArrayList<DTStorePackageShortInfo> list) {
        // A null list becomes an empty one, so the other methods can rely on data never being
        // null.
        data = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public ArrayList<DTStorePackageShortInfo> getData() {
        return data;
    }

    /**
     * position must be within 0 to getCount()-1, or ArrayList.remove throws.
     */
    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void insert(DTStorePackageShortInfo item, int position) {
        // The position is clamped into 0..size. With 3 items, position 7 appends at index 3 and
        // position -2 inserts at the front.
        data.add(Math.max(0, Math.min(position, data.size())), item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when it is a TextView; otherwise it creates a new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = DensityUtil.dpToPx(context, 14f);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Each name is drawn after a fixed sign and two spaces.
        row.setText("\u2261  " + data.get(position).name);
        return row;
    }
}
