/*
 * Holds one inflated row and caches its child views by id, so a successful findViewById runs at
 * most once per id per holder. create either inflates a new row from a layout resource or returns
 * the holder kept in a given view's tag.
 */
package com.lanlarex.qy.find.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class UniversalViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private int layoutRes;

    public UniversalViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();//轻量级的数组

    }

    public static UniversalViewHolder create(Context context, View convertView, ViewGroup parent, int viewRes) {
        if (convertView == null) {
            // Inflates against parent to get its layout params without attaching the view, because
            // RecyclerView adds the view itself.
            View view = LayoutInflater.from(context).inflate(viewRes, parent, false);
            UniversalViewHolder holder = new UniversalViewHolder(view);
            holder.layoutRes = viewRes;
            return holder;
        } else {
            // A passed convertView must carry its holder as its tag.
            return (UniversalViewHolder) convertView.getTag();
        }
    }

    public UniversalViewHolder setText2(int viewId, CharSequence text) {
        // The view for viewId must be a TextView, since it is cast without a check.
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        return this;
    }


    public View getView(int viewId) {
        View view = views.get(viewId);
        // An id that is not found caches null, so the lookup runs again on the next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

}
