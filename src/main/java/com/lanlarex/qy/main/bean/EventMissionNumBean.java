/*
 * Serializable holder of a single int type, set and read through its accessors.
 */
package com.lanlarex.qy.main.bean;

import java.io.Serializable;
import java.util.List;

public class EventMissionNumBean implements Serializable {
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
