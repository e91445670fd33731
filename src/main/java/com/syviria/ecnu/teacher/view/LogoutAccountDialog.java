/*
 * A confirm dialog that picks its action from the runtime type of the Context it was built with.
 * MainManageActivity gets logoutAccount(), AccountEditActivity gets finishActivity(), and any
 * other context only sees the dialog close. Both buttons dismiss first, so the dialog is gone
 * before the host starts logging out or finishing.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.AccountEditActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;

/**
 * Confirms logging out. On the main screen confirm logs out at once; from AccountEditActivity it
 * closes that screen with the logout flag set, which MainManageActivity.onStart consumes.
 */
public class LogoutAccountDialog extends Dialog implements View.OnClickListener {
	private Context mContext = null;

	public LogoutAccountDialog(Context context) {
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logout_account_layout);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			dismissDialog();
			// Because of the else-if, at most one branch runs. A new host screen needs its own
			// branch here; otherwise confirm does nothing but close the dialog.
			if (mContext instanceof MainManageActivity) {
				((MainManageActivity) mContext).logoutAccount();
			} else if (mContext instanceof AccountEditActivity) {
				((AccountEditActivity) mContext).finishActivity();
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
