/*
 * Response wrapper whose data describes an update: an int layer, a version string, a url and the
 * content text.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class CheckUpdateResponse extends HttpBaseResponse implements Serializable {
	private CheckUpdate data;

	public CheckUpdate getData() {
		return data;
	}

	public void setData(CheckUpdate data) {
		this.data = data;
	}

	public static class CheckUpdate implements Serializable {
		private int layer;
		/**
		 * version is a string, so comparing it with the installed one needs a part-by-part numeric
		 * compare; plain string order puts "1.10" before "1.9".
		 */
		private String version;
		private String url;
		private String content;

		public int getLayer() {
			return layer;
		}

		public void setLayer(int layer) {
			this.layer = layer;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
