/*
 * Renders the record list that PresentDetailActivity shares with it, one
 * present_detail_item_layout row per entry. getView caches the row's four text views in a
 * ViewHolder tag. It then fills the date part of the datetime, the money and the mode. It picks a
 * state label and color from the numeric state code. Because the list is held by reference,
 * appends made by the activity appear after notifyDataSetChanged.
 */
package com.lanlarex.qy.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.CommonUtils;

import com.qy.vicq.R;
import com.lanlarex.qy.bean.http.PresentDetailResponse;

import java.util.ArrayList;

/**
 * PresentDetailAdapter 提现详情 Adapter
 */
public class PresentDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;

    public PresentDetailAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the shared list's size on each call, so appended pages are counted once the
        // adapter is notified.
        return items.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.present_detail_item_layout, null);
            holder.dateView = (TextView) convertView.findViewById(R.id.present_detail_date);
            holder.priceView = (TextView) convertView.findViewById(R.id.present_detail_price);
            holder.typeView = (TextView) convertView.findViewById(R.id.present_detail_type);
            holder.stateView = (TextView) convertView.findViewById(R.id.present_detail_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the row unchanged, so a recycled row keeps the previous record's
        // text.
        PresentDetailResponse.PresentDetail presentDetail = (PresentDetailResponse.PresentDetail) items.get(position);
        if (presentDetail != null) {
            // Keeps only the text before the first space; for a value like "D T", the view gets
            // "D".
            setTextIfNotEmpty(presentDetail.getDatetime().split(" ")[0], holder.dateView);
            // The money is turned into text by string concatenation before the empty check.
            setTextIfNotEmpty(presentDetail.getMoney() + "", holder.priceView);
            holder.typeView.setText(presentDetail.getMode());
            // Codes 0, 1, 2 and -1 map to processing, success, failed and dismissed, each with its
            // own color. Any other code leaves the state view's previous text and color in place.
            if (presentDetail.getState() == 0) {
                holder.stateView.setText(CommonUtils.getString(R.string.processing));
                holder.stateView.setTextColor(context.getResources().getColor(R.color.color_43b1fd));
            } else if (presentDetail.getState() == 1) {
                holder.stateView.setText(CommonUtils.getString(R.string.withdraw_success));
                holder.stateView.setTextColor(context.getResources().getColor(R.color.color_10e000));
            } else if (presentDetail.getState() == 2) {
                holder.stateView.setText(CommonUtils.getString(R.string.option_fail));
                holder.stateView.setTextColor(context.getResources().getColor(R.color.color_fd4343));
            } else if (presentDetail.getState() == -1) {
                holder.stateView.setText(CommonUtils.getString(R.string.dismissed));
                holder.stateView.setTextColor(context.getResources().getColor(R.color.color_fd4343));
            }
        }
        return convertView;
    }

    private void setTextIfNotEmpty(String text, TextView textView) {
        // Empty text leaves the view as it was, which on a recycled row is the previous record's
        // value.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    class ViewHolder {
        TextView dateView;
        TextView priceView;
        TextView typeView;
        TextView stateView;
    }
}
