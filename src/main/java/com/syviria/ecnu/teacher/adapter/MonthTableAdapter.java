/*
 * Builds the rows of a schedule grid for a ListView: each TableRow becomes a horizontal
 * LinearLayout of fixed-width cells, drawn one of three ways chosen by the adapter's type: a month
 * row of clickable week cells, a column of vertical row titles, or content cells that hold either
 * text or a book. A text cell too tall for its row gets a more/close button; pressing it flips the
 * row's check flag, records the row's height in the static mCheckItems map, refreshes the list and
 * passes the position to the RowTitleNotify callback. Row heights are read from both the TableRow
 * flags and mCheckItems, which lets a row-title adapter match the height of an expanded content
 * row. A book cell opens the book when the database holds it with load state 3, reports its
 * download state when it is queued, and otherwise offers to download it.
 */
package com.syviria.ecnu.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.ClassScheduleWeekActivity;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.model.Book;
import com.syviria.ecnu.teacher.model.LoadInfor;
import com.syviria.ecnu.teacher.model.TableCell;
import com.syviria.ecnu.teacher.model.TableRow;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.MXRDBManager;
import com.syviria.ecnu.teacher.util.MXRDownloadManager;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.view.MXRAlertDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthTableAdapter extends BaseAdapter {

    /** 记录点击项 */
    private static HashMap<Integer, Pair> mCheckItems = new HashMap<>();

    /**
     * Values compared with mType; any other type value draws content cells (text or book).
     */
    private final int ROW_TITLE = 0, CELL_TITLE = 1;

    private Context mContext;

    /**
     * mWidth is the width of each cell, not of the whole row; mHeight is the default height that
     * rows are sized from.
     */
    private int mWidth, mHeight;

    private RowTitleNotify mRowTitleNotify;

    /** 课程表类型 */
    private int mScheduleType;

    /** 表类型 */
    private int mType;

    private List<TableRow> mTableRow;

    /**
     * A single dialog is created on first use and then reused, with its text replaced, for every
     * later book.
     */
    private MXRAlertDialog mDownloadBookAlertDialog = null;

    /**
     * Called after the expand or collapse button changes a row, with that row's list position.
     */
    public interface RowTitleNotify {
        public void titleNotify(int position);
    }

    /**
     * Expand state recorded per list position: the height to use and whether the row is expanded.
     */
    private class Pair {
        private int mMaxHeight;
        private boolean mIsCheck;
    }

    /**
     * type picks the cell kind (ROW_TITLE, CELL_TITLE or content); scheduleType 2 selects the
     * layout in which every unexpanded row is half of tableHeight.
     */
    public MonthTableAdapter(Context context, List<TableRow> tableRow, int tableWidth, int tableHeight, int type,
            RowTitleNotify rowTitleNotify, int scheduleType) {
        mContext = context;
        mTableRow = tableRow;
        mWidth = tableWidth;
        mHeight = tableHeight;
        mType = type;
        mRowTitleNotify = rowTitleNotify;
        mScheduleType = scheduleType;
        // mCheckItems is static, so every adapter instance shares it; each construction clears any
        // expand state recorded earlier.
        mCheckItems.clear();
    }

    @Override
    public int getCount() {
        return mTableRow.size();
    }

    @Override
    public TableRow getItem(int position) {
        return mTableRow.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so each call builds a new row view and rebinds all listeners and
     * button states from the TableRow. The height passed here is the height of each cell: an
     * expanded row uses its measured maxHeight only when that exceeds mHeight.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TableRow tableRow = mTableRow.get(position);

        // 行已展开且最大高度大于默认高度时使用最大高度，否则使用默认高度
        if (tableRow.isCheck() && tableRow.getMaxHeight() > mHeight) {
            return new TableRowView(mContext, tableRow, position, mWidth, tableRow.getMaxHeight(), mType, mScheduleType);
        } else {
            return new TableRowView(mContext, tableRow, position, mWidth, mHeight, mType, mScheduleType);
        }
    }

    /**
     * 一行中的格子
     */
    class TableRowView extends LinearLayout {

        /**
         * The row's own height comes from its LayoutParams (set below), while height sizes the
         * month cells; title and content cells fill the row's height instead.
         */
        public TableRowView(final Context context, final TableRow tableRow, final int position, int width, int height,
                final int type, int scheduleType) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            // 设置行高
            if (type != CELL_TITLE) {
                // A record exists only for positions whose more/close button was pressed since the
                // map was last cleared.
                Pair record = mCheckItems.get(position);
                // A row counts as expanded when either its own flag or the shared record says so.
                // An expanded row-title row takes the record's height, so it follows the content
                // row that was toggled; other expanded rows take the TableRow's maxHeight.
                if (scheduleType == 2) {
                    if (tableRow.isCheck() || (record != null && record.mIsCheck)) {
                        if (type == ROW_TITLE && record != null) {
                            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    record.mMaxHeight));
                        } else {
                            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tableRow
                                    .getMaxHeight()));
                        }
                    } else {
                        // With scheduleType 2, every unexpanded row is half the default height,
                        // e.g. mHeight 200 gives 100.
                        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight / 2));
                    }
                } else {
                    if (tableRow.isCheck() || (record != null && record.mIsCheck)) {
                        if (type == ROW_TITLE && record != null) {
                            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    record.mMaxHeight));
                        } else {
                            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tableRow
                                    .getMaxHeight()));
                        }
                    } else {
                        // Only the first two positions are half height here; for example, with
                        // mHeight 200, rows 0 and 1 are 100 and the rest are 200.
                        if (position == 0 || position == 1) {
                            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight / 2));
                        } else {
                            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                        }
                    }
                }
            }

            TableCell tempCellValue = null;
            // Cells are laid left to right in index order, and i also drives the week number and
            // the background colour pattern.
            for (int i = 0; i < tableRow.getSize(); i++) {
                tempCellValue = tableRow.getCellValue(i);

                // Default cell size; the title and content branches replace it with a height that
                // fills the row.
                LinearLayout.LayoutParams cellViewLayoutParams = new LinearLayout.LayoutParams(width, height);

                if (type == CELL_TITLE) {// 月表
                    TextView tvCellView = new TextView(context);
                    tvCellView.setGravity(Gravity.CENTER);

                    // Builds text like "第3周" plus a newline and the cell values for i = 2; the
                    // values keep the "#n" separators from jsonToString because getString is not
                    // applied here.
                    tvCellView.setText("第" + (i + 1) + "周" + "\n"
                            + jsonToString(valuetoJsonArray(tempCellValue.value)));
                    SpannableStringBuilder builder = new SpannableStringBuilder(tvCellView.getText().toString());
                    
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.green));
                    // Span 1..2 covers the single character after "第", which for weeks 1 to 9 is
                    // the whole week number; it is enlarged by 1.2× and coloured green.
                    builder.setSpan(sizeSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(colorSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCellView.setText(builder);
                    tvCellView.setBackgroundColor(getResources().getColor(R.color.schudle_bg3));
                    tvCellView.setTextSize(context.getResources().getInteger(R.integer.schedule_content_text_size));

                    // Each cell has 1-pixel margins and only the last cell has a right margin, so
                    // neighbouring cells share one gap and the row's green background shows
                    // through as grid lines.
                    if (i != tableRow.getSize() - 1) {
                        cellViewLayoutParams.setMargins(1, 1, 0, 1);
                    } else {
                        cellViewLayoutParams.setMargins(1, 1, 1, 1);
                    }

                    addView(tvCellView, cellViewLayoutParams);

                    tvCellView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // With no active network the click only shows a toast and goes no
                            // further.
                            NetworkInfo networkInfo = ConnectServer.getInstance().checkNetwork(context);
                            if (networkInfo == null) {
                                showToastDialog(context.getString(R.string.network_error));
                                return;
                            }
                            if (context instanceof MainManageActivity) {
                                Intent intent = new Intent(context, ClassScheduleWeekActivity.class);
                                // Reads the character at index 1 of the cell text, which for weeks
                                // 1 to 9 is the week number; for example, "第3周…" passes mWeek 3. A
                                // non-digit character becomes 0 via convertToInt.
                                intent.putExtra("mWeek", convertToInt(((TextView) v).getText().toString().substring(1, 2)));
                                context.startActivity(intent);
                            }

                        }
                    });
                } else if (type == ROW_TITLE) {
                    TextView tvCellView = new TextView(context);
                    tvCellView.setGravity(Gravity.CENTER);
                    // A null value leaves the title blank; otherwise each character goes on its
                    // own line so the title reads vertically.
                    if (null != tempCellValue.value) {
                        tvCellView.setText(convertVertical(jsonToString(valuetoJsonArray(tempCellValue.value))));
                    }
                    // Title backgrounds alternate by row parity only, not by column.
                    if (position % 2 == 0) {
                        tvCellView.setBackgroundColor(getResources().getColor(R.color.schudle_bg2));
                    } else {
                        tvCellView.setBackgroundColor(getResources().getColor(R.color.schudle_bg1));
                    }
                    tvCellView.setTextSize(context.getResources().getInteger(R.integer.schedule_content_text_size));

                    // Title cells fill the row height, so they follow whatever height was set for
                    // the row above. The bottom margin is 1 only for unexpanded rows from position
                    // 2 on, when scheduleType is not 2.
                    if (scheduleType == 2) {
                        cellViewLayoutParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
                        cellViewLayoutParams.setMargins(1, 1, 0, 0);
                    } else {
                        cellViewLayoutParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
                        if (tableRow.isCheck()) {
                            cellViewLayoutParams.setMargins(1, 1, 0, 0);
                        } else {
                            if (position == 0 || position == 1) {
                                cellViewLayoutParams.setMargins(1, 1, 0, 0);
                            } else {
                                cellViewLayoutParams.setMargins(1, 1, 0, 1);
                            }
                        }
                    }

                    addView(tvCellView, cellViewLayoutParams);
                } else {

                    // The margins follow the same rules as the title cells, so title and content
                    // grid lines stay aligned.
                    if (scheduleType == 2) {
                        cellViewLayoutParams = new LinearLayout.LayoutParams(
                                width, LayoutParams.MATCH_PARENT);
                        cellViewLayoutParams.setMargins(1, 1, 0, 0);
                    } else {
                        cellViewLayoutParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
                        if (tableRow.isCheck()) {
                            cellViewLayoutParams.setMargins(1, 1, 0, 0);
                        } else {
                            if (position == 0 || position == 1) {
                                cellViewLayoutParams.setMargins(1, 1, 0, 0);
                            } else {
                                cellViewLayoutParams.setMargins(1, 1, 0, 1);
                            }

                        }
                    }

                    final TableCell cell;
                    // 文本格子
                    if (tableRow.getCellValue(i).getType() == 2) {
                        cell = tableRow.getCellValue(i);
                        // Type 2 cells hold a JSONArray of lines; a null value gives a null array,
                        // which jsonToString turns into an empty string.
                        final JSONArray jsonArray = valuetoJsonArray(tableRow.getCellValue(i).value);

                        // The inflated layout must contain the scroll, tv_string_item and tv_more
                        // views that are looked up below.
                        final FrameLayout frameLayout = (FrameLayout) getMyView(context);

                        final ScrollView scrollView = (ScrollView) frameLayout.findViewById(R.id.scroll);
                        // Scrolling is disabled, so long text is clipped at the row height until
                        // the row is expanded.
                        scrollView.setEnabled(false);

                        final TextView textViewString = (TextView) scrollView.findViewById(R.id.tv_string_item);

                        // 获取显示内容
                        String text = getString(jsonToString(jsonArray));

                        // getString returns null for empty or "null" text, and the text view is
                        // then left with its layout default.
                        if (!TextUtils.isEmpty(text)) {
                            textViewString.setText(text.trim());
                        }

                        final Button buttonMore = (Button) frameLayout.findViewById(R.id.tv_more);// 显示更多、收起按钮

                        // On the first build the text has not been measured yet, so the check is
                        // posted to run later on the activity's view. This cast requires mContext
                        // to be a MainManageActivity, or it throws ClassCastException.
                        if (tableRow.isFirstCall()) {
                            ((MainManageActivity) mContext).getView().post(new Runnable() {

                                @Override
                                public void run() {
                                    // 默认更多不显示
                                    if (buttonMore.getVisibility() == View.GONE) {
                                        // 条目高度大于格子的高度
                                        if (textViewString.getMeasuredHeight() > getLayoutParams().height) {// getMeasuredHeight()包含了padding高度
                                            // Stores the expanded height for the whole row as the
                                            // measured text height plus one schedule_20 dimension;
                                            // for example, text measuring 300 with a dimension of
                                            // 20 gives maxHeight 320. Any later tall cell in the
                                            // same row overwrites the value.
                                            tableRow.setMaxHeight(textViewString.getMeasuredHeight()
                                                    + (int) getResources().getDimension(R.dimen.schedule_20));
                                            cell.setIsNeedShowMore(true);
                                            buttonMore.setVisibility(View.VISIBLE);
                                        }
                                    } else if (buttonMore.getVisibility() == View.VISIBLE) {
                                        // When the button is already visible, a posted run hides
                                        // it, and a later run shows it again.
                                        buttonMore.setVisibility(View.INVISIBLE);
                                    } else {
                                        buttonMore.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {// 首次加载后判断

                            // After the first toggle, the button state is taken from the flags
                            // saved by the measurement rather than from measuring again.
                            if (!tableRow.isCheck()) {// 没有点开时

                                // 条目高度大于格子的高度
                                if (cell.isNeedShowMore()) {
                                    // 显示更多按钮
                                    if (buttonMore.getVisibility() != View.VISIBLE) {
                                        buttonMore.setVisibility(View.VISIBLE);
                                    }
                                    // The same button shows the "more" image while the row is
                                    // collapsed and the "close" image while it is expanded.
                                    buttonMore.setBackgroundResource(R.drawable.btn_more_large);
                                } else {
                                    buttonMore.setVisibility(View.GONE);
                                }
                            } else {// 点开时
                                if (cell.isNeedShowMore()) {
                                    // 显示收起按钮
                                    if (buttonMore.getVisibility() != View.VISIBLE) {
                                        buttonMore.setVisibility(View.VISIBLE);
                                    }
                                    buttonMore.setBackgroundResource(R.drawable.btn_close_small);
                                } else {
                                    buttonMore.setVisibility(View.GONE);
                                }
                            }
                        }

                        buttonMore.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Expanding records the current maxHeight, so the matching
                                // row-title row can grow to the same height.
                                if (!tableRow.isCheck()) {// 标记row为点击
                                    Pair record = new Pair();
                                    record.mIsCheck = true;
                                    record.mMaxHeight = tableRow.getMaxHeight();

                                    mCheckItems.put(position, record);
                                    tableRow.setIsCheck(true);
                                    // Refreshing rebuilds every visible row, so the new height and
                                    // button image are applied through getView and the constructor
                                    // above.
                                    notifyData(position);
                                } else {
                                    Pair record = new Pair();
                                    record.mIsCheck = false;
                                    // Collapsing records the default height mHeight, and the
                                    // record's false flag returns the title row to its normal
                                    // sizing.
                                    record.mMaxHeight = mHeight;

                                    tableRow.setIsCheck(false);
                                    mCheckItems.put(position, record);
                                    notifyData(position);
                                }
                                // Once any button of the row is pressed, later builds stop posting
                                // measurements and use the saved flags instead.
                                tableRow.setIsFirstCall(false);// 标记运行过一次
                            }
                        });

                        // 奇数行
                        if (position % 2 == 0) {
                            // Content backgrounds alternate by both row and column parity, which
                            // gives a checkerboard; for example, row 0 column 0 uses bg1 and row 1
                            // column 0 uses bg2.
                            if (i % 2 == 0) {
                                frameLayout.setBackgroundColor(getResources().getColor(R.color.schudle_bg1));
                            } else if (i % 2 == 1) {
                                frameLayout.setBackgroundColor(getResources().getColor(R.color.schudle_bg2));
                            }
                        }
                        // 偶数行
                        if (position % 2 == 1) {
                            if (i % 2 == 0) {
                                frameLayout.setBackgroundColor(getResources().getColor(R.color.schudle_bg2));
                            } else if (i % 2 == 1) {
                                frameLayout.setBackgroundColor(getResources().getColor(R.color.schudle_bg1));
                            }
                        }

                        addView(frameLayout, cellViewLayoutParams);
                    }
                    // 书籍格子
                    else if (tableRow.getCellValue(i).getType() == 1) {
                        cell = tableRow.getCellValue(i);
                        // Type 1 cells hold a JSONObject with BookName, BookGUID and BookSize.
                        final JSONObject object = (JSONObject) tableRow.getCellValue(i).value;
                        View view = LayoutInflater.from(context).inflate(R.layout.linear_item_layout, null);
                        try {
                            String bookName = object.getString("BookName");

                            // An empty book name leaves the cell text unset and hides the download
                            // icon; a missing BookName key throws and is caught below, and the
                            // view is still added.
                            if (!TextUtils.isEmpty(bookName)) {
                                TextView tv = (TextView) view.findViewById(R.id.tv_sun_book_name);
                                tv.setText(bookName);
                                tv.setTextColor(getResources().getColor(R.color.green));
                            } else {
                                ImageView ivDownloadIcon = (ImageView) view.findViewById(R.id.iv_download_icon);
                                ivDownloadIcon.setVisibility(View.GONE);
                            }
                            // Book cell backgrounds alternate by column only.
                            if (i % 2 == 0) {
                                view.setBackgroundColor(getResources().getColor(R.color.schudle_bg1));
                            } else {
                                view.setBackgroundColor(getResources().getColor(R.color.schudle_bg2));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        addView(view, cellViewLayoutParams);
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    // The fields are read again from the cell at click time; if
                                    // any key is missing, the click only logs the exception.
                                    final String bookName = ((JSONObject) cell.value)
                                            .getString("BookName");
                                    final String bookGUID = ((JSONObject) cell.value)
                                            .getString("BookGUID");
                                    long bookSize = ((JSONObject) cell.value)
                                            .getLong("BookSize");

                                    // 从数据库中获取Book对象
                                    Book book = MXRDBManager.getInstance(mContext).getBook(bookGUID);
                                    // A book stored with load state 3 has its read time updated
                                    // and is opened in MXRARActivity by GUID.
                                    if (book != null && book.getLoadState() == 3) {
                                        if (book != null) {
                                            book.setReadTime(System.currentTimeMillis());
                                            MXRDBManager.getInstance(mContext).updateBook(book);
                                        }
                                        Intent intent = new Intent(mContext, MXRARActivity.class);
                                        intent.putExtra("guid", bookGUID);
                                        mContext.startActivity(intent);
                                        // 下载队列中没有该书籍时提示下载；有则提示下载状态
                                    } else {
                                        // Otherwise the download queue decides: with no entry, the
                                        // user is asked to download; with an entry, a toast
                                        // reports its state.
                                        LoadInfor loadInfo = MXRDownloadManager.getInstance(mContext)
                                                .getDownloadItem(bookGUID);
                                        if (loadInfo == null) {
                                            showBookDownloadAlertDialog(bookName, bookGUID, bookSize);
                                        } else {
                                            // States 0, 1 and 2 match the waiting, paused and
                                            // downloading tip strings; any other state shows
                                            // nothing.
                                            switch (loadInfo.getLoadState()) {
                                                case 0:
                                                    MethodUtil.getInstance().showToast(
                                                            mContext,
                                                            mContext.getString(R.string.tip_book_wait,
                                                                    bookName));
                                                    break;
                                                case 1:
                                                    MethodUtil.getInstance().showToast(
                                                            mContext,
                                                            mContext.getString(R.string.tip_book_paused,
                                                                    bookName));
                                                    break;
                                                case 2:
                                                    MethodUtil.getInstance().showToast(
                                                            mContext,
                                                            mContext.getString(R.string.tip_book_downloading,
                                                                    bookName));
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

            }
            // 设置行视图背景颜色
            setBackgroundColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Appends a newline after each character and then deletes the last one, so "AB" becomes "A",
     * newline, "B".
     */
    private String convertVertical(String str) {
        char[] arrays = str.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < arrays.length; i++) {
            buffer.append(arrays[i]).append("\n");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * Turns the "#n" separators written by jsonToString into real newlines; both empty text and
     * the literal text "null" give null.
     */
    private String getString(String text) {
        if (text.equals("null") || TextUtils.isEmpty(text)) {
            return null;
        }
        return text.replaceAll("#n", "\n");
    }

    /** 加载文本格子视图 */
    @SuppressLint("InflateParams") private View getMyView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.linearlayout_item_string, null);
    }

    /**
     * Returns 0 for text that is not all digits or that Integer.parseInt rejects, so a bad week
     * never throws.
     */
    private int convertToInt(String string) {
        int result = 0;
        if (TextUtils.isDigitsOnly(string)) {
            try {
                result = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Does nothing unless both the name and the GUID are non-empty. The click listener is set
     * again on each call, so the yes button always queues the latest book.
     */
    private void showBookDownloadAlertDialog(final String name, final String guid, final long size) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(guid)) {
            return;
        }
        String str = mContext.getString(R.string.tip_book_need_download, name);
        if (mDownloadBookAlertDialog != null) {
            mDownloadBookAlertDialog.setContent(str);
            mDownloadBookAlertDialog.show();
        } else {
            mDownloadBookAlertDialog = new MXRAlertDialog(mContext, str);
            mDownloadBookAlertDialog.show();
        }

        mDownloadBookAlertDialog.setOnAlterBtnClickListener(new MXRAlertDialog.IAltertBtnClickListener() {

            @Override
            public void onAlterBtnClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_yes:
                        // Only the yes button acts: it builds a Book from the GUID, name and size,
                        // adds it to the download flow and shows the downloading toast.
                        Book item = new Book();
                        item.setGUID(guid);
                        item.setBookName(name);
                        item.setTotalSize(size);
                        // 添加新的下载项
                        MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(item, false);
                        MethodUtil.getInstance().showToast(mContext, mContext.getString(R.string.tip_book_downloading, name));
                        break;
                }
            }
        });
    }

    /**
     * JSONArray转String 并且1个元素占一行
     */
    private String jsonToString(JSONArray jsonArray) {
        // Joins the array elements with the "#n" marker, e.g. ["a","b"] gives "a#nb"; a null array
        // gives an empty string, and an element that cannot be read is logged and skipped.
        StringBuffer bookName = new StringBuffer();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    bookName.append(jsonArray.get(i));
                    if (i != jsonArray.length() - 1) {
                        bookName.append("#n");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookName.toString();
    }

    /**
     * 属性转换为JsonArray
     */
    private JSONArray valuetoJsonArray(Object value) {
        // Null stays null; any non-null value must be a JSONArray, or the cast throws
        // ClassCastException.
        JSONArray array = null;
        if (null != value) {
            array = (JSONArray) value;
        }
        return array;
    }

    /**
     * Empty messages are dropped instead of showing a blank toast.
     */
    private void showToastDialog(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            MethodUtil.getInstance().showToast(mContext, tip);
        }
    }

    /**
     * Refreshes this adapter first and then informs the callback, which must be non-null, so the
     * other list can match the new row height.
     */
    private void notifyData(int position) {
        super.notifyDataSetChanged();
        mRowTitleNotify.titleNotify(position);
    }

}
