package com.lanlarex.qy.main.bean;

import java.io.Serializable;

/** A rank tab or sub-tab: id is sent back as the list's tab id, text is its title. */
public class RankV3TabsMenuBean implements Serializable {
	private Integer id;
	private String text = "";

	public Integer getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
