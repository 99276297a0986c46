/*
 * Binds each FeatureItem's content string into the single text view of the item_userinfo_features
 * row layout; items only need to supply that text.
 */
package com.lanlarex.qy.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qy.vicq.R;

import java.util.List;

/**
 * 个人 特称适配器
 */
public class FeaturesAdapter extends BaseQuickAdapter<FeaturesAdapter.FeatureItem, BaseViewHolder> {

    public interface FeatureItem {
        String getContent();
    }

    public FeaturesAdapter(List data) {
        super(R.layout.item_userinfo_features, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FeatureItem item) {

        helper.setText(R.id.item_userinfo_features, item.getContent());

    }

}
