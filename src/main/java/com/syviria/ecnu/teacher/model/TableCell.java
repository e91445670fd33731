package com.syviria.ecnu.teacher.model;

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

	public Object getValue() {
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
