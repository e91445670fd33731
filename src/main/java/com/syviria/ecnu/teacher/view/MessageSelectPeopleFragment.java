/*
 * Lets the user pick the recipients of a message, parents through a student list and teachers
 * through a teacher list; the message's title, content and picture paths arrive in the arguments
 * bundle. On creation it inflates the layout, wires the listeners and starts two background
 * threads that fetch both lists. The results come back to the main thread through mHandler, which
 * builds the grid adapters and closes the loading dialog. The select-all boxes and the adapter
 * callbacks keep each item's checked flag and the boxes in step. The send button joins the
 * selected IDs, packs them into a SendingArgs stored on the application object, and finishes the
 * host activity.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.activity.MessageWriteActivity;
import com.syviria.ecnu.teacher.adapter.MessagePushListAdapter;
import com.syviria.ecnu.teacher.adapter.MessagePushTeaListAdapter;
import com.syviria.ecnu.teacher.model.ISentMsgListener;
import com.syviria.ecnu.teacher.model.SendingArgs;
import com.syviria.ecnu.teacher.model.Student;
import com.syviria.ecnu.teacher.model.Teacher;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class MessageSelectPeopleFragment extends Fragment implements View.OnClickListener, MessagePushTeaListAdapter.SelectedAllListener, MessagePushListAdapter.SelectedSAllListener{

	public static final String FRAGMENT_TAG_MESSAGE_PUSH = "FRAGMENT_TAG_MESSAGE_PUSH";

	/**
	 * Held statically, so every instance shares one listener and the last registration replaces
	 * any earlier one.
	 */
	public static ISentMsgListener mISentMsgListener;
	
	public static void registerISentMsgListener(ISentMsgListener sentMsgListener){
		mISentMsgListener = sentMsgListener;
	}
	
	private ImageView mBackImageView;
	private Button mPushMessageImageView;
	private ImageView mTeaImageView;
	private ImageView mStuImageView;

	private CheckBox mCBImportant;
	private CheckBox mCBHasRead;
	private CheckBox mCBSelectAllParents;
	private CheckBox mCBSelectAllTeachers;

	private GridView mParGridView;
	private GridView mTeaGridView;

	private List<Student> mSList;
	private List<Teacher> mTList;
	private MessagePushListAdapter mPushMessageListAdapter;
	private MessagePushTeaListAdapter mPushMessageTeaListAdapter;

	/**
	 * "1" or "0", set by the important checkbox listener and copied into SendingArgs on send.
	 */
	private String mIsImportant = "0";
	private String mHasRead = "0";
	/**
	 * Only a default; initView overwrites it with the logged-in user's ID before any server call
	 * uses it.
	 */
	private String mUserID = "104";
	private String mTitle = null;
	private String mContent = null;
	private List<String> mPictureAddress = null;
	/**
	 * An empty string means no student is selected; the send button tests for "" before building
	 * SendingArgs.
	 */
	private String allStudentID = "";
	private String allTeacherID = "";

	/**
	 * Both flags start false, so the first tap on a header shows its grid and the next tap hides
	 * it again.
	 */
	private boolean mTLFlag = false;
	private boolean mSLFlag = false;

	private RelativeLayout mTLinearLayout;
	private RelativeLayout mSLinearLayout;

	private FinalBitmap mFinalBitmap;
	private boolean mIsPressed;
	/**
	 * Size limit for createChangedImage: a shortest side over twice this value decodes at quarter
	 * size, and over this value at half size.
	 */
	private static final int MAX_WIDTH = 500; // 规定图片最大的宽度
	private Activity mContext = null;
	
	private Dialog mCurrentDialog;
	
	/**
	 * The bundle is expected to carry "Title", "Content", "PictureAddress" (a string list) and
	 * "Press", which initView reads.
	 */
	public static MessageSelectPeopleFragment getInstance(Bundle bundle) {
		MessageSelectPeopleFragment messageSelectFragment = new MessageSelectPeopleFragment();
		messageSelectFragment.setArguments(bundle);
		return messageSelectFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is anything other than
		// MessageWriteActivity.
		mContext = (MessageWriteActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_pushmessage, container, false);
		
		initView(view);
		setListener();
		
		// Runs after the views and listeners exist, because the handler messages it triggers write
		// into the grids.
		getDataFromServer();
		
		return view;
	}

	private void initView(View view) {

		// Must be set here, before getDataFromServer uses it as the query key for both lists.
		mUserID = String.valueOf(MXRDBManager.getInstance(mContext)
				.getLoginUserID());
		mBackImageView = (ImageView) view.findViewById(R.id.iv_back);
		mPushMessageImageView = (Button) view
				.findViewById(R.id.img_titleview_right);
		mCBImportant = (CheckBox) view.findViewById(R.id.cb_important_msg);
		mCBHasRead = (CheckBox) view.findViewById(R.id.cb_hasread_msg);
		mCBSelectAllParents = (CheckBox) view.findViewById(R.id.cb_select_all);
		mCBSelectAllTeachers = (CheckBox) view
				.findViewById(R.id.cb_select_teacher_all);
		mParGridView = (GridView) view.findViewById(R.id.gv_parent_list);
		mTeaGridView = (GridView) view.findViewById(R.id.gv_teachers_list);

		mSList = new ArrayList<Student>();
		mTList = new ArrayList<Teacher>();

		mTitle = getArguments().getString("Title");
		mContent = getArguments().getString("Content");
		mPictureAddress = getArguments().getStringArrayList("PictureAddress");
		mIsPressed = getArguments().getBoolean("Press");

		mFinalBitmap = ((MXRApplication) mContext.getApplicationContext())
				.getFinalBitmap();

		mTLinearLayout = (RelativeLayout) view.findViewById(R.id.ll_pushmsg_parents_list);
		mSLinearLayout = (RelativeLayout) view.findViewById(R.id.ll_pushmsg_teacher_list);
		mStuImageView = (ImageView) view.findViewById(R.id.img_pushmsg_parent_open);
		mTeaImageView = (ImageView) view.findViewById(R.id.img_pushmsg_teacher_open);

		// Checked before setListener registers the change listener, so this does not post message
		// 101; each student list that loads is marked as selected.
		mCBSelectAllParents.setChecked(true);

		date = (new SimpleDateFormat("yyyy-MM-ddhh:mm:ss")).format(new Date());

	}

	private void setListener() {
		mBackImageView.setOnClickListener(this);
		mPushMessageImageView.setOnClickListener(this);
		mPushMessageImageView.setOnClickListener(this);
		mCBImportant.setOnClickListener(this);
		mCBHasRead.setOnClickListener(this);

		mTLinearLayout.setOnClickListener(this);
		mSLinearLayout.setOnClickListener(this);

		// Static registrations: the adapters report select-all changes back through the callbacks
		// at the end of this class.
		MessagePushTeaListAdapter.registerSelectedAllListener(this);
		MessagePushListAdapter.registerSelectedAllListener(this);

		mCBImportant
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mIsImportant = "1";
						} else {
							mIsImportant = "0";
						}
					}
				});

		mCBHasRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mHasRead = "1";
				} else {
					mHasRead = "0";
				}
			}
		});

		// Any change to this box, whether from a click, the click handler's setChecked or an
		// adapter callback, posts 101 and rebuilds the parent grid.
		mCBSelectAllParents
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mHandler.sendEmptyMessage(101);
					}
				});

		// By the time onClick runs the box has already toggled, so its current state is copied to
		// every student before the grid is redrawn.
		mCBSelectAllParents.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checked = mCBSelectAllParents.isChecked();
				if (!checked) {
					mCBSelectAllParents.setChecked(false);
					if (mSList != null) {
						for (int i = 0; i < mSList.size(); i++) {
							mSList.get(i).setIsChecked(false);
						}
					}
				} else {
					mCBSelectAllParents.setChecked(true);
					if (mSList != null) {
						for (int i = 0; i < mSList.size(); i++) {
							mSList.get(i).setIsChecked(true);
						}
					}
				}
				mHandler.sendEmptyMessage(101);
			}
		});

		// This box has no change listener, so the adapter callbacks that set it do not rebuild the
		// teacher grid; only a click posts 102.
		mCBSelectAllTeachers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checked = mCBSelectAllTeachers.isChecked();
				if (!checked) {
					mCBSelectAllTeachers.setChecked(false);
					if (mTList != null) {
						for (int i = 0; i < mTList.size(); i++) {
							mTList.get(i).setMflag(false);
						}
					}
				} else {
					mCBSelectAllTeachers.setChecked(true);
					if (mTList != null) {
						for (int i = 0; i < mTList.size(); i++) {
							mTList.get(i).setMflag(true);
						}
					}
				}
				mHandler.sendEmptyMessage(102);
			}
		});
	}
	
	/**
	 * Closes any dialog still open first, so mCurrentDialog tracks at most one dialog at a time.
	 */
	private void showToastDialogNoSleep(String text) {
		if (!TextUtils.isEmpty(text)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(mContext, text);
		}
	}
	
	/**
	 * Two threads fetch the lists at the same time and each replaces its list field from the
	 * worker thread. A non-empty result adds one to mNum and posts 101 or 102; a null or empty
	 * result posts LOADING_FAIL instead.
	 */
	public void getDataFromServer() {

		showToastDialogNoSleep("正在加载联系人");
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				mSList = ConnectServer.getInstance().getStudentList(mUserID);

				if (mSList != null && mSList.size() != 0) {
					// Locked on the fragment because both threads may increment mNum concurrently.
					synchronized (MessageSelectPeopleFragment.this) {
						mNum++;
					}
					mHandler.sendEmptyMessage(101);
				}else{
					mHandler.sendEmptyMessage(LOADING_FAIL);
				}
			}

		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {

				mTList = ConnectServer.getInstance().getTeacherList(mUserID);

				if (mTList != null && mTList.size() != 0) {
					synchronized (MessageSelectPeopleFragment.this) {
						mNum++;
					}
					mHandler.sendEmptyMessage(102);
				}else{
					mHandler.sendEmptyMessage(LOADING_FAIL);
				}
			}

		}).start();
	}

	/**
	 * Joins the IDs with commas and removes the trailing one, so ["3", "7"] gives "3,7". A null or
	 * empty list returns null.
	 */
	private String getALlPeopleID(List<String> listID) {
		StringBuffer sb = new StringBuffer();
		if (listID != null && listID.size() != 0) {
			for (int i = 0; i < listID.size(); i++) {
				sb.append(listID.get(i));
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		}
		return null;
	}

	/**
	 * Reads only the bounds first, then picks a sample size from the shorter side. A 1200x800
	 * image has a shortest side of 800, which is above 500 but not above 1000, so it decodes at 2
	 * as 600x400. When isPress is false it also decodes as RGB_565, at two bytes per pixel. An
	 * empty path returns null.
	 */
	public Bitmap createChangedImage(String pictureAddress, boolean isPress) {

		if (TextUtils.isEmpty(pictureAddress)) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(pictureAddress, options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		int smallSize = Math.min(imageWidth, imageHeight);
		if (smallSize > MAX_WIDTH * 2) {
			options.inSampleSize = 4;
		} else if (smallSize > MAX_WIDTH) {
			options.inSampleSize = 2;
		}
		if (!isPress) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pictureAddress, options);

	}

	/**
	 * Reads from the FinalBitmap disk cache, keyed by the encoded path, with a 128x128 target when
	 * isPress is true and 256x256 otherwise.
	 */
	public Bitmap finalChangedImage(String pictureAddress, boolean isPress) {

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		if (isPress) {
			config.setBitmapWidth(128);
			config.setBitmapHeight(128);
		} else {
			config.setBitmapWidth(256);
			config.setBitmapHeight(256);
		}

		return mFinalBitmap.getBitmapFromDiskCache(
				MethodUtil.getInstance().encode(pictureAddress), config);
	}

	/**
	 * Turns each picture path into a bitmap from the cache and then into a string, keeping the
	 * path order. Null addresses give an empty list.
	 */
	private List<String> getPicture() {

		List<String> pictureBitmap = new ArrayList<String>();

		if (mPictureAddress != null) {
			for (int i = 0; i < mPictureAddress.size(); i++) {

				Bitmap bitmap = finalChangedImage(mPictureAddress.get(i),
						mIsPressed);

				pictureBitmap.add(MethodUtil.getInstance().convertIconToString(
						bitmap));
			}
		}

		return pictureBitmap;
	}

	/**
	 * Codes for mHandler; 101 and 102, used as literals, mean that the student or teacher list has
	 * loaded.
	 */
	private static final int SEND_SUC = 100;
	private static final int SEND_FAIL = 200;

	private static final int LOADING_FAIL = 300;
	private static final int LOADING_SUC = 400;

	String date = null;

	private void showToastDialog(String text) {
		if (!TextUtils.isEmpty(text)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(mContext, text);
		}
	}
	
	private void dismissDialog() {
		if (null != mCurrentDialog) {
			if (mCurrentDialog.isShowing()) {
				mCurrentDialog.dismiss();
			}
		}
	}
	
	/**
	 * Counts the lists that loaded successfully; the handler sets it back to 0 once it reaches 2.
	 */
	private int mNum = 0;

	/**
	 * Bound to the looper of the thread that builds the fragment, so the worker threads' messages
	 * run here, on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SEND_FAIL:
				dismissDialog();
				showToastDialog("发送失败");
				break;
			case SEND_SUC:
				dismissDialog();
				showToastDialog("发送成功");
				Intent mainMange = new Intent(mContext,MainManageActivity.class);
				startActivity(mainMange);

				break;

			case 101:
				// The parents' select-all box starts checked, so a freshly loaded list follows it.
				if (mCBSelectAllParents.isChecked() && mSList != null) {
					for (int i = 0; i < mSList.size(); i++) {
						mSList.get(i).setIsChecked(true);
					}
				}
				mPushMessageListAdapter = new MessagePushListAdapter(mContext,
						mSList);
				mParGridView.setAdapter(mPushMessageListAdapter);
				// Both branches close the loading dialog; the only difference is that mNum is
				// reset once both lists have arrived.
				if(mNum == 2){
					dismissDialog();
					mNum=0;
				}else{
					dismissDialog();
				}
				break;

			case 102:
				mPushMessageTeaListAdapter = new MessagePushTeaListAdapter(
						mContext, mTList);
				mTeaGridView.setAdapter(mPushMessageTeaListAdapter);
				if(mNum == 2){
					dismissDialog();
					mNum=0;
				}else{
					dismissDialog();
				}
				break;

			case LOADING_FAIL:
				dismissDialog();
				showToastDialog("加载失败");
				break;
			case LOADING_SUC:
				break;
			}
		}

	};

	/**
	 * Keeps the teachers whose flag is set, in list order; a null list gives an empty result.
	 */
	private List<Teacher> getAllSelectTeacher() {
		List<Teacher> alist = new ArrayList<Teacher>();
		if (mTList != null) {
			for (int i = 0; i < mTList.size(); i++) {
				if (mTList.get(i).isMflag()) {
					alist.add(mTList.get(i));
				}
			}
		}
		return alist;
	}

	/**
	 * Keeps the students marked as checked, in list order; a null list gives an empty result.
	 */
	private List<Student> getSAllSelectStudent() {
		List<Student> alist = new ArrayList<Student>();
		if (mSList != null) {
			for (int i = 0; i < mSList.size(); i++) {
				if (mSList.get(i).isChecked()) {
					alist.add(mSList.get(i));
				}
			}
		}
		return alist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titleview_right:

			List<String> teacherArr = new ArrayList<String>();
			List<String> studentArr = new ArrayList<String>();

			List<String> selectArr = new ArrayList<String>();
			List<String> selectArr1 = new ArrayList<String>();

			// A null adapter means the student list never loaded, so no student IDs are gathered.
			if (mPushMessageListAdapter != null) {
				List<Student> sAllSelectStudent = getSAllSelectStudent();
				if (sAllSelectStudent != null && sAllSelectStudent.size() != 0) {
					for (int i = 0; i < sAllSelectStudent.size(); i++) {
						selectArr.add(sAllSelectStudent.get(i).getStudentID());
					}
					if (selectArr != null && selectArr.size() != 0) {
						allStudentID = getALlPeopleID(selectArr);
					} else {
						allStudentID=" ";
					}
				}
			}
			
			// The teacher IDs are gathered the same way, but only while the teacher adapter
			// exists.
			if (mPushMessageTeaListAdapter != null) {
				List<Teacher> allSelectTeacher = getAllSelectTeacher();
				if (allSelectTeacher != null && allSelectTeacher.size() != 0) {
					for (int i = 0; i < allSelectTeacher.size(); i++) {
						selectArr1.add(allSelectTeacher.get(i)
								.getTeacherID());
					}
					if (selectArr1 != null) {
						allTeacherID = getALlPeopleID(selectArr1);
					}
				}
			}

			// The message goes on only if at least one of the two ID strings is not empty.
			if (allTeacherID.equals("") && allStudentID.equals("")) {
				showToastDialog("请选择发送人");
			} else {

				((MXRApplication)mContext.getApplication()).setSendMsg(true);
				
				// The args are handed over through the application object rather than sent from
				// this screen, and then the host activity is finished.
				SendingArgs args = new SendingArgs();
				
				args.setUserID(mUserID);
				args.setTeacherID(allTeacherID);
				args.setStudentID(allStudentID);
				args.setTitle(mTitle);
				args.setIsimportant(mIsImportant);
				args.setIsread(mHasRead);
				args.setContent(mContent);
				args.setPicture(getPicture());
				((MXRApplication)mContext.getApplication()).setSendingArgs(args);
				
				// getPicture runs above on the UI thread, so every picture is read and encoded
				// before the activity closes.
				mContext.finish();

			}

			break;
		case R.id.iv_back:
			// Returns to the previous fragment on the back stack, which keeps the activity open.
			getFragmentManager().popBackStack();
			break;

		// The parents header, bound to the mTLinearLayout field despite its name, toggles the
		// student grid and its arrow icon.
		case R.id.ll_pushmsg_parents_list:
			if (mSLFlag) {
				mSLFlag = false;
				mParGridView.setVisibility(View.GONE);
				mStuImageView.setBackgroundResource(R.drawable.icon_close);
			} else {
				mSLFlag = true;
				mParGridView.setVisibility(View.VISIBLE);
				mStuImageView.setBackgroundResource(R.drawable.icon_open);
			}

			break;
		// The teachers header toggles the teacher grid and its icon in the same way, using
		// mTLFlag.
		case R.id.ll_pushmsg_teacher_list:

			if (mTLFlag) {
				mTLFlag = false;
				mTeaGridView.setVisibility(View.GONE);
				mTeaImageView.setBackgroundResource(R.drawable.icon_close);
			} else {
				mTLFlag = true;
				mTeaGridView.setVisibility(View.VISIBLE);
				mTeaImageView.setBackgroundResource(R.drawable.icon_open);
			}
			break;
		}
	}

	public void noAllSelect() {

	}

	/**
	 * Adapter callback: unchecks the teachers' box without changing any teacher's flag.
	 */
	@Override
	public void cancelSelectedAll() {
		mCBSelectAllTeachers.setChecked(false);
	}

	@Override
	public void SelectedAll() {
		mCBSelectAllTeachers.setChecked(true);
	}

	/**
	 * Adapter callback; through the change listener, this setChecked also posts 101 and rebuilds
	 * the parent grid.
	 */
	@Override
	public void cancelSelectedSAll() {
		mCBSelectAllParents.setChecked(false);
	}

	@Override
	public void SelectedSAll() {
		mCBSelectAllParents.setChecked(true);
	}
}
