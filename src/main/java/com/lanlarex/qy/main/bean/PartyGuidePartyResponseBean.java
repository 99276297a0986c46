/*
 * Response bean whose data field carries one party entry of type, name and id, on top of what
 * HttpBaseResponse holds. data stays null until it is set.
 */
package com.lanlarex.qy.main.bean;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class PartyGuidePartyResponseBean extends HttpBaseResponse implements Serializable {
	private PartyGuideParty data;

	public PartyGuideParty getData() {
		return data;
	}

	public void setData(PartyGuideParty data) {
		this.data = data;
	}

	/**
	 * Here type is an int while id is kept as a string.
	 */
	public static class PartyGuideParty implements Serializable {
		private int type;
		private String name;
		private String id;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
