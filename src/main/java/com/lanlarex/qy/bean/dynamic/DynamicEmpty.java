package com.lanlarex.qy.bean.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** Divider row between the followed feed and the recommended one (row type 0). */
public class DynamicEmpty implements MultiItemEntity {
	@Override
	public int getItemType() {
		return 0;
	}
}
