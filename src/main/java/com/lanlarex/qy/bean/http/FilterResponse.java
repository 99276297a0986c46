/*
 * Models a reply made of filter groups, read as getData().getList(). Each FilterGroup carries a
 * key, a title, its currently selected value and a list of FilterOption choices. Each choice pairs
 * a value with a name.
 */
package com.lanlarex.qy.bean.http;

import java.io.Serializable;
import java.util.List;
import com.lanlarex.qy.common.net.HttpBaseResponse;

public class FilterResponse extends HttpBaseResponse implements Serializable {
	private FilterData data;

	public FilterData getData() {
		return data;
	}

	public void setData(FilterData data) {
		this.data = data;
	}

	public static class FilterData implements Serializable {
		private List<FilterGroup> list;

		public List<FilterGroup> getList() {
			return list;
		}

		public void setList(List<FilterGroup> list) {
			this.list = list;
		}
	}

	/**
	 * selected is a String, like each option's value, and nothing here checks that it matches any
	 * entry in options, so a caller looking it up must handle finding no match.
	 */
	public static class FilterGroup implements Serializable {
		private String key;
		private String title;
		private String selected;
		private List<FilterOption> options;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSelected() {
			return selected;
		}

		public void setSelected(String selected) {
			this.selected = selected;
		}

		public List<FilterOption> getOptions() {
			return options;
		}

		public void setOptions(List<FilterOption> options) {
			this.options = options;
		}
	}

	/**
	 * A single choice: value and name stay null until set.
	 */
	public static class FilterOption implements Serializable {
		private String value;
		private String name;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
