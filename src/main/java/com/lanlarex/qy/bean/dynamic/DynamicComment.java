/*
 * A comment or gift row under a post. It extends TranslateModel for translated text and implements
 * MultiItemEntity, so the detail list can ask it for a row type. getItemType is the only logic: it
 * checks uid, content and type for null to tell the title row from real entries.
 */
package com.lanlarex.qy.bean.dynamic;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * A comment or gift under a post (type ends with "gift" for gifts). An empty one, with neither
 * uid nor content, is the comment section's title row (row type 6); others are row type 7.
 */
public class DynamicComment extends TranslateModel implements MultiItemEntity, Serializable {
	private String uid;
	private String uname;
	private String appface;
	private int sex;
	private int level;
	private String content;
	private String ctime;
	private String type;
	/**
	 * giftid is an int but giftnum is a string, so gift counts need a parse before any arithmetic.
	 */
	private int giftid;
	private String giftname;
	private String giftnum;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getGiftid() {
		return giftid;
	}

	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public String getGiftnum() {
		return giftnum;
	}

	public void setGiftnum(String giftnum) {
		this.giftnum = giftnum;
	}

	@Override
	public int getItemType() {
		// All three fields must be null for type 6: a new DynamicComment() with nothing set gives
		// 6, while one with only type set, or only content, gives 7.
		return uid == null && content == null && type == null ? 6 : 7;
	}
}
