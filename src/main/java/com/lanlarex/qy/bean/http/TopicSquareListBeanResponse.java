/*
 * Wraps a list of TopSquareBean items under data, read and written through a getter and setter
 * with no other logic.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.bean.TopSquareBean;

public class TopicSquareListBeanResponse extends HttpBaseResponse implements Serializable {
	private List<TopSquareBean> data;

	public List<TopSquareBean> getData() {
		return data;
	}

	public void setData(List<TopSquareBean> data) {
		this.data = data;
	}
}
