/*
 * Wraps a single Dynamic object under data, reached through a plain getter and setter, with no
 * other logic.
 */
package com.lanlarex.qy.bean.http.dynamic;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.bean.dynamic.Dynamic;

public class DynamicDetailResponse extends HttpBaseResponse implements Serializable {
	private Dynamic data;

	public Dynamic getData() {
		return data;
	}

	public void setData(Dynamic data) {
		this.data = data;
	}
}
