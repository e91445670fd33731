/*
 * Shows one picture full screen and reports the user's choice back to the screen that opened it.
 * The picture path and its position are read from the starting intent. The delete button returns
 * the flag true plus that position, and the back icon returns the flag false. Both choices return
 * RESULT_OK and close the screen.
 */
package com.syviria.ecnu.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;

/**
 * 点击图片查看大图
 *
 */
public class PicViewActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mImageView;
	private String picPosition;
	private Button deleButton;
	private ImageView cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_view_layout);
		initView();
		setListener();
	}

	/**
	 * 初始化试图
	 * 
	 */
	private void initView(){
		mImageView = (ImageView) findViewById(R.id.iv_pic_view);
		deleButton = (Button) findViewById(R.id.btn_delete);
		cancelButton = (ImageView) findViewById(R.id.iv_back);
		Intent intent = getIntent();
		// The picture path is passed straight to Glide, so it can load whatever source string the
		// caller supplied.
		String picPath = intent.getStringExtra("picAddress");
		// The position is kept as a String and only handed back unchanged on delete, so the caller
		// decides what it indexes.
		picPosition = intent.getStringExtra("picPosition");
		Glide.with(this)
             .load(picPath)
             .into(mImageView);
	}
	
	/**
	 * 注册监听器
	 * 
	 */
	private void setListener(){
		deleButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_delete :				//删除照片
			// The starting intent is reused as the result, so the caller also gets back the
			// original "picAddress" and "picPosition" extras next to "flag" and "position".
			Intent intent = getIntent();
			intent.putExtra("flag", true);
			intent.putExtra("position", picPosition);
			// -1 is Activity.RESULT_OK; the choice is carried by "flag" rather than by the result
			// code.
			setResult(-1, intent);
			finish();
			break;
		case R.id.iv_back :					//取消操作
			Intent intent1 = getIntent();
			intent1.putExtra("flag", false);
			setResult(-1, intent1);
			finish();
			break;
		default :
			break;
		}
	}
	
	
	
}
