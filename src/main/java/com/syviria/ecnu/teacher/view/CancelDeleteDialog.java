/*
 * A two-button dialog tied to one MessageWriteFragment. onCreate routes both buttons to the same
 * onClick. onClick first closes the dialog on either button, and only the confirm button then goes
 * on to jumpToModel.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.ecnu.teacher.R;

/**
 * 写消息时已有内容又点“选择模板”：确认后打开模板选择页（jumpToModel），
 * 选中的模板回来时由 MessageWriteFragment.getTmpList 替换标题、正文和图片；取消则继续编辑。
 */
public class CancelDeleteDialog extends Dialog implements View.OnClickListener {

	private MessageWriteFragment mFragment = null;

	public CancelDeleteDialog(MessageWriteFragment fragment) {
		// The fragment must be attached when the dialog is built, because its activity becomes the
		// dialog's window context.
		super(fragment.getActivity(), R.style.Model_Dialog_Transparent);
		mFragment = fragment;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cancel_delete_layout);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismissDialog();
		if (v.getId() == R.id.btn_confirm) {
			mFragment.jumpToModel();
		}
	}

	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
