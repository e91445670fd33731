/*
 * Shows one week of a class's schedule as a table with a fixed column of row titles on the left, a
 * fixed header row of column titles on top, and a scrollable grid of content cells. onCreate
 * builds the year, month and week picker lists, binds the views, then fetches the week for the
 * logged-in class on a worker thread. The result comes back through mHandler, which fills the
 * theme texts and splits the table into three row lists, each shown by its own WeekTableAdapter.
 * Scroll listeners keep the title column and header row aligned with the content grid. Picking a
 * year, month or week from a popup fetches again with the new selection.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.adapter.WeekTableAdapter;
import com.syviria.ecnu.teacher.model.ClassSchedule;
import com.syviria.ecnu.teacher.model.TableCell;
import com.syviria.ecnu.teacher.model.TableRow;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.view.ClassScheduleFragment;
import com.syviria.ecnu.teacher.view.IScrollViewListener;
import com.syviria.ecnu.teacher.view.MXRTableListView;
import com.syviria.ecnu.teacher.view.MXRTableScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the adapters' RowTitleNotify callback, supplying stub heights and re-aligning the
 * two lists after a row-title change.
 */
public class ClassScheduleWeekActivity extends BaseActivity implements OnClickListener,WeekTableAdapter.RowTitleNotify {

    /**
     * Header-row scroller; nothing here scrolls it directly, it copies the content scroller's
     * horizontal offset.
     */
    private MXRTableScrollView mHorizScrolCell;

    private MXRTableScrollView mHorizScrolContent;

    private MXRTableListView mListContent;

    private MXRTableListView mListCellTitle;

    private MXRTableListView mListRawTitle;

    /**
     * Visible columns per screen; the cell width is the screen width left over beside the title
     * column, divided by this.
     */
    public final int DEFAULT_CELL_COUNT = 4;

    /**
     * Visible rows per screen, used the same way to derive the cell height.
     */
    public final int DEFAULT_ROW_COUNT = 3;

    public int mCellCount = DEFAULT_CELL_COUNT;

    /**
     * Works out to 6.
     */
    public int mRowCount = DEFAULT_ROW_COUNT * 2;

    /**
     * 课表单元格的宽/高
     */
    private int mWidth = 0;

    /**
     * Both are set once in initView from the screen size, e.g. a 1080 px wide screen with a 120 px
     * anchor width gives a cell width of (1080 - 120) / 4 = 240.
     */
    private int mHeight = 0;

    /**
     * around view width /height
     */
    private int mAnchorW = 0;

    /**
     * mAnchorW is the width of the row-title column and mAnchorH the height of the header row.
     */
    private int mAnchorH = 0;

    private ListView mListView = null;

    /**
     * Popup lists for years, months and weeks; each entry maps "key" to the label shown in the
     * popup.
     */
    private List<HashMap<String, String>> list1 = null;

    private List<HashMap<String, String>> list2 = null;

    private List<HashMap<String, String>> list3 = null;

    /**
     * Points at whichever of list1, list2 or list3 the current popup shows, so the item-click
     * handler reads the same list the popup was built from.
     */
    private List<HashMap<String, String>> list = null;

    // 两个线性容器，用于放textview，textview还有内容。
    private LinearLayout mLinearLayoutStub1 = null, mLinearLayoutStub2 = null;

    // 四个textview容器，用于测量当班level一的高度
    private TextView mStubView1 = null, mStubView2 = null, mStubView3 = null, mStubView4 = null;

    /**
     * 显示课表上面的月份和年份以及展开按钮对应的TextView
     */
    private TextView mTextViewYear, mTextViewMonth, mTextViewWeek;

    private ImageView mImageViewBack = null;

    private PopupWindow popupWindow = null;

    private TextView mTextViewThemeName, mTextViewThemeDesc;

    private Calendar mCalendar = null;

    /**
     * Same values as the type codes 1, 2 and 3 passed to showPopupWindow.
     */
    private final int YEAR = 1, MONTH = 2, WEEK = 3;

    /**
     * Overwritten in initView with the logged-in user's class ID before the first fetch.
     */
    private String mClassID = "4";

