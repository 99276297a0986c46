/*
 * Wraps one page of RecommendUser entries in list, plus an int islast, read through getData().
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;
import com.lanlarex.qy.bean.RecommendUser;

public class MyRelevantResponse extends HttpBaseResponse implements Serializable {
	private MyRelevantData data;

	public MyRelevantData getData() {
		return data;
	}

	public void setData(MyRelevantData data) {
		this.data = data;
	}

	public static class MyRelevantData implements Serializable {
		/**
		 * list is null until set.
		 */
		private List<RecommendUser> list;
		/**
		 * islast is a plain int, so a reply that omits it reads 0.
		 */
		private int islast;

		public List<RecommendUser> getList() {
			return list;
		}

		public void setList(List<RecommendUser> list) {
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
