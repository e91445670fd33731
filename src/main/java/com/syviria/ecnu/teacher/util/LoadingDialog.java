/*
 * A modal progress dialog created through DialogFragment, so the fragment manager restores it
 * after a configuration change.
 */
package com.syviria.ecnu.teacher.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 等待服务器应答时显示的加载对话框
 */
public class LoadingDialog extends DialogFragment {

	public static LoadingDialog newInstance() {
		return new LoadingDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		// Taps outside do not close it. Back still cancels it, because cancelable keeps its
		// default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
