/*
 * A dialog that ignores both outside touches and the Back key, so only code can close it. The
 * one-argument constructor also sets the pic_dialog window animation and the alpha background,
 * which the themed constructor leaves out.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.syviria.ecnu.teacher.R;

public class MyDialog extends Dialog {
	public MyDialog(Context context) {
		super(context);

		Window window = getWindow();

		window.setWindowAnimations(R.style.pic_dialog);
		window.setBackgroundDrawableResource(R.drawable.alpha);
		this.setCanceledOnTouchOutside(false);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back here means the key never reaches Dialog's own cancel handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
}
