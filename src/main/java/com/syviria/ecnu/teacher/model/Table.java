/*
 * Holds a table as a list of rows; the list is stored and returned by reference, with no copy.
 */
package com.syviria.ecnu.teacher.model;

import java.util.List;

/**
 * 表格: 按行保存的单元格
 */
public class Table {

	private List<TableRow> mTableRowList;

	public List<TableRow> getTableRowList() {
		return mTableRowList;
	}

	public void setTableRowList(List<TableRow> tableRowList) {
		mTableRowList = tableRowList;
	}
}
