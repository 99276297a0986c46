/*
 * Holds the single buvid string of a response's data object.
 */
package com.lanlarex.qy.common.net.bean;

public class GetBuvidData {

	private String buvid;

	public String getBuvid() {
		return buvid;
	}

	public void setBuvid(String buvid) {
		this.buvid = buvid;
	}
}
