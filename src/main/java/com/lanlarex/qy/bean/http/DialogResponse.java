/*
 * Response wrapper whose data is a bare int array, null when the reply has none; each value's
 * meaning depends on its position.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class DialogResponse extends HttpBaseResponse implements Serializable {
	private int[] data;

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}
}
