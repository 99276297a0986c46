/*
 * Wraps the tab list in RankV3Data. Both data and tabs start non-null and empty, so a fresh
 * instance gives an empty list from getData().getTabs().
 */
package com.lanlarex.qy.main.bean;

import com.lanlarex.qy.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** /open/newRankV3: the rank tabs. */
public class RankV3Response extends HttpBaseResponse {
	private RankV3Data data = new RankV3Data();

	public RankV3Data getData() {
		return data;
	}

	public static class RankV3Data implements Serializable {
		private List<RankV3TabsBean> tabs = new ArrayList<>();

		public List<RankV3TabsBean> getTabs() {
			return tabs;
		}
	}
}
