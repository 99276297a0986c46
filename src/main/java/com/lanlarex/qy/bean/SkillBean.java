/*
 * A serializable skill item whose id, name, icon and price are all kept as strings.
 */
package com.lanlarex.qy.bean;

import java.io.Serializable;
import java.util.List;

public class SkillBean implements Serializable {
	private String id;
	private String name;
	private String icon;
	/**
	 * Price is a string, so any arithmetic or sorting on it needs a parse first.
	 */
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
