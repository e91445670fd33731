/*
 * Hosts draggable, closable boxes (MoveLayout) on a RelativeLayout and can save and restore the
 * boxes built from layout resources. Two lists run side by side and are paired by index:
 * mMoveLayoutList holds the live boxes, and addMoveLayoutList holds the AddMoveLayout records that
 * describe resource-built boxes. saveHistoryMoveLayout copies each box's current bounds into its
 * record and stores the list as Gson JSON in SharedPreferences. getHistoryMoveLayout loads that
 * list back so the caller can re-add each record with isRestore true. A restored box goes to its
 * saved left and top instead of being centered, and touching any box highlights it while hiding
 * the close buttons of the others.
 */
package com.syviria.ecnu.teacher.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.model.AddMoveLayout;

import java.util.ArrayList;
import java.util.List;

public class DragView extends RelativeLayout {
    private static final String TAG = "DragView";
    private Context mContext;
    /**
     * Size of this layout as of the last onDraw, handed to every box so each knows the area it
     * moves in.
     */
    private int mSelfViewWidth = 0;
    private int mSelfViewHeight = 0;
    /**
     * Next identity to hand out. It is post-incremented per box, so boxes get 0, 1, 2 and so on,
     * and clearing all boxes does not reset it.
     */
    private int mLocalIdentity = 0;
    /**
     * Default minimum box size (180 wide, 120 high) used by the overload without explicit
     * minimums; the requested size is clamped up to these.
     */
    private int mMinHeight = 120;
    private int mMinWidth = 180;
    //用于第一次拖出来的view
    private List<MoveLayout> mMoveLayoutList;
    //用于保存并恢复第一次拖出来的view
    private List<AddMoveLayout> addMoveLayoutList;
    /**
     * Reassigned on every save, load or clear call from the context and file name passed to that
     * call.
     */
    private SharedPreferences sharedPreferences;

