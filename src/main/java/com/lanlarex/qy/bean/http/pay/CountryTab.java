/*
 * A serializable pair of strings, sid and name, each with a getter and a setter and each null
 * until set.
 */
package com.lanlarex.qy.bean.http.pay;

import java.io.Serializable;
import java.util.List;

public class CountryTab implements Serializable {
	private String sid;
	private String name;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
