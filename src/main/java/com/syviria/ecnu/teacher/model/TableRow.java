/*
 * Stores one table row as an array of TableCell along with row state. It tracks the largest cell
 * height seen, a first-call flag and a checked flag. getSize and getCellValue both read the array
 * length, so the array must be set before either is called.
 */
package com.syviria.ecnu.teacher.model;

/**
 * <p>
 * 表格区域的行实体类
 * </p>
 */
public class TableRow {

	/**
	 * 单元格数组
	 */
	private TableCell[] tableCells;
	/**
	 * 本行中单元格最大高度
	 */
	private int mMaxHeight = 0;
	/**
	 * 是否是第一次调用
	 */
	private boolean mIsFirstCall = true;
	/**
	 * 是否被选中
	 */
	private boolean mIsCheck = false;

	/**
	 * Leaves tableCells null; call setTableCells before getSize or getCellValue.
	 */
	public TableRow() {

	}

	public TableRow(TableCell[] tableCells) {
		this.tableCells = tableCells;
	}

	public TableCell[] getTableCells() {
		return tableCells;
	}

	public void setTableCells(TableCell[] tableCells) {
		this.tableCells = tableCells;
	}

	/**
	 * 返回单元格数(列数)
	 * 
	 * @return
	 */
	public int getSize() {
		// Throws NullPointerException if tableCells was never set.
		return tableCells.length;
	}

	/**
	 * 根据索引获取值
	 * 
	 * @param index
	 *            索引
	 * @return
	 */
	public TableCell getCellValue(int index) {

		// An index past the end returns null rather than throwing. A negative index still throws
		// ArrayIndexOutOfBoundsException.
		if (index >= tableCells.length) {
			return null;
		}
		return tableCells[index];
	}

	public int getMaxHeight() {
		return mMaxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		// Only ever raises the stored height. For example, calls with 40, 25 and 60 leave 60.
		if (mMaxHeight < maxHeight) {
			mMaxHeight = maxHeight;
		}
	}

	public boolean isCheck() {
		return mIsCheck;
	}

	public void setIsCheck(boolean isCheck) {
		mIsCheck = isCheck;
	}

	public boolean isFirstCall() {
		return mIsFirstCall;
	}

	public void setIsFirstCall(boolean isFirstCall) {
		mIsFirstCall = isFirstCall;
	}
}
