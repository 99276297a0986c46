package com.lanlarex.qy.utils.protocols;

import java.io.Serializable;

/** One tab of a pager indicator: its title. */
public class TabItemModel implements Serializable {
	private String tabTitle;

	public String getTabTitle() {
		return tabTitle;
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
	}
}
