/*
 * Carries a reward reply in which NewReward only wraps a RewardDialog of icon, content and tips
 * strings, so the dialog is read as getData().getDialog().
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class NewRewardResponse extends HttpBaseResponse implements Serializable {
	private NewReward data;

	public NewReward getData() {
		return data;
	}

	public void setData(NewReward data) {
		this.data = data;
	}

	public static class NewReward implements Serializable {
		/**
		 * dialog is null until set, so a caller should check it before reading icon, content or
		 * tips.
		 */
		private RewardDialog dialog;

		public RewardDialog getDialog() {
			return dialog;
		}

		public void setDialog(RewardDialog dialog) {
			this.dialog = dialog;
		}
	}

	public static class RewardDialog implements Serializable {
		/**
		 * All three fields are Strings that stay null until set.
		 */
		private String icon;
		private String content;
		private String tips;

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTips() {
			return tips;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}
	}
}
