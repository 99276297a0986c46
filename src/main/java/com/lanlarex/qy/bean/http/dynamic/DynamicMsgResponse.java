/*
 * Wraps a DynamicMsg under data with an integer isnew flag and an appface string, each with a
 * getter and setter.
 */
package com.lanlarex.qy.bean.http.dynamic;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class DynamicMsgResponse extends HttpBaseResponse implements Serializable {
	private DynamicMsg data;

	public DynamicMsg getData() {
		return data;
	}

	public void setData(DynamicMsg data) {
		this.data = data;
	}

	public static class DynamicMsg implements Serializable {
		/**
		 * An int, so callers compare it with a value instead of testing it directly; it defaults
		 * to 0.
		 */
		private int isnew;
		private String appface;

		public int getIsnew() {
			return isnew;
		}

		public void setIsnew(int isnew) {
			this.isnew = isnew;
		}

		public String getAppface() {
			return appface;
		}

		public void setAppface(String appface) {
			this.appface = appface;
		}
	}
}
