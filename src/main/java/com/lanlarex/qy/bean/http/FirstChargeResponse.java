/*
 * Carries a small reply: getData() gives a FirstCharge with an int status and a gitUrl string.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class FirstChargeResponse extends HttpBaseResponse implements Serializable {
	private FirstCharge data;

	public FirstCharge getData() {
		return data;
	}

	public void setData(FirstCharge data) {
		this.data = data;
	}

	public static class FirstCharge implements Serializable {
		/**
		 * status defaults to 0 when it is never set, so an absent status and an explicit 0 read
		 * the same.
		 */
		private int status;
		private String gitUrl;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getGitUrl() {
			return gitUrl;
		}

		public void setGitUrl(String gitUrl) {
			this.gitUrl = gitUrl;
		}
	}
}
