/*
 * Callback fired with the clicked button view and its item position.
 */
package com.syviria.ecnu.teacher.model;

import android.view.View;

/**
 * 作用：item中按钮点击接口回调
 * 
 */
public interface IItemBtnClickListener {
	public void onItemBtnClickListener(View view, int position);
}
