/*
 * Shows a modal, untitled yes/cancel dialog with a message, hands the clicked button to an
 * optional listener and then closes itself. The constructor's message is put into the text view
 * when onCreate builds the layout.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;

public class MXRAlertDialog extends Dialog implements View.OnClickListener{

	private TextView 	mTxtViewContent 	= null;
	
	private String 		mMsg				= null;
	private IAltertBtnClickListener mAltertBtnClickListener = null;

	public MXRAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The window feature is requested here, before onCreate sets the content, because requesting
	 * it after content is added throws. Touch-outside and back are disabled, so only the buttons
	 * close it.
	 */
	public MXRAlertDialog(Context context, String msg) {
		super(context, R.style.Model_Dialog_Transparent);
		getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mMsg = msg;
	}

	public void setOnAlterBtnClickListener(IAltertBtnClickListener listener) {
		mAltertBtnClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_book_alert_layout);
		initView();
	}

	@SuppressWarnings("all")
	private void initView() {
		mTxtViewContent = (TextView) findViewById(R.id.tv_downloadbook_content);
		View btnYes = findViewById(R.id.btn_yes);
		View btnNo = findViewById(R.id.btn_cancel);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		mTxtViewContent.setText(mMsg);
	}

	/**
	 * Works only after onCreate has run; before that mTxtViewContent is null.
	 */
	public void setContent(String content) {
		mTxtViewContent.setText(content);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is passed on so the listener can tell btn_yes from btn_cancel by id.
		if (mAltertBtnClickListener != null) {
			mAltertBtnClickListener.onAlterBtnClick(v);
		}
		dismissDialog();
	}

	private void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
	
	public interface IAltertBtnClickListener {
		void onAlterBtnClick(View view);
	}

}
