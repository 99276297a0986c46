package com.netease.nim.uikit.bean;

import java.io.Serializable;

/**
 * Result of sending a gift: the gift sent (giftID), the backpack entry used (id) and how many of it
 * are left (_num), the sender's coins left (_mycoin), whether a call should follow (isim == 1) and
 * the sender's new levels.
 */
public class IMSendGiftNewBean implements Serializable {
	private int giftID;
	private int id;
	private int _num;
	private int _mycoin = -1;
	private int isim;
	private int wealthLevel;
	private int charmLevel;

	public int getGiftID() {
		return giftID;
	}

	public int getId() {
		return id;
	}

	public int get_num() {
		return _num;
	}

	public int get_mycoin() {
		return _mycoin;
	}

	public int getIsim() {
		return isim;
	}

	public int getWealthLevel() {
		return wealthLevel;
	}

	public int getCharmLevel() {
		return charmLevel;
	}
}
