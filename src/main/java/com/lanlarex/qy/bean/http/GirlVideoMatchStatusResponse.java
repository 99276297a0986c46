/*
 * Models a match-status reply made of three counts and a list of face strings, read through
 * getData() and writable through setters.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class GirlVideoMatchStatusResponse extends HttpBaseResponse implements Serializable {
	private GirlVideoMatchStatus data;

	public GirlVideoMatchStatus getData() {
		return data;
	}

	public void setData(GirlVideoMatchStatus data) {
		this.data = data;
	}

	public static class GirlVideoMatchStatus implements Serializable {
		/**
		 * The three counts are stored as Strings, not numbers, so a caller that needs arithmetic
		 * must parse them and handle a null or non-numeric value.
		 */
		private String chatnum;
		private String onlinenum;
		private String recomnum;
		/**
		 * faces is null until set.
		 */
		private List<String> faces;

		public String getChatnum() {
			return chatnum;
		}

		public void setChatnum(String chatnum) {
			this.chatnum = chatnum;
		}

		public String getOnlinenum() {
			return onlinenum;
		}

		public void setOnlinenum(String onlinenum) {
			this.onlinenum = onlinenum;
		}

		public String getRecomnum() {
			return recomnum;
		}

		public void setRecomnum(String recomnum) {
			this.recomnum = recomnum;
		}

		public List<String> getFaces() {
			return faces;
		}

		public void setFaces(List<String> faces) {
			this.faces = faces;
		}
	}
}
