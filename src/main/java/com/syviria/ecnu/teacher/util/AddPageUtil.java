/*
 * Keeps, for one book, a list of added-page groups keyed by an integer id, loads it from
 * SharedPreferences on construction and writes it back only when saveAddPages is called. The whole
 * list is stored as one JSON array under the book guid in the "addpage" preferences file. addPage
 * and removePage change only the in-memory list, so unsaved changes are lost with the instance.
 */
package com.syviria.ecnu.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.syviria.ecnu.teacher.model.AddPage;
import com.syviria.ecnu.teacher.model.AddPages;

import java.util.ArrayList;
import java.util.List;

public class AddPageUtil {
	private String bookGuid;
	/**
	 * addPage appends to an existing group before it creates one, so changes made through it leave
	 * at most one group per id.
	 */
	private List<AddPages> addPagesList = new ArrayList<>();
	
	private static final String ADDPAGE_SHAREP = "addpage";
	
	private Context context;

	public AddPageUtil(Context context, String bookGuid){
		this.bookGuid = bookGuid;
		this.context = context;
		// Loading runs in the constructor, so the list starts from whatever was last saved for
		// this guid.
		getAddPages(bookGuid);
	}
	
	/**
	 * 添加页
	 * @param objEntityId
	 * @param teacherPlanName
	 * @param addPage
	 */
	public void addPage(int objEntityId, String teacherPlanName, AddPage addPage) {
		// Linear search by id; the first matching group receives the page, and teacherPlanName is
		// then ignored.
		for (int i = 0; i < addPagesList.size(); i++) {
			AddPages addPages = addPagesList.get(i);
			if (objEntityId == addPages.getId()) {
				addPages.addPage(addPage);
				return;
			}
		}
		// 创建一个新的追加页
		AddPages addPages = new AddPages();
		addPages.setId(objEntityId);
		addPages.addPage(addPage);
		addPages.setName(teacherPlanName);
		addPagesList.add(addPages);
	}

	/**
	 * 删除页
	 * @param bookType
	 * @param position
	 */
	public void removePage(int bookType, int position) {
		// bookType is compared with the same group id that addPage uses; an unknown id changes
		// nothing.
		for (int i = 0; i < addPagesList.size(); i++) {
			AddPages addPages = addPagesList.get(i);
			if (bookType == addPages.getId()) {
				addPages.removeAddPage(position);
				return;
			}
		}
	}
	
	/**
	 * 保存添加的页
	 */
	public void saveAddPages(){
		SharedPreferences addPageShareP = context.getSharedPreferences(ADDPAGE_SHAREP,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = addPageShareP.edit();
		String json = JSON.toJSONString(addPagesList);
		editor.putString(bookGuid, json);
		// commit writes synchronously and replaces the previous JSON for this guid.
		editor.commit();
	}
	
	/**
	 * 清空添加的页
	 */
	public static void clearAddPages(Context context,String bookGuid){
		SharedPreferences addPageShareP = context.getSharedPreferences(ADDPAGE_SHAREP,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = addPageShareP.edit();
		// Writes an empty string instead of removing the key, which is the same default that
		// getAddPages reads for a missing key.
		editor.putString(bookGuid,"");
		editor.commit();
	}
	
	/**
	 * 获取添加的页
	 */
	private void getAddPages(String bookGuid){
		SharedPreferences addPageShareP = context.getSharedPreferences(ADDPAGE_SHAREP,Context.MODE_PRIVATE);
		String json = addPageShareP.getString(bookGuid,"");
		List<AddPages> addPages = JSON.parseArray(json,AddPages.class);
		// A missing or cleared entry ends up here, leaving the list empty.
		if(addPages == null || addPages.size() == 0){
			return;
		}
		addPagesList.addAll(addPages);
	}
	
	/**
	 * 获取追加页的最后一页的索引值,没有追加页时返回1
	 * @param bookType
	 * @return
	 */
	public int getAddPageIndex(int bookType){
		for(AddPages addPages:addPagesList){
			if(addPages.getId() == bookType){
				return addPages.lastPageIndex();
			}
		}
		// With no group for the id the fallback is 1, whereas getPagesSize falls back to 0.
		return 1;
	}
	
	public int getPagesSize(int bookTypes){
		for(AddPages addPages:addPagesList){
			if(addPages.getId() == bookTypes){
				return addPages.pageSize();
			}
		}
		return 0;
	}
	
	public List<AddPages> getAllPages(){
		// Returns the live list, so a caller's changes to it are what saveAddPages writes.
		return addPagesList;
	}
}
