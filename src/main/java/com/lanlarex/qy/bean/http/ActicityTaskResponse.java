/*
 * Response wrapper whose data is a list of tasks, each with an id, a url, an image and an
 * interval, all kept as strings.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class ActicityTaskResponse extends HttpBaseResponse implements Serializable {
	/**
	 * data is null when the reply carries no list, so check it before iterating.
	 */
	private List<ActicityTask> data;

	public List<ActicityTask> getData() {
		return data;
	}

	public void setData(List<ActicityTask> data) {
		this.data = data;
	}

	public static class ActicityTask implements Serializable {
		private String id;
		private String url;
		private String img;
		/**
		 * interval is a string, so using it as a delay or period needs a parse first.
		 */
		private String interval;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getInterval() {
			return interval;
		}

		public void setInterval(String interval) {
			this.interval = interval;
		}
	}
}
