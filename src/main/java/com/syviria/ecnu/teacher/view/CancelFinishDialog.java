/*
 * A two-button dialog tied to one MessageWriteFragment. Either button first closes the dialog;
 * confirm then finishes the fragment's host activity.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.ecnu.teacher.R;

/**
 * 写消息时已有内容又点返回：确认后放弃编辑、关闭写消息页；取消则继续编辑。
 */
public class CancelFinishDialog extends Dialog implements View.OnClickListener {

	private MessageWriteFragment mFragment = null;

	public CancelFinishDialog(MessageWriteFragment fragment) {
		super(fragment.getActivity(), R.style.Model_Dialog_Transparent);
		mFragment = fragment;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cancel_finish_layout);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismissDialog();
		// The activity is looked up at click time and checked for null, because the fragment may
		// have been detached while the dialog was open. In that case confirm only closes the
		// dialog.
		Activity activity = mFragment.getActivity();
		if (v.getId() == R.id.btn_confirm && activity != null) {
			activity.finish();
		}
	}

	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
