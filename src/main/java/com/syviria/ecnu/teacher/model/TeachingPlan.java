/*
 * Persists one downloaded plan as a row of the TeachingPlan table through ActiveAndroid's Model
 * base class. Each field maps to the column named in its annotation, so changing a column name
 * changes the stored schema.
 */
package com.syviria.ecnu.teacher.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 已下载的教案(ActiveAndroid 保存, 离线时也能列出)
 */
@Table(name = "TeachingPlan")
public class TeachingPlan extends Model {

	@Column(name = "planName")
	private String mPlanName;

	@Column(name = "planPath")
	private String mPlanPath;

	/**
	 * 1: 文件, 2: 链接
	 */
	@Column(name = "planType")
	private int mPlanType;

	/**
	 * ActiveAndroid builds instances from rows through a no-argument constructor, so this one must
	 * stay.
	 */
	public TeachingPlan() {
		super();
	}

	public String getPlanName() {
		return mPlanName;
	}

	public void setPlanName(String planName) {
		mPlanName = planName;
	}

	public String getPlanPath() {
		return mPlanPath;
	}

	public void setPlanPath(String planPath) {
		mPlanPath = planPath;
	}

	public int getPlanType() {
		return mPlanType;
	}

	public void setPlanType(int planType) {
		mPlanType = planType;
	}

}
