package com.lanlarex.qy.main.bean;

import java.io.Serializable;

import io.agora.vlive.protocol.model.response.UserHonourBeanSeat;

/** One row of a rank list (public fields, filled by the JSON mapper). */
public class RankV3RankBean implements Serializable {
	public String uid;
	public String nickname;
	public String appface;
	public String value;
	public Integer level;
	public String levelclass;
	public UserHonourBeanSeat honour;
}
