/*
 * Drives the offline reading screen of a book: one page image at a time, a horizontal thumbnail
 * strip, side drawers for fields and activities, and user buttons laid over the page. Pages come
 * from the host activity's original images, optionally pointed at edited copies and screenshots,
 * then merged with the book's add pages and sorted by marker index into mPhotos. Positions in
 * mPhotos drive the thumbnail adapter, the page JSON and the shown image. Each page change goes
 * through setPageNavByMarkerIndex, which reloads mCurrentJSONMarker, and then resetButtonViews,
 * which rebuilds the overlay buttons from it. In edit mode buttons are added, dragged or dropped
 * into the trash, and each change goes to the page JSON through JSONBuild.
 */
package com.syviria.ecnu.teacher.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.activity.PaletteActivity;
import com.syviria.ecnu.teacher.activity.TeachingPlanActivity;
import com.syviria.ecnu.teacher.adapter.BookActivityAdapter;
import com.syviria.ecnu.teacher.adapter.BookFieldAdapter;
import com.syviria.ecnu.teacher.adapter.BookFieldNameAdapter;
import com.syviria.ecnu.teacher.adapter.MarkerThumbnailAdapter;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.constant.MXRConstant.ACTION_TYPE;
import com.syviria.ecnu.teacher.constant.MXRConstant.EDIT_TYPE;
import com.syviria.ecnu.teacher.model.ActivityResouces;
import com.syviria.ecnu.teacher.model.ActivityResource;
import com.syviria.ecnu.teacher.model.AddPage;
import com.syviria.ecnu.teacher.model.AddPageCustomBitmap;
import com.syviria.ecnu.teacher.model.AddPages;
import com.syviria.ecnu.teacher.model.Button3D;
import com.syviria.ecnu.teacher.model.CustomBitmap;
import com.syviria.ecnu.teacher.model.FieldItem;
import com.syviria.ecnu.teacher.model.JSONMarker;
import com.syviria.ecnu.teacher.model.ResponseHeader;
import com.syviria.ecnu.teacher.model.Size;
import com.syviria.ecnu.teacher.model.Vector2D;
import com.syviria.ecnu.teacher.model.Vector3D;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.AddPageUtil;
import com.syviria.ecnu.teacher.util.ConnectServer;
import com.syviria.ecnu.teacher.util.Cryption;
import com.syviria.ecnu.teacher.util.DataStatistics;
import com.syviria.ecnu.teacher.util.FileOperator;
import com.syviria.ecnu.teacher.util.HighLight;
import com.syviria.ecnu.teacher.util.JSONBuild;
import com.syviria.ecnu.teacher.util.JSONParse;
import com.syviria.ecnu.teacher.util.LoadingDialog;
import com.syviria.ecnu.teacher.util.MethodUtil;
import com.syviria.ecnu.teacher.util.MxrRequest;
import com.syviria.ecnu.teacher.util.OperateAudioToast;
import com.syviria.ecnu.teacher.util.ResponseHelper;
import com.syviria.ecnu.teacher.util.URLS;
import com.syviria.ecnu.teacher.util.VolleyManager;
import com.syviria.ecnu.teacher.util.XMLParse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from most tool, header and popup buttons wired in initView and showMore, plus
 * thumbnail taps through onItemClick. All of them work on the shared page list mPhotos and the
 * position mCurrentImageIndex.
 */
