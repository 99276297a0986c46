/*
 * Holds the fields of one popup: the pop flag, text for title, content and button, an image, a
 * type code, a uid and a url. Only pop has a setter.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;

/** Data of /dialog/tipV2: pop == 1 asks the main screen to show its popup. */
public class TipMainResponseData implements Serializable {
	private int pop;
	private String title;
	private String content;
	private String img;
	private String btn;
	private int type;
	private String uid;
	private String url;

	/**
	 * Despite the is-prefix this returns the raw int, so callers must compare it with 1 rather
	 * than test it as a boolean.
	 */
	public int isPop() {
		return pop;
	}

	public void setPop(int pop) {
		this.pop = pop;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public String getBtn() {
		return btn;
	}

	public int getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public String getUrl() {
		return url;
	}
}
