/*
 * Models a sign-in configuration reply: a title, a des text, an int my_signed and a list of
 * Integer values in cfg, each with a getter and a setter.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class GetSignedCfgResponse extends HttpBaseResponse implements Serializable {
	private GetSignedCfg data;

	public GetSignedCfg getData() {
		return data;
	}

	public void setData(GetSignedCfg data) {
		this.data = data;
	}

	public static class GetSignedCfg implements Serializable {
		private String title;
		private String des;
		/**
		 * my_signed is a primitive int, so it reads 0 when unset.
		 */
		private int my_signed;
		/**
		 * cfg holds boxed Integers, so unboxing a null entry into an int throws a
		 * NullPointerException.
		 */
		private List<Integer> cfg;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public int getMy_signed() {
			return my_signed;
		}

		public void setMy_signed(int my_signed) {
			this.my_signed = my_signed;
		}

		public List<Integer> getCfg() {
			return cfg;
		}

		public void setCfg(List<Integer> cfg) {
			this.cfg = cfg;
		}
	}
}