    private int mChoseYear = 0;

    private int mChoseMonth = 0;

    private int mChoseWeek = 0;

    /**
     * View types handed to WeekTableAdapter to tell the three tables apart.
     */
    private final int ROWTITLE = 0, CELLTITLE = 1, CONTENT = 2;

    private ImageView mButtonMore = null;

    private ImageView mButtonClose = null;

    private View mAnchorView = null;

    /**
     * Kept because titleNotify refreshes it; it stays null until the first schedule has loaded.
     */
    private WeekTableAdapter tableAdapter1 = null;

    private ClassSchedule mClassSchedule = null;

    private Button mButtonDateSet = null;

    private LinearLayout mLinearLayoutDateSet = null;

    /**
     * True while the date-setting panel is expanded; onClick and the vertical scroll listener read
     * it to decide whether to collapse the panel.
     */
    private boolean mIsAppear = false;

    private Dialog mToastDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_classschedule_week_layout);

        // initList must run first because initView reads list3 to label the chosen week.
        initList();
        initView();

        // Parameters go in the order class ID, year, month, week; by this point mClassID holds the
        // logged-in class.
        getScheduleWeekInfo(new String[] {mClassID, String.valueOf(mChoseYear), String.valueOf(mChoseMonth),
                String.valueOf(mChoseWeek)});

    }

    private void initList(){
        mCalendar = Calendar.getInstance();

        // 下面的三个循环初始化了年、月、周的列表

        list1 = new ArrayList<HashMap<String, String>>();
        // Years from 2007 up to last year; with the next loop the list has no gaps, so position p
        // always means year 2007 + p, which the popup click handler relies on.
        for(int i = 2007; i < mCalendar.get(Calendar.YEAR); i++){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", i + "年");
            list1.add(map);
        }
        // Adds the current year and the seven years after it.
        for(int i = mCalendar.get(Calendar.YEAR); i < mCalendar.get(Calendar.YEAR) + 8; i++){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", i + "年");
            list1.add(map);
        }

        list2 = new ArrayList<HashMap<String, String>>();
        for(int i = 1; i < 13; i++){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", i + "月");
            list2.add(map);
        }

        list3 = new ArrayList<HashMap<String, String>>();
        String[] ceek = new String[]{"第一周","第二周","第三周","第四周"};
        // Week positions 0 to 3 hold the labels for weeks 1 to 4.
        for(int i = 1; i < ceek.length+1; i++){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", ceek[i-1]);
            list3.add(map);
        }
    }

    private void initView(){
        // calculate view w,h
        // 计算显示区域的宽度，分成4个单元
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mAnchorW = (int)getResources().getDimension(R.dimen.anchor_w);
        mAnchorH = (int)getResources().getDimension(R.dimen.anchor_h);
        // Integer division drops the remainder, so the cells can fall a few pixels short of the
        // screen edge.
        mWidth = (displayMetrics.widthPixels - mAnchorW) / DEFAULT_CELL_COUNT;
        mHeight = (displayMetrics.heightPixels - mAnchorH) / DEFAULT_ROW_COUNT;

        mLinearLayoutStub1 = (LinearLayout)findViewById(R.id.ll_stub1);
        mLinearLayoutStub2 = (LinearLayout)findViewById(R.id.ll_stub2);

        mStubView1 = (TextView)findViewById(R.id.stub1);
        // mStubView2 and mStubView4 are invisible measuring views; setTextForStubView fills them
        // with content text so getStubHeight can read how tall that text wraps.
        mStubView2 = new TextView(this);

        mStubView3 = (TextView)findViewById(R.id.stub3);
        mStubView4 = new TextView(this);

        LinearLayout.LayoutParams lp;
        // Both measuring views are five cells wide and take their height from their text.
        lp = new LayoutParams(5*mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mStubView2.setVisibility(View.INVISIBLE);
        mStubView4.setVisibility(View.INVISIBLE);
        mLinearLayoutStub1.addView(mStubView2, lp);
        mLinearLayoutStub2.addView(mStubView4, lp);

        mAnchorView = findViewById(R.id.anchor);

        mButtonClose = (ImageView)findViewById(R.id.btn_week_close);

        mButtonDateSet = (Button)findViewById(R.id.btn_week_date_set);
        mLinearLayoutDateSet = (LinearLayout)findViewById(R.id.ll_date_week_set);

        // Replaces the placeholder class ID, so every fetch uses the logged-in user's class.
        mClassID = MXRDBManager.getInstance(this).getLoginUserClassID();

        mButtonMore = (ImageView)findViewById(R.id.btn_more_close);

        mImageViewBack = (ImageView)findViewById(R.id.iv_week_back);

        mHorizScrolCell = (MXRTableScrollView)findViewById(R.id.horizontal_scroll_cell1);
        mHorizScrolContent = (MXRTableScrollView)findViewById(R.id.horizontal_scroll_content1);
        mHorizScrolCell.setHorizontalScrollBarEnabled(false);
        mHorizScrolContent.setHorizontalScrollBarEnabled(false);

        mListContent = (MXRTableListView)findViewById(R.id.list_content1);
        mListCellTitle = (MXRTableListView)findViewById(R.id.list_cell_title1);
        mListRawTitle = (MXRTableListView)findViewById(R.id.list_raw_title1);

        mTextViewThemeName = (TextView)findViewById(R.id.tv_week_schedule_name);
        mTextViewThemeDesc = (TextView)findViewById(R.id.tv_week_schedule_desc);

        // 初始化三个TextView，
        mTextViewYear = (TextView)findViewById(R.id.tv_week_year);
        mTextViewMonth = (TextView)findViewById(R.id.tv_week_month);
        mTextViewWeek = (TextView)findViewById(R.id.tv_week);

        // 初始化做过选择之后的年月周
        mChoseYear = ClassScheduleFragment.sChoseYear;
        mChoseMonth = ClassScheduleFragment.sChoseMonth;
        // The week must be 1 to 4; when the extra is missing it defaults to 0, and the label
        // lookup below would then ask for index -1.
        mChoseWeek = getIntent().getIntExtra("mWeek", 0);// 取出周的信息

        // 初始化textview的内容
        mTextViewYear.setText(mChoseYear + "年");
        mTextViewMonth.setText(mChoseMonth + "月");
        mTextViewWeek.setText(list3.get(mChoseWeek-1).get("key"));


        mButtonDateSet.setOnClickListener(this);
        mButtonMore.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
        mTextViewYear.setOnClickListener(this);
        mTextViewMonth.setOnClickListener(this);
        mTextViewWeek.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
    }

    private void addContentView(List<TableRow> rawData){
        // Content rows hold every cell except each row's first, each cell sized mWidth by mHeight.
        WeekTableAdapter tableAdapter = new WeekTableAdapter(ClassScheduleWeekActivity.this, rawData, mWidth, mHeight, CONTENT,this);
        // content listview setting
        mListContent.setAdapter(tableAdapter);

        // 响应滚动事件 ---->>>> 纵向
        mListContent.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any scroll collapses an open date panel first.
                if(mIsAppear){
                    disappearChoseMenue();
                }

                // 让左侧标题列与内容列对齐
                View firstChild = view.getChildAt(0);
                if(firstChild == null || mListRawTitle == null){
                    return;
                }
                // When scrolling settles, the title column is moved to the content list's first
                // visible position and pixel offset, so both stop on the same row.
                int top = firstChild.getTop();
                int index = mListRawTitle.getChildAt(0).getTop();
                int firstVisibleItem = view.getFirstVisiblePosition();
                if(top != index){
                    mListRawTitle.setSelectionFromTop(firstVisibleItem, top);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                View firstChild = view.getChildAt(0);
                if(firstChild == null || mListRawTitle == null || mListRawTitle.getChildCount() <= 0){
                    return;
                }
                int top = firstChild.getTop();
                int index = mListRawTitle.getChildAt(0).getTop();
                // A gap under 7 px either way is ignored, so small drift does not force a resync
                // on every frame; e.g. content top -40 against title top -36 is left alone, but
                // against -50 both lists are set to the content's position at offset -40.
                if(index - 7 < top && top < index + 7){
                    return;
                }
                mListRawTitle.setSelectionFromTop(firstVisibleItem, top);
                // The content list is set as well, so both lists hold the same position and
                // offset.
                mListContent.setSelectionFromTop(firstVisibleItem, top);
            }
        });

        // 响应滚动事件 ----->>>>横向
        mHorizScrolContent.setOnScrollViewListener(new IScrollViewListener() {

            public void onScrollChanged(MXRTableScrollView scrollView, int x, int y, int oldx, int oldy){
                if(mHorizScrolCell != null){
                    // The header row takes the content grid's x and y offsets; only the content
                    // scroller has a listener, so scrolling the header does not move the grid.
                    mHorizScrolCell.scrollTo(x, y);
                }
            }
        });
    }

    private void addCellTitleView(List<TableRow> rawData){
        // Header cells use the content cell width with the header-row height, so header columns
        // line up with the content columns.
        WeekTableAdapter tableAdapter = new WeekTableAdapter(ClassScheduleWeekActivity.this, rawData, mWidth, mAnchorH, CELLTITLE,this);
        mListCellTitle.setAdapter(tableAdapter);
    }

    /**
     * 添加系统自动生成的表格的左表格
     *
     * @param rowTitledata
     */
    private void addRowTitleView(List<TableRow> rowTitledata){
        // Row titles use the title-column width with the content cell height, so each title sits
        // beside its content row.
        tableAdapter1 = new WeekTableAdapter(ClassScheduleWeekActivity.this, rowTitledata, mAnchorW, mHeight, ROWTITLE,this);
        mListRawTitle.setAdapter(tableAdapter1);
    }

    /**
     * 显示下拉框
     *
     * @param type
     */
    @SuppressWarnings("deprecation")
    private void showPopupWindow(final int type){
        // 设置宽度
        int width = mTextViewYear.getWidth();
        // 设置高度
        int height = (int)getResources().getDimension(R.dimen.window_height);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.fragment_classschedule_time_listview_layout, null);
        mListView = (ListView)view.findViewById(R.id.popupwindow_listView);

        // The popup is as wide as the year label and a fixed dimension high; being focusable and
        // outside-touchable with a background set, it closes on a touch outside it.
        popupWindow = new PopupWindow(view, width, height);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.date_pull_bg));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // type selects both the list and the label the popup drops down from; a type other than 1
        // to 3 leaves list as it was and never shows the popup.
        if(type == 1){
            list = list1;
            popupWindow.showAsDropDown(mTextViewYear);
        }
        if(type == 2){
            list = list2;
            popupWindow.showAsDropDown(mTextViewMonth);
        }
        if(type == 3){
            list = list3;
            popupWindow.showAsDropDown(mTextViewWeek);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.fragment_classschudule_time_list_item, new String[] {
            "key"
        }, new int[] {
            R.id.tv_calender_item
        });
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                if(type == 1){
                    mTextViewYear.setText(list.get(position).get("key"));
                    // The position maps straight back to a year, e.g. position 3 is 2010, because
                    // list1 starts at 2007 with no gaps.
                    mChoseYear = position + 2007;
                    // Each pick fetches again with all four current values, so the other two
                    // selections are kept.
                    getScheduleWeekInfo(new String[] {mClassID, String.valueOf(mChoseYear), String.valueOf(mChoseMonth),
                            String.valueOf(mChoseWeek)});
                }
                if(type == 2){
                    mTextViewMonth.setText(list.get(position).get("key"));
                    // Months are listed 1 to 12 in order, so position 0 is month 1.
                    mChoseMonth = position + 1;
                    getScheduleWeekInfo(new String[] {mClassID, String.valueOf(mChoseYear), String.valueOf(mChoseMonth),
                            String.valueOf(mChoseWeek)});
                }
                if(type == 3){
                    mTextViewWeek.setText(list.get(position).get("key"));
                    // Likewise position 0 is week 1.
                    mChoseWeek = position+1;
                    getScheduleWeekInfo(new String[] {mClassID, String.valueOf(mChoseYear), String.valueOf(mChoseMonth),
                            String.valueOf(mChoseWeek)});
                }
                // The popup closes after any pick.
                dismissPopupWindow();
            }
        });
    }

    private void dismissPopupWindow(){
        // Does nothing when no popup has been created or it is already closed.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    public void onClick(View v){
        switch(v.getId()){
            case R.id.btn_week_date_set:
                // The same button both expands and collapses the date panel, chosen by mIsAppear.
                if(!mIsAppear){
                    showDateChoseMenue();
                }else{
                    disappearChoseMenue();
                }
                break;
            case R.id.btn_more_close:
                // More and close swap places, either showing every line of the description or
                // folding it back to one line.
                mTextViewThemeDesc.setSingleLine(false);
                mButtonMore.setVisibility(View.GONE);
                mButtonClose.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_week_close:
                mTextViewThemeDesc.setSingleLine(true);
                mButtonMore.setVisibility(View.VISIBLE);
                mButtonClose.setVisibility(View.GONE);
                break;
            case R.id.tv_week_year:
                showPopupWindow(1);
                break;
            case R.id.tv_week_month:
                showPopupWindow(2);
                break;
            case R.id.iv_week_back:
                finish();
                break;
            case R.id.tv_week:
                showPopupWindow(3);
                break;
        }
    }

    /**
     * 接收后台线程取回的课表并刷新界面
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){

            // A schedule that arrives after the user has left the screen is dropped.
            if(msg == null || isFinishing()){
                return;
            }

            // The worker thread places the fetched ClassSchedule in msg.obj.
            mClassSchedule = (ClassSchedule)msg.obj;

            // A schedule without a table is reported as a network problem instead of being drawn.
            if(mClassSchedule.getTable() != null){

                // Resets the expand state for each new schedule: the close button is hidden, the
                // description goes back to one line, and the more button is decided below.
                mButtonMore.setVisibility(View.INVISIBLE);
                if(mButtonClose.getVisibility() == View.VISIBLE){
                    mButtonClose.setVisibility(View.GONE);
                }

                mTextViewThemeDesc.setSingleLine(true);
                mTextViewThemeName.setText(getResources().getString(R.string.theme_word) + mClassSchedule.getBookName());
                mTextViewThemeDesc.setText(getResources().getString(R.string.theme_desc) + mClassSchedule.getBookDesc());
                mAnchorView.setBackgroundColor(getResources().getColor(R.color.white));

                // Bolds from character 6 of the name and character 5 of the description to the
                // end; the start index must not exceed the text length.
                setTextBold(mTextViewThemeName, 6);
                setTextBold(mTextViewThemeDesc, 5);

                // More is offered only when the description is wider than one line can show.
                if(measureText(mTextViewThemeDesc)) mButtonMore.setVisibility(View.VISIBLE);
                else mButtonMore.setVisibility(View.GONE);


                // Stub texts are set before the adapters are created, so the stub views already
                // hold this week's text when the adapters ask getStubHeight.
                setTextForStubView(mClassSchedule);
                addCellTitleView(getCellTitle(mClassSchedule));
                addContentView(getContent(mClassSchedule));
                // The row-title adapter is created last and stored in tableAdapter1, which
                // titleNotify needs.
                addRowTitleView(getRowTitle(mClassSchedule));

            }else {
                showToastDialog(getResources().getString(R.string.network_ill));
            }

        }
    };

    private void getScheduleWeekInfo(final String[] params){

        // When checkNetwork returns null a warning is shown; the fetch thread below is started
        // either way.
        if(ConnectServer.getInstance().checkNetwork(ClassScheduleWeekActivity.this) == null){
            showToastDialog(getResources().getString(R.string.network_error));
        }

        // The network call runs off the main thread; its result goes back through mHandler so the
        // views are updated on the thread that created the handler.
        new Thread(new Runnable() {
            public void run(){
                ClassSchedule mClassSchedule = ConnectServer.getInstance().getClassScheduleWeeKInfo(params);

                // Message.obtain takes a message from the shared pool rather than allocating a new
                // one.
                Message message = Message.obtain();
                message.obj = mClassSchedule;
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * 得到第一行的数据，把他的信息放入list中
     *
     * @return
     */
    private List<TableRow> getCellTitle(ClassSchedule classSchedule){
        List<TableRow> tableRowList = new ArrayList<TableRow>();
        TableRow mTableRow = new TableRow();
        // The first row is the header; its first cell sits above the title column and is dropped,
        // so a 5-cell header yields a single row of 4 column titles.
        int cell = classSchedule.getTable().getTableRowList().get(0).getTableCells().length;
        TableCell[] mCollect = new TableCell[cell - 1];
        for(int i = 1; i < cell; i++){
            mCollect[i - 1] = classSchedule.getTable().getTableRowList().get(0).getTableCells()[i];
        }
        mTableRow.setTableCells(mCollect);
        tableRowList.add(mTableRow);
        return tableRowList;
    }

    /**
     * 取出除第一行外每一行的第一个单元格，各自作为一行
     *
     * @return
     */
    private List<TableRow> getRowTitle(ClassSchedule classSchedule){
        List<TableRow> tableRowList = new ArrayList<TableRow>();
        // Row 0 is the header, so a table of 5 rows yields 4 title rows of one cell each.
        int row = classSchedule.getTable().getTableRowList().size();
        for(int i = 1; i < row; i++){
            TableCell[] mCollect = new TableCell[1];
            mCollect[0] = classSchedule.getTable().getTableRowList().get(i).getTableCells()[0];
            TableRow tb = new TableRow(mCollect);
            tableRowList.add(tb);
        }
        return tableRowList;
    }

    private List<TableRow> getContent(ClassSchedule classSchedule){
        List<TableRow> tableRowList = classSchedule.getTable().getTableRowList();
        List<TableRow> rawData = new ArrayList<TableRow>();

        for(int i = 1; i < tableRowList.size(); i++){
            // The width comes from the header row, so every later row needs at least as many cells
            // as the header; cell 0 of each row is skipped because it is that row's title.
            int cell = tableRowList.get(0).getTableCells().length;
            TableRow mTableRow = new TableRow();
            TableCell[] mCollect = new TableCell[cell - 1];
            for(int j = 1; j < cell; j++){
                mCollect[j - 1] = tableRowList.get(i).getTableCells()[j];
            }
            mTableRow.setTableCells(mCollect);
            rawData.add(mTableRow);
        }
        return rawData;
    }

    public void showToastDialog(String hint){
        // An empty or null hint shows nothing and leaves the previous dialog reference in place.
        if(TextUtils.isEmpty(hint))return;
        // The returned dialog is kept so onDestroy can close it.
        mToastDialog = MethodUtil.getInstance().showToast(this, hint);
    }

    private void dismissDialog(){
        if(mToastDialog != null && mToastDialog.isShowing()){
            mToastDialog.dismiss();
        }
    }

    @Override
    public void onDestroy(){
        // A dialog still showing is closed before the activity is destroyed, so its window does
        // not outlive the activity.
        dismissDialog();
        super.onDestroy();
    }

    private void setTextBold(TextView tv, int startIndex){
        // Spans are built over a plain copy of the current text, so any earlier styling is
        // replaced.
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(tv.getText().toString());
        mSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, tv.getText().toString().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(mSpannableStringBuilder);
    }

    /**
     * 测量内容是否能够在给定的单行TextView内显示完
     *
     * @param tv
     * @return
     */
    private boolean measureText(TextView tv){
        String txt = tv.getText().toString();
        // Measures the whole text on a single line with the view's own paint.
        float width = tv.getPaint().measureText(txt);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The space available is the screen width minus two fixed margins; wider text returns
        // true, meaning it would not fit on one line.
        if(width > dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.schedule_10) -getResources().getDimensionPixelSize(R.dimen.schedule_50)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void titleNotify(final int position){
        // Called by the adapters; it needs tableAdapter1, so it only works after the first
        // schedule has loaded.
        tableAdapter1.notifyDataSetChanged();
        // Posting runs the selection on a later pass of the main loop, after this call returns,
        // and then puts both lists at the same row.
        mHandler.post(new Runnable() {

            @Override
            public void run(){
                mListContent.setSelection(position);
                mListRawTitle.setSelection(position);
            }
        });
    }

    /**
     * 向下展开效果
     */
    private void showDateChoseMenue(){
        // The panel is made visible before the expand animation starts so the animation has
        // something to draw.
        mLinearLayoutDateSet.setVisibility(View.VISIBLE);
        mLinearLayoutDateSet.startAnimation(AnimationUtils.loadAnimation(ClassScheduleWeekActivity.this, R.anim.date_ll_out));
        mIsAppear = true;
    }

    /**
     * 向上收起的效果
     */
    private void disappearChoseMenue(){
        mLinearLayoutDateSet.startAnimation(AnimationUtils.loadAnimation(ClassScheduleWeekActivity.this, R.anim.date_ll_in));
        // Hiding waits for the animation duration so the collapse plays before the panel becomes
        // GONE; mIsAppear is cleared at once, so a click during the animation expands the panel
        // again.
        mLinearLayoutDateSet.postDelayed(new Runnable() {

            @Override
            public void run(){
                mLinearLayoutDateSet.setVisibility(View.GONE);
            }
        }, getResources().getInteger(R.integer.duration));
        mIsAppear = false;
    }

    /**
     * 返回anchor的view
     *
     * @return
     */
    public View getView(){
        // The anchor's background is set to white once a schedule loads.
        return this.mAnchorView;
    }

    @Override
    public int getStubHeight(int type){
        // Measured heights stay zero until the stub views have been through a layout pass.
        int height1 = mStubView1.getMeasuredHeight();
        int height2 = mStubView2.getMeasuredHeight();
        int height3 = mStubView3.getMeasuredHeight();
        int height4 = mStubView4.getMeasuredHeight();
        // Type 2 (CONTENT) gets the taller of stubs 1 and 2, and any other type gets the taller of
        // stubs 3 and 4; e.g. heights 80 and 120 give 120.
        return (type == 2) ? ((height1 > height2) ? (height1) : (height2)) : ((height3 > height4) ? (height3) : (height4));
    }

    private void setTextForStubView(ClassSchedule classSchedule){
        // Uses the third and fourth title rows (table rows 3 and 4) and the first content cell of
        // the matching rows, so the table needs at least 5 rows.
        String a_title = getRowTitle(classSchedule).get(2).getTableCells()[0].getValue().toString();
        Object a_con = getContent(classSchedule).get(2).getTableCells()[0].getValue();
        String b_title = getRowTitle(classSchedule).get(3).getTableCells()[0].getValue().toString();
        Object b_con = getContent(classSchedule).get(3).getTableCells()[0].getValue();

        // Titles are stacked one character per line by convertVertical.
        if(a_title != null) mStubView1.setText(convertVertical(a_title).trim());
        // Missing content falls back to "a", so the stub still measures as one line of text.
        if(a_con != null) mStubView2.setText(getString(a_con.toString()));
        else mStubView2.setText("a");

        if(b_title != null) mStubView3.setText(convertVertical(b_title).trim());
        if(b_con != null) mStubView4.setText(getString(b_con.toString()));
        else mStubView4.setText("a");
    }

    private String convertVertical(String info){
        // Appends a newline after each character, then removes the last one, e.g. "abc" becomes
        // "a\nb\nc"; info must not be empty, or the delete would target index -1.
        char[] charString = info.toCharArray();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < charString.length; i++){
            sb.append(charString[i]);
            sb.append("\n");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private String getString(String str){
        // Overloads Activity.getString by parameter type; the text "null" and empty text both give
        // null, and otherwise each "#n" marker becomes a line break, e.g. "a#nb" gives two lines.
        if(str.equals("null") || TextUtils.isEmpty(str)) return null;
        else return str.replaceAll("#n", "\n");
    }
}
