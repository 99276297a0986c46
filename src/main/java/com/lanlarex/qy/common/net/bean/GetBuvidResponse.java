/*
 * Adds a data object carrying the buvid to the common response envelope of HttpBaseResponse.
 */
package com.lanlarex.qy.common.net.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

public class GetBuvidResponse extends HttpBaseResponse {

	private GetBuvidData data;

	public GetBuvidData getData() {
		return data;
	}

	public void setData(GetBuvidData data) {
		this.data = data;
	}
}
