/*
 * Wraps a DynamicListData under data that holds a list of Dynamic items and an integer islast
 * flag. Both fields have a getter and setter, and both classes are serializable.
 */
package com.lanlarex.qy.bean.http.dynamic;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.bean.dynamic.Dynamic;

public class DynamicListResponse extends HttpBaseResponse implements Serializable {
	private DynamicListData data;

	public DynamicListData getData() {
		return data;
	}

	public void setData(DynamicListData data) {
		this.data = data;
	}

	public static class DynamicListData implements Serializable {
		private List<Dynamic> list;
		/**
		 * An integer rather than a boolean; it defaults to 0 when never set.
		 */
		private int islast;

		public List<Dynamic> getList() {
			return list;
		}

		public void setList(List<Dynamic> list) {
			this.list = list;
		}

		public int getIslast() {
			return islast;
		}

		public void setIslast(int islast) {
			this.islast = islast;
		}
	}
}
