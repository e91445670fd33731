/*
 * Shows a class's monthly schedule as a scrolling table built from three synchronized lists: a
 * header row, a row-title column and the content grid. Creating the view reads the current date,
 * builds the year and month picker data, and fetches the theme schedule on a background thread.
 * The result comes back through mHandler. There the table is split into header cells (row 0
 * without its first cell), row titles (the first cell of each later row) and content (each later
 * row without its first cell), and each part goes to its own MonthTableAdapter. The year and month
 * pickers and the current-month button update the static sChoseYear and sChoseMonth and refetch
 * whichever schedule type mCurrentSchedule selects. The last year and month shown for each type
 * are saved to preferences and restored when the network check fails.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.adapter.MonthTableAdapter;
import com.syviria.ecnu.teacher.model.ClassSchedule;
import com.syviria.ecnu.teacher.model.TableCell;
import com.syviria.ecnu.teacher.model.TableRow;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.HighLight;
import com.syviria.ecnu.teacher.util.MXRDBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the RowTitleNotify callback of the adapters it creates, so an adapter can ask it to
 * refresh the row titles and realign the lists.
 */
public class ClassScheduleFragment extends Fragment implements View.OnClickListener, MonthTableAdapter.RowTitleNotify {
	private MainManageActivity mContext = null; // 上下文
	private MXRTableScrollView mHorizScrolCell, mHorizScrolContent; // 单元格标题、内容
	private MXRTableListView mListCellTitle, mListRawTitle, mListContent; // 列、锚点、行标题以及行（列行一一对应）
	public final int DEFAULT_CELL_COUNT = 4; // 默认列数
	/**
	 * Cell size is the screen split into these many columns and rows after the anchor is removed;
	 * e.g. a 1080 px wide screen with a 120 px anchor gives (1080-120)/4 = 240 px per column.
	 */
	public final int DEFAULT_ROW_COUNT = 3; // 默认行数
	public int mCellCount = DEFAULT_CELL_COUNT; // 单元格列数
	public int mRowCount = 6; // 行数
	/**
	 * Size of one content cell, computed once in initView.
	 */
	private int mWidth = 0, mHeight = 0; // 宽、高
	/**
	 * Fixed size of the row-title column (width) and header row (height), read from dimension
	 * resources.
	 */
	private int mAnchorW = 0, mAnchorH = 0; // 锚点宽、高
	private MonthTableAdapter tableAdapter1 = null; // 适配器
	private ListView mListView = null; // 下拉选择框列表
	/**
	 * list1 holds the year entries and list2 the month entries; list points at whichever one the
	 * open popup shows and is read by its click listener.
	 */
	private List<HashMap<String, String>> list1 = null, list2 = null;// 下拉选择框数据
	private List<HashMap<String, String>> list = null;
	private TextView mTextViewYear = null; // 年份显示
	private TextView mTextViewMonth = null; // 月份显示
	private TextView mTextViewCurrent = null; // 本月显示
	private PopupWindow popupWindow = null; // 下拉选择框
	private Button mButtonTheme1 = null; // 课程表模式1
	private Button mButtonTheme2 = null; // 课程表模式2
	private Button mButtonDateSet = null;
	private LinearLayout mLinearLayoutDateSet = null;
	private TextView mTextViewThemeName = null, mTextViewThemeDesc = null, mTextViewAnchor = null; // 课程表主题名称、主题描述
	private Calendar mCalendar = null; // 时间类
	private LinearLayout mLinearLayoutThemeName = null;
	private RelativeLayout mLinearLayoutThemeDesc = null;
	/**
	 * These values serve as Message.what for the fetch results, as the type passed to the
	 * adapters, and as the selector of the preference keys in saveCurrentTime.
	 */
	private final int THEME = 1, FIELD = 2; // 课程表类型、课程表领域
	/**
	 * The values passed to showPopupWindow; onClick passes the literals 1 and 2, which match
	 * these.
	 */
	private final int YEAR = 1, MONTH = 2; // 年、月
	private int mCurrentSchedule = THEME; // 当前课程表类型
	private String mClassID = "4";
	/**
	 * Mode passed to MonthTableAdapter to say which part of the table it renders.
	 */
	private final int ROWTITLE = 0, CELLTITLE = 1, CONTENT = 2;
	private int guideIndex = 0;
	/**
	 * True while the date menu is shown or opening. It is cleared as soon as closing starts, not
	 * when the animation ends.
	 */
	private boolean mIsAppear = false;
	private ImageView mButtonMore, mButtonClose;
	private SharedPreferences sharedPreferences = null;
	private TextView guideView1, guideView2;
	private HighLight highLight;
	/**
	 * Static, so the value is shared across instances; it must stay in step with the year and
	 * month text views, which show the same selection.
	 */
	public static int sChoseYear, sChoseMonth;


	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainManageActivity, otherwise this cast throws ClassCastException;
		// showToast and getWindowManager are used through this field.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// With no container nothing is inflated, so initList and initView never run and the fields
		// they set stay null.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_classschedule_layout,
				container, false);
		// initList must run first because it creates mCalendar, which initView and the first fetch
		// below read.
		initList();
		initView(view);
		// Calendar.MONTH is zero-based, hence +1; mClassID has already been replaced by the
		// logged-in user's class id inside initView.
		getScheduleThemeInfo(new String[]{mClassID,String.valueOf(mCalendar.get(Calendar.YEAR)),String.valueOf(mCalendar.get(Calendar.MONTH)+1)});
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initList() {
		mCalendar = Calendar.getInstance();
		list1 = new ArrayList<HashMap<String, String>>();
		// Years run from 2007 to the year before the current one, then from the current year to
		// seven years ahead. The list is contiguous, so position p is year 2007+p; e.g. in 2020 it
		// holds 2007 to 2027, 21 entries.
		for (int i = 2007; i < mCalendar.get(Calendar.YEAR); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", i + "年");
			list1.add(map);
		}

		for (int i = mCalendar.get(Calendar.YEAR); i < 8 + mCalendar.get(Calendar.YEAR); i++) {
			HashMap<String, String> map =  new HashMap<String, String>();
			map.put("key", i + "年");
			list1.add(map);
		}

		list2 = new ArrayList<HashMap<String, String>>();
		// Months 1 to 12, so position p is month p+1.
		for (int i = 1; i < 13; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", i + "月");
			list2.add(map);
		}
	}

	/**
	 * 初始化控件
	 *
	 * @param view
	 */
	private void initView(View view) {
		// This preference file holds the last successfully shown year and month for each schedule
		// type.
		sharedPreferences = mContext.getSharedPreferences("classSchedule", Context.MODE_PRIVATE);
		mButtonMore = (ImageView) view.findViewById(R.id.btn_month_more);
		mButtonClose = (ImageView) view.findViewById(R.id.btn_month_theme_close);
		mButtonDateSet = (Button) view.findViewById(R.id.btn_date_set);
		mLinearLayoutDateSet = (LinearLayout) view.findViewById(R.id.ll_date);
		mTextViewAnchor = (TextView) view.findViewById(R.id.anchor_view);
		mButtonDateSet.setOnClickListener(this);

		// Replaces the default class id; every fetch after this sends the logged-in user's class.
		mClassID = MXRDBManager.getInstance(mContext).getLoginUserClassID();//获取用户所在班级的id
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mAnchorW = (int) getResources().getDimension(R.dimen.anchor_w);
		mAnchorH = (int) getResources().getDimension(R.dimen.anchor_h);
		// Row height is derived the same way from the screen height minus the anchor height,
		// divided by DEFAULT_ROW_COUNT.
		mWidth = (dm.widthPixels - mAnchorW)/DEFAULT_CELL_COUNT;
		mHeight = (dm.heightPixels - mAnchorH)/ DEFAULT_ROW_COUNT;
		mHorizScrolCell = (MXRTableScrollView) view
				.findViewById(R.id.horizontal_scroll_cell);
		mHorizScrolContent = (MXRTableScrollView) view
				.findViewById(R.id.horizontal_scroll_content);
		mHorizScrolCell.setHorizontalScrollBarEnabled(false);
		mHorizScrolContent.setHorizontalScrollBarEnabled(false);
		mListContent = (MXRTableListView) view
				.findViewById(R.id.list_content);
		mListCellTitle = (MXRTableListView) view
				.findViewById(R.id.list_cell_title);
		mListRawTitle = (MXRTableListView) view
				.findViewById(R.id.list_raw_title);
		mButtonTheme1 = (Button) view.findViewById(R.id.tv_theme1);
		mButtonTheme2 = (Button) view.findViewById(R.id.tv_theme2);
		mTextViewThemeName = (TextView) view
				.findViewById(R.id.tv_theme_schedule_name);
		mTextViewThemeDesc = (TextView) view
				.findViewById(R.id.tv_theme_schedule_desc);
		mLinearLayoutThemeName = (LinearLayout) view
				.findViewById(R.id.ll_theme_name);
		mLinearLayoutThemeDesc = (RelativeLayout) view
				.findViewById(R.id.ll_theme_desc);
		mTextViewCurrent = (TextView) view.findViewById(R.id.tv_current_month);
		mTextViewYear = (TextView) view.findViewById(R.id.tv_year);
		mTextViewMonth = (TextView) view.findViewById(R.id.tv_month);
		guideView1 = (TextView) view.findViewById(R.id.guideView1);
		guideView2 = (TextView) view.findViewById(R.id.guideView2);
		// Starts the selection at today's year and month.
		sChoseYear = mCalendar.get(Calendar.YEAR);
		sChoseMonth = mCalendar.get(Calendar.MONTH) + 1;
		mTextViewYear.setText(sChoseYear + "年");
		mTextViewMonth.setText(sChoseMonth + "月");
		mTextViewYear.setOnClickListener(this);
		mTextViewMonth.setOnClickListener(this);
		mButtonTheme1.setOnClickListener(this);
		mButtonTheme2.setOnClickListener(this);
		mTextViewCurrent.setOnClickListener(this);
		mButtonMore.setOnClickListener(this);
		mButtonClose.setOnClickListener(this);
	}

	/**
	 * Runs the first-use guide once. The flag is written false before the guide is shown, so it
	 * never appears again even if the user leaves midway. The start waits for the next global
	 * layout of mButtonTheme1 so its position is measured, and the listener removes itself so the
	 * guide starts only once.
	 */
	private void showFunctionGuide() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("ecnu", Context.MODE_PRIVATE);
		boolean isFirstInClassSchedule = sharedPreferences.getBoolean("isFirstInClassSchedule", true);
			if (isFirstInClassSchedule) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirstInClassSchedule", false);
				editor.commit();
				mButtonTheme1.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								mButtonTheme1.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								showGuideOne();
							}
						});
			}
	}

	/**
	 * 展示引导
	 *
	 */

	private void showGuideOne(){
		// First guide step: highlights the theme-1 button and the date button over the schedule
		// container. Each position callback receives the highlighted view's rect and fills
		// MarginInfo to place its tip layout. A click moves on to step two.
		highLight = new HighLight(mContext)
				.anchor(mContext.findViewById(R.id.class_schedule_container))
				.setIntercept(true)
				.setShadow(false)
				.setIsNeedBorder(false)
				.setBroderLineType(HighLight.BorderLineType.DASH_LINE)
				.addHighLight( mButtonTheme1, R.layout.timetable_guide_one, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
						marginInfo.leftMargin = rectF.left;
						marginInfo.topMargin = rectF.bottom / 2;
					}
				})
				.addHighLight(mButtonDateSet,R.layout.timetable_guide_two, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
						marginInfo.rightMargin = rightMargin +rectF.width()/3;
						marginInfo.topMargin = rectF.bottom/2;
					}
				})
				.setOnClickCallback(new HighLight.OnClickCallback()
				{
					@Override
					public void onClick() {
							showGuideTwo();
					}
				});
		highLight.show();
	}

	/**
	 * Second guide step: highlights the theme-2 button and guideView1, then a click moves on to
	 * step three.
	 */
	private void showGuideTwo() {
		highLight = new HighLight(mContext)
				.anchor(mContext.findViewById(R.id.class_schedule_container))
				.setIntercept(true)
				.setShadow(false)
				.setIsNeedBorder(false)
				.setBroderLineType(HighLight.BorderLineType.DASH_LINE)
				.addHighLight( mButtonTheme2, R.layout.timetable_guide_three, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
						marginInfo.rightMargin = rightMargin;
						marginInfo.topMargin = rectF.bottom/2;
					}
				})
				.addHighLight(guideView1,R.layout.timetable_guide_four, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
						marginInfo.leftMargin = rectF.right-rectF.left;
						marginInfo.topMargin = rectF.left+rectF.top;
					}
				})
				.setOnClickCallback(new HighLight.OnClickCallback()
				{
					@Override
					public void onClick() {
						showGuideThree();
					}
				});
		highLight.show();

	}

	/**
	 * Last guide step: highlights the download icon inside the first visible content row. The
	 * content list must already have a child at index 0 for the lookup to succeed.
	 */
	private void showGuideThree(){
		highLight = new HighLight(mContext)
				.anchor(mContext.findViewById(R.id.class_schedule_container))
				.setIntercept(true)
				.setShadow(false)
				.setIsNeedBorder(false)
				.setBroderLineType(HighLight.BorderLineType.DASH_LINE)
				.addHighLight(mListContent.getChildAt(0).findViewById(R.id.iv_download_icon),R.layout.timetable_guide_five, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
						marginInfo.leftMargin = rectF.right;
						marginInfo.topMargin = rectF.top;
					}
				});
		highLight.show();
	}

	/**
	 * Removes the currently shown guide overlay, if any guide step has been shown.
	 */
	public void clearHeightLight() {
		if(highLight!=null){
			highLight.remove();
		}
	}
	/**
	 * 给列表控件添加需要显示的内容
	 *
	 * @param data
	 */
	private void addContentView(List<TableRow> data, int type) {
		// Content cells use the full cell size computed in initView.
		MonthTableAdapter tableAdapter = new MonthTableAdapter(mContext, data, mWidth, mHeight, CONTENT, ClassScheduleFragment.this, type);
		mListContent.setAdapter(tableAdapter);
		// Called on every data load, but it only does anything the first time ever.
		showFunctionGuide();
		mListContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

			}
		});

		// Keeps the row-title list vertically aligned with the content list and closes the date
		// menu on any scroll.
		mListContent.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mIsAppear) {
					disappearChoseMenue();
				}
				View subView = view.getChildAt(0);
				if (subView == null || mListRawTitle == null) {
					return;
				}
				int listContentTop = subView.getTop();
				int listRawTitleTop = mListRawTitle.getChildAt(0).getTop();
				int pos = view.getFirstVisiblePosition();
				// When the first rows' top offsets differ, the row titles are moved to the same
				// first position and offset on API 21 and later; below 21 nothing is realigned.
				if (listContentTop != listRawTitleTop) {
					if (android.os.Build.VERSION.SDK_INT < 21) {
						return;
					} else {
						mListRawTitle.setSelectionFromTop(pos, listContentTop);
					}
				} else {
					mHorizScrolContent.setHorizontalScrollBarEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				View subView = view.getChildAt(0);
				if (subView == null || mListRawTitle == null
						|| mListRawTitle.getChildCount() <= 0) {
					return;
				}
				int listContentTop = subView.getTop();
				int listRawTitleTop = mListRawTitle.getChildAt(0).getTop();
				// Offsets within 7 px count as aligned; e.g. title top 0 and content top -5 is
				// skipped, while -10 triggers a realign.
				if ((listRawTitleTop - 7) < listContentTop
						&& listContentTop < (listRawTitleTop + 7)) {
					return;
				}
				if (android.os.Build.VERSION.SDK_INT < 21) {
					return;
				} else {
					mListRawTitle.setSelectionFromTop(firstVisibleItem,
							listContentTop);
					// The content list is re-set to the same position and offset too, so both
					// lists stay pinned together.
					mListContent.setSelectionFromTop(firstVisibleItem, listContentTop);
				}
			}
		});

		// Mirrors the content's horizontal scroll onto the header scroll view, so the column
		// headers track their columns.
		mHorizScrolContent
				.setOnScrollViewListener(new IScrollViewListener() {

					@Override
					public void onScrollChanged(MXRTableScrollView scrollView,
												int x, int y, int oldx, int oldy) {
						if (mHorizScrolCell != null) {
							mHorizScrolCell.scrollTo(x, y);
						} else {
							return;
						}
					}
				});
	}

	/**
	 * Header cells are as wide as content cells but only as tall as the anchor.
	 */
	private void addCellTitleView(List<TableRow> data, int type) {
		MonthTableAdapter tableAdapter = new MonthTableAdapter(mContext, data, mWidth,
				mAnchorH, CELLTITLE, ClassScheduleFragment.this, type);
		mListCellTitle.setAdapter(tableAdapter);


	}

	/**
	 * Kept in a field because titleNotify refreshes this adapter later.
	 */
	private void addRowTitleView(List<TableRow> data, int type) {
		tableAdapter1 = new MonthTableAdapter(mContext, data, mAnchorW, mHeight,
				ROWTITLE, ClassScheduleFragment.this, type);
		mListRawTitle.setAdapter(tableAdapter1);
	}

	/**
	 * 展示时间选择框
	 *
	 * @param con
	 */
	private void showPopupWindow(final int con) {
		// These locals hide the cell-size fields; the popup is as wide as the year label and has a
		// fixed height.
		int mWidth = mTextViewYear.getWidth();
		int mHeight = (int) getResources().getDimension(
				R.dimen.window_height);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_classschedule_time_listview_layout, null);
		mListView = (ListView) view
				.findViewById(R.id.popupwindow_listView);
		popupWindow = new PopupWindow(view, mWidth, mHeight);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.date_pull_bg));
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// con picks both the data list and the label the popup drops down from.
		if (con == YEAR) {
			list = list1;
			popupWindow.showAsDropDown(mTextViewYear);
		}
		if (con == MONTH) {
			list = list2;
			popupWindow.showAsDropDown(mTextViewMonth);
		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, list,
				R.layout.fragment_classschudule_time_list_item,
				new String[]{"key"}, new int[]{R.id.tv_calender_item});
		mListView.setAdapter(adapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Without a network the popup closes and the selection stays as it was.
						if (ConnectServer.getInstance().checkNetwork(mContext) == null) {
							mContext.showToast(ClassScheduleFragment.this.getString(R.string.network_error));
							dismissPopupWindow();
							return;
						}
						if (con == YEAR) {
							mTextViewYear.setText(list.get(position).get("key"));
							// Relies on list1 starting at 2007 with no gaps, so position 0 means
							// 2007.
							sChoseYear = 2007 + position;
							// Refetches whichever schedule type is active, using the month that is
							// already selected.
							if (mCurrentSchedule == THEME) {
								getScheduleThemeInfo(new String[]{mClassID, String.valueOf(sChoseYear), String.valueOf(sChoseMonth)});
							}
							if (mCurrentSchedule == FIELD) {
								getScheduleFieldInfo(new String[]{mClassID, String.valueOf(sChoseYear), String.valueOf(sChoseMonth)});
							}
						}
						if (con == MONTH) {
							mTextViewMonth.setText(list.get(position).get("key"));
							sChoseMonth = position + 1;
							// The corner anchor cell also shows the selected month.
							mTextViewAnchor.setText(sChoseMonth + "月");
							if (mCurrentSchedule == THEME) {
								getScheduleThemeInfo(new String[]{mClassID, String.valueOf(sChoseYear), String.valueOf(sChoseMonth)});
							}
							if (mCurrentSchedule == FIELD) {
								getScheduleFieldInfo(new String[]{mClassID, String.valueOf(sChoseYear), String.valueOf(sChoseMonth)});
							}
						}
						dismissPopupWindow();
					}
				});

	}

	/**
	 * 关闭下拉列表
	 */
	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_date_set:
			// The date button toggles the date menu.
			if (!mIsAppear) {
				showDateChoseMenue();
			} else {
				disappearChoseMenue();
			}
				break;
			// 课程表主题详情展开
			case R.id.btn_month_more:
				// Expands the description to several lines and swaps the expand button for the
				// collapse button.
				mTextViewThemeDesc.setSingleLine(false);
				mButtonMore.setVisibility(View.GONE);
				mButtonClose.setVisibility(View.VISIBLE);
				break;
			// 课程表主题详情收起
			case R.id.btn_month_theme_close:
				mTextViewThemeDesc.setSingleLine(true);
				mButtonMore.setVisibility(View.VISIBLE);
				mButtonClose.setVisibility(View.GONE);
				break;
			// 本月按钮
			case R.id.tv_current_month:
				// If the labels already show today's year and month, nothing is refetched.
				// mCalendar holds the time captured when the fragment created its view.
				if (mTextViewYear.getText().toString()
						.equals(mCalendar.get(Calendar.YEAR) + "年")
						&& mTextViewMonth.getText().toString()
						.equals((mCalendar.get(Calendar.MONTH) + 1) + "月")) {
					return;
				}
				sChoseYear = mCalendar.get(Calendar.YEAR);
				sChoseMonth = mCalendar.get(Calendar.MONTH) + 1;
				mTextViewYear.setText(sChoseYear + "年");
				mTextViewMonth.setText(sChoseMonth + "月");
				mTextViewAnchor.setText(sChoseMonth+"月");
				if (mCurrentSchedule == THEME) {
					getScheduleThemeInfo(new String[]{mClassID, String.valueOf(sChoseYear), String.valueOf(sChoseMonth)});
				}

				if (mCurrentSchedule == FIELD) {
					getScheduleFieldInfo(new String[]{mClassID, String.valueOf(sChoseYear), String.valueOf(sChoseMonth)});
				}
				break;
			case R.id.tv_month:
				// 2 equals MONTH.
				showPopupWindow(2);
				break;
			case R.id.tv_theme1:
				mButtonTheme1.setTextColor(getResources().getColor(R.color.white));
				mButtonTheme1.setBackgroundResource(R.drawable.btn_syllabus_left);
				mButtonTheme2.setTextColor(getResources().getColor(
						R.color.syn_theme_tv_color));
				mButtonTheme2.setBackgroundResource(0);
				mLinearLayoutThemeName.setVisibility(View.VISIBLE);
				mLinearLayoutThemeDesc.setVisibility(View.VISIBLE);
				mTextViewThemeDesc.setSingleLine(true);
				if (mButtonClose.getVisibility() == View.VISIBLE) {
					mButtonClose.setVisibility(View.GONE);
				}

				// mCurrentSchedule switches only after the fetch starts; the result is still drawn
				// correctly because the handler branches on msg.what.
				getScheduleThemeInfo(new String[]{mClassID, String.valueOf(sChoseYear), String.valueOf(sChoseMonth)});
				mCurrentSchedule = 1;
				break;
			case R.id.tv_theme2:
				mButtonTheme1.setTextColor(getResources().getColor(R.color.syn_theme_tv_color));
				mButtonTheme1.setBackgroundResource(0);
				mButtonTheme2.setTextColor(getResources()
						.getColor(R.color.white));
				mButtonTheme2.setBackgroundResource(R.drawable.btn_syllabus_right);
				mLinearLayoutThemeName.setVisibility(View.GONE);
				mLinearLayoutThemeDesc.setVisibility(View.GONE);
				if (mButtonClose.getVisibility() == View.VISIBLE) {
					mButtonClose.setVisibility(View.GONE);
				}
				getScheduleFieldInfo(new String[]{mClassID, String.valueOf(sChoseYear), String.valueOf(sChoseMonth)});

				mCurrentSchedule = 2;
				break;
			case R.id.tv_year:
				// 1 equals YEAR.
				showPopupWindow(1);
				break;
			default:
				break;
		}
	}

	/**
	 * Starts a background fetch of the theme schedule and posts the result to mHandler with what =
	 * THEME. When the network check fails, a toast is shown and the statics and labels are reset
	 * to the last saved theme year and month; the thread still starts with the params given by the
	 * caller.
	 */
	private void getScheduleThemeInfo(final String[] params) {
		if (ConnectServer.getInstance().checkNetwork(mContext) == null) {
			mContext.showToast(getString(R.string.network_error));
			sChoseYear = sharedPreferences.getInt("ThemeYear", sChoseYear);
			sChoseMonth = sharedPreferences.getInt("ThemeMonth", sChoseMonth);
			mTextViewYear.setText(sChoseYear + "年");
			mTextViewMonth.setText(sChoseMonth + "月");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, so only the message is built here and the views are
				// updated in mHandler.
				ClassSchedule classSchedulThemeInfo = ConnectServer.getInstance().getClassScheduleThemeInfo(params);
				Message msg = Message.obtain();
				msg.what = THEME;
				msg.obj = classSchedulThemeInfo;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Same as getScheduleThemeInfo, for the field schedule, using the Field preference keys and
	 * what = FIELD.
	 */
	private void getScheduleFieldInfo(final String[] params) {
		if (ConnectServer.getInstance().checkNetwork(mContext) == null) {
			mContext.showToast(getString(R.string.network_error));
			sChoseYear = sharedPreferences.getInt("FieldYear", sChoseYear);
			sChoseMonth = sharedPreferences.getInt("FieldMonth", sChoseMonth);
			mTextViewYear.setText(sChoseYear + "年");
			mTextViewMonth.setText(sChoseMonth + "月");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClassSchedule classScheduleFeildInfo = ConnectServer.getInstance().getClassScheduleFeildInfo(params);
				Message msg = Message.obtain();
				msg.what = FIELD;
				msg.obj = classScheduleFeildInfo;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread and renders a fetched schedule. A result whose table is null leaves
	 * the current views as they are.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			ClassSchedule classSchedule = (ClassSchedule) msg.obj;
			if (classSchedule.getTable() != null) {
				if (msg.what == THEME) {
					// The description is reset to one line with the expand button hidden, then the
					// expand button is shown only if measureText finds the text wider than the
					// space available.
					mButtonMore.setVisibility(View.INVISIBLE);
					if (mButtonClose.getVisibility() == View.VISIBLE) {
						mButtonClose.setVisibility(View.GONE);
					}
					mTextViewThemeDesc.setSingleLine(true);
					mTextViewThemeName.setText(mContext.getResources()
							.getString(R.string.theme_name) + classSchedule.getThemeName());
					mTextViewThemeDesc.setText(mContext.getResources()
							.getString(R.string.theme_desc) + classSchedule.getThemeDesc());
					setTextBold(mTextViewThemeName);
					setTextBold(mTextViewThemeDesc);
					if (measureText(mTextViewThemeDesc)) {
						mButtonMore.setVisibility(View.VISIBLE);
					} else {
						mButtonMore.setVisibility(View.GONE);
					}
					// Saved only after a table arrived, so the values restored when offline are
					// the last ones shown with data.
					saveCurrentTime(sharedPreferences, THEME);
					// The header, content and row-title lists are rebuilt in this order from the
					// same table.
					addCellTitleView(getCellTitle(classSchedule), THEME);
					addContentView(getContent(classSchedule), THEME);
					addRowTitleView(getRowTitle(classSchedule), THEME);
				} else if (msg.what == FIELD) {
					saveCurrentTime(sharedPreferences, FIELD);
					addCellTitleView(getCellTitle(classSchedule), FIELD);
					addContentView(getContent(classSchedule), FIELD);
					addRowTitleView(getRowTitle(classSchedule), FIELD);
				}
				mTextViewAnchor.setText(sChoseMonth+"月");
				mTextViewAnchor.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
		}
	};

	/**
	 * 获取单元格的列头
	 *
	 * @param classSchedule
	 * @return
	 */
	private List<TableRow> getCellTitle(ClassSchedule classSchedule) {
		// Builds one header row from row 0 without its first cell, which is the corner under the
		// anchor. E.g. a row 0 of 5 cells gives 4 header cells, cells[0..3] = row0[1..4]. The
		// table needs at least one row, and row 0 needs at least one cell.
		List<TableRow> tableRowList2 = new ArrayList<TableRow>();
		TableRow tableRow = new TableRow();
		int mCellCount = classSchedule.getTable().getTableRowList().get(0)
				.getTableCells().length;
		TableCell[] cells = new TableCell[mCellCount - 1];
		for (int i = 1; i < mCellCount; i++) {
			cells[i - 1] = classSchedule.getTable().getTableRowList().get(0)
					.getTableCells()[i];
		}
		tableRow.setTableCells(cells);
		tableRowList2.add(tableRow);
		return tableRowList2;

	}

	/**
	 * 获取每行标题
	 *
	 * @param classSchedule
	 * @return
	 */
	private List<TableRow> getRowTitle(ClassSchedule classSchedule) {
		// Takes the first cell of every row after row 0; e.g. a table of 7 rows gives 6 row
		// titles.
		List<TableRow> tableRowList1 = new ArrayList<TableRow>();
		int mRowCount = classSchedule.getTable().getTableRowList().size();
		for (int i = 1; i < mRowCount; i++) {
			TableCell[] cells = {classSchedule.getTable().getTableRowList()
					.get(i).getTableCells()[0]};
			TableRow tableRow = new TableRow(cells);
			tableRowList1.add(tableRow);
		}
		return tableRowList1;
	}

	/**
	 * 获取每行数据
	 *
	 * @param classSchedule
	 * @return
	 */
	private List<TableRow> getContent(ClassSchedule classSchedule) {
		// The row width comes from row 0, and each later row copies cells 1 to n-1. Every row must
		// have at least as many cells as row 0, otherwise the copy runs past the row's end.
		List<TableRow> totalTable = classSchedule.getTable().getTableRowList();
		List<TableRow> tableRowList = new ArrayList<TableRow>();
		for (int i = 1; i < totalTable.size(); i++) {
			int mCellCount = totalTable.get(0).getTableCells().length;
			TableRow tableRow = new TableRow();
			TableCell[] cells = new TableCell[mCellCount - 1];
			for (int j = 1; j < mCellCount; j++) {
				cells[j - 1] = totalTable.get(i).getTableCells()[j];
			}
			tableRow.setTableCells(cells);
			tableRowList.add(tableRow);
		}
		return tableRowList;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stores the current selection under the keys of the given type and commits synchronously.
	 */
	private void saveCurrentTime(SharedPreferences sharedPreferences, int type) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (type == THEME) {
			editor.putInt("ThemeYear", sChoseYear);
			editor.putInt("ThemeMonth", sChoseMonth);
		}
		if (type == FIELD) {
			editor.putInt("FieldYear", sChoseYear);
			editor.putInt("FieldMonth", sChoseMonth);
		}
		editor.commit();
	}

	@Override
	public void titleNotify(final int position1) {
		tableAdapter1.notifyDataSetChanged();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mListContent.setSelection(position1);
				mListRawTitle.setSelection(position1);
			}
		});
	}

	/**
	 * Leaves the first five characters plain and bolds the rest. The text must be at least five
	 * characters long or setSpan throws.
	 */
	private void setTextBold(TextView view) {
		SpannableStringBuilder spanStr = new SpannableStringBuilder(view
				.getText().toString());
		StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
		spanStr.setSpan(span, 5, view.getText().toString().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spanStr);
	}

	/**
	 * 计算显示的文本长度大小
	 *
	 * @param textView
	 * @return
	 */
	private boolean measureText(TextView textView) {
		float textLength = textView.getPaint().measureText(
				textView.getText().toString());
		Display display = mContext.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float viewWidth = outMetrics.widthPixels
				- mContext.getResources().getDimensionPixelSize(
				R.dimen.schedule_10)
				- mContext.getResources().getDimensionPixelSize(
				R.dimen.schedule_50);
		if (textLength > viewWidth) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The menu is made visible before its opening animation starts, and the flag is set at once.
	 */
	private void showDateChoseMenue(){
		mLinearLayoutDateSet.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.date_ll_out);
		mLinearLayoutDateSet.startAnimation(animation);
		mIsAppear = true;
	}

	/**
	 * The flag is cleared at once, and the menu is hidden only after the animation duration, and
	 * only if it was not reopened in the meantime.
	 */
	private void disappearChoseMenue(){
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.date_ll_in);
		mLinearLayoutDateSet.startAnimation(animation);
		mLinearLayoutDateSet.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mIsAppear) {
					mLinearLayoutDateSet.setVisibility(View.GONE);
				}
			}
		}, mContext.getResources().getInteger(R.integer.duration));
		mIsAppear = false;
	}
}