public class OffLineReadFragment extends Fragment implements View.OnClickListener,
      MarkerThumbnailAdapter.OnItemClickListener
{
    /**
     * Delay in milliseconds before the posted setup task in onCreateView runs.
     */
    private static final int LOADING_DURATION = 50;

    /**
     * Copied from the per-book preference "eyeFlag" (default 1) by initPhotos, initAddPageImages
     * and loadAddPageImages. 0 keeps the original page images. Any other value makes initPhotos
     * look for edited copies, and exactly 1 also applies screenshots and edited paths for add
     * pages and the palette.
     */
    private int eyeFlag;
    private MXRARActivity mContext = null;
    private GestureDetector mGestureDetector = null;
    private List<CustomBitmap> mPhotos = null;
    private Size mMarkerSize = null;

    /**
     * Raw screen coordinates for dragging. mLastX and mLastY hold the previous pointer position
     * and move on each ACTION_MOVE. mTempLastX and mTempLastY keep the ACTION_DOWN position so
     * ACTION_UP can measure the whole drag.
     */
    private int mLastX = 0, mLastY = 0, mTempLastX = 0, mTempLastY = 0;
    /**
     * Pixel size of the page image as fitted into mContentView, computed by resetDragSize. It
     * bounds where buttons can be dragged and is the reference for converting between pixels and
     * the -1..1 button coordinates. onDestroyView sets it back to null.
     */
    private Size mMaxDragSize = null;
    private FrameLayout mCustomParentView = null;
    private View mRubbishView = null;
    private View mFullScreenView = null;
    private ImageView mContentView = null;
    private View mOfflineFooterParentView = null;
    private View mTooltipParent = null;
    private View mOpenCloseView = null;
    private View mAddLinkView = null;
    private View mAddVideoView = null;
    private View mAddPictureView = null;
    private View mAddRecordView = null;
    private View mAddCustomView = null;
    private View mCloseTooltipParentView = null;
    private View mRootView = null;
    private ImageView mDeleteAddPageView;

    /**
     * UN_EDIT is reading mode. EDIT enables dragging in CustomViewTouchEvent, shows the trash and
     * the add tools, and blocks the single-tap footer toggle. Only the open/close button changes
     * it.
     */
    private EDIT_TYPE mEditType = EDIT_TYPE.UN_EDIT;
    /**
     * Action type of the newest button added by addCustomButton. resetCustomButton uses it to swap
     * that button's highlighted drawable for the normal one, then sets it back to UN_KNOW.
     */
    private ACTION_TYPE mCustomCapture = ACTION_TYPE.UN_KNOW;

    /**
     * Width and height in pixels of a user button, read from a dimension in onCreateView. Used for
     * layout and for the clamping math while dragging.
     */
    private int mDefaultButtonSize = 0;

    private boolean mCustomFlag = true;
    private boolean mIsAddCustomBtn = false; // 是否第一次添加custombutton

    private MultiDirectionSlidingDrawer mFieldSlidingDrawer = null;
    private ImageView mLeftView = null;
    private MultiDirectionSlidingDrawer mActivitySlidingDrawer = null;
    private ImageView mRightView = null;
    private ListView mActivityListView = null;
    private ImageView mActivityView = null;
    private TextView mCurrentActivityNameView = null;
    private View mARHeadView = null;

    /**
     * Shared by onClick and the user buttons' click listeners, so two clicks closer than 400 ms
     * drop the second one.
     */
    private long mClickTime = 0; // 点击时间

    private int mCurrentImageIndex = 0;

    private boolean mIsShowPhoto = true; // 是否显示底部缩略图

    private boolean mIsCustomViewMoving = false; // 是否正在拖动按钮

    /**
     * True from the start of a flip-out animation to the end of the flip-in. While it is set, the
     * drag listener swallows touches and onFling ignores swipes.
     */
    private boolean mIsContentMoving = false; // 翻页动画进行中，屏蔽触摸和滑动

    /**
     * Slot of the next new button in getProperVector3D. Reset to 0 on page change, on toggling
     * edit mode and on every drag move, so the next button starts again at the page centre.
     */
    private int mCurrentUGCIndex = 0; // 当前ugc编号

    /**
     * Number of slots getProperVector3D cycles through: the centre and six points around it.
     */
    private int MAX_UGC_COUNT = 7; // 最大创建ugc数

    /**
     * Parsed JSON of the page shown, or null when its file does not exist. Set in
     * setPageNavByMarkerIndex and created on demand by addCustomButton. Edits and removals are
     * skipped while it is null.
     */
    private JSONMarker mCurrentJSONMarker = null;

    /**
     * Also used as the trash area's height in isViewInTrashBin, so that area is treated as a
     * square.
     */
    private int mRubbishViewWidth = 0; // 垃圾桶宽度

    /**
     * Holds at most one popup. showMore, showField and showActivityName dismiss a shown one before
     * creating theirs.
     */
    @SuppressWarnings("deprecation")
    private PopupWindow mPopupWindow = null;

    private View mMoreView = null;
    private View backView = null;
    private View mPalette = null;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MarkerThumbnailAdapter markerThumbnailAdapter;
    private ImageView mCustomDisplayView = null;
    private boolean mIsCustomDisplay = true;

    // 活动
    private List<ActivityResource> mHealths = null, mSciences = null,
          mArts = null,
          mLanguages = null,
          mSocietys = null,
          mMaths = null;

    private int mFieldTopMargin = 20;
    private int mFieldLeftMargin = 5;
    private int mMoreRightMargin = 30;
    private boolean mIsFullScreen = false;
    /**
     * Wraps the page image and the button overlay, and passes touches to CustomGestureListener.
     * doubleTap enables its touch handling when entering full screen and disables it when leaving.
     */
    private ZoomableViewGroup mZoomableViewGroup = null;

    private ImageView mFullScreenCustomDisplay = null;

    private ImageView exitScreenCustomDisplay = null;

    // 0为添加图片热区，1为增加页
    public int addPicType = 0;

    /**
     * Drag handling for user buttons, active only in edit mode and outside full screen. It moves
     * the touched view by margins and clamps it inside mMaxDragSize. On release it either deletes
     * the view over the trash or writes its new position to the page JSON. Returning true after a
     * real drag consumes the event, so the view's click listener does not fire.
     */
    private class CustomViewTouchEvent implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // A page flip is running: swallow the touch so nothing moves on a page that is being
            // replaced.
            if (mIsContentMoving)
            {
                return true;
            }
            // When this listener sits on the page image in edit mode, the touch is passed on
            // unhandled.
            if (v.getId() == R.id.iv_content && mEditType == MXRConstant.EDIT_TYPE.EDIT)
            {
                return false;
            }
            // Outside these conditions the event falls through unconsumed and the view keeps its
            // normal click behaviour.
            if (mEditType != EDIT_TYPE.UN_EDIT && !mIsFullScreen)
            {
                switch (event.getAction())
                {
                    // Starts a gesture: nothing counts as moved yet, and both the running and the
                    // starting pointer positions are recorded.
                    case MotionEvent.ACTION_DOWN:
                        mIsCustomViewMoving = false;
                        mLastX = (int) event.getRawX();
                        mLastY = (int) event.getRawY();
                        mTempLastX = mLastX;
                        mTempLastY = mLastY;
                        break;
                    // Any move, however small, marks the gesture as a drag and sends the next new
                    // button back to the centre slot.
                    case MotionEvent.ACTION_MOVE:
                        mIsCustomViewMoving = true;
                        resetUGCIndex();
                        // Shifts the view's bounds by the pointer delta since the previous event,
                        // then clamps each edge. Example with size 80 and mMaxDragSize 800 wide: a
                        // left of -10 becomes 0 with right 80, and a right of 830 becomes 800 with
                        // left 720.
                        int disX = (int) event.getRawX() - mLastX;
                        int disY = (int) event.getRawY() - mLastY;
                        int tempLeft = v.getLeft() + disX;
                        int tempTop = v.getTop() + disY;
                        int tempRight = v.getRight() + disX;
                        int tempBottom = v.getBottom() + disY;
                        if (tempLeft < 0)
                        {
                            tempLeft = 0;
                            tempRight = tempLeft + mDefaultButtonSize;
                        }
                        if (tempRight > mMaxDragSize.getWidth())
                        {
                            tempRight = mMaxDragSize.getWidth();
                            tempLeft = tempRight - mDefaultButtonSize;
                        }
                        if (tempTop < 0)
                        {
                            tempTop = 0;
                            tempBottom = tempTop + mDefaultButtonSize;
                        }
                        if (tempBottom > mMaxDragSize.getHeight())
                        {
                            tempBottom = mMaxDragSize.getHeight();
                            tempTop = tempBottom - mDefaultButtonSize;
                        }
                        // The position is stored as left and top margins of fresh FrameLayout
                        // params, so the view keeps the mDefaultButtonSize square whatever params
                        // it had before.
                        FrameLayout.LayoutParams tempLp =
                              new FrameLayout.LayoutParams(mDefaultButtonSize, mDefaultButtonSize);
                        tempLp.setMargins(tempLeft, tempTop, 0, 0);
                        v.setLayoutParams(tempLp);
                        mLastX = (int) event.getRawX();
                        mLastY = (int) event.getRawY();
                        // Gives live feedback: the trash shows its pressed drawable while the
                        // dragged view is over it.
                        if (isViewInTrashBin(v))
                        {
                            mRubbishView.setBackgroundResource(R.drawable.btn_rubbish_press);
                        }
                        else
                        {
                            mRubbishView.setBackgroundResource(R.drawable.btn_rubbish);
                        }
                        break;
                    // On release the view is either deleted or its position saved. The total
                    // distance from ACTION_DOWN then decides whether the gesture was a drag or a
                    // tap.
                    case MotionEvent.ACTION_UP:
                        FrameLayout.LayoutParams tempLayoutParams =
                              (FrameLayout.LayoutParams) v.getLayoutParams();
                        // Deletion path: removes the button data, the view, and one from the
                        // host's user-content count. A recording playing on this view is stopped
                        // first.
                        if (isViewInTrashBin(v))
                        {
                            mRubbishView.setBackgroundResource(R.drawable.btn_rubbish);
                            if (v.getTag() instanceof Button3D)
                            {
                                if (v == mContext.getCurrentAudioView())
                                {
                                    // 删除当前的录音
                                    mContext.stopAudio(true);
                                }
                                removeButton3D((Button3D) v.getTag());
                            }
                            // resetCustomButton treats the last child as the newest button, so
                            // deleting that child also forgets its pending action type.
                            if (v == mCustomParentView.getChildAt(mCustomParentView.getChildCount() - 1))
                            {
                                mCustomCapture = ACTION_TYPE.UN_KNOW;
                            }
                            mCustomParentView.removeView(v);
                            mContext.subUGCCount();
                        }
                        else
                        {
                            // Keep path: the top-left margin plus half the button size gives the
                            // centre, mapped to -1..1. Example: leftMargin 360, size 80, width 800
                            // gives 2*400/800-1 = 0, the centre. leftMargin 0 gives 2*40/800-1 =
                            // -0.9.
                            if (v.getTag() instanceof Button3D)
                            {
                                Button3D button3D = (Button3D) v.getTag();
                                float x =
                                      (2 * (tempLayoutParams.leftMargin + mDefaultButtonSize / 2) / (float) mMaxDragSize
                                            .getWidth()) - 1f;
                                float y =
                                      (2 * (tempLayoutParams.topMargin + mDefaultButtonSize / 2) / (float) mMaxDragSize
                                            .getHeight()) - 1f;
                                button3D.getPosition().setX(x);
                                button3D.getPosition().setY(y);
                                // Z gets the same value as Y, and addView reads X and Z when
                                // placing a button, so Z is the vertical coordinate used for
                                // layout.
                                button3D.getPosition().setZ(y);
                                editButton3D(button3D);
                            }
                        }
                        // Travel of more than 3 pixels on either axis counts as a drag and clears
                        // the pressed look. Less travel counts as a tap and clears the drag flag,
                        // so the click listener can still fire.
                        if (Math.abs((int) event.getRawX() - mTempLastX) > 3
                              || Math.abs((int) event.getRawY() - mTempLastY) > 3)
                        {
                            v.setPressed(false);
                        }
                        else
                        {
                            mIsCustomViewMoving = false;
                        }
                        break;
                    default:
                        break;
                }
                // Consuming the event only after a drag lets taps reach the view's
                // OnClickListener.
                if (mIsCustomViewMoving)
                {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be an MXRARActivity, or this cast throws. Most page data, dialogs and
        // counters come from it.
        mContext = (MXRARActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container there is nothing to attach to, so no view is created and none of the
        // setup below runs.
        if (container == null)
        {
            return null;
        }

        mRootView = inflater.inflate(R.layout.fragment_offline_layout, container, false);

        // Margins and the trash size come from dimension resources, so the layout math below uses
        // density-scaled pixels.
        mRubbishViewWidth = (int) mContext.getResources().getDimension(R.dimen.btn_rubbish_width);
        mFieldTopMargin = (int) mContext.getResources().getDimension(R.dimen.field_margin_top);
        mFieldLeftMargin = (int) mContext.getResources().getDimension(R.dimen.field_margin_left);
        mMoreRightMargin = (int) mContext.getResources().getDimension(R.dimen.more_margin_right);
        // Must run before initView, because initView builds the field list and setFieldItem
        // enables a field only when its activity list is non-empty.
        initActivityResource();
        initView(mRootView);
        mDefaultButtonSize = (int) mContext.getResources().getDimension(R.dimen.model_3d_normal);
        mMarkerSize = XMLParse.getInstance().getMarkerSize();
        // Falls back to a 400 by 400 marker when the parsed XML gives no size, so resetDragSize
        // and addPage always have one.
        if (mMarkerSize == null)
        {
            mMarkerSize = new Size(400, 400);
        }
        mPhotos = new ArrayList<CustomBitmap>();
        originalPhotos = new ArrayList<CustomBitmap>();
        originalPhotos.addAll(mContext.getPhotos());
        initPhotos();
        // resetDragSize reads mContentView's width and height, which are zero before the first
        // layout. For that reason the sizing, the add-page merge and the first page run in this
        // posted task after LOADING_DURATION ms, and the root view is made visible here.
        mContentView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mRootView.setVisibility(View.VISIBLE);
                initAddPageImages();
                resetDragSize();
                // With an empty page list, the task only dismisses the host's loading dialog.
                if (mPhotos != null && mPhotos.size() > 0)
                {
                    mCurrentImageIndex = 0;
                    setPageNavByMarkerIndex(0);
                    resetButtonViews();
                }
                mContext.dismissCurrentDialog();
            }
        }, LOADING_DURATION);
        // The guide waits for layout through a global-layout listener, so it can be requested
        // before the view is attached.
        showFunctionGuide();
        return mRootView;
    }

    /**
     * 在阅读界面首次进入的引导功
     */
    private void showFunctionGuide()
    {
        // The flag in the "ecnu" preferences is cleared before the guide is shown, so the guide
        // appears only once, even if the screen is left halfway through it.
        SharedPreferences sp = getActivity().getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        if (sp.getBoolean("isFirstInOfflineRead", true))
        {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("isFirstInOfflineRead", false);
            edit.commit();
            // HighLight needs the highlighted views' positions, so the first step waits for
            // backView's next layout pass. The listener removes itself, so the guide starts once.
            backView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                @SuppressWarnings("deprecation")
                public void onGlobalLayout()
                {
                    backView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showGuideOne();
                }
            });
        }
    }

    /**
     * 指引图步骤一
     */
    private void showGuideOne()
    {
        // First of four chained steps: it highlights the back, palette and more buttons, and
        // tapping the overlay starts the next step. Each OnPosCallback gets the target's rectangle
        // and sets where the tip layout sits relative to it.
        new HighLight(mContext).anchor(mContext.findViewById(R.id.offline_container))
              .setIntercept(true)
              .setShadow(false)
              .setIsNeedBorder(false)
              .setBroderLineType(HighLight.BorderLineType.DASH_LINE)
              .addHighLight(backView, R.layout.book_guide_one, new HighLight.OnPosCallback()
              {
                  @Override
                  public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                     HighLight.MarginInfo marginInfo)
                  {
                      // Places the tip directly below the back button, aligned with its left edge.
                      marginInfo.leftMargin = rectF.left;
                      marginInfo.topMargin = rectF.bottom;
                  }
              })
              .addHighLight(mPalette, R.layout.book_guide_two, new HighLight.OnPosCallback()
              {
                  @Override
                  public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                     HighLight.MarginInfo marginInfo)
                  {
                      // Adding the palette button's width to the right margin puts the tip to its
                      // left, with a top margin of a tenth of the button's bottom edge.
                      marginInfo.rightMargin = rightMargin + rectF.width();
                      marginInfo.topMargin = rectF.bottom / 10;
                  }
              })
              .addHighLight(mMoreView, R.layout.book_guide_three, new HighLight.OnPosCallback()
              {
                  @Override
                  public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                     HighLight.MarginInfo marginInfo)
                  {
                      // Shifts the tip left by a third of the more button's width and places it
                      // below the button.
                      marginInfo.rightMargin = rightMargin + rectF.width() / 3;
                      marginInfo.topMargin = rectF.bottom;
                  }
              })
              .setOnClickCallback(new HighLight.OnClickCallback()
              {
                  @Override
                  public void onClick()
                  {
                      showGuideTwo();
                  }
              })
              .show();
    }

    /**
     * 指引图步骤二
     */
    private void showGuideTwo()
    {
        new HighLight(mContext).anchor(mContext.findViewById(R.id.offline_container))
              .setIntercept(true)
              .setShadow(false)
              .setIsNeedBorder(false)
              .setBroderLineType(HighLight.BorderLineType.DASH_LINE)
              .addHighLight(mLeftView, R.layout.book_guide_four, new HighLight.OnPosCallback()
              {
                  @Override
                  public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                     HighLight.MarginInfo marginInfo)
                  {
                      // Uses the view's width as the left margin and half its top coordinate as
                      // the top margin, so the tip sits just right of the left drawer handle.
                      marginInfo.leftMargin = rectF.width();
                      marginInfo.topMargin = rectF.top / 2;
                  }
              })
              .addHighLight(mRightView, R.layout.book_guide_five, new HighLight.OnPosCallback()
              {
                  @Override
                  public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                     HighLight.MarginInfo marginInfo)
                  {
                      // Mirror of the left handle: the right margin equals the view's width.
                      marginInfo.rightMargin = rectF.width();
                      marginInfo.topMargin = rectF.top / 2;
                  }
              })
              .setOnClickCallback(new HighLight.OnClickCallback()
              {
                  @Override
                  public void onClick()
                  {
                      showGuideThree();
                  }
              })
              .show();
    }

    /**
     * 指引图步骤三
     */
    private void showGuideThree()
    {
        // Third step: circles around the AR and open/close buttons, rectangles around the
        // full-screen and custom-display buttons.
        new HighLight(mContext).anchor(mContext.findViewById(R.id.offline_container))
              .setIntercept(true)
              .setShadow(false)
              .setIsNeedBorder(false)
              .setBroderLineType(HighLight.BorderLineType.DASH_LINE)
              .addHighLight(mArView, R.layout.book_guide_six,
                    new HighLight.OnPosCallback()
                    {
                        @Override
                        public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                           HighLight.MarginInfo marginInfo)
                        {
                            marginInfo.leftMargin = rectF.width();
                            marginInfo.topMargin = rectF.top / 2;
                        }
                    },
                    HighLight.HightLightShape.CIRCULAR)
              .addHighLight(mFullScreenView, R.layout.book_guide_seven, new HighLight.OnPosCallback()
              {
                  @Override
                  public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                     HighLight.MarginInfo marginInfo)
                  {
                      marginInfo.leftMargin = rectF.right;
                      marginInfo.bottomMargin = rectF.bottom / 10;
                  }
              })
              .addHighLight(mCustomDisplayView, R.layout.book_guide_eight, new HighLight.OnPosCallback()
              {
                  @Override
                  public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                     HighLight.MarginInfo marginInfo)
                  {
                      marginInfo.rightMargin = rightMargin + rectF.width();
                      marginInfo.bottomMargin = rectF.bottom / 10;
                  }
              })
              .addHighLight(mOpenCloseView, R.layout.book_guide_nine,
                    new HighLight.OnPosCallback()
                    {
                        @Override
                        public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                           HighLight.MarginInfo marginInfo)
                        {
                            marginInfo.rightMargin = rectF.width();
                            marginInfo.topMargin = rectF.top / 2;
                        }
                    },
                    HighLight.HightLightShape.CIRCULAR)
              .setOnClickCallback(new HighLight.OnClickCallback()
              {
                  @Override
                  public void onClick()
                  {
                      showGuideFour();
                  }
              })
              .show();
    }

    /**
     * 指引图步骤四
     */
    private void showGuideFour()
    {
        // Last step: it highlights the thumbnail strip and sets no click callback, so no further
        // step follows.
        new HighLight(getActivity()).anchor(getActivity().findViewById(R.id.offline_container))
              .setIntercept(true)
              .setShadow(false)
              .setIsNeedBorder(false)
              .setBroderLineType(HighLight.BorderLineType.DASH_LINE)
              .addHighLight(mRecyclerView, R.layout.book_guide_ten, new HighLight.OnPosCallback()
              {
                  @Override
                  public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                                     HighLight.MarginInfo marginInfo)
                  {
                      // The tip sits a fifth of the strip's width in from the left, with a bottom
                      // margin equal to the strip's height.
                      marginInfo.leftMargin = rectF.width() / 5;
                      marginInfo.bottomMargin = rectF.bottom - rectF.top;
                  }
              })
              .show();
    }

    /**
     * Points pages at screenshots from the book's screenshot folder. A file matches when its name,
     * cut before the last underscore, equals the page's add-page name, or its name for a book
     * page. A later matching file in listFiles order overwrites an earlier one, and a missing
     * folder leaves all paths unchanged.
     */
    private void getScreenShot()
    {
        String screenShotPath = ARUtil.getInstance()
                                      .getBookAbsolutePath(mContext.getGUID()) + MXRConstant.SCREEN_SHOT_NAME;
        // A trailing separator is added so the path names a folder.
        if (!screenShotPath.endsWith(File.separator))
        {
            screenShotPath = screenShotPath + File.separator;
        }
        File screenShotFileDir = new File(screenShotPath);
        if (screenShotFileDir.exists() && screenShotFileDir.isDirectory())
        {
            File[] screenShotFiles = screenShotFileDir.listFiles();
            for (int i = 0; i < mPhotos.size(); i++)
            {
                for (File screenShotFile : screenShotFiles)
                {
                    // Every file in the folder needs an underscore, because substring(0, -1)
                    // throws for a name without one. Example: "page3_1.jpg" yields "page3".
                    String screenShotName = screenShotFile.getName().substring(0,
                          screenShotFile.getName().lastIndexOf("_"));
                    if (screenShotName.equals(mPhotos.get(i).isAddPage() ? mPhotos.get(i).getAddPageName() :
                          mPhotos.get(i).getName()))
                    {
                        mPhotos.get(i).setMarkerPath(screenShotFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Reloads mPhotos from the host's original page images, which drops any add pages, so
     * initAddPageImages or loadAddPageImages must run afterwards to merge them back. When eyeFlag
     * is not 0, it then points pages at files in the book's edit folder, matched by the name
     * before the last underscore.
     */
    private void initPhotos()
    {
        sharedPreferences = mContext.getSharedPreferences(mContext.getGUID(), Context.MODE_PRIVATE);
        // Read again on every call, so a reload after returning from the palette screen uses the
        // stored value.
        eyeFlag = sharedPreferences.getInt("eyeFlag", 1);
        if (eyeFlag == 0)
        {
            // 加载原始图片
            mPhotos = mContext.loadOriginalPhotos();
        }
        else
        {
            mPhotos = mContext.loadOriginalPhotos();
            String editDirPath =
                  ARUtil.getInstance().getBookAbsolutePath(mContext.getGUID()) + MXRConstant.EDIT_NAME;
            if (!editDirPath.endsWith(File.separator))
            {
                editDirPath = editDirPath + File.separator;
            }
            File editDir = new File(editDirPath);
            // Without an edit folder the original images stay as loaded.
            if (!(editDir.exists() && editDir.isDirectory()))
            {
                return;
            }
            File[] fileArr = editDir.listFiles();
            for (int i = 0; i < mPhotos.size(); i++)
            {
                for (File f : fileArr)
                {
                    // Same underscore rule as the screenshot scan: a file name without one throws
                    // here.
                    String tname = f.getName().substring(0, f.getName().lastIndexOf("_"));
                    if (tname.equals(mPhotos.get(i).getName()))
                    {
                        mPhotos.get(i).setMarkerPath(f.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Preferences file named by the book GUID. It holds eyeFlag and is reopened by each loader.
     */
    private SharedPreferences sharedPreferences;

    // 初始化增加页的图片
    private AddPageUtil mAddPageUtil;

    /**
     * Builds one AddPageCustomBitmap for each stored add page, appends them to mPhotos, sorts the
     * whole list and binds it to a new horizontal thumbnail adapter. With eyeFlag 0 an add page
     * uses its stored image path. Otherwise it uses transPicPath, which prefers an edited copy.
     */
    private void initAddPageImages()
    {
        sharedPreferences = mContext.getSharedPreferences(mContext.getGUID(), Context.MODE_PRIVATE);
        eyeFlag = sharedPreferences.getInt("eyeFlag", 1);
        mAddPageUtil = new AddPageUtil(mContext, mContext.getGUID());
        List<AddPages> list = mAddPageUtil.getAllPages();
        // 初始化增页字段
        List<AddPageCustomBitmap> mAddPhotos = new ArrayList<>();
        for (AddPages page : list)
        {
            List<AddPage> pageList = page.getAddPageList();
            for (AddPage addPage : pageList)
            {
                if (eyeFlag == 0)
                {
                    AddPageCustomBitmap bitmap =
                          new AddPageCustomBitmap(page.getId(), page.getName(), addPage.getImagPath(),
                                addPage.getIndex(), addPage.getAddPageName());
                    mAddPhotos.add(bitmap);
                }
                else
                {
                    AddPageCustomBitmap bitmap =
                          new AddPageCustomBitmap(page.getId(), page.getName(), transPicPath(addPage.getAddPageName(),
                                mContext.getGUID(), true), addPage.getIndex(), addPage.getAddPageName());
                    mAddPhotos.add(bitmap);
                }
            }
        }
        // 将增加页按照index排序
        Collections.sort(mAddPhotos, new Comparator<AddPageCustomBitmap>()
        {
            @Override
            public int compare(AddPageCustomBitmap lhs, AddPageCustomBitmap rhs)
            {
                Integer num1 = lhs.getAddPageIndex();
                Integer num2 = rhs.getAddPageIndex();
                return num1.compareTo(num2);
            }
        });
        // 将inDesign的图片和增加的图片按照markerIndex排序
        mPhotos.addAll(mAddPhotos);
        // Collections.sort is stable. Add pages were already sorted by add-page index and appended
        // after the book pages, so an add page built with a book page's marker index lands after
        // that page, in add-page order. Example: book page 2, then add pages 2/0 and 2/1, then
        // book page 3.
        Collections.sort(mPhotos, new Comparator<CustomBitmap>()
        {
            @Override
            public int compare(CustomBitmap lhs, CustomBitmap rhs)
            {
                // Integer.compareTo orders ascending without the overflow risk of subtracting
                // indexes.
                Integer num1 = lhs.getMarkerIndex();
                Integer num2 = rhs.getMarkerIndex();
                return num1.compareTo(num2);
            }
        });
        // Screenshots are applied only when eyeFlag is exactly 1 and after sorting, so they can
        // match book and add pages alike.
        if (eyeFlag == 1)
        {
            getScreenShot();
        }
        // The adapter gets the mPhotos list object, and positions in that list are the positions
        // used everywhere else in this class.
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        markerThumbnailAdapter = new MarkerThumbnailAdapter(mContext, mPhotos);
        markerThumbnailAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(markerThumbnailAdapter);
    }

    /**
     * Same merge and sort as initAddPageImages, but it keeps the existing layout manager and
     * adapter. onActivityResult calls it after initPhotos when returning from PaletteActivity and
     * then calls notifyDataSetChanged.
     */
    private void loadAddPageImages()
    {
        sharedPreferences = mContext.getSharedPreferences(mContext.getGUID(), Context.MODE_PRIVATE);
        eyeFlag = sharedPreferences.getInt("eyeFlag", 1);
        mAddPageUtil = new AddPageUtil(mContext, mContext.getGUID());
        List<AddPages> list = mAddPageUtil.getAllPages();
        // 初始化增页字段
        List<AddPageCustomBitmap> mAddPhotos = new ArrayList<>();
        for (AddPages page : list)
        {
            List<AddPage> pageList = page.getAddPageList();
            for (AddPage addPage : pageList)
            {
                if (eyeFlag == 0)
                {
                    AddPageCustomBitmap bitmap =
                          new AddPageCustomBitmap(page.getId(), page.getName(), addPage.getImagPath(),
                                addPage.getIndex(), addPage.getAddPageName());
                    mAddPhotos.add(bitmap);
                }
                else
                {
                    AddPageCustomBitmap bitmap =
                          new AddPageCustomBitmap(page.getId(), page.getName(), transPicPath(addPage.getAddPageName(),
                                mContext.getGUID(), true), addPage.getIndex(), addPage.getAddPageName());
                    mAddPhotos.add(bitmap);
                }
            }
        }
        // 将增加页按照index排序
        Collections.sort(mAddPhotos, new Comparator<AddPageCustomBitmap>()
        {
            @Override
            public int compare(AddPageCustomBitmap lhs, AddPageCustomBitmap rhs)
            {
                Integer num1 = lhs.getAddPageIndex();
                Integer num2 = rhs.getAddPageIndex();
                return num1.compareTo(num2);
            }
        });
        // 将inDesign的图片和增加的图片按照markerIndex排序
        mPhotos.addAll(mAddPhotos);
        Collections.sort(mPhotos, new Comparator<CustomBitmap>()
        {
            @Override
            public int compare(CustomBitmap lhs, CustomBitmap rhs)
            {
                Integer num1 = lhs.getMarkerIndex();
                Integer num2 = rhs.getMarkerIndex();
                return num1.compareTo(num2);
            }
        });
        if (eyeFlag == 1)
        {
            getScreenShot();
        }
    }

    /**
     * Caches each field's activity list from the parsed XML. When the XML has no activity
     * resources, all six stay null and setFieldItem disables every field.
     */
    private void initActivityResource()
    {
        // 初始化ActivityResouces
        ActivityResouces activityResouces = XMLParse.getInstance().getActivityResouces();
        if (activityResouces != null)
        {
            mLanguages = activityResouces.getLanguageResource();
            mHealths = activityResouces.getHealthResource();
            mSocietys = activityResouces.getSocietyResource();
            mSciences = activityResouces.getScienceResource();
            mArts = activityResouces.getArtResource();
            mMaths = activityResouces.getMathResource();
        }
    }

    /**
     * Fits the marker's aspect ratio into mContentView, stores the fitted size in mMaxDragSize,
     * then sizes and centres the button overlay to it. The smaller of the two scale factors
     * decides which side fills the view.
     */
    private void resetDragSize()
    {
        if (mMaxDragSize == null)
        {
            mMaxDragSize = new Size();
        }
        float wRatio = mContentView.getWidth() / (float) mMarkerSize.getWidth();
        float hRatio = mContentView.getHeight() / (float) mMarkerSize.getHeight();
        // Width is the limit: full width, height scaled. Example: content 800x1200 and marker
        // 400x400 give wRatio 2 and hRatio 3, so the size is 800x800.
        if (wRatio < hRatio)
        {
            int tempHeight = (int) (mMarkerSize.getHeight() * wRatio + .5);
            mMaxDragSize.setWidth(mContentView.getWidth());
            mMaxDragSize.setHeight(tempHeight);
        }
        else
        {
            // Height is the limit: full height, width scaled. Example: content 1200x800 and marker
            // 400x400 give hRatio 2 and width 800. The trash and AR buttons then get a right
            // margin of (1200-800)/2 = 200, which puts them at the image's right edge.
            int tempWidth = (int) (mMarkerSize.getWidth() * hRatio + .5);
            mMaxDragSize.setWidth(tempWidth);
            mMaxDragSize.setHeight(mContentView.getHeight());
            setRubbishLayout((mContentView.getWidth() - tempWidth) / 2);
            setArViewLayout((mContentView.getWidth() - tempWidth) / 2);
        }
        // The overlay gets exactly this size, so button margins map one to one onto image pixels.
        setDefaultCustomView(mMaxDragSize);
    }

    private void setRubbishLayout(int rightMargin)
    {
        // Only a non-negative margin is applied.
        if (rightMargin >= 0)
        {
            FrameLayout.LayoutParams tempLp = (FrameLayout.LayoutParams) mRubbishView.getLayoutParams();
            tempLp.rightMargin = rightMargin;
            mRubbishView.setLayoutParams(tempLp);
        }
    }

    private void setArViewLayout(int rightMargin)
    {
        if (rightMargin >= 0)
        {
            FrameLayout.LayoutParams tempLp = (FrameLayout.LayoutParams) mArView.getLayoutParams();
            tempLp.rightMargin = rightMargin;
            mArView.setLayoutParams(tempLp);
        }
    }

    /**
     * Centres mCustomParentView over the fitted image and passes the image's horizontal offset to
     * the zoom group. Example: content 1200 wide and image 800 wide gives a left margin of 200.
     */
    private void setDefaultCustomView(Size size)
    {
        if (size == null)
        {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
        lp.gravity = Gravity.CENTER;
        mZoomableViewGroup.setLeftMargin((mContentView.getWidth() - size.getWidth()) / 2);
        mCustomParentView.setLayoutParams(lp);
    }

    /**
     * Saves the add-page list every time the screen stops. The helper is created first if the
     * delayed setup never ran.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (mAddPageUtil == null)
        {
            mAddPageUtil = new AddPageUtil(mContext, mContext.getGUID());
        }
        mAddPageUtil.saveAddPages();
    }

    /**
     * Dismisses a shown popup before the views go. mMaxDragSize is cleared, so the next view
     * creation computes it from scratch.
     */
    @Override
    public void onDestroyView()
    {
        dismissPopupWindow();
        mMaxDragSize = null;
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private View mArView;

    /**
     * Finds every view and wires the click listeners. The back button reports to the host activity
     * instead of this fragment. The field list is filled here, so initActivityResource must have
     * run first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View v)
    {
        mDeleteAddPageView = (ImageView) v.findViewById(R.id.iv_delete_addpage);
        mContentView = (ImageView) v.findViewById(R.id.iv_fullscreen);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler);
        mArView = v.findViewById(R.id.iv_ar);
        mRubbishView = v.findViewById(R.id.iv_rubbish);
        mFullScreenView = v.findViewById(R.id.iv_fullscreenBtn);
        mOpenCloseView = v.findViewById(R.id.iv_add_open_close);
        mAddLinkView = v.findViewById(R.id.iv_add_link);
        mAddVideoView = v.findViewById(R.id.iv_add_video);
        mAddPictureView = v.findViewById(R.id.iv_add_picture);
        mAddRecordView = v.findViewById(R.id.iv_add_record);
        mAddCustomView = v.findViewById(R.id.iv_add_custom);
        mCloseTooltipParentView = v.findViewById(R.id.fl_close_tooltip_parent);
        mTooltipParent = v.findViewById(R.id.ll_tooltip_parent);
        mOfflineFooterParentView = v.findViewById(R.id.ll_footer_parent);
        // This detector handles double tap, single tap and fling for the page through
        // mZoomableViewGroup.
        mGestureDetector = new GestureDetector(mContext, new CustomGestureListener());
        mDeleteAddPageView.setOnClickListener(this);
        mArView.setOnClickListener(this);
        mFullScreenView.setOnClickListener(this);
        mOpenCloseView.setOnClickListener(this);
        mAddLinkView.setOnClickListener(this);
        mAddVideoView.setOnClickListener(this);
        mAddPictureView.setOnClickListener(this);
        mAddRecordView.setOnClickListener(this);
        mAddCustomView.setOnClickListener(this);
        mCustomParentView = (FrameLayout) v.findViewById(R.id.fl_custom_parent);
        mARHeadView = v.findViewById(R.id.fl_ar_head);
        backView = v.findViewById(R.id.iv_back);
        backView.setOnClickListener(mContext);
        mMoreView = v.findViewById(R.id.iv_more);
        mMoreView.setOnClickListener(this);
        mPalette = v.findViewById(R.id.iv_palette);
        mPalette.setOnClickListener(this);
        mCustomDisplayView = (ImageView) v.findViewById(R.id.iv_custom_display);
        mCustomDisplayView.setOnClickListener(this);
        mCurrentActivityNameView = (TextView) v.findViewById(R.id.tv_current_activity_name);
        // ====Field & Activity
        mFieldSlidingDrawer = (MultiDirectionSlidingDrawer) v.findViewById(R.id.sd_field);
        mLeftView = (ImageView) v.findViewById(R.id.iv_left);
        ListView fieldListView = (ListView) v.findViewById(R.id.lv_field);
        fieldListView.setAdapter(new BookFieldAdapter(mContext, getFields()));
        mFieldSlidingDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener()
        {
            @Override
            public void onDrawerOpened()
            {
                mLeftView.setBackgroundResource(R.drawable.select_btn_read_lefted);
            }
        });
        mFieldSlidingDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener()
        {
            @Override
            public void onDrawerClosed()
            {
                mLeftView.setBackgroundResource(R.drawable.select_btn_read_left);
            }
        });
        mActivitySlidingDrawer = (MultiDirectionSlidingDrawer) v.findViewById(R.id.sd_activity);
        mActivityListView = (ListView) v.findViewById(R.id.lv_activity);
        // The activity list stays hidden until showActivityName fills it.
        mActivityListView.setVisibility(View.GONE);
        mRightView = (ImageView) v.findViewById(R.id.iv_right);
        mActivityView = (ImageView) v.findViewById(R.id.iv_activity);
        mActivitySlidingDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener()
        {
            @Override
            public void onDrawerOpened()
            {
                mRightView.setBackgroundResource(R.drawable.select_btn_read_righted);
            }
        });
        mActivitySlidingDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener()
        {
            @Override
            public void onDrawerClosed()
            {
                mRightView.setBackgroundResource(R.drawable.select_btn_read_right);
            }
        });
        // ====Field & Activity
        mZoomableViewGroup = (ZoomableViewGroup) v.findViewById(R.id.zv_fullscreen);
        mZoomableViewGroup.setGestureDetector(mGestureDetector);
        mFullScreenCustomDisplay = (ImageView) v.findViewById(R.id.iv_fullscreen_custom_display);
        mFullScreenCustomDisplay.setOnClickListener(this);
        exitScreenCustomDisplay = (ImageView) v.findViewById(R.id.iv_exit_fullscreen_custom_display);
        exitScreenCustomDisplay.setOnClickListener(this);
    }

    /**
     * Builds one FieldItem per non-empty entry of the field string array, in array order.
     */
    private List<FieldItem> getFields()
    {
        String[] fields = getResources().getStringArray(R.array.field);
        List<FieldItem> result = new ArrayList<>();
        if (fields != null && fields.length > 0)
        {
            for (String field : fields)
            {
                if (!TextUtils.isEmpty(field))
                {
                    FieldItem fieldItem = setFieldItem(field);
                    if (fieldItem != null)
                    {
                        result.add(fieldItem);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps one of six fixed field labels to its FIELD_TYPE, and enables the item only when that
     * field's activity list is non-null and non-empty. An unknown label still yields an item,
     * disabled and with no field type set here.
     */
    private FieldItem setFieldItem(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return null;
        }
        FieldItem result = new FieldItem();
        result.setValue(value);
        boolean isEnabled = false;
        if ("健康".equals(value))
        {
            result.setFieldType(MXRConstant.FIELD_TYPE.HEALTH);
            if (mHealths != null && mHealths.size() != 0)
            {
                isEnabled = true;
            }
        }
        else if ("语言".equals(value))
        {
            result.setFieldType(MXRConstant.FIELD_TYPE.LANGUAGE);
            if (mLanguages != null && mLanguages.size() != 0)
            {
                isEnabled = true;
            }
        }
        else if ("社会".equals(value))
        {
            result.setFieldType(MXRConstant.FIELD_TYPE.SOCIETY);
            if (mSocietys != null && mSocietys.size() != 0)
            {
                isEnabled = true;
            }
        }
        else if ("科学".equals(value))
        {
            result.setFieldType(MXRConstant.FIELD_TYPE.SCIENCE);
            if (mSciences != null && mSciences.size() != 0)
            {
                isEnabled = true;
            }
        }
        else if ("数学".equals(value))
        {
            result.setFieldType(MXRConstant.FIELD_TYPE.MATH);
            if (mMaths != null && mMaths.size() != 0)
            {
                isEnabled = true;
            }
        }
        else if ("艺术".equals(value))
        {
            result.setFieldType(MXRConstant.FIELD_TYPE.ART);
            if (mArts != null && mArts.size() != 0)
            {
                isEnabled = true;
            }
        }
        result.setIsEnabled(isEnabled);
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode 1 delivers a file path under "name" for new content. An empty path ends
        // handling without clearing anything.
        if (resultCode == 1 && data != null)
        {
            String filePath = data.getStringExtra("name");
            if (TextUtils.isEmpty(filePath))
            {
                return;
            }
            switch (requestCode)
            {
                // Request 1 serves both the add-picture and the add-page button. addPicType, set
                // by whichever button opened the chooser, decides whether the file becomes a
                // button or a new page.
                case 1:
                    // 如果是添加图片作为热区
                    if (addPicType == 0)
                    {
                        addCustomButton(filePath, 5); // addPicType为0则不是增加页
                    }
                    else
                    {
                        // 添加图片作为页
                        addPage(filePath);
                    }
                    break;
                case 2:
                    // Request 2 becomes a button with action type 1.
                    addCustomButton(filePath, 1);
                    break;
                default:
                    break;
            }
        }
        else if (resultCode == Activity.RESULT_OK && data != null)
        {
            if (requestCode == 7)
            {
                // Rebuilds the list so edits made in PaletteActivity show up. initPhotos drops the
                // add pages and loadAddPageImages merges them back. The page shown stays selected:
                // the returned "index" is a marker index, not a position in mPhotos.
                initPhotos();
                loadAddPageImages();
                // The position shown before leaving is reselected. No value is read from the
                // returned Intent.
                int index = mCurrentImageIndex;
                if (mPhotos != null && mPhotos.size() > 0)
                {
                    markerThumbnailAdapter.notifyDataSetChanged();

                    if (mPhotos != null && mPhotos.size() > 0)
                    {
                        setPageNavByMarkerIndex(index);
                    }
                }
            }
        }
        else if (resultCode == 2 && data != null)
        {
            // Same handling as the RESULT_OK branch: a palette result with resultCode 2 also
            // rebuilds the list.
            if (requestCode == 7)
            {
                initPhotos();
                loadAddPageImages();
                int index = mCurrentImageIndex;
                if (mPhotos != null && mPhotos.size() > 0)
                {
                    markerThumbnailAdapter.notifyDataSetChanged();

                    if (mPhotos != null && mPhotos.size() > 0)
                    {
                        setPageNavByMarkerIndex(index);
                    }
                }
            }
        }
        else
        {
            // Any other result, including a null Intent, forgets the action type of a pending new
            // button.
            mCustomCapture = ACTION_TYPE.UN_KNOW;
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == null)
            return;
        // Drops a click within 400 ms of the last accepted one. The stamp is shared with the user
        // buttons.
        if (System.currentTimeMillis() - mClickTime < 400)
        {
            return;
        }
        mClickTime = System.currentTimeMillis();
        switch (v.getId())
        {
            case R.id.iv_custom_display:
            {
                changeCustomDisplay();
                break;
            }
            case R.id.iv_exit_fullscreen_custom_display:
            case R.id.iv_fullscreen_custom_display:
            {
                doubleTap();
                break;
            }
            case R.id.iv_fullscreenBtn:
            {
                doubleTap();
                break;
            }
            case R.id.iv_more:
            {
                showMore();
                break;
            }
            // Both plan entries dismiss the more popup and open TeachingPlanActivity with the book
            // GUID. "train_type" true or false selects which list it opens.
            case R.id.tv_train:
            {
                dismissPopupWindow();
                Intent intent = new Intent();
                intent.setClass(mContext, TeachingPlanActivity.class);
                intent.putExtra("bookGUID", mContext.getGUID());
                intent.putExtra("train_type", true);
                startActivity(intent);
                break;
            }
            case R.id.tv_my_plan:
            {
                dismissPopupWindow();
                Intent intent = new Intent();
                intent.setClass(mContext, TeachingPlanActivity.class);
                intent.putExtra("bookGUID", mContext.getGUID());
                intent.putExtra("train_type", false);
                startActivity(intent);
                break;
            }
            case R.id.iv_palette:
            {
                // Opens the palette for the page shown. An add page is passed with its add-page
                // name, a book page with its name. With eyeFlag 1 the path goes through
                // transPicPath to pick an edited copy; otherwise the page's current marker path is
                // passed.
                CustomBitmap customBitmap = mPhotos.get(mCurrentImageIndex);
                if (customBitmap.isAddPage())
                {
                    boolean isAddPage = true;
                    if (eyeFlag == 1)
                    {
                        goPaletteActivity(transPicPath(customBitmap.getAddPageName(), mContext.getGUID(), isAddPage),
                              customBitmap.getAddPageName(), customBitmap.getMarkerIndex(),
                              mContext.getGUID(), isAddPage);
                    }
                    else
                    {
                        goPaletteActivity(customBitmap.getMarkerPath(),
                              customBitmap.getAddPageName(), customBitmap.getMarkerIndex(),
                              mContext.getGUID(), isAddPage);
                    }
                }
                else
                {
                    if (eyeFlag == 1)
                    {
                        boolean isAddPage = false;
                        goPaletteActivity(transPicPath(customBitmap.getName(), mContext.getGUID(), isAddPage),
                              customBitmap.getName(), customBitmap.getMarkerIndex(),
                              mContext.getGUID(), isAddPage);
                    }
                    else
                    {
                        goPaletteActivity(customBitmap.getMarkerPath(), customBitmap.getName(),
                              customBitmap.getMarkerIndex(),
                              mContext.getGUID(), customBitmap.isAddPage());
                    }
                }
                break;
            }
            case R.id.iv_add_custom:
            {
                // Marks the next picture result as a new page for onActivityResult.
                addPicType = 1;

                mContext.showAddImageAppearAni();
                break;
            }
            case R.id.iv_add_record:
            {
                DataStatistics.getInstance(mContext).ugcRecording();
                // The audio file path is chosen by the current page position.
                String audioPath = mContext.getSaveMultimediaPath(mCurrentImageIndex);
                mContext.showAudioCaptureDialog(audioPath);
                break;
            }
            case R.id.iv_add_link:
            {
                DataStatistics.getInstance(mContext).ugcWeb();
                mContext.showWebsiteCaptureDialog();
                break;
            }
            case R.id.iv_add_video:
            {
                // 如果是添加视频作为热区
                DataStatistics.getInstance(mContext).ugcVideo();
                mContext.showAddVideoAppearAni();
                break;
            }
            case R.id.iv_delete_addpage:
            {
                deleteAddPage();
                break;
            }
            case R.id.iv_add_picture:
            {
                // Marks the next picture result as a hotspot button.
                addPicType = 0;
                DataStatistics.getInstance(mContext).ugcImage();
                mContext.showAddImageAppearAni();
                break;
            }
            case R.id.iv_add_open_close:
            {
                resetUGCIndex();
                // Toggles edit mode. Leaving EDIT restores the newest button's normal look.
                // Entering EDIT forgets any pending action, hides the thumbnails and forces the
                // buttons visible. setViewState then animates the tools in or out.
                switch (mEditType)
                {
                    case EDIT: // 闭合
                    {
                        // 取消当前的编辑，如果有
                        resetCustomButton();
                        mEditType = EDIT_TYPE.UN_EDIT;
                        break;
                    }
                    case UN_EDIT: // 增加按钮
                    {
                        mIsAddCustomBtn = false;
                        // 统计1
                        DataStatistics.getInstance(mContext).pressUGC();
                        mCustomCapture = ACTION_TYPE.UN_KNOW;
                        mEditType = EDIT_TYPE.EDIT;
                        setEditState();
                        break;
                    }

                    default:
                        break;
                }
                setViewState();
                break;
            }
            case R.id.iv_ar:
            {
                // The AR button fetches the bound book only when the package named here is
                // installed. Otherwise NotInstallAppDialog is shown.
                if (ARUtil.getInstance().isAppInstalled(mContext, "com.syviria.dreambook"))
                {
                    loadBookData();
                }
                else
                {
                    new NotInstallAppDialog(mContext).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 将书中页的名字和guid 转换成图片在sd卡中的路径
     */

    private String transPicPath(String picName, String guid, Boolean isAddPage)
    {
        // Returns the edited copy when a file in the edit folder has this name before its last
        // underscore, otherwise the original image path, also when the edit folder does not
        // exist. Add pages use the images folder, book pages the markers folder.
        String transPicPath;
        // Add-page images live in the book's images folder and book pages in its markers folder,
        // both as .jpg.
        if (isAddPage)
        {
            transPicPath = ARUtil.getInstance().getBookAbsolutePath(guid) + "/images" + "/" + "/" + picName + ".jpg";
        }
        else
        {
            transPicPath =
                  ARUtil.getInstance().getBookAbsolutePath(guid) + MXRConstant.MARKERS_NAME + "/" + picName +
                        ".jpg";
        }
        String editDirPath = ARUtil.getInstance().getBookAbsolutePath(guid) + MXRConstant.EDIT_NAME;
        if (!editDirPath.endsWith(File.separator))
        {
            editDirPath = editDirPath + File.separator;
        }
        File editDir = new File(editDirPath);
        if (!(editDir.exists() && editDir.isDirectory()))
        {
            return transPicPath;
        }
        // Scans the edit folder. The last file in listFiles order whose name before its last
        // underscore equals picName wins. Example: "p1_edit.jpg" matches picName "p1".
        File[] fileArr = editDir.listFiles();
        String editPicPath = "";
        for (File file : fileArr)
        {
            String picNameTemp = file.getName().substring(0, file.getName().lastIndexOf("_"));
            if (picNameTemp.equals(picName))
            {
                editPicPath = file.getAbsolutePath();
            }
        }
        if (editPicPath == null || editPicPath.equals(""))
        {
            // 没有编辑过的页面直接采用原图路径
            return transPicPath;
        }
        else
        {
            return editPicPath;
        }
    }

    /**
     * 跳转到PaletteActivity
     */

    private void goPaletteActivity(String picPath, String picName, int markerIndex, String GUID, Boolean isAddPage)
    {
        // Request code 7 is matched in onActivityResult. "index" carries the page's marker index,
        // and "isAddPage" tells which folder naming applies.
        Intent intent = new Intent(getActivity(), PaletteActivity.class);
        intent.putExtra("picPath", picPath);
        intent.putExtra("picName", picName);
        intent.putExtra("GUID", GUID);
        intent.putExtra("index", markerIndex);
        intent.putExtra("isAddPage", isAddPage);
        String model = Build.MODEL;
        startActivityForResult(intent, 7);
    }

    private void loadBookData()
    {
        // Checks connectivity first. Without a network a toast is shown and no request is sent.
        if (ConnectServer.getInstance().checkNetwork(getActivity()) == null)
        {
            MethodUtil.getInstance().showToast(mContext, getString(R.string.network_error));
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getChildFragmentManager(), "LoadingDialog");
        // A GET request keyed by this book's GUID. Both callbacks dismiss the loading dialog
        // before anything else.
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET,
              URLS.URL_BIND_BOOK_DETAIL + mContext.getGUID(),
              null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                loadingDialog.dismiss();
                if (ResponseHelper.isErrorResponse(response))
                {
                    ResponseHeader errHeader = ResponseHelper.getResponseHeader(response);
                    MethodUtil.getInstance().showToast(mContext, errHeader.getErrMsg());
                }
                else
                {
                    // The "Body" string is decrypted into JSON. A non-empty "BookGuid" opens that
                    // book and an empty one shows a not-found toast. A parse error is only logged,
                    // with no toast.
                    String body = response.optString("Body");
                    String json = Cryption.decryption(body);
                    try
                    {
                        JSONObject responseObject = new JSONObject(json);
                        String bookGUid = responseObject.optString("BookGuid");
                        if (!TextUtils.isEmpty(bookGUid))
                        {
                            openBook(bookGUid);
                        }
                        else
                        {
                            MethodUtil.getInstance().showToast(mContext, "没有找到对应的书");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        },
              new Response.ErrorListener()
              {
                  @Override
                  public void onErrorResponse(VolleyError error)
                  {
                      // A network or server failure shows the same not-found toast as a missing
                      // book.
                      error.printStackTrace();
                      loadingDialog.dismiss();
                      MethodUtil.getInstance().showToast(mContext, "没有找到对应的书");
                  }
              });
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    private void openBook(String bookId)
    {
        // Opens the book through a custom-scheme URI with the GUID as a query parameter, plus two
        // boolean extras set to true. startActivity throws ActivityNotFoundException when no
        // installed app handles the URI.
        Intent it = new Intent(android.content.Intent.ACTION_VIEW);
        String urlStr = "multimediabook://?GUID=" + bookId;
        Uri myBlogUri = Uri.parse(urlStr);
        it.setData(myBlogUri);
        it.putExtra("autoOpen", true);
        it.putExtra("EcunTecherOpen", true);
        startActivity(it);
    }

    /**
     * Toggles the visibility of the button overlay and keeps both display buttons' drawables in
     * step, in and out of full screen.
     */
    private void changeCustomDisplay()
    {
        if (mIsCustomDisplay)
        {
            mIsCustomDisplay = false;
            mCustomDisplayView.setBackgroundResource(R.drawable.select_btn_custom2);
            mFullScreenCustomDisplay.setBackgroundResource(R.drawable.select_btn_custom2);
            mCustomParentView.setVisibility(View.GONE);
        }
        else
        {
            mIsCustomDisplay = true;
            mCustomDisplayView.setBackgroundResource(R.drawable.select_btn_custom1);
            mFullScreenCustomDisplay.setBackgroundResource(R.drawable.select_btn_custom1);
            mCustomParentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the header and the thumbnail footer. Hiding runs the slide-out animator on the
     * footer and makes the strip invisible once it ends. Showing makes the strip visible as the
     * slide-in starts, so it is visible for the whole slide-in.
     */
    private void responseContentViewClick()
    {
        if (mIsShowPhoto)
        {
            mIsShowPhoto = false;
            mARHeadView.setVisibility(View.GONE);
            ObjectAnimator animator = (ObjectAnimator)
                  AnimatorInflater.loadAnimator(mContext, R.animator.offline_footer_bottom_in_animator);
            animator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mRecyclerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            animator.setTarget(mOfflineFooterParentView);
            animator.start();
        }
        else
        {
            mIsShowPhoto = true;
            mARHeadView.setVisibility(View.VISIBLE);
            mARHeadView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));
            ObjectAnimator animator = (ObjectAnimator)
                  AnimatorInflater.loadAnimator(mContext, R.animator.offline_footer_bottom_out_animator);
            animator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            animator.setTarget(mOfflineFooterParentView);
            animator.start();
        }
    }

    /**
     * Prepares edit mode: the thumbnail footer is hidden if it is shown, and the button overlay is
     * forced visible so placed buttons can be seen while editing.
     */
    private void setEditState()
    {
        if (mIsShowPhoto)
        {
            responseContentViewClick();
        }

        if (mIsCustomDisplay)
        {
            // do nothing!
        }
        else
        {
            mIsCustomDisplay = true;
            mCustomDisplayView.setBackgroundResource(R.drawable.select_btn_custom1);
            mFullScreenCustomDisplay.setBackgroundResource(R.drawable.select_btn_custom1);
            mCustomParentView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called before page changes, so a just-added button loses its highlight only while editing.
     */
    public void resetCustomButtonIfNeeded()
    {
        if (mEditType == EDIT_TYPE.EDIT)
        {
            resetCustomButton();
        }
    }

    /**
     * Works on the last child of the overlay, the view added most recently. getChildAt returns
     * null on an empty overlay, so nothing happens then. A Button3D that is no longer new returns
     * early and leaves mCustomCapture unchanged.
     */
    private void resetCustomButton()
    {
        ImageView tempImg = (ImageView) mCustomParentView.getChildAt(mCustomParentView.getChildCount() - 1);
        if (tempImg != null && tempImg.getTag() != null)
        {
            Button3D button3D = null;
            if (tempImg.getTag() instanceof Button3D)
            {
                button3D = (Button3D) tempImg.getTag();
                if (!button3D.isNewUGC())
                {
                    return;
                }
            }
            // Swaps the "new" drawable set in addCustomButton for the normal drawable of the same
            // action type.
            switch (mCustomCapture)
            {
                case DE_ACTION_ACTIVITY_AUDIO:
                {
                    tempImg.setBackgroundResource(R.drawable.select_btn_custom_audio);
                    break;
                }
                case DE_ACTION_ACTIVITY_IMAGE:
                {
                    tempImg.setBackgroundResource(R.drawable.select_btn_custom_image);
                    break;
                }
                case DE_ACTION_ACTIVITY_VIDEO:
                {
                    tempImg.setBackgroundResource(R.drawable.select_btn_custom_video);
                    break;
                }
                case DE_ACTION_ACTIVITY_WEBSITE:
                {
                    tempImg.setBackgroundResource(R.drawable.select_btn_custom_link);
                    break;
                }
                default:
                    break;
            }
            if (button3D != null)
            {
                button3D.setIsNewUGC(false);
            }
            mCustomCapture = ACTION_TYPE.UN_KNOW;
        }
    }

    /**
     * Creates a user button for a file. It builds a Button3D with a time-based ID, the next slot
     * position and the file name as marker ID, writes it into the page JSON, then adds a
     * highlighted ImageView to the overlay. An empty path returns before anything changes.
     */
    public void addCustomButton(final String filePath, final int actionType)
    {
        if (TextUtils.isEmpty(filePath))
        {
            return;
        }
        mIsAddCustomBtn = true;
        // An earlier new button loses its highlight first, because resetCustomButton targets the
        // last child and the new view is about to become last.
        resetCustomButton();
        mContext.addUGCCount();
        // 创建ugc对象
        final Button3D button3D = new Button3D();
        // The ID is the creation time in milliseconds.
        button3D.setID(String.valueOf(System.currentTimeMillis()));
        button3D.setActionType(actionType);
        button3D.setPosition(getProperVector3D());
        button3D.setUrl(filePath);
        // The marker ID is the file name after the last slash, without ".jpg". Example:
        // "/a/b/pic01.jpg" gives "pic01".
        button3D.setMarkerID(filePath.substring(filePath.lastIndexOf("/") + 1).replace(".jpg", "").trim()); // 得到ugc
        // 的名字
        button3D.setIsNewUGC(true);
        button3D.setIsCustom(true);
        mCustomCapture = button3D.getActionType();
        // A page without JSON gets a file built for its position, which is then parsed. If either
        // path is empty or parsing yields nothing, no button is added.
        if (mCurrentJSONMarker == null)
        {
            String defaultJSONPath = mContext.getJSONPath(mCurrentImageIndex);
            String bookPath = mContext.getBookPath();
            if (!TextUtils.isEmpty(defaultJSONPath) && !TextUtils.isEmpty(bookPath))
            {
                JSONBuild.getInstance().createJSONFile(defaultJSONPath, mCurrentImageIndex);
                mCurrentJSONMarker = JSONParse.getInstance().parseJSON(defaultJSONPath, bookPath);
            }
        }
        if (mCurrentJSONMarker == null)
        {
            return;
        }
        JSONBuild.getInstance()
              .addButton3D(mCurrentJSONMarker.getJSONPath(), mCurrentJSONMarker.getResourcePath(), button3D);
        final ImageView img = new ImageView(mContext);
        // The "_new" drawables mark this button as the pending one until resetCustomButton swaps
        // them.
        switch (mCustomCapture)
        {
            case DE_ACTION_ACTIVITY_AUDIO:
            {
                img.setBackgroundResource(R.drawable.select_btn_custom_audio_new);
                break;
            }
            case DE_ACTION_ACTIVITY_IMAGE:
            {
                img.setBackgroundResource(R.drawable.select_btn_custom_image_new);
                break;
            }
            case DE_ACTION_ACTIVITY_VIDEO:
            {
                img.setBackgroundResource(R.drawable.select_btn_custom_video_new);
                break;
            }
            case DE_ACTION_ACTIVITY_WEBSITE:
            {
                img.setBackgroundResource(R.drawable.select_btn_custom_link_new);
                break;
            }
            default:
                break;
        }
        img.setTag(button3D);
        img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same 400 ms debounce as onClick, sharing mClickTime. The host then runs the
                // button's action.
                if (System.currentTimeMillis() - mClickTime < 400)
                {
                    return;
                }
                mClickTime = System.currentTimeMillis();
                mContext.clickCustomButton3D(button3D, v);
            }
        });
        // The view gets the default button size for both dimensions.
        addView(button3D, img, new Size(mDefaultButtonSize, mDefaultButtonSize));
        // A new button forces a hidden overlay back to visible.
        if (!mIsCustomDisplay)
        {
            changeCustomDisplay();
        }
    }


    /**
     * 保存时增加页时候保存图片的位置和名字
     *
     * @param picPath
     */

    public void addPage(String picPath)
    {
        // Adds a user picture as a new page after the current book page and its earlier add pages,
        // then shows it with its buttons.
        mContext.addUGCCount();
        Bitmap b = BitmapFactory.decodeFile(picPath);
        // The picture is cropped to the marker size and saved over the original file when cropping
        // returns a bitmap.
        Bitmap bitmap = ARUtil.getInstance()
                              .clipImage(mMarkerSize.getWidth(), mMarkerSize.getHeight(), b, 0);
        if (bitmap != null)
        {
            // 将录制的图片覆盖之前的压缩的图片
            ARUtil.getInstance().savePicture(picPath, bitmap);
        }
        //markerIndex现在是指图片对应inDesign语句中的第几页,不包括增加页
        int inDesignMarkerIndex = mPhotos.get(mCurrentImageIndex).getMarkerIndex();
        // 更新增页中该页所面添加页的个数
        int markerIndex = mAddPageUtil.getAddPageIndex(inDesignMarkerIndex);
        String markerId = mContext.getMarkerByIndex(inDesignMarkerIndex).getMarkerID();
        // The page name is the file name without ".jpg", the same naming the edit and screenshot
        // scans match against.
        String picName = picPath.substring(picPath.lastIndexOf("/") + 1).replace(".jpg", "").trim(); // 得到页图片的名字
        // 更新页数据部分的数据结构
        AddPageCustomBitmap customBitmap = new AddPageCustomBitmap(inDesignMarkerIndex, markerId, picPath, markerIndex,
              picName);
        AddPage addPage = new AddPage(markerIndex, picPath, picName);
        mAddPageUtil.addPage(inDesignMarkerIndex, markerId, addPage);
        //更新mCurrentImageIndex，因为已经添加了图片
        int temp = 0;
        // Finds the first list position with this marker index, which after the stable sort is the
        // book page itself.
        for (int i = 0; i < mPhotos.size(); i++)
        {
            if (mPhotos.get(i).getMarkerIndex() == inDesignMarkerIndex)
            {
                temp = i;
                break;
            }
        }
        // The add-page count for this book page is read after addPage stored the new one. Example:
        // a book page at position 3 with one earlier add page; if the count is then 2, the new
        // page is inserted at 3 + 2 = 5.
        mCurrentImageIndex = temp + mAddPageUtil.getPagesSize(inDesignMarkerIndex);
        mPhotos.add(mCurrentImageIndex, customBitmap);
        setPageNavByMarkerIndex(mCurrentImageIndex);
        resetButtonViews();
    }

    /**
     * 删除增加页部分内容
     */

    private void deleteAddPage()
    {
        mContext.subUGCCount();
        // Only add pages show the delete button, which is why the cast below holds for this page.
        // The JSON path is looked up by position before the entry is removed, because removal
        // shifts the later positions.
        CustomBitmap customBitmap = mPhotos.get(mCurrentImageIndex);
        //删除该页关联的JSON
        FileOperator.delFile(mContext.getJSONPath(mCurrentImageIndex));
        //删除页部分内容
        mPhotos.remove(mCurrentImageIndex);
        //删除mAddPageUtil中与该页对应的信息
        mAddPageUtil.removePage(customBitmap.getMarkerIndex(),
              ((AddPageCustomBitmap) customBitmap).getAddPageIndex());
        // 删除的是最后一页时，显示前一页
        if (mCurrentImageIndex >= mPhotos.size() && mCurrentImageIndex > 0)
        {
            // Example: deleting the last of 6 pages leaves position 5 past the end, so it becomes
            // 4. Deleting a middle page keeps the position, which now holds the next page.
            mCurrentImageIndex = mPhotos.size() - 1;
        }
        setPageNavByMarkerIndex(mCurrentImageIndex);
        resetButtonViews();

    }

    /**
     * Current position in mPhotos. The host uses it for page-specific file paths.
     */
    public int getCurrentImageIndex()
    {
        return mCurrentImageIndex;
    }

    /**
     * Merges add pages into mPhotos with their stored image paths and binds a new adapter. It does
     * not look at eyeFlag or screenshots.
     */
    private void loadImages()
    {
        mAddPageUtil = new AddPageUtil(mContext, mContext.getGUID());
        List<AddPages> list = mAddPageUtil.getAllPages();

        // 初始化增页字段
        List<AddPageCustomBitmap> mAddPhotos = new ArrayList<>();
        for (AddPages page : list)
        {
            List<AddPage> pageList = page.getAddPageList();
            for (AddPage addPage : pageList)
            {
                AddPageCustomBitmap bitmap =
                      new AddPageCustomBitmap(page.getId(), page.getName(), addPage.getImagPath(),
                            addPage.getIndex(), addPage.getAddPageName());
                mAddPhotos.add(bitmap);
            }
        }
        // 将增加页按照index排序
        Collections.sort(mAddPhotos, new Comparator<AddPageCustomBitmap>()
        {
            @Override
            public int compare(AddPageCustomBitmap lhs, AddPageCustomBitmap rhs)
            {
                Integer num1 = lhs.getAddPageIndex();
                Integer num2 = rhs.getAddPageIndex();
                return num1.compareTo(num2);
            }
        });
        // 将inDesign的图片和增加的图片按照markerIndex排序
        mPhotos.addAll(mAddPhotos);
        Collections.sort(mPhotos, new Comparator<CustomBitmap>()
        {
            @Override
            public int compare(CustomBitmap lhs, CustomBitmap rhs)
            {
                Integer num1 = lhs.getMarkerIndex();
                Integer num2 = rhs.getMarkerIndex();
                return num1.compareTo(num2);
            }
        });
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        markerThumbnailAdapter = new MarkerThumbnailAdapter(mContext, mPhotos);
        markerThumbnailAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(markerThumbnailAdapter);

    }

    /**
     * Places a button's view on the overlay. X and Z are converted to pixels inside mMaxDragSize,
     * and the view is centred on that point and clamped inside the image. Only buttons marked
     * custom get the drag listener and are added.
     */
    public void addView(Button3D button3D, ImageView img, Size size)
    {
        if (button3D == null || img == null || size == null)
        {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.getWidth(), size.getHeight());
        Vector3D vector3d = button3D.getPosition();
        Vector2D tempPosition = new Vector2D(vector3d.getX(), vector3d.getZ());
        Vector2D position = ARUtil.getInstance().getDesPosition(mMaxDragSize, mMarkerSize, tempPosition);
        // Rounds to the nearest pixel and subtracts half the size to go from centre to edge.
        // Example: centre x 400.3 with width 80 gives left 360.
        int left = (int) (position.getX() + .5) - size.getWidth() / 2;
        int top = (int) (position.getY() + .5) - size.getHeight() / 2;
        // Clamping keeps the whole view inside the image. With width 800 and size 80, a left of
        // 790 becomes 720.
        if (left < 0)
        {
            left = 0;
        }
        else if (left > (mMaxDragSize.getWidth() - size.getWidth()))
        {
            left = mMaxDragSize.getWidth() - size.getWidth();
        }
        if (top < 0)
        {
            top = 0;
        }
        else if (top > (mMaxDragSize.getHeight() - size.getHeight()))
        {
            top = mMaxDragSize.getHeight() - size.getHeight();
        }
        lp.setMargins(left, top, 0, 0);
        if (button3D.isCustom())
        {
            img.setOnTouchListener(new CustomViewTouchEvent());
            if (mCustomParentView != null)
            {
                mCustomParentView.addView(img, lp);
                if (button3D.getActionType() == ACTION_TYPE.DE_ACTION_ACTIVITY_AUDIO)
                {
                    // When the rebuilt view belongs to the recording that is playing, it becomes
                    // the host's audio view again and its animation restarts.
                    if (button3D.getID().equals(OperateAudioToast.getInstance().getCurrentAudioID()))
                    {
                        mContext.setCurrentAudioView(img);
                        mContext.playCurrentViewAnim();
                    }
                }
            }
        }
    }

    /**
     * Gestures on the zoom group: a double tap toggles full screen, a single tap toggles the
     * footer while reading outside full screen, and a horizontal fling turns pages.
     */
    private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            doubleTap();
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (!mIsFullScreen && mEditType == MXRConstant.EDIT_TYPE.UN_EDIT)
            {
                responseContentViewClick();
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // A swipe counts only with one pointer, no flip running and the page at minimum zoom,
            // so panning a zoomed page does not turn it.
            if (!mIsContentMoving && (e1.getPointerCount() == 1) && (e2.getPointerCount() == 1) &&
                  mZoomableViewGroup.isMinScale())
            {
                // More than 120 px to the right goes to the previous page and more than 120 px to
                // the left goes to the next. The page image is first given match_parent params
                // again.
                if (e2.getX() - e1.getX() > 120)
                {
                    resetCustomButtonIfNeeded();
                    mContentView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    toLeftScroll();
                }
                else if (e2.getX() - e1.getX() < -120)
                {
                    resetCustomButtonIfNeeded();
                    mContentView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    toRightScroll();
                }
            }
            return true;
        }
    }

    /**
     * Flips to the previous page. The start of the flip-out blocks touches and clears the buttons.
     * Its end moves the position and loads the new page, then starts the flip-in, whose end
     * rebuilds the buttons and unblocks touches.
     */
    private void toLeftScroll()
    {
        // Already on the first page: no animation runs.
        if (mCurrentImageIndex == 0)
        {
            return;
        }
        AnimatorSet flipOutAnim =
              (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.card_flip_left_out);
        final AnimatorSet flipInAnim =
              (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.card_flip_left_in);
        flipInAnim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                resetButtonViews();
                mIsContentMoving = false;
                mContext.switchPageControlToast();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        flipOutAnim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator arg0)
            {
                mContext.playAudio(R.raw.pageflip);
                mIsContentMoving = true;
                removeButtonViews();
            }

            @Override
            public void onAnimationEnd(Animator arg0)
            {
                mCurrentImageIndex--;
                setPageNavByMarkerIndex(mCurrentImageIndex);
                flipInAnim.setTarget(mContentView);
                flipInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animator arg0)
            {
            }
        });
        flipOutAnim.setTarget(mContentView);
        flipOutAnim.start();
    }

    /**
     * Mirror of toLeftScroll toward the next page.
     */
    private void toRightScroll()
    {
        // Already on the last page: no animation runs.
        if (mCurrentImageIndex == mPhotos.size() - 1)
        {
            return;
        }
        AnimatorSet flipOutAnim =
              (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.card_flip_right_out);
        final AnimatorSet flipInAnim =
              (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.card_flip_right_in);
        flipInAnim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                resetButtonViews();
                mIsContentMoving = false;
                mContext.switchPageControlToast();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        flipOutAnim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator arg0)
            {
                mContext.playAudio(R.raw.pageflip);
                mIsContentMoving = true;
                removeButtonViews();
            }

            @Override
            public void onAnimationEnd(Animator arg0)
            {
                mCurrentImageIndex++;
                setPageNavByMarkerIndex(mCurrentImageIndex);
                flipInAnim.setTarget(mContentView);
                flipInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animator arg0)
            {
            }
        });
        flipOutAnim.setTarget(mContentView);
        flipOutAnim.start();
    }

    // for setting show content
    public void setShowContent()
    {
        // Redisplays the current page and its buttons. An empty list leaves the screen unchanged.
        if (mPhotos != null && mPhotos.size() > 0)
        {
            setPageNavByMarkerIndex(mCurrentImageIndex);
            resetButtonViews();
        }
    }

    /**
     * Writes a moved button's position to the page JSON. Skipped when the page has no parsed JSON.
     */
    private void editButton3D(Button3D button3D)
    {
        if (button3D == null || mCurrentJSONMarker == null)
        {
            return;
        }
        JSONBuild.getInstance().editButton3D(mCurrentJSONMarker.getJSONPath(), button3D);
    }

    /**
     * Removes a button from the in-memory marker and from the JSON file. For actions other than
     * website and video that have a URL, the media file and a same-named file under the book path
     * are deleted on a background thread, away from the UI thread.
     */
    private void removeButton3D(final Button3D button3D)
    {
        if (button3D == null || mCurrentJSONMarker == null)
        {
            return;
        }
        // 更新内存中的JSONMarker
        mCurrentJSONMarker.popButton3D(button3D.getID());
        // 更新JSONMarker的button3D部
        JSONBuild.getInstance().removeButton3D(mCurrentJSONMarker.getJSONPath(), button3D);
        if (button3D.getActionType() != ACTION_TYPE.DE_ACTION_ACTIVITY_WEBSITE &&
              button3D.getActionType() != ACTION_TYPE.DE_ACTION_ACTIVITY_VIDEO &&
              !TextUtils.isEmpty(button3D.getUrl()))
        {
            // 删除resources内的所包含的文件
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    FileOperator.delFile(button3D.getUrl());
                    if (!TextUtils.isEmpty(button3D.getUrl()))
                    {
                        // fileName_ keeps its leading slash, which is appended to the folder path
                        // from getNewImageUgcPath.
                        String fileName_ = button3D.getUrl().substring(button3D.getUrl().lastIndexOf("/"));
                        FileOperator.delFile(
                              getNewImageUgcPath(mContext.getBookPath(), mContext.getBookName()) + fileName_);
                    }
                }
            }).start();
        }
    }

    /**
     * Joins the two parts with separators and ends with one. Example: "/sd/book" and "g1" give
     * "/sd/book/g1/".
     */
    public String getNewImageUgcPath(String assetsBookRoot, String GUID)
    {
        String bookPath = assetsBookRoot + File.separator + GUID + File.separator;
        return bookPath;
    }


    /**
     * Hit test in screen coordinates. The view's left edge must lie left of the trash's right
     * edge, and its vertical centre inside the trash square. Example: trash at (0,600) with size
     * 100 and an 80 px button at (50,580): 50 < 100, and the centre 620 lies between 600 and 700,
     * so it counts.
     */
    private boolean isViewInTrashBin(View view)
    {
        if (mRubbishView != null)
        {
            int[] trashLocation = new int[2];
            mRubbishView.getLocationOnScreen(trashLocation);
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            int centerY = viewLocation[1] + mDefaultButtonSize / 2;
            if (viewLocation[0] < (trashLocation[0] + mRubbishViewWidth) && centerY > trashLocation[1] &&
                  centerY < (trashLocation[1] + mRubbishViewWidth))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows or hides the edit tools with animations. Entering EDIT shows the trash and the five
     * tool buttons, each started with different ugcButtonAnim arguments. Leaving EDIT shows the AR
     * button again and animates the tools out.
     */
    private void setViewState()
    {
        switch (mEditType)
        {
            case EDIT:
            {
                if (!mCustomFlag)
                {
                    mCustomParentView.setVisibility(View.VISIBLE);
                }
                mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_close);
                mRubbishView.setVisibility(View.VISIBLE);
                mArView.setVisibility(View.GONE);
                mTooltipParent.clearAnimation();
                mTooltipParent.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
                mTooltipParent.setVisibility(View.VISIBLE);

                mAddCustomView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(5, 0, 900,
                      600, 0));
                mAddRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(4, 0, 720,
                      600, 100));
                mAddPictureView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(3, 0, 540,
                      600, 200));
                mAddVideoView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(2, 0, 360,
                      600, 300));
                mAddLinkView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(1, 0, 180, 600,
                      400));
                mAddLinkView.setVisibility(View.VISIBLE);
                mAddVideoView.setVisibility(View.VISIBLE);
                mAddPictureView.setVisibility(View.VISIBLE);
                mAddRecordView.setVisibility(View.VISIBLE);
                mAddCustomView.setVisibility(View.VISIBLE);
                break;
            }
            case UN_EDIT:
            {
                mRubbishView.setVisibility(View.GONE);
                mArView.setVisibility(View.VISIBLE);
                Animation anim = MethodUtil.getInstance().ugcButtonAnim(0, 1, -360, 600, 400);
                // The tools and tooltip are set invisible only when the link button's animation
                // ends, so they stay drawn while animating out.
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mAddLinkView.setVisibility(View.INVISIBLE);
                        mAddVideoView.setVisibility(View.INVISIBLE);
                        mAddPictureView.setVisibility(View.INVISIBLE);
                        mAddRecordView.setVisibility(View.INVISIBLE);
                        mAddCustomView.setVisibility(View.INVISIBLE);
                        mTooltipParent.setVisibility(View.INVISIBLE);
                        if (!mCustomFlag)
                        {
                            if (mIsAddCustomBtn)
                            {
                                mCustomFlag = true;
                                mCustomParentView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                mCustomParentView.setVisibility(View.INVISIBLE);
                            }
                        }
                        mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_open);
                    }
                });
                mAddLinkView.startAnimation(anim);

                mAddVideoView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0, 2, -720, 600,
                      300));
                mAddPictureView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0, 3, -1080, 600,
                      200));
                mAddRecordView.startAnimation(MethodUtil.getInstance().ugcButtonAnim(0, 4, -1440, 600,
                      100));
                Animation anim2 = MethodUtil.getInstance().ugcButtonAnim(0, 5, -1800, 600, 0);

                // The tooltip fades out as soon as the custom button starts animating away.
                anim2.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        mTooltipParent.setVisibility(View.INVISIBLE);
                        mTooltipParent.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_out));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                    }
                });
                mAddCustomView.startAnimation(anim2);
                mOpenCloseView.setBackgroundResource(R.drawable.btn_ugc_open);
                break;
            }
            default:
                break;
        }
    }

    private void setPageNavByMarkerIndex(int markerIndex)
    {
        // 更新footer
        mLayoutManager.scrollToPosition(markerIndex);
        // 更新markerStrat
        markerThumbnailAdapter.setCurrentSelectedPosition(markerIndex);

        // 初始化UGC index
        resetUGCIndex();
        // 更新当前的jsonMarker
        String defaultJSONPath = mContext.getJSONPath(markerIndex);
        // The argument is a list position, not a marker index, and every call passes a value equal
        // to mCurrentImageIndex, which the image below is read from. The JSON is parsed from disk
        // again on every page change, or left null when the file is missing.
        String bookPath = mContext.getBookPath();
        if (FileOperator.isFileExist(defaultJSONPath) && !TextUtils.isEmpty(bookPath))
        {
            mCurrentJSONMarker = JSONParse.getInstance().parseJSON(defaultJSONPath, bookPath);
        }
        else
        {
            mCurrentJSONMarker = null;
        }
        if (mCloseTooltipParentView.getVisibility() == View.GONE)
        {
            mCloseTooltipParentView.setVisibility(View.VISIBLE);
        }

        // An image is loaded only for a non-null path, so a page without one keeps showing the
        // previous image.
        CustomBitmap customBitmap = mPhotos.get(mCurrentImageIndex);
        if (customBitmap.getMarkerPath() != null)
        {
            Glide.with(mContext).load(customBitmap.getMarkerPath()).into(mContentView);
        }
        if (customBitmap.isAddPage())
        {
            mDeleteAddPageView.setVisibility(View.VISIBLE);
        }
        else
        {
            mDeleteAddPageView.setVisibility(View.GONE);
        }

        // 更新oooter右侧button
        switch (mEditType)
        {
            // In edit mode the trash replaces the AR button, and in reading mode the AR button
            // comes back.
            case EDIT:
            {
                mRubbishView.setVisibility(View.VISIBLE);
                mArView.setVisibility(View.GONE);
                break;
            }
            case UN_EDIT:
            {
                mRubbishView.setVisibility(View.GONE);
                mArView.setVisibility(View.VISIBLE);
                if (mCustomFlag)
                {
                    mCustomParentView.setVisibility(View.VISIBLE);
                }
                else
                {
                    mCustomParentView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the overlay: removes all button views, resets zoom and adds the buttons of
     * mCurrentJSONMarker. setPageNavByMarkerIndex must run first so that marker belongs to the
     * page shown.
     */
    public void resetButtonViews()
    {
        removeButtonViews();
        mZoomableViewGroup.resetZoomableView();
        addCustomViews();
    }

    private void removeButtonViews()
    {
        if (mCustomParentView != null)
        {
            mCustomParentView.removeAllViews();
        }
    }

    /**
     * Opens the more popup just below the more button, shifted left by mMoreRightMargin. Its
     * training and plan entries report to onClick.
     */
    @SuppressLint("InflateParams")
    private void showMore()
    {
        View contentView =
              LayoutInflater.from(mContext).inflate(R.layout.offline_more_listview, null);
        View train = contentView.findViewById(R.id.tv_train);
        View tv_my_plan = contentView.findViewById(R.id.tv_my_plan);
        train.setOnClickListener(this);
        tv_my_plan.setOnClickListener(this);
        int width = (int) getResources().getDimension(R.dimen.read_pull_bg_width);
        int height = (int) getResources().getDimension(R.dimen.read_pull_bg_height);
        // Dismissing first keeps at most one popup on screen.
        dismissPopupWindow();
        int[] location = new int[2];
        mMoreView.getLocationOnScreen(location);
        mPopupWindow = new PopupWindow(contentView, width, height);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.alpha));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        if (!mPopupWindow.isShowing())
        {
            mPopupWindow.showAtLocation(mMoreView, Gravity.NO_GRAVITY, location[0] - mMoreRightMargin,
                  location[1] + mMoreView.getHeight());
        }
    }

    /**
     * Shows a popup right of the anchor listing the activities of one field, with the current
     * activity name passed for marking. An unknown field type leaves the list without an adapter.
     */
    @SuppressLint("InflateParams")
    public void showField(View anchor, FieldItem fieldItem)
    {
        if (anchor == null || fieldItem == null)
        {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View contentView = layoutInflater.inflate(R.layout.offline_field_listview, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_activity_name);
        BookFieldNameAdapter adapter = null;
        String currentActivityName = mCurrentActivityNameView.getText().toString();
        switch (fieldItem.getFieldType())
        {
            case LANGUAGE:
            {
                adapter = new BookFieldNameAdapter(mContext, mLanguages, currentActivityName);
                break;
            }
            case SOCIETY:
            {
                adapter = new BookFieldNameAdapter(mContext, mSocietys, currentActivityName);
                break;
            }
            case SCIENCE:
            {
                adapter = new BookFieldNameAdapter(mContext, mSciences, currentActivityName);
                break;
            }
            case MATH:
            {
                adapter = new BookFieldNameAdapter(mContext, mMaths, currentActivityName);
                break;
            }
            case ART:
            {
                adapter = new BookFieldNameAdapter(mContext, mArts, currentActivityName);
                break;
            }
            case HEALTH:
            {
                adapter = new BookFieldNameAdapter(mContext, mHealths, currentActivityName);
                break;
            }
            default:
                break;
        }
        if (adapter != null)
        {
            listView.setAdapter(adapter);
        }
        dismissPopupWindow();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        mPopupWindow =
              new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.alpha));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        if (!mPopupWindow.isShowing())
        {
            mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                  location[0] + anchor.getWidth() + mFieldLeftMargin, location[1] - mFieldTopMargin);
        }
    }

    /**
     * Picks an activity: closes the popup, swaps the activity image for the activity's action
     * list, and shows the name with its office ID as the view tag. The right drawer is opened if
     * it is closed.
     */
    public void showActivityName(ActivityResource activityResource)
    {
        if (mActivityListView == null || activityResource == null)
        {
            return;
        }
        dismissPopupWindow();
        mActivityView.setVisibility(View.GONE);
        mActivityListView.setVisibility(View.VISIBLE);
        mCurrentActivityNameView.setText(activityResource.getName());
        mCurrentActivityNameView.setTag(activityResource.getOfficeID());
        BookActivityAdapter adapter =
              new BookActivityAdapter(mContext, activityResource.getActions());
        mActivityListView.setAdapter(adapter);
        if (mActivitySlidingDrawer != null)
        {
            if (!mActivitySlidingDrawer.isOpened())
            {
                mActivitySlidingDrawer.toggle();
            }
        }
    }

    /**
     * mPopupWindow is set to null only when it was showing.
     */
    private void dismissPopupWindow()
    {
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Returns the next default position for a new button as (X, Y, Z), with Z equal to Y. Slot 0
     * is the centre and slots 1 to 6 form a hexagon of radius 0.25 around it, since 0.125 and
     * 0.2165 are 0.25 times cos 60° and sin 60°. After seven calls the eighth returns the centre
     * and sets the slot to 1.
     */
    private Vector3D getProperVector3D()
    {
        Vector3D vector3d = new Vector3D(0, 0, 0);
        if (mCurrentUGCIndex < MAX_UGC_COUNT)
        {
            switch (mCurrentUGCIndex)
            {
                case 1:
                    vector3d.setX(-0.25f);
                    break;
                case 2:
                    vector3d.setX(-0.125f);
                    vector3d.setY(-0.2165f);
                    vector3d.setZ(-0.2165f);
                    break;
                case 3:
                    vector3d.setX(0.125f);
                    vector3d.setY(-0.2165f);
                    vector3d.setZ(-0.2165f);
                    break;
                case 4:
                    vector3d.setX(0.25f);
                    break;
                case 5:
                    vector3d.setX(0.125f);
                    vector3d.setY(0.2165f);
                    vector3d.setZ(0.2165f);
                    break;
                case 6:
                    vector3d.setX(-0.125f);
                    vector3d.setY(0.2165f);
                    vector3d.setZ(0.2165f);
                    break;
                default:
                    break;
            }
            mCurrentUGCIndex++;
        }
        else
        {
            mCurrentUGCIndex = 1;
        }
        return vector3d;
    }

    private void resetUGCIndex()
    {
        mCurrentUGCIndex = 0;
    }

    /**
     * For each button in the page JSON, asks the host to add it, in HashMap order, which is not
     * fixed. The audio toast is hidden when its current page index is 0.
     */
    private void addCustomViews()
    {
        if (mCurrentJSONMarker != null)
        {
            HashMap<String, Button3D> option = mCurrentJSONMarker.getButton3Ds();
            if (option != null && option.size() > 0)
            {
                Set<Map.Entry<String, Button3D>> entrySet = option.entrySet();
                if (entrySet != null)
                {
                    Iterator<Map.Entry<String, Button3D>> iterator = entrySet.iterator();
                    while (iterator.hasNext())
                    {
                        Map.Entry<String, Button3D> entry = iterator.next();
                        if (entry != null && entry.getValue() instanceof Button3D)
                        {
                            Button3D button = entry.getValue();
                            mContext.addView(button);
                            if (OperateAudioToast.getInstance().getCurrentPageIndex() == 0)
                            {
                                OperateAudioToast.getInstance().hide();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onItemClick(int position)
    {
        // Ignores an empty list, an out-of-range position and the page already shown. Otherwise it
        // unhighlights a new button and shows the tapped page with its buttons.
        if (mPhotos == null || mPhotos.size() <= 0 || position >= mPhotos.size() || mCurrentImageIndex == position)
        {
            return;
        }
        resetCustomButtonIfNeeded();

        mCurrentImageIndex = position;
        setPageNavByMarkerIndex(position);
        resetButtonViews();
        mContext.switchPageControlToast();
    }

    /**
     * Toggles full screen. Entering hides the footer and field drawer, enables touch on the zoom
     * group and shows the full-screen display buttons. Leaving resets zoom and restores them. The
     * header follows mIsShowPhoto in both directions.
     */
    private void doubleTap()
    {
        if (mIsFullScreen)
        {
            mIsFullScreen = false;
            mZoomableViewGroup.resetZoomableView();
            mZoomableViewGroup.setBackgroundResource(R.drawable.alpha);
            mOfflineFooterParentView.setVisibility(View.VISIBLE);
            mFieldSlidingDrawer.setVisibility(View.VISIBLE);
            mFullScreenCustomDisplay.setVisibility(View.GONE);
            exitScreenCustomDisplay.setVisibility(View.GONE);
            mZoomableViewGroup.setIsTouchEnabled(false);
            if (mIsShowPhoto)
            {
                mARHeadView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mIsFullScreen = true;
            mZoomableViewGroup.setBackgroundResource(R.color.fullscreen_bg);
            mOfflineFooterParentView.setVisibility(View.GONE);
            mFieldSlidingDrawer.setVisibility(View.GONE);
            mFullScreenCustomDisplay.setVisibility(View.VISIBLE);
            exitScreenCustomDisplay.setVisibility(View.VISIBLE);
            mZoomableViewGroup.setIsTouchEnabled(true);
            if (mIsShowPhoto)
            {
                mARHeadView.setVisibility(View.GONE);
            }
        }
    }

    private List<CustomBitmap> originalPhotos = null;

}
