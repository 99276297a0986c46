/*
 * Holds a list of WaitData entries, each describing one user with text and integer profile fields,
 * a list of SkillBean items and a VoiceIntro. All fields are private and read-only, exposed by
 * getters alone.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.bean.SkillBean;
import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/** Users waiting for a call, shown as a card deck on the wait page. */
public class WaitResponse extends HttpBaseResponse {
	private List<WaitData> data;

	public List<WaitData> getData() {
		return data;
	}

	public static class WaitData implements Serializable {
		private String uid;
		private String nickname;
		private String appface;
		private String url;
		/**
		 * age and uid are Strings here, unlike the int fields in SearchResultResponse, so they
		 * must be parsed for numeric use.
		 */
		private String age;
		private int level;
		private String location;
		private int online;
		private int roomId;
		private int type;
		private int isFollow;
		private String videopricePopup;
		private List<SkillBean> skill;
		/**
		 * Stays null unless set, so check it before calling getUrl or getDuration.
		 */
		private VoiceIntro voiceIntro;

		public String getUid() {
			return uid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAppface() {
			return appface;
		}

		public String getUrl() {
			return url;
		}

		public String getAge() {
			return age;
		}

		public int getLevel() {
			return level;
		}

		public String getLocation() {
			return location;
		}

		public int getOnline() {
			return online;
		}

		public int getRoomId() {
			return roomId;
		}

		public int getType() {
			return type;
		}

		public int getIsFollow() {
			return isFollow;
		}

		public String getVideopricePopup() {
			return videopricePopup;
		}

		public List<SkillBean> getSkill() {
			return skill;
		}

		public VoiceIntro getVoiceIntro() {
			return voiceIntro;
		}
	}

	/** A user's recorded voice introduction: its URL and its length in seconds. */
	public static class VoiceIntro implements Serializable {
		private String url;
		/**
		 * The length is kept as a String; parse it before using it as a number of seconds.
		 */
		private String duration;

		public String getUrl() {
			return url;
		}

		public String getDuration() {
			return duration;
		}
	}
}
