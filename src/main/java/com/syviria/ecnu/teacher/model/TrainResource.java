/*
 * Collects the BaseAction items that make up a read-along training resource. The list is created
 * lazily on the first non-null add, and clear drops it back to null. getTrainResources therefore
 * returns null both before any add and after a clear, never an empty list.
 */
package com.syviria.ecnu.teacher.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 点读训练资源实体类
 * </p>
 */
public class TrainResource {

	/**
	 * 存放所有训练资源的数组
	 */
	private List<BaseAction> mTrainResources = null;

	public List<BaseAction> getTrainResources() {
		return mTrainResources;
	}

	public void addTrainResource(BaseAction baseAction) {
		// Null items are ignored, so the list holds only non-null entries added here.
		if (baseAction != null) {
			if (mTrainResources == null) {
				mTrainResources = new ArrayList<BaseAction>();
			}
			mTrainResources.add(baseAction);
		}
	}

	/**
	 * 清空所有训练项
	 */
	public void clear() {
		if (mTrainResources != null) {
			mTrainResources.clear();
			// Drops the list reference so the next addTrainResource builds a fresh list.
			mTrainResources = null;
		}
	}

	// ---下面写自定义方法---
	public void print() {
		if (mTrainResources != null && mTrainResources.size() > 0) {
			for (BaseAction baseAction : mTrainResources) {
				// Skips null entries as well.
				if (baseAction != null) {
					baseAction.print();
				}
			}
		}
	}

}
