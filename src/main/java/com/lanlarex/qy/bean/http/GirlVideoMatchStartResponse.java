/*
 * Carries the reply to starting a match: an int state, an rtmp address string and a msg text,
 * reached through getData().
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class GirlVideoMatchStartResponse extends HttpBaseResponse implements Serializable {
	private GirlVideoMatchStart data;

	public GirlVideoMatchStart getData() {
		return data;
	}

	public void setData(GirlVideoMatchStart data) {
		this.data = data;
	}

	public static class GirlVideoMatchStart implements Serializable {
		/**
		 * state is a plain int, so a reply without it reads as 0; rtmp and msg stay null until
		 * set.
		 */
		private int state;
		private String rtmp;
		private String msg;

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getRtmp() {
			return rtmp;
		}

		public void setRtmp(String rtmp) {
			this.rtmp = rtmp;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
