/*
 * A serializable topic entry with id, title, content, an image and a user count, all kept as
 * strings.
 */
package com.lanlarex.qy.bean;

import java.io.Serializable;
import java.util.List;

public class TopSquareBean implements Serializable {
	/** A string: the picker hands it back as the "topid" extra the publish page reads. */
	private String id;
	private String title;
	private String content;
	private String img;
	/**
	 * userCount is a string, so ordering topics by it needs a parse first; plain string order
	 * would put "9" after "10".
	 */
	private String userCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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
}
