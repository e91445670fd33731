/*
 * Lists parents' phone numbers, and a tap places a call: the dialog closes and an ACTION_CALL tel:
 * intent starts for the chosen entry. The caller's list feeds both PhoneAdapter and the click
 * handler, so row positions map directly to entries.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.UnReadActivity;
import com.syviria.ecnu.teacher.adapter.PhoneAdapter;
import com.syviria.ecnu.teacher.model.ParentDetail;

import java.util.List;

public class ShowUnReadListPhoneDialog extends Dialog {
	private ListView mListView;
	private UnReadActivity mContext = null;
	private List<ParentDetail> mList;
	private PhoneAdapter madAdapter;

	public ShowUnReadListPhoneDialog(UnReadActivity context, List<ParentDetail> list) {
		super(context, R.style.Dialog_Transparent);
		mContext = context;
		mList = list;
		getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setCancelable(true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_phone_layout);
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view handled, such as one on empty dialog area, closes the
		// dialog before the default handling runs.
		dismiss();
		return super.onTouchEvent(event);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_phone);
		madAdapter = new PhoneAdapter(mContext, mList);
		mListView.setAdapter(madAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes first, then the call starts. ACTION_CALL dials without showing
				// the dialer and needs the CALL_PHONE permission.
				dismissDialog();
				// 调用打电话的方法
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mList.get(position).getmParentPhone()));
				mContext.startActivity(intent);
			}
		});
	}

	private void dismissDialog() {
		if (this.isShowing())
			this.dismiss();
	}
}
