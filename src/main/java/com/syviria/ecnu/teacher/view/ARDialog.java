/*
 * A full-screen, title-less dialog.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 阅读器加载界面：全屏、无标题的对话框，内容（dialog_book_loading_layout）由调用者设置。
 */
public class ARDialog extends Dialog {

	public ARDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		Window window = getWindow();
		if (window != null) {
			// Stretches the window to fill the screen in both directions.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
}
