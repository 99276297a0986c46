/*
 * Binds LanguageBean items to item_language_list_item rows: the name goes into tv_name, and the
 * check image shows only for the item whose isSelectlang is true.
 */
package com.lanlarex.qy.settings.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qy.vicq.R;
import com.lanlarex.qy.bean.LanguageBean;

public class LanguageAdapter extends BaseQuickAdapter<LanguageBean, BaseViewHolder> {
    public LanguageAdapter() {
        super(R.layout.item_language_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, LanguageBean item) {
        ImageView imageView = helper.getView(R.id.language_select);
        TextView textView = (TextView) helper.getView(R.id.tv_name);
        textView.setText(item.getName());
        // Both branches set visibility, so a recycled row never keeps a check mark from its
        // previous item.
        if (item.isSelectlang()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
