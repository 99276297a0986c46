/*
 * Holds a reply whose data is a String array; getData() returns that array itself, not a copy.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class IMDirkWordResponse extends HttpBaseResponse implements Serializable {
	private String[] data;

	public String[] getData() {
		return data;
	}

	public void setData(String[] data) {
		this.data = data;
	}
}
