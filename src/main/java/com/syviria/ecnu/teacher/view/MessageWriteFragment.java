/*
 * Builds the message-writing screen: a title, a body, up to nine pictures and the Press flag from
 * a checkbox, which Send hands to MessageSelectPeopleFragment. The camera, the ImgFileListActivity
 * picker, the picture viewer and MasterplateActivity are all started through the host activity's
 * startActivityForResult, so their results go to that activity. getPic, getCamera, getTmpList and
 * watchPhoto are the public entry points that take those results and redraw the grid. mMChangList
 * is the shared state: the grid adapter, the nine-picture limit in checkPicNum, the emptiness
 * checks and the send bundle all read it. These entry points use views set in initView, so
 * onCreateView must have run first.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.ImgFileListActivity;
import com.syviria.ecnu.teacher.activity.MasterplateActivity;
import com.syviria.ecnu.teacher.activity.MessageWriteActivity;
import com.syviria.ecnu.teacher.activity.PicViewActivity;
import com.syviria.ecnu.teacher.adapter.ImgPickedAdapter;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageWriteFragment extends Fragment implements View.OnClickListener{

	/**
	 * Request codes for the host activity's startActivityForResult calls; that activity sorts
	 * results by these values, so they must stay distinct.
	 */
	private static final int GET_PIC_CODE = 2001;
	private static final int GET_Tem_List = 2002;
	private static final int REQUEST_CODE_FOR_CAMERA = 1002;
	private static final int WATCH_PHOTO = 2004;
	/**
	 * Path prefix for camera output; each camera launch appends the current millisecond count so
	 * that every shot gets its own file.
	 */
	private static final String PIC_ADDRESS = MXRConstant.PHOTO_TAKE_PATH;
	public static final String FRAGMENT_TAG_MESSAGE_WRITE_MAIN="FRAGMENT_TAG_MESSAGE_WRITE_MAIN";
	/**
	 * Paths of the picked pictures in grid order; a grid position indexes straight into it, and
	 * getTmpList swaps in a new list object.
	 */
	private List<String> mMChangList = new ArrayList<String>();
	private Button mCancelButton;
	private Button mGetMasterplate;
	private EditText mTitlEditText;
	private Button mSendButton;
	private EditText mContentEditText;
	private View mPicParentView;
	private Button mTakePicButton;
	private Button mSelectPicButton;
	private Button mAddPic;
	/**
	 * Target file of the last camera launch; getCamera adds this path, so it must still be the
	 * file handed to the camera.
	 */
	private File mCurrentPhotoFile = null;
	private ImgPickedAdapter mImgPickedAdapter;
	private ArrayList<String> mPicfile;
	private GridView mGridView;
	private ImageView mImageView;
	private Dialog mCurrentDialog = null;
	private Activity mContext;
	private ImageView mBackButton;
	private CheckBox mCheckBox;
	private String stitle;
	/**
	 * Starts true to match the checkbox, which initView sets checked; it is sent as "Press" with
	 * the message.
	 */
	private boolean mPressBoolean = true;
	public static MessageWriteFragment getInstance(Bundle data){
		MessageWriteFragment messageFragment = new MessageWriteFragment();
		messageFragment.setArguments(data);
		return messageFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_write_message, container, false);
		initView(contentView);
		setListener();
		return contentView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to a MessageWriteActivity; any other
		// host throws ClassCastException here.
		mContext=(MessageWriteActivity)activity;
	}
	private void initView(View contentView) {
		mBackButton = (ImageView)contentView.findViewById(R.id.iv_back);
		mSendButton=(Button)contentView.findViewById(R.id.img_titleview_right);
		mTitlEditText = (EditText)contentView.findViewById(R.id.et_writemessage_title);
		mContentEditText = (EditText)contentView.findViewById(R.id.et_tv_writemessage_content);
		mAddPic = (Button)contentView.findViewById(R.id.add_photo);
		mGetMasterplate = (Button)contentView.findViewById(R.id.chose_model);
		mPicParentView = contentView.findViewById(R.id.ll_parent_avatar);
		mTakePicButton = (Button)contentView.findViewById(R.id.btn_camera_get);
		mSelectPicButton = (Button)contentView.findViewById(R.id.btn_gallery_get);
		// Points at the bare prefix until the camera button replaces it with a timestamped file.
		mCurrentPhotoFile = new File(PIC_ADDRESS);
		mCancelButton = (Button)contentView.findViewById(R.id.btn_cancel);
		mGridView = (GridView)contentView.findViewById(R.id.gv_picked_pic);
		mImageView = (ImageView)contentView.findViewById(R.id.iv_screen_background);
		mCheckBox = (CheckBox)contentView.findViewById(R.id.press_photo);
		// This runs before setListener attaches the change listener, so the listener is not called
		// for it, and mPressBoolean is already true.
		mCheckBox.setChecked(true);
	}
	private void setListener() {
		mBackButton.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		mAddPic.setOnClickListener(this);
		mGetMasterplate.setOnClickListener(this);
		mTakePicButton.setOnClickListener(this);
		mSelectPicButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mAddPic.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes mMChangList; the position and count go as strings,
				// and watchPhoto later turns the position back into an index with
				// Integer.parseInt.
				String picAddress = mMChangList.get(position);
				String picPosition = String.valueOf(position);
				String allCount = String.valueOf(mMChangList.size());
				Intent intent = new Intent(mContext, PicViewActivity.class);
				intent.putExtra("picAddress", picAddress);
				intent.putExtra("picPosition", picPosition);
				intent.putExtra("allCount", allCount);
				// Started from the activity, so the viewer's result reaches the activity and not
				// this fragment's onActivityResult.
				mContext.startActivityForResult(intent, WATCH_PHOTO);
			}});
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					mPressBoolean = true;
				}else{
					mPressBoolean = false;
				}
			}
		});
	}
	
	/**
	 * Slides the picture-source panel in from the bottom and shows the backdrop image behind it;
	 * picButtonDisappear reverses both.
	 */
	private void picButtonAppear(){
		
		mPicParentView.setVisibility(View.VISIBLE);
		mPicParentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
		mImageView.setVisibility(View.VISIBLE);
	}
	
	private void picButtonDisappear(){
		
		mPicParentView.setVisibility(View.GONE);
		mPicParentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out));
		mImageView.setVisibility(View.GONE);
	}
	public void jumpToModel(){
		Intent intent = new Intent(mContext, MasterplateActivity.class);
		mContext.startActivityForResult(intent, GET_Tem_List);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_photo:
			InputMethodManager imm0 = (InputMethodManager) mContext
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm0.hideSoftInputFromWindow(mContext
			.getCurrentFocus().getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
			// At nine pictures the panel is not opened; checkPicNum also greys out and disables
			// this button at that count.
			if(mMChangList.size()>=9){
				break;
			}
			Log.i("123", "123");
			picButtonAppear();
			break;
		case R.id.btn_camera_get:
			picButtonDisappear();
			Intent intent2=null;
		    try{
		    	// A new name on every capture, so an earlier photo already in mMChangList is not
		    	// overwritten.
		    	mCurrentPhotoFile = new File(PIC_ADDRESS+System.currentTimeMillis());
		    	intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// From Android 7.0 a file:// address may not be handed to the camera, so it goes through
				// the FileProvider there, as TeachingPlanActivity does.
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24
						? FileProvider.getUriForFile(mContext, "com.syviria.ecnu.teacher.fileprovider", mCurrentPhotoFile)
						: Uri.fromFile(mCurrentPhotoFile));
				// The path is only added to the list later, when getCamera is called for the
				// camera result.
				mContext.startActivityForResult(intent2, REQUEST_CODE_FOR_CAMERA);
				
		    }catch(ActivityNotFoundException e){
		    	Log.e("sss", "IMAGE_CAPTURE ActivityNotFoundException error");
		    }
			break;
		case R.id.btn_gallery_get:
			picButtonDisappear();
			Intent intent =new Intent(mContext, ImgFileListActivity.class);
			// Tells the picker how many pictures are already picked.
			intent.putExtra("num", mMChangList.size());
			mContext.startActivityForResult(intent, GET_PIC_CODE);
			break;
		case R.id.btn_cancel:
			picButtonDisappear();
			break;
		case R.id.chose_model:
			// A draft with no title, no content and no pictures is left without asking.
			if(TextUtils.isEmpty(mContentEditText.getText().toString())&&mMChangList.size()==0&&TextUtils.isEmpty(mTitlEditText.getText().toString())){
				jumpToModel();
			}else{
				// Loading a template through getTmpList replaces the title, body and pictures, so
				// a non-empty draft asks first through CancelDeleteDialog.
				showExitEditorDialog();
			}
			break;
		case R.id.iv_back:
			// Same emptiness test as the template button: an empty draft closes the activity,
			// anything else asks through CancelFinishDialog.
			if(TextUtils.isEmpty(mContentEditText.getText().toString())&&mMChangList.size()==0&&TextUtils.isEmpty(mTitlEditText.getText().toString())){
				((MessageWriteActivity)mContext).finish();
			}else{
				showFinishDialog();
			}
			break;
		case R.id.img_titleview_right:
			String tag = null;
			tag = "FRAGMENT_TAG_MESSAGE_PUSH";
			InputMethodManager imm = (InputMethodManager) mContext
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContext
			.getCurrentFocus().getWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
			stitle = mTitlEditText.getText().toString();
			String content = mContentEditText.getText().toString();
			// The title is required; after that, either body text or at least one picture is
			// enough, so a title with one picture and no text passes.
			if(TextUtils.isEmpty(stitle)){
				showToastDialog("请填写标题"); 
				break;
			}
			if(TextUtils.isEmpty(content)&&mMChangList.size()==0){
				showToastDialog("请填写内容或添加图片"); 
				break;
			}
			// Adds the recipient fragment over R.id.content and hides this one on the back stack,
			// so Back pops it and this fragment reappears with its draft.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("Title", stitle);
			bundle.putString("Content", content);
			// The cast holds because every list assigned to mMChangList in this class is an
			// ArrayList.
			bundle.putStringArrayList("PictureAddress", (ArrayList<String>)mMChangList);
			bundle.putBoolean("Press", mPressBoolean);
			transaction.add(R.id.content, MessageSelectPeopleFragment.getInstance(bundle), tag);		
			transaction.addToBackStack(null);
			transaction.hide(this);
			transaction.commit();
			break;
		}
	}
	
	/**
	 * dismissDialog first, so mCurrentDialog only ever holds one dialog, and showing a new one
	 * closes the old one.
	 */
	private void showExitEditorDialog() {
		dismissDialog();
		mCurrentDialog=new CancelDeleteDialog(this);
		mCurrentDialog.show();
	}
	private void showFinishDialog() {
		dismissDialog();
		mCurrentDialog=new CancelFinishDialog(this);
		mCurrentDialog.show();
	}
	/**
	 * Called after each change to the list: at nine or more pictures the add button turns grey and
	 * unclickable, below nine it is green and clickable again.
	 */
	public void checkPicNum(){
		if(mMChangList.size()>=9){
			mAddPic.setTextColor(getResources().getColor(R.color.gray_search_bg));
			mAddPic.setClickable(false);
		}else{
			mAddPic.setTextColor(getResources().getColor(R.color.green));
			mAddPic.setClickable(true);
		}
	}
	/**
	 * Appends the "files" paths to the existing list; the adapter is built before the loop but on
	 * the same list object, so it shows the appended paths.
	 */
	public void getPic(Bundle bundle){
		mPicfile = bundle.getStringArrayList("files");
		mImgPickedAdapter = new ImgPickedAdapter(mContext, mMChangList);
		for(int i=0;i<mPicfile.size();i++){
			String picAddress = mPicfile.get(i);
			mMChangList.add(picAddress);
		}
		mGridView.setAdapter(mImgPickedAdapter);
		checkPicNum();
	}
	/**
	 * Starts a fresh list and fills it from the template; a null or empty "contentPic" leaves no
	 * pictures, and the adapter is rebuilt because the old one still holds the old list.
	 */
	public void getTmpList(Bundle bundle){
		mMChangList = new ArrayList<String>();
		mContentEditText.setText("");
		List<String> contentPic = new ArrayList<String>();
		String title = bundle.getString("title");
		String contentStr = bundle.getString("contentStr");
		contentPic = bundle.getStringArrayList("contentPic");
		if(contentPic != null && contentPic.size() != 0 ){
			for(int i=0;i<contentPic.size();i++){
				String picAddress = contentPic.get(i);
				mMChangList.add(picAddress);
			}
		}
		mTitlEditText.setText(title);
		mContentEditText.setText(contentStr);
		mImgPickedAdapter = new ImgPickedAdapter(mContext, mMChangList);
		mGridView.setAdapter(mImgPickedAdapter);
		checkPicNum();
	}
	/**
	 * Adds the file from the last camera launch, then rebuilds the grid and rechecks the
	 * nine-picture limit.
	 */
	public void getCamera(){
		mMChangList.add(mCurrentPhotoFile.getPath());
		System.out.println(mCurrentPhotoFile.getPath());
		mImgPickedAdapter = new ImgPickedAdapter(mContext, mMChangList);
		mGridView.setAdapter(mImgPickedAdapter);
		checkPicNum();
	}
	/**
	 * When press is true the picture at the parsed index is removed, so "2" removes the third;
	 * false leaves the list as it is.
	 */
	public void watchPhoto(boolean press, String position){
		if(press){
			mMChangList.remove(Integer.parseInt(position));
			mImgPickedAdapter = new ImgPickedAdapter(mContext, mMChangList);
			mGridView.setAdapter(mImgPickedAdapter);
			checkPicNum();
		}
		
	}
	/**
	 * Only a dialog that is still showing is dismissed; a null or already closed one is left
	 * alone.
	 */
	private void dismissDialog() {
		if(mCurrentDialog!=null&&mCurrentDialog.isShowing()){
			mCurrentDialog.dismiss();
		}
	}
	
	/**
	 * An empty message shows nothing; otherwise the current dialog is closed and the toast dialog
	 * from MethodUtil takes its place.
	 */
	private void showToastDialog(String showString) {
		if(!TextUtils.isEmpty(showString)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(mContext, showString);
		}
	}
	public void disPlayAllPic(){
		
	}
}
