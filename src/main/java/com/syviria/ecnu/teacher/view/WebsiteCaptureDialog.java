/*
 * Shows a non-cancelable dialog asking for a web link. On confirm, non-empty text is handed to the
 * hosting activity's addCustomButton with the value 4, and empty text shows an error toast. Both
 * buttons close the dialog.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.util.MethodUtil;

public class WebsiteCaptureDialog extends Dialog implements View.OnClickListener{
	
	private Context mContext = null;
	private EditText mLink = null;

	/**
	 * Sets only the context, skipping the window setup done by the other constructor.
	 */
	public WebsiteCaptureDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	public WebsiteCaptureDialog(Context context) {
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_website_capture_layout);
		initView();
	}

	private void initView() {
		View confirm = findViewById(R.id.btn_confirm);
		View cancel = findViewById(R.id.btn_cancel);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		mLink = (EditText) findViewById(R.id.et_add_website);
	}
	
	@Override
	public void onClick(View view) {
		if(view == null) return;
		int id = view.getId();
		switch (id) {
		// The dialog closes even after the empty-input toast, so the user must reopen it to retry.
		case R.id.btn_confirm:
			String website = mLink.getText().toString();
			if(TextUtils.isEmpty(website)) {
				MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.error_link));
			} else {
				// The text is used only when the host is an MXRARActivity; otherwise it is
				// discarded.
				if(mContext instanceof MXRARActivity) {
					((MXRARActivity) mContext).addCustomButton(website, 4);
				}
			}
			dismissDialog();
			break;
			
		case R.id.btn_cancel:
			dismissDialog();
			break;
			
		default:
			break;
		}
	}
	
	private void dismissDialog() {
		if(this.isShowing()) {
			this.dismiss();
		}
	}

}
