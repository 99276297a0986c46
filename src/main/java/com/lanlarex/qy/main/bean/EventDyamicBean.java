package com.lanlarex.qy.main.bean;

import com.lanlarex.qy.bean.dynamic.Dynamic;

/** EventBus event: the post at pos of a list was changed (e.g. unlocked) and is now item. */
public class EventDyamicBean {
	private final int pos;
	private final Dynamic item;

	public EventDyamicBean(int pos, Dynamic item) {
		this.pos = pos;
		this.item = item;
	}

	public int getPos() {
		return pos;
	}

	public Dynamic getItem() {
		return item;
	}
}
