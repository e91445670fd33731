/*
 * Turns a list of TableRow models into the row views of a weekly schedule grid, one horizontal
 * LinearLayout per row. The cells of a row are styled by the adapter's type: type 0 gives vertical
 * title text, type 1 gives header cells, and any other value gives content cells. Row height comes
 * from the static mCheckItems map, from the row's own max height, or from the RowTitleNotify
 * callback. In rows 0 and 1, content cells get a "more" button; clicking it toggles the row's
 * check state, records it in mCheckItems, and calls notifyData so this list rebuilds and the
 * callback can react for the same row index.
 */
package com.syviria.ecnu.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.ClassScheduleWeekActivity;
import com.syviria.ecnu.teacher.model.TableCell;
import com.syviria.ecnu.teacher.model.TableRow;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WeekTableAdapter extends BaseAdapter {


    /**
     * These are compared with the constructor's type; any other value makes the adapter render
     * content cells.
     */
    private final int ROW_TITLE = 0;
    private final int CELL_TITLE = 1;
    private List<TableRow> table;
    private int mWidth;
    private int mHeight;
    private Context mContext;
    private int type;
    private RowTitleNotify rowTitleNotify;
    /**
     * Static, so every adapter instance shares it, keyed by row position; each constructor call
     * clears it, dropping expanded state recorded through any instance.
     */
    private static HashMap<Integer, Pair> mCheckItems = new HashMap<Integer, Pair>();

    public WeekTableAdapter(Context context, List<TableRow> list, int cellWidth, int cellHeight, int type,
                            RowTitleNotify rowTitleNotify) {
        this.mContext = context;
        this.table = list;
        this.mWidth = cellWidth;
        this.mHeight = cellHeight;
        this.type = type;
        this.rowTitleNotify = rowTitleNotify;
        mCheckItems.clear();

    }

    public int getCount() {
        return table.size();
    }

    public TableRow getItem(int position) {
        return table.get(position);
    }

    public long getItemId(int id) {
        return id;
    }

    /**
     * The recycled view is ignored and a new TableRowView is built on every call, so state that
     * must survive lives in TableRow and mCheckItems. Cells take the row's max height only when
     * the row is checked and that height exceeds the default; for example, with mHeight 100 and a
     * checked row of max height 160, cells are 160 tall.
     */
    public View getView(int position, View view, ViewGroup parent) {
        TableRow mTableRow = table.get(position);
        TableRowView tableRow;
        if (mTableRow.isCheck() && mTableRow.getMaxHeight() > mHeight) {
            tableRow = new TableRowView(mContext, mTableRow, position, mWidth, mTableRow.getMaxHeight(), type);
        } else {
            tableRow = new TableRowView(mContext, mTableRow, position, mWidth, mHeight, type);
        }
        return tableRow;
    }

    class TableRowView extends LinearLayout {

        public TableRowView(final Context context, final TableRow tableRow, final int row, final int cellWidth,
                            final int cellHeight, final int type) {
            super(context);

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            // Header rows (type 1) get no explicit list layout params.
            if (type != CELL_TITLE) {
                Pair p = mCheckItems.get(row);
                // The row counts as collapsed only when neither its model nor the map marks it
                // checked. Rows 0 and 1 then get half of mHeight, and other rows get 5 * mWidth by
                // the height the callback supplies.
                if (!tableRow.isCheck() && (p == null || !p.mIsCheck)) {
                    if (row == 0 || row == 1) {//整行单元格都用这一实际高度
                        setLayoutParams(new AbsListView.LayoutParams(-1, mHeight / 2));
                    } else {
                        setLayoutParams(new AbsListView.LayoutParams(5 * mWidth,
                                rowTitleNotify.getStubHeight(row)));
                    }
                } else {
                    // A title row sizes itself from the map entry written by a click, not from its
                    // own model's height.
                    if (type == ROW_TITLE && p != null) {
                        setLayoutParams(new AbsListView.LayoutParams(-1, p.mMaxHeight));
                    } else {
                        setLayoutParams(new AbsListView.LayoutParams(-1, tableRow.getMaxHeight()));
                    }
                }
            }

            // Each cell adds at most one child view; in content rows 2 and 3, the loop stops after
            // the first cell.
            for (int i = 0; i < tableRow.getSize(); i++) {
                TableCell cell = tableRow.getCellValue(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
                if (type == ROW_TITLE) {
                    TextView text = new TextView(context);
                    text.setGravity(Gravity.CENTER);
                    if (cell.value != null) {
                        // Array elements are joined with "#n", and every character of the result,
                        // separators included, is stacked on its own line.
                        text.setText(convertVertical(jsonToString(valuetoJsonArray(cell.value))));
                    }
                    // Title rows alternate backgrounds: even rows get bg2, odd rows bg1.
                    if (row % 2 == 0) {
                        text.setBackgroundColor(getResources().getColor(R.color.schudle_bg2));
                    } else {
                        text.setBackgroundColor(getResources().getColor(R.color.schudle_bg1));
                    }
                    text.setTextSize(context.getResources().getInteger(R.integer.schedule_content_text_size));
                    // A height of -1 makes the title cell fill the row, so it follows the row's
                    // layout params rather than cellHeight.
                    LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(cellWidth, -1);
                    // A 1-pixel bottom margin is added only for collapsed rows from row 3 on; the
                    // gaps let the green row background show as grid lines.
                    if (tableRow.isCheck()) {
                        p0.setMargins(1, 1, 0, 0);
                    } else {
                        if (row == 0 || row == 1 || row == 2) {
                            p0.setMargins(1, 1, 0, 0);
                        } else {
                            p0.setMargins(1, 1, 0, 1);
                        }
                    }
                    addView(text, p0);
                } else if (type == CELL_TITLE) {
                    TextView v = new TextView(context);
                    v.setGravity(Gravity.CENTER);
                    v.setText(jsonToString(valuetoJsonArray(cell.value)));
                    v.setBackgroundColor(getResources().getColor(R.color.schudle_bg3));
                    v.setTextSize(context.getResources().getInteger(R.integer.schedule_content_text_size));
                    // Only the last header cell gets a right margin, which closes the grid's right
                    // edge.
                    if (i != tableRow.getSize() - 1) {
                        params.setMargins(1, 1, 0, 1);
                    } else {
                        params.setMargins(1, 1, 1, 1);
                    }

                    addView(v, params);
                } else {
                    // Only cells of type 2 produce a view; other cells add nothing, leaving the
                    // row with fewer children.
                    if (cell.getType() == 2) {
                        // getString yields null for an empty value or the literal "null", and
                        // otherwise turns "#n" into line breaks; for example, ["Math","Room 1"]
                        // becomes "Math#nRoom 1", then "Math\nRoom 1".
                        String c = getString(jsonToString(valuetoJsonArray(cell.value)));
                        View view;
                        // 第一行和第二行显示更多信息
                        if (row == 0 || row == 1) {
                            view = getMyView(context);
                            final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll);
                            scrollView.setEnabled(false);
                            final TextView textViewString = (TextView) scrollView.findViewById(R.id.tv_string_item);
                            if (c != null) {
                                textViewString.setText(c.trim());
                            }

                            final Button buttonMore = (Button) view.findViewById(R.id.tv_more);
                            // 0为可见 8不可见 4独占空间不可见
                            if (tableRow.isFirstCall()) {
                                final View vp = ((ClassScheduleWeekActivity) mContext).getView();
                                vp.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // While the button is hidden, the text's measured height
                                        // is compared with this row's layout height. If it
                                        // overflows, the row's max height becomes the text height
                                        // plus the schedule_20 dimension, the cell is flagged, and
                                        // the button is shown. Otherwise the button toggles
                                        // between visible and invisible.
                                        if (buttonMore.getVisibility() == View.GONE) {
                                            if (textViewString.getMeasuredHeight() > getLayoutParams().height) {
                                                tableRow
                                                        .setMaxHeight(textViewString.getMeasuredHeight() + (int) getResources()
                                                                .getDimension(R.dimen.schedule_20));
                                                cell.setIsNeedShowMore(true);
                                                buttonMore.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (buttonMore.getVisibility() == View.VISIBLE) {
                                                buttonMore.setVisibility(View.INVISIBLE);
                                            } else {
                                                buttonMore.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Later builds rely on the flag set by the measurement: expanded
                                // rows show the close icon, collapsed rows the large "more" icon,
                                // and unflagged cells hide the button.
                                if (!tableRow.isCheck()) {
                                    if (cell.isNeedShowMore()) {
                                        if (buttonMore.getVisibility() != View.VISIBLE) {
                                            buttonMore.setVisibility(View.VISIBLE);
                                        }
                                        buttonMore.setBackgroundResource(R.drawable.btn_more_large);
                                    } else {
                                        buttonMore.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (cell.isNeedShowMore()) {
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
                                    // Each click replaces the map entry for this row. Expanding
                                    // stores the row's measured max height; collapsing stores the
                                    // default mHeight.
                                    Pair p = new Pair();
                                    if (!tableRow.isCheck()) {
                                        p.mIsCheck = true;
                                        p.mMaxHeight = tableRow.getMaxHeight();
                                        mCheckItems.put(row, p);
                                        tableRow.setIsCheck(true);
                                        notifyData(row);
                                    } else {
                                        p.mIsCheck = false;
                                        p.mMaxHeight = mHeight;
                                        tableRow.setIsCheck(false);
                                        mCheckItems.put(row, p);
                                        notifyData(row);
                                    }
                                    // Once clicked, rebuilt rows skip the posted measurement and
                                    // use the stored flags instead.
                                    tableRow.setIsFirstCall(false);
                                }
                            });
                        } else {//设置其它行
                            TextView v = new TextView(context);
                            if (c != null) {
                                v.setText(c.trim());
                                v.setGravity(Gravity.CENTER_VERTICAL);
                                v.setTextSize(context.getResources().getInteger(R.integer.schedule_content_text_large_size));
                            }
                            view = v;
                        }

                        // Content cells fill the row; rows 0 and 1 use a fixed cellWidth instead.
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -1);
                        if (row == 0 || row == 1) {
                            p = new LinearLayout.LayoutParams(cellWidth, -1);
                        }
                        if (tableRow.isCheck()) {
                            p.setMargins(1, 1, 0, 0);
                        } else {
                            if (row == 0 || row == 1 || row == 2) {
                                p.setMargins(1, 1, 0, 0);
                            } else {
                                p.setMargins(1, 1, 0, 1);
                            }
                        }

                        // Backgrounds alternate by column, and rows 0 and 1 use opposite orders,
                        // giving a checkerboard.
                        if (row == 0) {// 第一行颜色为 bg1、bg2 交替
                            int index = i % 2;
                            switch (index) {
                                case 0:
                                    view.setBackgroundColor(getResources().getColor(R.color.schudle_bg1));
                                    break;
                                case 1:
                                    view.setBackgroundColor(getResources().getColor(R.color.schudle_bg2));
                                    break;
                                default:
                                    break;
                            }
                        } else if (row == 1) {// 第二行颜色为 bg2、bg1 交替
                            int index = i % 2;
                            switch (index) {
                                case 0:
                                    view.setBackgroundColor(getResources().getColor(R.color.schudle_bg2));
                                    break;
                                case 1:
                                    view.setBackgroundColor(getResources().getColor(R.color.schudle_bg1));
                                    break;
                                default:
                                    break;
                            }
                        } else if (row == 2 || row == 3) {// 第三、四行只显示第一个单元格
                            view.setBackgroundColor(getResources().getColor(R.color.schudle_bg1));

                            // This break leaves the for loop, not a switch, so rows 2 and 3 hold
                            // only their first cell's view.
                            if (i > 0) {
                                break;
                            }
                        }
                        addView(view, p);
                    }
                }
            }
            // The green shows through the 1-pixel cell margins as grid lines.
            setBackgroundColor(getResources().getColor(R.color.green));

        }
    }

    /**
     * Each character is followed by a newline and the final newline is removed; for example, "abc"
     * becomes "a\nb\nc", and an empty string stays empty.
     */
    private String convertVertical(String s) {
        char[] cs = s.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cs.length; i++) {
            sb.append(cs[i]).append("\n");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String newString = sb.toString();

        return newString;
    }

    private String getString(String oldString) {

        String newValue = null;

        if (!oldString.equals("null") && !TextUtils.isEmpty(oldString)) {
            newValue = oldString.replaceAll("#n", "\n");
        }
        return newValue;
    }

    /**
     * The layout is inflated without a parent; the caller's addView supplies its layout params.
     */
    private View getMyView(Context context) {

        return (FrameLayout) LayoutInflater.from(context).inflate(R.layout.linearlayout_item_string,
                null);
    }

    /**
     * A null array gives "". Elements are joined with "#n"; if get throws, that element and its
     * separator are skipped.
     */
    private String jsonToString(JSONArray jsonArray) {
        StringBuffer value = new StringBuffer();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    value.append(jsonArray.get(i));
                    if (i != jsonArray.length() - 1) {
                        value.append("#n");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value.toString();
    }

    /**
     * A non-null value is cast directly, so anything other than a JSONArray throws
     * ClassCastException.
     */
    private JSONArray valuetoJsonArray(Object data) {
        if (null != data) {
            return (JSONArray) data;
        } else {
            return null;
        }
    }

    /**
     * Holds the per-row expansion state that mCheckItems keeps between rebuilds.
     */
    private class Pair {
        private boolean mIsCheck;
        private int mMaxHeight;
    }

    /**
     * The list is rebuilt first, then the callback is told which row was toggled.
     */
    public void notifyData(int index) {
        super.notifyDataSetChanged();
        rowTitleNotify.titleNotify(index);
    }

    /**
     * Implemented by the owner: titleNotify receives the toggled row index, and getStubHeight
     * supplies the collapsed height for rows from 2 on.
     */
    public interface RowTitleNotify {
        public void titleNotify(int index);

        public int getStubHeight(int index);
    }
}
