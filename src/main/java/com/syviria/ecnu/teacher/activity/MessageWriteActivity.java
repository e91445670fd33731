/*
 * Hosts MessageWriteFragment and passes the results of the screens it starts back to that
 * fragment. The fragment is added under the tag FRAGMENT_TAG_MESSAGE_WRITE_MAIN and found again by
 * that tag after the activity is recreated. Only RESULT_OK results are handled, and each request
 * code maps to one fragment method.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.view.MessageWriteFragment;

public class MessageWriteActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_FOR_CAMERA = 1002;
	private static final int GETPICCODE = 2001;
	private static final int GETTemList = 2002;
	private static final int WATCH_PHOTO = 2004;
	private MessageWriteFragment messageWriteFragment;
	
	// dialog
	private Dialog mCurrentDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_write_layout);
		// After recreation the fragment manager has already restored the fragment, so it is found
		// by tag and no second copy is added.
		if (savedInstanceState != null) {
			messageWriteFragment = (MessageWriteFragment) getSupportFragmentManager()
					.findFragmentByTag("FRAGMENT_TAG_MESSAGE_WRITE_MAIN");
		}
		if (messageWriteFragment == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			messageWriteFragment = MessageWriteFragment.getInstance(null);
			fragmentTransaction.add(R.id.content, messageWriteFragment, "FRAGMENT_TAG_MESSAGE_WRITE_MAIN");
			fragmentTransaction.commit();
		}
	}



	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GETPICCODE:// 获取图片路径和标志
				Bundle picExtras = data.getExtras();
				messageWriteFragment.getPic(picExtras);

				break;
			case REQUEST_CODE_FOR_CAMERA:// 获取拍摄照片的url
				// The camera case passes no data to the fragment.
				messageWriteFragment.getCamera();
				break;
			case GETTemList:// 获取模板url
				Bundle tmpExtras = data.getExtras();
				messageWriteFragment.getTmpList(tmpExtras);
				break;
			case WATCH_PHOTO:
				// Only this case checks data for null; a true "flag" extra sends the "position"
				// string on to the fragment.
				if (data != null) {
					boolean flag = data.getBooleanExtra("flag", false);
					if (flag) {
						String mStringExtra = data.getStringExtra("position");
						messageWriteFragment.watchPhoto(flag, mStringExtra);
					}
				}
				break;
			default:
				break;
			}
			// super is called only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

}
