/*
 * Keeps the ordered AddPage entries of one page and derives the next index to hand out.
 */
package com.syviria.ecnu.teacher.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 1）用于记录当前页添加的页总数
 * 2） id为页号
 * 3） name添加页的名字
 * 
 */
public class AddPages {

	private int id;
	private String name;

	private List<AddPage> addPageList = new ArrayList<AddPage>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void addPage(AddPage page) {
		addPageList.add(page);
	}

	/**
	 * Removes only the first entry with a matching index; returning straight after the removal
	 * stops the for-each from iterating the changed list.
	 */
	public void removeAddPage(int index) {
		for (AddPage addPage : addPageList) {
			if (addPage.getIndex() == index) {
				addPageList.remove(addPage);
				return;
			}
		}
	}

	/**
	 * Uses the last entry's index plus one, not the largest index: 1, 2, 5 give 6, while 5, 2 give
	 * 3; an empty list gives 1.
	 */
	public int lastPageIndex() {
		if (addPageList.size() > 0) {
			return addPageList.get(addPageList.size() - 1).getIndex() + 1;
		} else {
			return AddPage.DEFAULT_INDEX;
		}
	}

	public int pageSize() {
		return addPageList.size();
	}

	public List<AddPage> getAddPageList() {
		return addPageList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
