/*
 * A confirmation dialog whose text is given to the constructor and put into tv_content in
 * onCreate. Button clicks are forwarded to a ClickListenerInterface; when none is set, any button
 * just dismisses the dialog.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;

/**
 * 通用确认对话框：显示一条提示，确定/取消按钮交给调用者处理（调用者负责关闭对话框）。
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	private String mMessage;
	private ClickListenerInterface mClickListener;

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	public CommonDialog(Context context, String message) {
		super(context, R.style.Model_Dialog_Transparent);
		mMessage = message;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside does not close it, but the back key still cancels it, since the Dialog
		// default of being cancelable is left unchanged.
		setCanceledOnTouchOutside(false);
	}

	public void setClicklistener(ClickListenerInterface clickListener) {
		mClickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common_layout);
		((TextView) findViewById(R.id.tv_content)).setText(mMessage);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With a listener set, this dialog never dismisses itself; doConfirm or doCancel has to do
		// it. Without one, the buttons would otherwise leave the dialog stuck open.
		if (mClickListener == null) {
			dismiss();
			return;
		}
		switch (v.getId()) {
		case R.id.btn_confirm:
			mClickListener.doConfirm();
			break;
		case R.id.btn_cancel:
			mClickListener.doCancel();
			break;
		default:
			break;
		}
	}
}
