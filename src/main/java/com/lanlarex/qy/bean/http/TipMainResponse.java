/*
 * Wraps one TipMainResponseData under data, a private field reached only through its getter and
 * setter.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class TipMainResponse extends HttpBaseResponse implements Serializable {
	private TipMainResponseData data;

	public TipMainResponseData getData() {
		return data;
	}

	public void setData(TipMainResponseData data) {
		this.data = data;
	}
}
