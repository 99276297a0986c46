/*
 * Models one reply of twenty-five int settings in MsgPush, reached through getData(). Each field
 * has its own getter and setter, and no accessor touches any field but its own.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class MsgPushResponse extends HttpBaseResponse implements Serializable {
	private MsgPush data;

	public MsgPush getData() {
		return data;
	}

	public void setData(MsgPush data) {
		this.data = data;
	}

	/**
	 * MsgPush is Serializable and holds only ints, so it can be serialized and restored as a
	 * whole; each field defaults to 0 when it is never set.
	 */
	public static class MsgPush implements Serializable {
		/**
		 * Every field is a plain int, so a missing value and an explicit 0 read the same, and a
		 * value other than 0 or 1 is kept without any check.
		 */
		private int strange;
		private int preview;
		private int sweet;
		private int dynamic;
		private int tips;
		private int popularize;
		private int live;
		/**
		 * fast_chat_voice and fast_chat_video are separate fields; setting one leaves the other
		 * unchanged.
		 */
		private int fast_chat_voice;
		private int fast_chat_video;
		private int only_video;
		private int video_auth;
		/**
		 * The four imdnd fields are independent ints. imdnd, imdnd_night, imdnd_sex and
		 * imdnd_approve each keep their own value, and setting imdnd changes none of the other
		 * three.
		 */
		private int imdnd_night;
		private int imdnd;
		private int imdnd_sex;
		private int imdnd_approve;
		/**
		 * strange_realtime is stored apart from strange; this class does not keep the two in step.
		 */
		private int strange_realtime;
		private int hidden_location;
		private int shield_contact;
		private int hidden_wtop1;
		/**
		 * invisible and minvisible are two separate fields with separate accessors, so code that
		 * reads one never sees the other's value.
		 */
		private int invisible;
		private int mystery;
		private int yueliao;
		private int linkmic;
		/**
		 * pk_invite_set keeps its snake_case name in getPk_invite_set and setPk_invite_set, like
		 * the other underscored fields.
		 */
		private int pk_invite_set;
		private int minvisible;

		public int getStrange() {
			return strange;
		}

		/**
		 * Setters only assign their field and return nothing, so several changes need several
		 * calls; this class offers no combined update.
		 */
		public void setStrange(int strange) {
			this.strange = strange;
		}

		public int getPreview() {
			return preview;
		}

		public void setPreview(int preview) {
			this.preview = preview;
		}

		public int getSweet() {
			return sweet;
		}

		public void setSweet(int sweet) {
			this.sweet = sweet;
		}

		public int getDynamic() {
			return dynamic;
		}

		public void setDynamic(int dynamic) {
			this.dynamic = dynamic;
		}

		public int getTips() {
			return tips;
		}

		public void setTips(int tips) {
			this.tips = tips;
		}

		public int getPopularize() {
			return popularize;
		}

		public void setPopularize(int popularize) {
			this.popularize = popularize;
		}

		public int getLive() {
			return live;
		}

		public void setLive(int live) {
			this.live = live;
		}

		public int getFast_chat_voice() {
			return fast_chat_voice;
		}

		public void setFast_chat_voice(int fast_chat_voice) {
			this.fast_chat_voice = fast_chat_voice;
		}

		public int getFast_chat_video() {
			return fast_chat_video;
		}

		public void setFast_chat_video(int fast_chat_video) {
			this.fast_chat_video = fast_chat_video;
		}

		public int getOnly_video() {
			return only_video;
		}

		public void setOnly_video(int only_video) {
			this.only_video = only_video;
		}

		public int getVideo_auth() {
			return video_auth;
		}

		public void setVideo_auth(int video_auth) {
			this.video_auth = video_auth;
		}

		public int getImdnd_night() {
			return imdnd_night;
		}

		public void setImdnd_night(int imdnd_night) {
			this.imdnd_night = imdnd_night;
		}

		public int getImdnd() {
			return imdnd;
		}

		public void setImdnd(int imdnd) {
			this.imdnd = imdnd;
		}

		public int getImdnd_sex() {
			return imdnd_sex;
		}

		public void setImdnd_sex(int imdnd_sex) {
			this.imdnd_sex = imdnd_sex;
		}

		public int getImdnd_approve() {
			return imdnd_approve;
		}

		public void setImdnd_approve(int imdnd_approve) {
			this.imdnd_approve = imdnd_approve;
		}

		public int getStrange_realtime() {
			return strange_realtime;
		}

		public void setStrange_realtime(int strange_realtime) {
			this.strange_realtime = strange_realtime;
		}

		public int getHidden_location() {
			return hidden_location;
		}

		public void setHidden_location(int hidden_location) {
			this.hidden_location = hidden_location;
		}

		public int getShield_contact() {
			return shield_contact;
		}

		public void setShield_contact(int shield_contact) {
			this.shield_contact = shield_contact;
		}

		public int getHidden_wtop1() {
			return hidden_wtop1;
		}

		public void setHidden_wtop1(int hidden_wtop1) {
			this.hidden_wtop1 = hidden_wtop1;
		}

		public int getInvisible() {
			return invisible;
		}

		public void setInvisible(int invisible) {
			this.invisible = invisible;
		}

		public int getMystery() {
			return mystery;
		}

		public void setMystery(int mystery) {
			this.mystery = mystery;
		}

		public int getYueliao() {
			return yueliao;
		}

		public void setYueliao(int yueliao) {
			this.yueliao = yueliao;
		}

		public int getLinkmic() {
			return linkmic;
		}

		public void setLinkmic(int linkmic) {
			this.linkmic = linkmic;
		}

		public int getPk_invite_set() {
			return pk_invite_set;
		}

		public void setPk_invite_set(int pk_invite_set) {
			this.pk_invite_set = pk_invite_set;
		}

		/**
		 * getMinvisible returns minvisible, not invisible.
		 */
		public int getMinvisible() {
			return minvisible;
		}

		public void setMinvisible(int minvisible) {
			this.minvisible = minvisible;
		}
	}
}
