/*
 * Models an invitation reply: an InvitationShare holds a code and a nested ShareCfg of title,
 * content, url and icon, read as getData().getShareCfg().
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class InvitationShareResponse extends HttpBaseResponse implements Serializable {
	private InvitationShare data;

	public InvitationShare getData() {
		return data;
	}

	public void setData(InvitationShare data) {
		this.data = data;
	}

	public static class InvitationShare implements Serializable {
		/**
		 * shareCfg is null until set, independently of code, so a call like getShareCfg().getUrl()
		 * needs a null check first.
		 */
		private ShareCfg shareCfg;
		private String code;

		public ShareCfg getShareCfg() {
			return shareCfg;
		}

		public void setShareCfg(ShareCfg shareCfg) {
			this.shareCfg = shareCfg;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	/**
	 * A plain holder for four Strings that stay null until set; none of them is derived from
	 * another.
	 */
	public static class ShareCfg implements Serializable {
		private String title;
		private String content;
		private String url;
		private String icon;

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

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
