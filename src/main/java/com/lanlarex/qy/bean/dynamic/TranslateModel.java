/*
 * A serializable base class holding translate_content and two booleans, showTransContent and
 * translating. Subclasses inherit these fields, so each post or comment keeps its own translation
 * state.
 */
package com.lanlarex.qy.bean.dynamic;

import java.io.Serializable;
import java.util.List;

public class TranslateModel implements Serializable {
	private String translate_content;
	/**
	 * Both booleans start false on a new object and stay false until a caller sets them.
	 */
	private boolean showTransContent;
	private boolean translating;

	public String getTranslate_content() {
		return translate_content;
	}

	public void setTranslate_content(String translate_content) {
		this.translate_content = translate_content;
	}

	public boolean isShowTransContent() {
		return showTransContent;
	}

	public void setShowTransContent(boolean showTransContent) {
		this.showTransContent = showTransContent;
	}

	public boolean isTranslating() {
		return translating;
	}

	public void setTranslating(boolean translating) {
		this.translating = translating;
	}
}
