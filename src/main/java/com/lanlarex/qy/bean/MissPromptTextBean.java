/*
 * Wraps a prompt message and its extra text in the shared response envelope; both are private
 * fields with plain accessors and no logic.
 */
package com.lanlarex.qy.bean;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class MissPromptTextBean extends HttpBaseResponse implements Serializable {
	/**
	 * data reads null until set, so callers must check it before reading msg.
	 */
	private MissPromptText data;

	public MissPromptText getData() {
		return data;
	}

	public void setData(MissPromptText data) {
		this.data = data;
	}

	public static class MissPromptText implements Serializable {
		private String msg;
		private String msgExt;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getMsgExt() {
			return msgExt;
		}

		public void setMsgExt(String msgExt) {
			this.msgExt = msgExt;
		}
	}
}
