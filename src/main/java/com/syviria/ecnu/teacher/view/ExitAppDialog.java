/*
 * A two-button dialog built on any Context. Both buttons close the dialog first. Confirm also sets
 * the shared static MXRConstant.exist flag and finishes the context, but only when that context is
 * an Activity.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.constant.MXRConstant;

/**
 * Asks whether to leave the app (back key on the main screen). Confirm sets MXRConstant.exist,
 * which MainManageActivity.onResume checks, and finishes the host activity; cancel only closes.
 */
public class ExitAppDialog extends Dialog implements View.OnClickListener {
	private Context mContext = null;

	public ExitAppDialog(Context context) {
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		// The dialog style resource is also given as the window animation style, so the animation
		// attributes in that style control how the window enters and leaves.
		getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit_app_layout);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			dismissDialog();
			// 退出应用
			MXRConstant.exist = true;
			if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
			break;
		case R.id.btn_cancel:
			dismissDialog();
			break;
		default:
			break;
		}
	}

	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
