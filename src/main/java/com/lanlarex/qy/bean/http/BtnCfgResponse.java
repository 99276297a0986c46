/*
 * Response wrapper whose data lists home button entries, each with an int type and a string label.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class BtnCfgResponse extends HttpBaseResponse implements Serializable {
	private List<BtnCfgItem> data;

	public List<BtnCfgItem> getData() {
		return data;
	}

	public void setData(List<BtnCfgItem> data) {
		this.data = data;
	}

	/** One home button: type 1 live, 2 match, 3 party; btn is its label. */
	public static class BtnCfgItem implements Serializable {
		private int type;
		private String btn;

		public BtnCfgItem() {
		}

		/**
		 * Because the empty constructor and this one both exist, an item can be parsed or built in
		 * code, for example new BtnCfgItem(2, label) for a match button.
		 */
		public BtnCfgItem(int type, String btn) {
			this.type = type;
			this.btn = btn;
		}

		public int getType() {
			return type;
		}

		public String getBtn() {
			return btn;
		}
	}
}
