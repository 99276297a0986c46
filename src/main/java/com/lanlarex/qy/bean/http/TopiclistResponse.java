/*
 * Returns a list of TopicBean entries, each carrying its own list of TopicDynamicBean items. Both
 * nested types are serializable, so a topic and its post entries can be serialized together.
 * TopicBean has getters and setters for every field, while TopicDynamicBean exposes getters only.
 */
package com.lanlarex.qy.bean.http;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

/** Topic list: each topic with a few of its posts' covers. */
public class TopiclistResponse extends HttpBaseResponse {
	private List<TopicBean> data;

	public List<TopicBean> getData() {
		return data;
	}

	public void setData(List<TopicBean> data) {
		this.data = data;
	}

	public static class TopicBean implements Serializable {
		private int id;
		private String title;
		private String content;
		private String desc;
		private String img;
		/**
		 * A count kept as text, so it can be shown as received but must be parsed before
		 * comparing.
		 */
		private String userCount;
		/**
		 * Stays null unless set, so readers should check it before indexing into it.
		 */
		private List<TopicDynamicBean> dynamicList;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getUserCount() {
			return userCount;
		}

		public void setUserCount(String userCount) {
			this.userCount = userCount;
		}

		public List<TopicDynamicBean> getDynamicList() {
			return dynamicList;
		}

		public void setDynamicList(List<TopicDynamicBean> dynamicList) {
			this.dynamicList = dynamicList;
		}
	}

	public static class TopicDynamicBean implements Serializable {
		/**
		 * The post id is a String here, unlike the int id of TopicBean.
		 */
		private String dynamicId;
		private String img;

		public String getDynamicId() {
			return dynamicId;
		}

		public String getImg() {
			return img;
		}
	}
}
