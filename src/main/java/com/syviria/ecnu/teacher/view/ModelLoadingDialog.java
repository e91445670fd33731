/*
 * A full-screen loading dialog whose layout holds an image that spins with the rotateloading
 * animation, started in onCreate once the layout is set. The single-argument constructor applies
 * the transparent style, drops the title bar and blocks cancelling by Back or an outside touch;
 * the themed constructor sets none of these.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syviria.ecnu.teacher.R;

public class ModelLoadingDialog extends Dialog{

	private Context mContext = null;
	
	public ModelLoadingDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	public ModelLoadingDialog(Context context){
		super(context, R.style.Model_Dialog_Transparent);
		this.getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_model_loading_layout);
		initView();
	}
	
	private void initView(){
		
		ImageView loadingImageView = (ImageView) findViewById(R.id.iv_loading);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotateloading);
		loadingImageView.startAnimation(animation);
	}
}
