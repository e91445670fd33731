/*
 * A confirm/cancel dialog whose title shows the network_2g_3g string; each button dismisses the
 * dialog and then forwards the choice to the DownloadInterface given to the constructor. The
 * DownloadInterface constructor applies the transparent style, drops the title bar and blocks
 * cancelling, so only the buttons close it. With the themed constructor mDownloadInterface stays
 * null, none of those settings are applied, and the buttons only dismiss.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.DownloadInterface;

/**
 * 下载提示
 */
public class NoWifiDownloadDialog extends Dialog implements View.OnClickListener{

	private Context mContext = null;
	private DownloadInterface mDownloadInterface = null;
	
	public NoWifiDownloadDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	public NoWifiDownloadDialog(Context context, DownloadInterface down){
		super(context, R.style.Model_Dialog_Transparent);
		this.mContext = context;
		this.mDownloadInterface = down;
		this.getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_download_layout);
		initView();
	}
	
	private void initView(){
		View confirmButton = findViewById(R.id.btn_confirm);
		View cancelButton = findViewById(R.id.btn_cancel);
		
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		TextView tv=(TextView)findViewById(R.id.tv_title);
		tv.setText(mContext.getString(R.string.network_2g_3g));
	}
	
	@Override
	public void onClick(View v) {
		
		// A null view is ignored; ids other than the two buttons fall through the switch and do
		// nothing.
		if(v == null) {
			return;
		}else{
			switch(v.getId()) {
			case R.id.btn_cancel:
				// The dialog closes before the callback runs, for cancel and confirm alike.
				dismissDialog();
				if (mDownloadInterface != null) {
					mDownloadInterface.clickCancelButton();
				}
				break;
			case R.id.btn_confirm:
				dismissDialog();
				if (mDownloadInterface != null) {
					mDownloadInterface.clickConfirmButton();
				}
				break;
			}
		}
	}
	
	/**
	 * dismiss is only called while the dialog is showing.
	 */
	private void dismissDialog() {
		if(this.isShowing()) {
			this.dismiss();
		}
	}
}
