/*
 * Response wrapper whose data is a list of IMGiftBean gift entries; data is null if the reply
 * carries none.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.netease.nim.uikit.bean.IMGiftBean;

public class BackpackGetResponse extends HttpBaseResponse implements Serializable {
	private List<IMGiftBean> data;

	public List<IMGiftBean> getData() {
		return data;
	}

	public void setData(List<IMGiftBean> data) {
		this.data = data;
	}
}
