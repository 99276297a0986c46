/*
 * Carries a search reply as a flat list of SearchUser entries under data, each a serializable
 * record of profile basics. All fields are private and reached through getters and setters. There
 * is no logic beyond storing values.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class SearchResultResponse extends HttpBaseResponse implements Serializable {
	private List<SearchUser> data;

	public List<SearchUser> getData() {
		return data;
	}

	public void setData(List<SearchUser> data) {
		this.data = data;
	}

	public static class SearchUser implements Serializable {
		private int uid;
		/**
		 * uid is an int while numid is a String, so the two identifiers cannot be compared without
		 * converting one of them.
		 */
		private String numid;
		private String nickname;
		private String appface;
		private int sex;
		private int level;
		private int age;
		/**
		 * An integer flag, not a boolean; it is 0 when unset, and any meaning of other values lies
		 * with its readers.
		 */
		private int online;

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getNumid() {
			return numid;
		}

		public void setNumid(String numid) {
			this.numid = numid;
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

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public int getOnline() {
			return online;
		}

		public void setOnline(int online) {
			this.online = online;
		}
	}
}
