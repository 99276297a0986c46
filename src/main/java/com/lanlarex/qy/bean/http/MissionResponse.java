/*
 * Carries a mission setup reply. MissionData holds an appface, a list of MissionGirlFace entries
 * with appface, city and intro, two int arrays named online and type, and video and voice texts.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class MissionResponse extends HttpBaseResponse implements Serializable {
	private MissionData data;

	public MissionData getData() {
		return data;
	}

	public void setData(MissionData data) {
		this.data = data;
	}

	public static class MissionData implements Serializable {
		private String appface;
		private List<MissionGirlFace> girl_face;
		/**
		 * online and type are raw int arrays returned as the same array objects, so a caller that
		 * writes into them changes the stored data; nothing here ties their lengths to each other
		 * or to girl_face.
		 */
		private int[] online;
		private int[] type;
		/**
		 * video_txt and voice_txt are separate Strings, and either may be null.
		 */
		private String video_txt;
		private String voice_txt;

		public String getAppface() {
			return appface;
		}

		public void setAppface(String appface) {
			this.appface = appface;
		}

		public List<MissionGirlFace> getGirl_face() {
			return girl_face;
		}

		public void setGirl_face(List<MissionGirlFace> girl_face) {
			this.girl_face = girl_face;
		}

		public int[] getOnline() {
			return online;
		}

		public void setOnline(int[] online) {
			this.online = online;
		}

		public int[] getType() {
			return type;
		}

		public void setType(int[] type) {
			this.type = type;
		}

		public String getVideo_txt() {
			return video_txt;
		}

		public void setVideo_txt(String video_txt) {
			this.video_txt = video_txt;
		}

		public String getVoice_txt() {
			return voice_txt;
		}

		public void setVoice_txt(String voice_txt) {
			this.voice_txt = voice_txt;
		}
	}

	/**
	 * Each MissionGirlFace is Serializable and holds only Strings, which stay null until set.
	 */
	public static class MissionGirlFace implements Serializable {
		private String appface;
		private String city;
		private String intro;

		public String getAppface() {
			return appface;
		}

		public void setAppface(String appface) {
			this.appface = appface;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}
	}
}
