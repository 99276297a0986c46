/*
 * Holds a reply whose data is a RegRewordV2 with a title, a button message and a list of
 * RewardItem entries. Each entry holds an icon, a name and a count, all as text. Every field is
 * private with a getter and setter, and all three classes are serializable.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class RegRewordV2Response extends HttpBaseResponse implements Serializable {
	private RegRewordV2 data;

	public RegRewordV2 getData() {
		return data;
	}

	public void setData(RegRewordV2 data) {
		this.data = data;
	}

	public static class RegRewordV2 implements Serializable {
		private String title;
		private String btn_coupon_msg;
		private List<RewardItem> list;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getBtn_coupon_msg() {
			return btn_coupon_msg;
		}

		public void setBtn_coupon_msg(String btn_coupon_msg) {
			this.btn_coupon_msg = btn_coupon_msg;
		}

		public List<RewardItem> getList() {
			return list;
		}

		public void setList(List<RewardItem> list) {
			this.list = list;
		}
	}

	public static class RewardItem implements Serializable {
		private String icon;
		private String name;
		/**
		 * The count is kept as a String, so callers must parse it before any arithmetic, and it
		 * may be null or non-numeric text.
		 */
		private String num;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}
	}
}
