/*
 * Response wrapper whose data is a list of Banner items; check for null before iterating, since a
 * missing list is not replaced.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.bean.Banner;

public class BannerResponse extends HttpBaseResponse implements Serializable {
	private List<Banner> data;

	public List<Banner> getData() {
		return data;
	}

	public void setData(List<Banner> data) {
		this.data = data;
	}
}
