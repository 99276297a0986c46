/*
 * Models a list of mission log entries read through getData(). Each entry has a uid, a nickname,
 * an appface, an etime and a type.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class MissionLogsResponse extends HttpBaseResponse implements Serializable {
	private List<MissionLog> data;

	public List<MissionLog> getData() {
		return data;
	}

	public void setData(List<MissionLog> data) {
		this.data = data;
	}

	public static class MissionLog implements Serializable {
		private int uid;
		private String nickname;
		private String appface;
		/**
		 * etime is kept as a String, so any ordering or date math on it needs the caller to parse
		 * it first.
		 */
		private String etime;
		/**
		 * type is an int that reads 0 when unset.
		 */
		private int type;

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getAppface() {
			return appface;
		}

		public void setAppface(String appface) {
			this.appface = appface;
		}

		public String getEtime() {
			return etime;
		}

		public void setEtime(String etime) {
			this.etime = etime;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