    public DragView(Context context) {
        super(context);
        init(context, this);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, this);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, this);
    }

    /**
     * Every constructor routes here, so both lists exist before any box is added.
     */
    private void init(Context context, DragView dragView) {
        mContext = context;
        mMoveLayoutList = new ArrayList<>();
        addMoveLayoutList = new ArrayList<>();
    }

    /**
     * Each draw pass refreshes the cached size and pushes it to every box, so boxes added before
     * the first layout still learn the final size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mSelfViewWidth = getWidth();
        mSelfViewHeight = getHeight();
        if (null != mMoveLayoutList) {
            int size = mMoveLayoutList.size();
            for (int i = 0; i < size; i++) {
                mMoveLayoutList.get(i).setViewWidthHeight(mSelfViewWidth, mSelfViewHeight);
            }
        }
    }

    private void setMinHeight(int min) {
        mMinHeight = min;
    }

    private void setMinWidth(int min) {
        mMinWidth = min;
    }

    /**
     * Same as the full overload, but uses the default minimum width and height fields.
     */
    public void addDragView(View view, final int roundleft, final int roundtop, final int roundright, final int roundbottom, boolean changeCustomViewRatio, boolean isCornersBg, int child_left_margin, Boolean isRestore) {
        addDragView(view, roundleft, roundtop, roundright, roundbottom, changeCustomViewRatio, isCornersBg, mMinWidth, mMinHeight, child_left_margin, isRestore);
    }

    /**
     * Wraps the given view in the drag_sub_view template inside a new MoveLayout, then sizes and
     * places it, wires close and selection handling, and appends it to mMoveLayoutList. It adds no
     * AddMoveLayout record; the resource overload adds one before calling here.
     */
    public void addDragView(View view, final int roundleft, final int roundtop, final int roundright, final int roundbottom, boolean changeCustomViewRatio, boolean isCornersBg, int minWidth, int minHeight, int child_left_margin, Boolean isRestore) {
        final MoveLayout moveLayout = new MoveLayout(mContext);
        moveLayout.setClickable(true);
        moveLayout.setMinHeight(minHeight);
        moveLayout.setMinWidth(minWidth);


        // The requested rectangle is clamped up to the minimums. For example, left 10 and right
        // 100 give 90, which is below 180, so the width becomes 180; top 0 and bottom 300 keep
        // 300.
        int newWidth = roundright - roundleft < minWidth ? minWidth : roundright - roundleft;
        int newHeight = roundbottom - roundtop < minHeight ? minHeight : roundbottom - roundtop;
        RelativeLayout.LayoutParams relayLayout = new RelativeLayout.LayoutParams(newWidth, newHeight);
       // Restored boxes go back to their saved top-left corner through margins, while new boxes
       // start centered in this layout.
       if (isRestore){
           relayLayout.setMargins(roundleft, roundtop, 0, 0);
       }else {
           relayLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
       }
        moveLayout.setLayoutParams(relayLayout);

        //为moveLayout添加子View，以及control
        View childView = LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null);
        // The caller's view fills this container, which sits inside the template next to the close
        // button.
        LinearLayout moveZoom = (LinearLayout) childView.findViewById(R.id.add_your_view_here);
        ImageView closeBtn = (ImageView) childView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up before any removal because it addresses both lists.
                int index = mMoveLayoutList.indexOf(moveLayout);
                removeView(moveLayout);
                // The record is removed only while both lists have equal length, the condition
                // under which index i of one matches index i of the other; otherwise only the box
                // is removed.
                if (null != addMoveLayoutList && addMoveLayoutList.size() == mMoveLayoutList.size()) {
                    addMoveLayoutList.remove(index);
                }
                mMoveLayoutList.remove(index);
            }
        });
        moveZoom.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isCornersBg) {
            LinearLayout change_bg = (LinearLayout) childView.findViewById(R.id.change_bg);
            change_bg.setBackgroundResource(R.drawable.corners_bg2);
        }
        moveLayout.addView(childView);
        // Passes changeCustomViewRatio to the box unchanged.
        moveLayout.setFixedSize(changeCustomViewRatio);
        moveLayout.setIdentity(mLocalIdentity++);
        addView(moveLayout);

        // Touching a box selects it: the matching box shows its close button and dashed container
        // background, and every other box loses both.
        moveLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mMoveLayoutList != null && mMoveLayoutList.size() > 0) {
                    for (int i = 0; i < mMoveLayoutList.size(); i++) {
                        // Boxes are matched by the identity assigned at creation.
                        if (mMoveLayoutList.get(i).getIdentity() == moveLayout.getIdentity()) {
                            mMoveLayoutList.get(i).findViewById(R.id.closeBtn).setVisibility(View.VISIBLE);
                            mMoveLayoutList.get(i).findViewById(R.id.dsv_container).setBackgroundResource(R.drawable.imaginary_line);
                        } else {
                            mMoveLayoutList.get(i).findViewById(R.id.closeBtn).setVisibility(View.GONE);
                            mMoveLayoutList.get(i).findViewById(R.id.dsv_container).setBackgroundResource(0);
                        }
                    }
                }
                // Returning false leaves the event to the box's own onTouchEvent, so its own touch
                // handling still runs after the highlight changes.
                return false;
            }
        });

        // Appended last, so a box's index here equals its position among the boxes added since the
        // last clear.
        mMoveLayoutList.add(moveLayout);
    }

    /**
     * Inflates a layout resource as the box content and colours its addImage view. Unless
     * restoring, it records the item for saving, then hands off to the View overload.
     */
    public void addDragView(int res, final int roundleft, final int roundtop, final int roundright, final int roundbottom, boolean changeCustomViewRatio, boolean isCornersBg, int currentColor, int child_left_margin, Boolean isRestore) {
        //为moveLayout添加子View
        View childView = LayoutInflater.from(mContext).inflate(res, null);
        ImageView addImage = (ImageView) childView.findViewById(R.id.addImage);
        // For the round layout, currentColor values 4 to 13 each pick a circle drawable; any other
        // value leaves the image's background as the layout defines it.
        if (res == R.layout.my_self_round_view) {
            switch (currentColor) {
                case 4:
                    addImage.setBackgroundResource(R.drawable.roundness);
                    break;
                case 5:
                    addImage.setBackgroundResource(R.drawable.circle_colour_fluorescentblue);
                    break;
                case 6:
                    addImage.setBackgroundResource(R.drawable.circle_colour_green);
                    break;
                case 7:
                    addImage.setBackgroundResource(R.drawable.circle_colour_grassgreen);
                    break;
                case 8:
                    addImage.setBackgroundResource(R.drawable.circle_colour_yellow);
                    break;
                case 9:
                    addImage.setBackgroundResource(R.drawable.circle_colour_orange);
                    break;
                case 10:
                    addImage.setBackgroundResource(R.drawable.circle_colour_peachblow);
                    break;
                case 11:
                    addImage.setBackgroundResource(R.drawable.circle_colour_violet);
                    break;
                case 12:
                    addImage.setBackgroundResource(R.drawable.circle_colour_cyan);
                    break;
                case 13:
                    addImage.setBackgroundResource(R.drawable.circle_colour_brown);
                    break;
            }
        } else if (res == R.layout.my_self_square_view) {
            // For the square layout, the child_left_margin argument is applied as a colour value,
            // and the same value is stored as colorParse below.
            addImage.setBackgroundColor(child_left_margin);
        }

        if (null == addMoveLayoutList) {
            addMoveLayoutList = new ArrayList<>();
        }
        // Only new items get a record here, and its bounds stay unset until saveHistoryMoveLayout
        // fills them. Restored items already have a record, because getHistoryMoveLayout replaced
        // addMoveLayoutList with the loaded list. Re-adding them in the returned order therefore
        // keeps both lists aligned by index.
        if (!isRestore) {
            AddMoveLayout addMoveLayout = new AddMoveLayout();
            addMoveLayout.setResid(res);
            addMoveLayout.setColorParse(child_left_margin);
            addMoveLayout.setCurrentColor(currentColor);
            addMoveLayoutList.add(addMoveLayout);
        }
        addDragView(childView, roundleft, roundtop, roundright, roundbottom, changeCustomViewRatio, isCornersBg, child_left_margin, isRestore);
    }

    //清空moveLayout
    public void removeAllMoveLayout(Context context, String shareName, String key) {
        // The stored history under key is blanked first, with a synchronous commit; then every box
        // is removed from the view.
        sharedPreferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, "");
        editor.commit();

        if (mMoveLayoutList != null && mMoveLayoutList.size() > 0) {
            for (int i = 0; i < mMoveLayoutList.size(); i++) {
                removeView(mMoveLayoutList.get(i));
            }
        }
        // Fresh lists replace the old ones, while identities keep counting from where they were.
        mMoveLayoutList = new ArrayList<>();
        addMoveLayoutList = new ArrayList<>();
    }

    //隐藏或显示所有moveLayout
    public void displayAllMoveLayout(int isShow) {
        if (mMoveLayoutList != null && mMoveLayoutList.size() > 0) {
            for (int i = 0; i < mMoveLayoutList.size(); i++) {
                if (isShow == 0) {
                    mMoveLayoutList.get(i).setVisibility(View.GONE);
                } else if (isShow == 1) {
                    mMoveLayoutList.get(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Writes the history only when both lists have the same length, so each record gets the bounds
     * of the box at its own index. When boxes were added straight from a View without a record,
     * the lengths differ and nothing is written.
     */
    public void saveHistoryMoveLayout(String key, Context context, String shareName) {
        sharedPreferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (null != addMoveLayoutList && null != mMoveLayoutList && addMoveLayoutList.size() == mMoveLayoutList.size()) {
            for (int i = 0; i < addMoveLayoutList.size(); i++) {
                // These are the box's current edges in this layout's pixels, after any drags. For
                // example, a box spanning 40 to 260 across and 60 to 180 down is later restored
                // with margins 40 and 60 and a size of 220 by 120.
                addMoveLayoutList.get(i).setBottom(mMoveLayoutList.get(i).getBottom());
                addMoveLayoutList.get(i).setTop(mMoveLayoutList.get(i).getTop());
                addMoveLayoutList.get(i).setRight(mMoveLayoutList.get(i).getRight());
                addMoveLayoutList.get(i).setLeft(mMoveLayoutList.get(i).getLeft());
            }
            Gson gson = new Gson();
            // The whole record list (resource id, colours and bounds) is serialized as one JSON
            // array string under key.
            editor.putString(key, gson.toJson(addMoveLayoutList));
            editor.commit();
        }
    }

    /**
     * Loads the saved records and also installs them as addMoveLayoutList, so boxes the caller
     * re-adds with isRestore true pair with these records by index.
     */
    public List getHistoryMoveLayout(String key, Context context, String shareName) {
        sharedPreferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);

        String json = sharedPreferences.getString(key, "");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the generic type List<AddMoveLayout>, so Gson
        // builds AddMoveLayout elements.
        addMoveLayoutList = gson.fromJson(json, new TypeToken<List<AddMoveLayout>>() {
        }.getType());

        // When Gson yields null, an empty list is installed instead, so this method never returns
        // null.
        if (null == addMoveLayoutList) {
            addMoveLayoutList = new ArrayList<AddMoveLayout>();
        }
        return addMoveLayoutList;
    }

}
