package com.lanlarex.qy.main.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanlarex.qy.bean.http.SkillGirlResponse;
import com.qy.vicq.R;

import java.util.ArrayList;
import java.util.List;

import app.util.CommonUtils;

/** Girls offered in the say-hello dialog; each cell shows its own select mark. */
public class SayHelloAdapter extends BaseQuickAdapter<SkillGirlResponse.SkillGirlBean, BaseViewHolder> {

	public SayHelloAdapter() {
		super(R.layout.item_say_hello);
	}

	@Override
	protected void convert(BaseViewHolder holder, SkillGirlResponse.SkillGirlBean item) {
		holder.setText(R.id.item_say_hello_name, item.getNickname());
		CommonUtils.loadAvatar((ImageView) holder.getView(R.id.item_say_hello_avatar), item.getAppface());
		holder.setImageResource(R.id.item_say_hello_check,
				item.isSelect() ? R.drawable.choice_icon : R.drawable.shape_oval_1_d8d8d8);
	}

	/** The selected girls' uids joined with commas; empty when none is selected. */
	public String getSelectedUids() {
		List<String> uids = new ArrayList<>();
		for (SkillGirlResponse.SkillGirlBean bean : getData()) {
			if (bean.isSelect()) {
				uids.add(String.valueOf(bean.getUid()));
			}
		}
		return android.text.TextUtils.join(",", uids);
	}
}
