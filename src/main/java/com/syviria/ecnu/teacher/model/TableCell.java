/*
 * Holds one table cell as a type code, a raw value and a show-more flag. getValue returns a text
 * cell's JSONArray as a single string and returns any other value unchanged.
 */
package com.syviria.ecnu.teacher.model;

import org.json.JSONArray;

/**
 * <p>
 * 表格区域的单元格: 类型 1 为书籍, 类型 2 为文字
 * </p>
 */
public class TableCell {

	/**
	 * 单元格内容(书籍的 JSONObject 或文字的 JSONArray)
	 */
	public Object value;

	private int mType;

	/**
	 * 是否需要显示"更多"
	 */
	private boolean mIsNeedShowMore = false;

	public TableCell() {

	}

	/**
	 * 文字格子返回各行以"#n"连接的文字(如 ["a","b"] 为 "a#nb")，周课程表用它测量行高；书籍格子返回其 JSONObject
	 */
	public Object getValue() {
		if (value instanceof JSONArray) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < ((JSONArray) value).length(); i++) {
				// The separator goes before every element except the first, so a one-element array
				// gives just that element and an empty array gives an empty string.
				text.append(i == 0 ? "" : "#n").append(((JSONArray) value).opt(i));
			}
			return text.toString();
		}
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public boolean isNeedShowMore() {
		return mIsNeedShowMore;
	}

	public void setIsNeedShowMore(boolean isNeedShowMore) {
		mIsNeedShowMore = isNeedShowMore;
	}

}
