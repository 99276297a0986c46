/*
 * Builds each list row in code: the package name on the left and a Remove button on the right. The
 * click is handed to the hosting context only when that context implements RemoveListener;
 * otherwise the button does nothing. setData swaps the whole list and redraws. getView ignores
 * convertView, so every bind creates a new row.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.display.DensityUtil;
import com.valnezo.store.data.store.model.DTStorePackageShortInfo;

import java.util.ArrayList;

/** Rows of "my packages": name and a remove button. */
public class PackageSettingAdapter extends BaseAdapter {
    /** What a row's remove button asks for. */
    public interface RemoveListener {
        void onRemovePackage(DTStorePackageShortInfo info);
    }

    private final Context context;
    private ArrayList<DTStorePackageShortInfo> data;

    public PackageSettingAdapter(ArrayList<DTStorePackageShortInfo> data, Context context) {
        // A null list becomes an empty one so that getCount and getView need no null checks.
        this.data = data != null ? data : new ArrayList<>();
        this.context = context;
    }

    public void setData(ArrayList<DTStorePackageShortInfo> list) {
        data = list != null ? list : new ArrayList<>();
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
        final DTStorePackageShortInfo info = data.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp is converted to pixels for the side padding; the top and bottom get half of it.
        int pad = DensityUtil.dpToPx(context, 12f);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setText(info.name);
        // A width of 0 with weight 1 lets the name take all the space the button leaves, which
        // keeps the button at the right edge.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button remove = new Button(context);
        remove.setText("Remove");
        // The listener captures the package bound at this moment, so a click removes the package
        // the row was drawn for.
        remove.setOnClickListener(v -> {
            if (context instanceof RemoveListener) {
                ((RemoveListener) context).onRemovePackage(info);
            }
        });
        row.addView(remove);
        return row;
    }
}
