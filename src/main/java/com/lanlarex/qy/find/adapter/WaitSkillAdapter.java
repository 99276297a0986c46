/*
 * A BaseQuickAdapter that writes each SkillBean's name into its item row.
 */
package com.lanlarex.qy.find.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.SkillBean;
import com.qy.vicq.R;

/** Skill tags of a waiting user's card. */
public class WaitSkillAdapter extends BaseQuickAdapter<SkillBean, BaseViewHolder> {

	/**
	 * The layout passed in is used for every item; convert() writes into its wait_skil_item_name
	 * view.
	 */
	public WaitSkillAdapter(int layoutResId) {
		super(layoutResId);
	}

	@Override
	protected void convert(BaseViewHolder holder, SkillBean item) {
		holder.setText(R.id.wait_skil_item_name, item.getName());
	}
}
