/*
 * Runs an Android screen for annotating one page image. onCreate reads the page identity from
 * intent extras, then loads the image into a PaletteView and re-adds the draggable square and
 * circle marks returned by the DragView into the palette_container view. Tool clicks all route
 * through onClick, which changes pen colour, eraser size, marks, undo/redo and whether the
 * background image is shown. The show/hide choice is stored as eyeFlag in a SharedPreferences file
 * named by the book GUID. Saving renders the canvas on a worker thread and posts the outcome to a
 * Handler, whose handleMessage reports it and finishes the screen.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.model.AddMoveLayout;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.HighLight;
import com.syviria.ecnu.teacher.view.CommonDialog;
import com.syviria.ecnu.teacher.view.DragView;
import com.syviria.ecnu.teacher.view.PaletteView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The activity is its own click listener for every tool button, the PaletteView callback for
 * undo/redo state, and the Handler callback for save results.
 */
public class PaletteActivity extends BaseActivity implements View.OnClickListener, PaletteView.Callback, Handler.Callback {
    private LinearLayout tools,rubberSizes,colorPickTool;// 工具区、橡皮大小、颜色选择工具区
    private ImageView hide, display; //隐藏、显示工具区
	private ImageView backToRead, hold;// 退出涂鸦、保存图像
	private PaletteView picture; // 涂鸦区域
	private ImageView blackPen, bluePen, redPen, colorPen;// 黑、蓝、红、各种颜色笔
	private ImageView rubber, smallRubber, middleRubber, largeRubber;// 小、中、大橡皮
	private ImageView square, circular;// 方框、圆框
	private ImageView eye;// 隐藏或显示图像
	private ImageView  white, fluorescentBlue,green,grassGreen,yellow;// 普通颜色（白、荧光蓝、绿等等）
	private ImageView orange, peachBlow, violet, cyan, brown;// 橙、桃、紫、青、棕
	private ImageView previousStep, nextStep, dustbin;// 上一步、下一步和垃圾桶
	/**
	 * Each flag holds 0 for not selected or 1 for selected; eyeSelected is 1 while the background
	 * image is hidden.
	 */
	private int rubberSelected, eyeSelected, squareSelected, circularSelected;//橡皮、隐藏、矩形标记框等按钮是否被选择
	/**
	 * Colour codes used throughout: 0 eraser, 1 black, 2 blue, 3 red, 4 to 13 the palette swatches
	 * in onClick order (4 white to 13 brown). preColor remembers the last swatch and is 0 until
	 * one is picked, which falls to the default branch in the colorPen case and leaves the pen
	 * colour unchanged.
	 */
	private int currentColor, preColor;//当前涂鸦颜色
	/**
	 * Used only to set the initial pen size of 1 in initView; the size buttons pass literal sizes
	 * to PaletteView.
	 */
	private int penAndRubberSize;//画笔或者橡皮大小
    private List<AddMoveLayout> addMoveLayoutList;
	/**
	 * index is returned to the caller in the result Intent; eyeFlag is 1 when the image is shown
	 * and 0 when it is hidden, defaulting to 1.
	 */
	private int index, eyeFlag;//页码、隐藏标志位
    private SharedPreferences sharedPreferences;
	/**
	 * editPath is overwritten by each save with the path of the JPEG just written.
	 */
	private String picPath, picName, GUID, editPath;
    private Boolean isUgcPic = false;// 是否是用户上传的图片
	private Boolean isAddPage = false;// 是否是新增页
	private int color;
	/**
	 * Colour and colour code given to newly added square and circle marks; only the palette
	 * swatches change them, so the black, blue and red pens do not affect marks.
	 */
	private int markColor, markCurrentColor;
	/**
	 * Message codes for handleMessage; a success message carries the saved file path in obj.
	 */
	private static final int MSG_SAVE_SUCCESS = 1;
	private static final int MSG_SAVE_FAILED = 2;
	private Handler mHandler;
	/**
	 * Shared by the exit dialog and the clear dialog; each opening replaces the previous instance.
	 */
	private CommonDialog commonDialog = null;
	private DragView mDragView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_palette);
		// 获取数据
		Intent intent = getIntent();
		// picName is the base name for every saved file and the key for stored marks; picPath is
		// the image first shown and the fallback when no edit folder exists.
		picPath = intent.getStringExtra("picPath");
		picName = intent.getStringExtra("picName");
        GUID = intent.getStringExtra("GUID");
        index = intent.getIntExtra("index", 0);
        isAddPage = intent.getBooleanExtra("isAddPage", false);
		isUgcPic = intent.getBooleanExtra("isUgcPic", false);
		//获取偏好设置文件的引用
        sharedPreferences = getSharedPreferences(GUID, Context.MODE_PRIVATE);
        // Must be read before initView, which uses eyeFlag to set the eye icon and to enable or
        // disable editing.
        eyeFlag = sharedPreferences.getInt("eyeFlag", 1);

		// Order matters: initView binds the views that setClick, the guide and the loading block
		// below all use.
		initView();
		setClick();
		showFunctionGuide();

		// Without a picPath the canvas stays empty and no stored marks are restored.
		if (picPath != null) {
			FinalBitmap fb = FinalBitmap.create(this);
	        fb.display(picture, picPath);
            //离开涂鸦界面所保存的所有历史图像
            addMoveLayoutList = mDragView.getHistoryMoveLayout(picName, this, GUID);
            if((addMoveLayoutList != null) && (addMoveLayoutList.size() > 0)){
				int size = addMoveLayoutList.size();
                for (int index = 0; index < size; index++) {
                    try {
                        // The final argument is true here and false when a mark is added by the
                        // square or circle buttons. The 200 ms pause runs once per mark on the
                        // calling thread, so 5 stored marks delay onCreate by about 1 second.
                        mDragView.addDragView(addMoveLayoutList.get(index).getResid(), addMoveLayoutList.get(index).getLeft(), addMoveLayoutList.get(index).getTop(), addMoveLayoutList.get(index).getRight(), addMoveLayoutList.get(index).getBottom(), false, false, addMoveLayoutList.get(index).getCurrentColor(), addMoveLayoutList.get(index).getColorParse(), true);
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Applied after every mark has been added, so restored marks follow the saved eye
            // state together.
            if (eyeFlag == 1) {
                mDragView.displayAllMoveLayout(1);
            } else {
                mDragView.displayAllMoveLayout(0);
            }
		}

		// Created on the main thread, so handleMessage runs there even though the saves post from
		// worker threads.
		mHandler = new Handler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops save results still queued, so handleMessage does not toast or finish after the
		// activity is destroyed.
		mHandler.removeMessages(MSG_SAVE_FAILED);
		mHandler.removeMessages(MSG_SAVE_SUCCESS);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SAVE_SUCCESS:
		    Toast.makeText(PaletteActivity.this, getString(R.string.hold_success),
                Toast.LENGTH_SHORT).show();
			// Uploaded images report back by broadcasting the "ugcEditPicFilter" action with
			// picName instead of setting a result.
			if (isUgcPic) {
				Intent intentUgcSuccess = new Intent();
				intentUgcSuccess.putExtra("picName", picName);
				intentUgcSuccess.setAction("ugcEditPicFilter");
				sendBroadcast(intentUgcSuccess);
				finish();
			} else {
				Intent intentSuccess = new Intent();
				// The caller receives the absolute path of the new JPEG and the page index
				// together with RESULT_OK.
				intentSuccess.putExtra("editPath", msg.obj.toString());
				intentSuccess.putExtra("index", index);
				setResult(RESULT_OK, intentSuccess);
				finish();
			}
			break;
		case MSG_SAVE_FAILED:
			// No result is set on failure, so the caller gets the activity's default cancelled
			// result.
			Toast.makeText(PaletteActivity.this, getString(R.string.hold_fail),
                Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
		// Returning true marks every message as handled, including unknown codes.
		return true;
	}

	private void initView() {
        tools = (LinearLayout) findViewById(R.id.tools);
        // Makes the tool area partly transparent so the picture under it stays visible.
        tools.setAlpha(0.8f);
		colorPickTool = (LinearLayout) findViewById(R.id.colorPick);
		hide = (ImageView) findViewById(R.id.tools_hide);
		display = (ImageView) findViewById(R.id.tools_display);
		backToRead = (ImageView) findViewById(R.id.back_to_read);
		hold = (ImageView) findViewById(R.id.hold);
		blackPen = (ImageView) findViewById(R.id.blackPen);
		bluePen = (ImageView) findViewById(R.id.bluePen);
		redPen = (ImageView) findViewById(R.id.redPen);
		colorPen = (ImageView) findViewById(R.id.colorPen);
		rubberSizes = (LinearLayout) findViewById(R.id.rubberSizes);
		rubber = (ImageView) findViewById(R.id.rubber);
		smallRubber = (ImageView) findViewById(R.id.smallRubber);
		middleRubber = (ImageView) findViewById(R.id.middleRubber);
		largeRubber = (ImageView) findViewById(R.id.bigRubber);
		square = (ImageView) findViewById(R.id.square);
		circular = (ImageView) findViewById(R.id.circular);
		eye = (ImageView) findViewById(R.id.eye);
		picture = (PaletteView) findViewById(R.id.picture);
		white = (ImageView) findViewById(R.id.white);
		fluorescentBlue = (ImageView) findViewById(R.id.fluorescentBlue);
		green = (ImageView) findViewById(R.id.green);
		grassGreen = (ImageView) findViewById(R.id.grassGreen);
		yellow = (ImageView) findViewById(R.id.yellow);
		orange = (ImageView) findViewById(R.id.orange);
		peachBlow = (ImageView) findViewById(R.id.peachBlow);
		violet = (ImageView) findViewById(R.id.violet);
		cyan = (ImageView) findViewById(R.id.cyan);
		brown = (ImageView) findViewById(R.id.brown);
		dustbin = (ImageView) findViewById(R.id.dustbin);
		previousStep = (ImageView) findViewById(R.id.previousStep);
		nextStep = (ImageView) findViewById(R.id.nextStep);
		mDragView = (DragView) findViewById(R.id.palette_container);

        /**
         * currentColor：当前涂鸦颜色
         * rubberSelected：未选择橡皮
         * penAndRubberSize：画笔或者橡皮大小
         * circularSelected：未选择圆圈标记
         * squareSelected：未选择矩形标记
         */
        currentColor = 4;
        // Start state: white pen (code 4), no eraser, pen size 1, no mark selected and DRAW mode.
        rubberSelected = 0;
        penAndRubberSize = 1;
        squareSelected = 0;
        circularSelected = 0;
		//  画笔初始颜色为白色
        color = Color.parseColor("#FFFFFF");
        picture.setPenColor(color);
        picture.setPenRawSize(penAndRubberSize);
        picture.setMode(PaletteView.Mode.DRAW);
        //  初始标记颜色为白色
        markColor = Color.parseColor("#FFFFFF");
        // Marks also start white, matching colour code 4.
        markCurrentColor = 4;
        //  根据eyeFlag(0-隐藏 1-显示图像)判断拖拽标签显示还是隐藏
        if(eyeFlag == 0){
			// 如果图像隐藏，禁用涂鸦相关功能
            eyeSelected = 1;
            // With the image hidden, undo, redo, clear, save and drawing are all disabled until
            // the eye is opened again.
            eye.setImageResource(R.drawable.eye_close);
            setPaletteEnable(false);
        }else{
            eyeSelected = 0;
            eye.setImageResource(R.drawable.eye_open);
			// 启用涂鸦相关功能
            setPaletteEnable(true);
        }
	}

	/**
	 * 用户第一次使用涂鸦时，提供步骤引导
	 */
	private void showFunctionGuide() {
		// This preferences file is not keyed by GUID, so the guide appears only once across all
		// books.
		final String FIRST_IN_APP = "ecnu";
		SharedPreferences preferences = getSharedPreferences(FIRST_IN_APP, Context.MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean("isFirstInPalette", true);
		if (isFirstIn) { // 第一次进入涂鸦界面
			SharedPreferences.Editor editor = preferences.edit();
			// The flag is committed before the guide is shown, so leaving during the guide does
			// not bring it back.
			editor.putBoolean("isFirstInPalette", false);
			editor.commit();
			// 布局完成后（onGlobalLayout回调时）再显示引导
			backToRead.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
                        // The listener removes itself on the first layout pass, so the guide is
                        // shown only once even though later layouts fire the callback again.
                        backToRead.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        showGuideOne();
					}
				});

		}

	}

	/**
	 * 提示第一步引导指示
	 */
	private void showGuideOne() {
		// First guide page: an overlay over palette_container that intercepts touches and places
		// four tip layouts beside the exit, undo, redo and clear buttons. Clicking it opens the
		// second page.
		HighLight mHightLight = new HighLight(this)
			.anchor(findViewById(R.id.palette_container)).setIntercept(true)
			.setShadow(false).setIsNeedBorder(false)
			.setBroderLineType(HighLight.BorderLineType.DASH_LINE)
			.addHighLight(backToRead, R.layout.palette_guide_one, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
                        // 控制添加引导控件的位置
                        marginInfo.leftMargin = rect.right * 2 / 3;
                        marginInfo.topMargin = rect.top;
					}
				}
            )
            .addHighLight(previousStep, R.layout.palette_guide_two, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
                        // 控制添加引导控件的位置
                        marginInfo.rightMargin = rect.top * 3 / 2;
                        marginInfo.topMargin = 0;
					}
				}
			)
            .addHighLight(nextStep, R.layout.palette_guide_three, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
                        // 控制添加引导控件的位置
                        marginInfo.rightMargin = rect.top / 2;
                        // For example, a top of 40 and a bottom of 100 give a right margin of 20
                        // and a top margin of 80.
                        marginInfo.topMargin = rect.bottom - rect.top / 2;
					}
			}
			)
			.addHighLight(dustbin, R.layout.palette_guide_four, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
                        // 控制添加引导控件的位置
                        marginInfo.rightMargin = rect.bottom / 4;
                        marginInfo.topMargin = rect.top * 9 / 10;
					}
				}
            )
            // 添加点击回调
            .setOnClickCallback(
                new HighLight.OnClickCallback() {
    					@Override
    					public void onClick() {
                            // Chains the second guide page; only the first page sets a click
                            // callback.
                            showGuideTwo();
    					}
    				}
                );
        mHightLight.show();

	}

	/**
	 * 提示第二步引导指示
	 */
	private void showGuideTwo() {
        // 连续添加引导界面,与第一个引导界面保持一样的参数设置
		HighLight mHightLight = new HighLight(this)
			.anchor(findViewById(R.id.palette_container)).setIntercept(true)
            .setShadow(false).setIsNeedBorder(false)
            .setBroderLineType(HighLight.BorderLineType.DASH_LINE)
            .addHighLight(blackPen, R.layout.palette_guide_five, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
						// For example, a left of 400 and a top of 500 give a left margin of 100
						// and a bottom margin of 100.
						marginInfo.leftMargin = rect.left / 4;
                        marginInfo.bottomMargin = rect.top / 10 + 50;
					}
				}
			)
			.addHighLight(colorPen, R.layout.palette_guide_six, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
						// For example, a right edge of 300 gives a left margin of 130.
						marginInfo.leftMargin = rect.right / 2 - 20;
                        marginInfo.bottomMargin = 40;
					}
				}
			)
            .addHighLight(rubber, R.layout.palette_guide_seven, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
                        marginInfo.leftMargin = rect.left - 50;
                        marginInfo.bottomMargin = 100;
					}
				}
			)
			.addHighLight(rubberSizes, R.layout.palette_guide_eight, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
                        // Mixes axes on purpose of the layout: the top feeds the left margin and
                        // the right edge feeds the bottom; a top of 50 and a right of 600 give 150
                        // and 110.
                        marginInfo.leftMargin = rect.top + 100;
                        marginInfo.bottomMargin = rect.right / 10 + 50;
					}
				}
			)
			.addHighLight(square, R.layout.palette_guide_nine, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
                        marginInfo.rightMargin = rect.left / 4 + 50;
                        marginInfo.bottomMargin = 50;
					}
				}
            )
            .addHighLight(circular, R.layout.palette_guide_ten, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
                        // For example, a left of 700 and a bottom of 900 give a right margin of 70
                        // and a bottom margin of 60.
                        marginInfo.rightMargin = rect.left / 10;
                        marginInfo.bottomMargin = rect.bottom / 15;
					}
				}
			)
			.addHighLight(eye, R.layout.palette_guide_eleven, new HighLight.OnPosCallback() {
					@Override
					public void getPos(float rightMargin, float bottomMargin, RectF rect, HighLight.MarginInfo marginInfo) {
						marginInfo.rightMargin = 3;
                        marginInfo.bottomMargin = 150;
					}
				}
            );
        mHightLight.show();
	}

    /**
     * Registers 28 views; each one has a case in onClick, which dispatches on the view id. Neither
     * the canvas nor the eraser size row is registered.
     */
    private void setClick() {
		hide.setOnClickListener(this);
		display.setOnClickListener(this);
		backToRead.setOnClickListener(this);
		hold.setOnClickListener(this);
		blackPen.setOnClickListener(this);
		bluePen.setOnClickListener(this);
		redPen.setOnClickListener(this);
		colorPen.setOnClickListener(this);
		rubber.setOnClickListener(this);
		smallRubber.setOnClickListener(this);
		middleRubber.setOnClickListener(this);
		largeRubber.setOnClickListener(this);
		square.setOnClickListener(this);
		circular.setOnClickListener(this);
		eye.setOnClickListener(this);
		white.setOnClickListener(this);
        fluorescentBlue.setOnClickListener(this);
		green.setOnClickListener(this);
		grassGreen.setOnClickListener(this);
		yellow.setOnClickListener(this);
		orange.setOnClickListener(this);
		peachBlow.setOnClickListener(this);
		violet.setOnClickListener(this);
		cyan.setOnClickListener(this);
		brown.setOnClickListener(this);
		dustbin.setOnClickListener(this);
		previousStep.setOnClickListener(this);
		nextStep.setOnClickListener(this);
    }

    /**
	 * 工具区中画笔颜色重置
	 */
	private void initPen() {
		// Called before a caller changes currentColor, so the switch below still sees the previous
		// code and gives the colour pen an unselected icon in that hue. Codes 0 to 3 fall to
		// default and leave the colour pen icon as it was.
		blackPen.setImageResource(R.drawable.pen_black_indent);
		bluePen.setImageResource(R.drawable.pen_blue_indent);
		redPen.setImageResource(R.drawable.pen_red_indent);
		switch (currentColor) {
        	case 4:
        		colorPen.setImageResource(R.drawable.pen_colour_indent);
        		break;
        	case 5:
        		colorPen.setImageResource(R.drawable.pen_fluorescentblue_indent);
        		break;
        	case 6:
        		colorPen.setImageResource(R.drawable.pen_green_indent);
        		break;
            case 7:
        		colorPen.setImageResource(R.drawable.pen_grassgreen_indent);
        		break;
            case 8:
        		colorPen.setImageResource(R.drawable.pen_yellow_indent);
        		break;
            case 9:
        		colorPen.setImageResource(R.drawable.pen_orange_indent);
        		break;
            case 10:
        		colorPen.setImageResource(R.drawable.pen_peachblow_indent);
        		break;
            case 11:
        		colorPen.setImageResource(R.drawable.pen_violet_indent);
        		break;
            case 12:
        		colorPen.setImageResource(R.drawable.pen_cyan_indent);
        		break;
            case 13:
        		colorPen.setImageResource(R.drawable.pen_brown_indent);
        		break;
        	default:
        		break;
		}
		// 橡皮重置
		rubber.setImageResource(R.drawable.rubber_indent);
		// 颜色工具去掉
		colorPickTool.setVisibility(View.GONE);
		// 方框、圆框重置
		square.setImageResource(R.drawable.choice_square_unselected);
		// Resets only the mark icons, not squareSelected or circularSelected.
		circular.setImageResource(R.drawable.choice_circular_unselected);
		// 回到画笔模式
		picture.setMode(PaletteView.Mode.DRAW);
	}

	/**
	 * 工具区中橡皮大小选择重置
	 */
	private void initRubber() {
		// Only the icons are reset; the actual sizes are set by whichever size button is clicked.
		smallRubber.setImageResource(R.drawable.size_small_unselected);
		middleRubber.setImageResource(R.drawable.size_secondary_unselected);
		largeRubber.setImageResource(R.drawable.size_big_unselected);
	}

	/**
	 * 标记框选择重置
	 */
	private void initMark() {
		// 方框、圆框重置
		square.setImageResource(R.drawable.choice_square_unselected);
		circular.setImageResource(R.drawable.choice_circular_unselected);
		// 回到画笔模式
		picture.setMode(PaletteView.Mode.DRAW);
    }

	/**
	 * 隐藏工具区域
	 */
	private void hideTools() {
        // The display button appears in place of the tool area so the tools can be shown again.
        tools.setVisibility(View.GONE);
        display.setVisibility(View.VISIBLE);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tools_hide:// 工具区(含颜色选择)隐藏
			hideTools();
			break;
		case R.id.tools_display:// 工具区显示
			tools.setVisibility(View.VISIBLE);
			display.setVisibility(View.GONE);
			break;
		case R.id.back_to_read:// 返回阅读界面
			existPaletteDialog();
			break;
		case R.id.hold:// 保存图像
            // Rendering and writing the JPEG run on a new thread; the result reaches the main
            // thread only through mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = picture.buildBitmap();
                    String saveImageName = null;
                    // Uploaded images are saved under the UGC edit folder and others under the
                    // edit folder, each replacing earlier versions of picName.
                    if (isUgcPic) {
                        saveImageName = saveUgcImage(bitmap, picName, GUID);
                    } else {
                        saveImageName = saveImage(bitmap, picName, GUID);
                    }
                    if (saveImageName != null) {
                        Message msg = new Message();
                        msg.what = MSG_SAVE_SUCCESS;
                        msg.obj = saveImageName;
                        mHandler.sendMessage(msg);
                    } else {
                        // obtainMessage binds the message to mHandler, so sendToTarget delivers it
                        // to handleMessage.
                        mHandler.obtainMessage(MSG_SAVE_FAILED).sendToTarget();
                    }
                }
            }).start();
			break;
		case R.id.blackPen: // 黑色画笔
            // initPen must run before currentColor changes so it can read the old code; it also
            // returns the canvas to DRAW mode.
            initPen();
            currentColor = 1;
            rubberSelected = 0;
            // drawType 0 clears the value 3 that the square and circle buttons set.
            picture.drawType = 0;
            blackPen.setImageResource(R.drawable.pen_black);
            color = Color.parseColor("#000000");
            picture.setPenColor(color);
			break;
		case R.id.bluePen: // 蓝色画笔
            initPen();
            currentColor = 2;
            rubberSelected = 0;
            picture.drawType = 0;
            bluePen.setImageResource(R.drawable.pen_blue_stretch);
            color = Color.parseColor("#162ACE");
            picture.setPenColor(color);
			break;
		case R.id.redPen:// 红色画笔
            initPen();
            currentColor = 3;
            rubberSelected = 0;
            picture.drawType = 0;
            redPen.setImageResource(R.drawable.pen_red_stretch);
            color = Color.parseColor("#FF1B00");
            picture.setPenColor(color);
			break;
		case R.id.colorPen:// 颜色选择
            initPen();
            // Restores the last swatch as the current colour and opens the swatch panel, which
            // initPen has just hidden.
            currentColor = preColor;
            rubberSelected = 0;
            picture.drawType = 0;
            colorPickTool.setVisibility(View.VISIBLE);
            switch (preColor) {
    		case 4:
    			color = Color.parseColor("#FFFFFF");
    			colorPen.setImageResource(R.drawable.pen_colour_stretch);
    			break;
    		case 5:
    			color = Color.parseColor("#00FEFF");
    			colorPen.setImageResource(R.drawable.pen_fluorescentblue_stretch);
    			break;
    		case 6:
    			color = Color.parseColor("#58FF00");
    			colorPen.setImageResource(R.drawable.pen_green_stretch);
    			break;
    		case 7:
    			color = Color.parseColor("#00FF96");
    			colorPen.setImageResource(R.drawable.pen_grassgreen_stretch);
    			break;
    		case 8:
    			color = Color.parseColor("#FFD900");
    			colorPen.setImageResource(R.drawable.pen_yellow_stretch);
    			break;
    		case 9:
    			color = Color.parseColor("#FF9C00");
    			colorPen.setImageResource(R.drawable.pen_orange_stretch);
    			break;
    		case 10:
    			color = Color.parseColor("#FF109A");
    			colorPen.setImageResource(R.drawable.pen_peachblow_stretch);
    			break;
    		case 11:
    			color = Color.parseColor("#CF00CE");
    			colorPen.setImageResource(R.drawable.pen_violet_stretch);
    			break;
    		case 12:
    			color = Color.parseColor("#343267");
    			colorPen.setImageResource(R.drawable.pen_cyan_stretch);
    			break;
    		case 13:
    			color = Color.parseColor("#996800");
    			colorPen.setImageResource(R.drawable.pen_brown_stretch);
    			break;
    		default:
    			break;
    		}
            picture.setPenColor(color);
			break;
		case R.id.rubber:// 橡皮
            initPen();
            // Code 0 makes the next initPen leave the colour pen icon unchanged. ERASER must be
            // set after initPen, which resets the mode to DRAW.
            currentColor = 0;
            rubber.setImageResource(R.drawable.rubber_stretch);
            rubberSelected = 1;
            picture.setMode(PaletteView.Mode.ERASER);
            picture.drawType = 0;
			break;
		case R.id.smallRubber:// 小橡皮
            initRubber();
            smallRubber.setImageResource(R.drawable.size_small_choice);
            // Each size button sets both pen and eraser, with the eraser three times the pen:
            // 5/15, 10/30 or 15/45. The current mode is not changed.
            picture.setPenRawSize(5);
            picture.setEraserSize(15);
			break;
		case R.id.middleRubber:// 中橡皮
            initRubber();
            middleRubber.setImageResource(R.drawable.size_secondary_choice);
            picture.setPenRawSize(10);
            picture.setEraserSize(30);
			break;
		case R.id.bigRubber:// 大橡皮
            initRubber();
            largeRubber.setImageResource(R.drawable.size_big_choice);
            picture.setPenRawSize(15);
            picture.setEraserSize(45);
			break;
		case R.id.square:// 方框标记
            initMark();
            circularSelected = 0;
            // Toggles the square selection and clears the circle one; drawType 3 is set while
            // selected and 0 otherwise.
            if (0 == squareSelected) {
                square.setImageResource(R.drawable.choice_square_choice);
                squareSelected = 1;
                picture.drawType = 3; //方框标记
            } else {
                square.setImageResource(R.drawable.choice_square_unselected);
                squareSelected = 0;
                picture.drawType = 0;
            }
            // Runs in both branches, so every click adds a new square mark in the fixed box from
            // (0,400) to (380,760), using the current mark colour.
            mDragView.addDragView(R.layout.my_self_square_view, 0, 400, 380, 760, false, false, markCurrentColor, markColor, false);
			break;
		case R.id.circular:// 圆圈标记
            initMark();
            squareSelected = 0;
            if (0 == circularSelected) {
                circular.setImageResource(R.drawable.choice_circular_choice);
                circularSelected = 1;
                picture.drawType = 3; // 圆圈标记
            } else {
                circular.setImageResource(R.drawable.choice_circular_unselected);
                circularSelected = 0;
                picture.drawType = 0;
            }
            // Like the square case, each click adds a circle mark in the same fixed box.
            mDragView.addDragView(R.layout.my_self_round_view, 0, 400, 380, 760, false, false, markCurrentColor, markColor, false);
			break;
		case R.id.eye:// 显示或隐藏原始图片
            // One editor covers both branches; its commit at the end of the case stores the new
            // eyeFlag.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (1 == eyeSelected) {
                eyeSelected = 0;
                eye.setImageResource(R.drawable.eye_open);

                // 记录当前处于显示图像状态
                editor.putInt("eyeFlag", 1);

                // 拖拽标签设置显示
                mDragView.displayAllMoveLayout(1);

                // Shows the canvas again, then reloads the newest saved edit so earlier strokes
                // reappear.
                picture.displayCanvas();
                // 显示画布背景图像
                if (isUgcPic) {
					eyeOpenUGCDisplay();
                } else {
					eyeOpenDisplay();
                }

                // 启用涂鸦相关功能
                setPaletteEnable(true);

            } else {
                eyeSelected = 1;
                eye.setImageResource(R.drawable.eye_close);

                // 记录当前处于隐藏图像状态
                editor.putInt("eyeFlag", 0);

                // 拖拽标签设置隐藏
                mDragView.displayAllMoveLayout(0);

                // 隐藏画布背景图像
                picture.hideCanvas();
                //添加隐藏图像以后的画布
				String hideImagePath = null;
				if (isUgcPic) {
					hideImagePath =  ARUtil.getInstance().getBookAbsolutePath(GUID) + "/images/" + picName + ".jpg";
				} else {
					if (isAddPage) {
						hideImagePath =  ARUtil.getInstance().getBookAbsolutePath(GUID) + "/images//" + picName + ".jpg";
					} else {
						hideImagePath =  ARUtil.getInstance().getBookAbsolutePath(GUID) + MXRConstant.MARKERS_NAME + "/" + picName + ".jpg";
					}
				}
				FinalBitmap fb = FinalBitmap.create(this);
        fb.display(picture, hideImagePath);

				// 禁用涂鸦相关功能
                setPaletteEnable(false);
            }
            // 提交并更新隐藏图片标记
            editor.commit();
			break;
		case R.id.white:// 白色
            // Each swatch sets the current code, preColor, pen colour and mark colour together,
            // then closes the panel. No initPen is needed here because the panel is opened only by
            // the colorPen case, which has already run it.
            currentColor = 4;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_colour_stretch);
            color = Color.parseColor("#FFFFFF");
            picture.setPenColor(color);
            markColor = Color.parseColor("#FFFFFF");
            markCurrentColor = 4;
			break;
		case R.id.fluorescentBlue:// 荧光蓝
            currentColor = 5;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_fluorescentblue_stretch);
            color = Color.parseColor("#00FEFF");
            picture.setPenColor(color);
            markColor = Color.parseColor("#00FEFF");
            markCurrentColor = 5;
			break;
		case R.id.green:// 绿色
            currentColor = 6;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_green_stretch);
            color = Color.parseColor("#58FF00");
            picture.setPenColor(color);
            markColor = Color.parseColor("#58FF00");
            markCurrentColor = 6;
			break;
		case R.id.grassGreen://草绿
            currentColor = 7;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_grassgreen_stretch);
            color = Color.parseColor("#00FF96");
            picture.setPenColor(color);
            markColor = Color.parseColor("#00FF96");
            markCurrentColor = 7;
			break;
		case R.id.yellow:// 黄色
            currentColor = 8;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_yellow_stretch);
            color = Color.parseColor("#FFD900");
            picture.setPenColor(color);
            markColor = Color.parseColor("#FFD900");
            markCurrentColor = 8;
			break;
		case R.id.orange:// 橙色
            currentColor = 9;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_orange_stretch);
            color = Color.parseColor("#FF9C00");
            picture.setPenColor(color);
            markColor = Color.parseColor("#FF9C00");
            markCurrentColor = 9;
			break;
		case R.id.peachBlow:// 桃红
            currentColor = 10;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_peachblow_stretch);
            color = Color.parseColor("#FF109A");
            picture.setPenColor(color);
            markColor = Color.parseColor("#FF109A");
            markCurrentColor = 10;
			break;
		case R.id.violet:// 紫色
            currentColor = 11;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_violet_stretch);
            color = Color.parseColor("#CF00CE");
            picture.setPenColor(color);
            markColor = Color.parseColor("#CF00CE");
            markCurrentColor = 11;
			break;
		case R.id.cyan:// 青色
            currentColor = 12;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_cyan_stretch);
            color = Color.parseColor("#343267");
            picture.setPenColor(color);
            markColor = Color.parseColor("#343267");
            markCurrentColor = 12;
			break;
		case R.id.brown:// 棕色
            currentColor = 13;
            preColor = currentColor;
            colorPickTool.setVisibility(View.GONE);
            colorPen.setImageResource(R.drawable.pen_brown_stretch);
            color = Color.parseColor("#996800");
            picture.setPenColor(color);
            markColor = Color.parseColor("#996800");
            markCurrentColor = 13;
			break;
		case R.id.dustbin:// 删除所有痕迹
			// Strokes and marks are cleared only after the user confirms in the dialog.
			deleteDialog();
			break;
		case R.id.previousStep:// 上一步
            // Button enabled states follow through onUndoRedoStatusChanged, which PaletteView
            // calls back.
            picture.undo();
			break;
		case R.id.nextStep:// 下一步
            picture.redo();
			break;
		}
	}

	/**
	 * 显示涂鸦后图像
	 */
	private void eyeOpenDisplay() {
        // Looks for saved edits of this page in the edit folder and shows the newest one; if the
        // folder does not exist, it falls back to picPath.
        String bookName = ARUtil.getInstance().getBookAbsolutePath(GUID) + MXRConstant.EDIT_NAME;
        if (!bookName.endsWith(File.separator)) {
			bookName = bookName + File.separator;
		}
		File editDir = new File(bookName);
		FinalBitmap fb = null;
		if (editDir.exists() && editDir.isDirectory()) {
			File[] files = editDir.listFiles();
			for (File f3 : files) {
                // A file belongs to this page when its name before the last "_" equals picName;
                // for example, "p1_123.jpg" matches p1.
                int dot = f3.getName().lastIndexOf("_");
				String subName = f3.getName().substring(0,dot);
                if (subName.equals(picName)) {
					fb = FinalBitmap.create(this);
                    // Every match is displayed in turn, so the last one listed is the one that
                    // shows. Saves delete older versions, which normally leaves one match. If the
                    // folder exists but nothing matches, nothing is reloaded.
                    fb.display(picture, f3.getAbsolutePath());
				}
			}
		}else {
			fb = FinalBitmap.create(this);
        fb.display(picture, picPath);
		}
    }

	/**
	 * Same lookup as eyeOpenDisplay, but in the UGC edit folder used for uploaded images.
	 */
	private void eyeOpenUGCDisplay() {
		String bookName = ARUtil.getInstance().getBookAbsolutePath(GUID) + MXRConstant.UGC_EDIT_NAME;
		if (!bookName.endsWith(File.separator)) {
			bookName = bookName + File.separator;
		}
		File editDir = new File(bookName);
		FinalBitmap fb = null;
		if (editDir.exists() && editDir.isDirectory()) {
			File[] files = editDir.listFiles();
			for (File f3 : files) {
                int dot = f3.getName().lastIndexOf("_");
				String subName = f3.getName().substring(0,dot);
                if (subName.equals(picName)) {
					fb = FinalBitmap.create(this);
                    fb.display(picture, f3.getAbsolutePath());
				}
			}
		}else {
			fb = FinalBitmap.create(this);
        fb.display(picture, picPath);
		}
    }

    /**
	 * 设置涂鸦相关功能是否启用
	 *
	 * @param enable
	 *            true：启用，false：禁用
	 */
	private void setPaletteEnable(Boolean enable){
        //禁用上一、下一步操作
        previousStep.setEnabled(enable);
        nextStep.setEnabled(enable);
        // 禁用删除功能
        dustbin.setEnabled(enable);
        // 禁用保存功能
        hold.setEnabled(enable);
        // 禁用正文区域
        picture.setEnabled(enable);
    }

    @Override
    public void onUndoRedoStatusChanged() {
        // Keeps each button enabled only while the canvas has a step to undo or redo.
        previousStep.setEnabled(picture.canUndo());
		nextStep.setEnabled(picture.canRedo());
    }

    /**
	 * @param mBitmap
	 *            要保存的bitmap
	 * @param picName
	 *            图片名称
	 * @return 存储的图片路径
	 */
	private String saveImage(Bitmap mBitmap, String picName, String GUID) {
        // Returns the absolute path of the written JPEG, or null when the bitmap is null, the edit
        // folder is missing or cannot be cleared, or writing fails. This method does not create
        // the folder.
        FileOutputStream fOut = null;
        String editPathDir =  ARUtil.getInstance().getBookAbsolutePath(GUID) + MXRConstant.EDIT_NAME;
        if (mBitmap == null) {
			return null;
		}
        // Removes every earlier picName_*.jpg first, so at most one saved version per page stays
        // in the folder.
        if (!deleteFile(editPathDir, picName)) {
			return null;
		}
        // The name is picName, "_", then the current milliseconds; the timestamp has no
        // underscore, so the last "_" sits at picName's length, which is what deleteFile and the
        // display lookup rely on.
        editPath = editPathDir + "/" + picName + "_" + System.currentTimeMillis() + ".jpg";
        File f = new File(editPath);
        try {
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            // The path is returned from inside try; the finally block still closes the stream
            // first.
            return f.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null)
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

	/**
	 * Same as saveImage but for uploaded images in the UGC edit folder, which this method creates
	 * when it is missing.
	 */
	private String saveUgcImage(Bitmap mBitmap, String picName, String GUID) {
		FileOutputStream fOut = null;
		String editPathDir =  ARUtil.getInstance().getBookAbsolutePath(GUID) + MXRConstant.UGC_EDIT_NAME;
		if (mBitmap == null) {
			return null;
		}
		File editFile = new File(editPathDir);
		if (!editFile.exists() || !editFile.isDirectory()){
			editFile.mkdirs();
		}
		if (!deleteFile(editPathDir, picName)) {
			return null;
		}
		editPath = editPathDir + "/" + picName + "_" + System.currentTimeMillis() + ".jpg";
		File f = new File(editPath);
		try {
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null)
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * 对整个屏幕进行截屏保存
	 *
	 * @param activity activity
	 * @param view 要截取的view
	 * @param GUID 书籍唯一ID标记
	 * @param photoName 图片的唯一标记
	 */
	public String saveScreenImage(Activity activity, View view, String GUID, String photoName) {
		// Captures the window, crops it to the given view and writes a JPEG into the book's
		// screenshot folder after deleting older shots with the same name. Returns the new path,
		// or null on failure.
		String photoSavePath = ARUtil.getInstance().getBookAbsolutePath(GUID) + MXRConstant.SCREEN_SHOT_NAME;
		File screenShotPath = new File(photoSavePath);
		if (!screenShotPath.exists() || !screenShotPath.isDirectory()){
			screenShotPath.mkdirs();
		}
		if (!deleteFile(photoSavePath, photoName)) {
			return null;
		}
		View screenShotView = activity.getWindow().getDecorView();
		screenShotView.setDrawingCacheEnabled(true);
		screenShotView.buildDrawingCache();
		// The decor view's drawing cache holds the whole window as a bitmap.
		Bitmap screenShotBitmap = screenShotView.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		String savePath = null;
		FileOutputStream fos = null;
		try {
			savePath = photoSavePath + "/" + photoName + "_" + System.currentTimeMillis() + ".jpg";
			//  按布局截图
			Bitmap finalBitmap = Bitmap.createBitmap(screenShotBitmap, location[0], location[1], view.getWidth(), view.getHeight());
			fos = new FileOutputStream(savePath);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e){
			return null;
		} finally {
			// Runs on every path so the cached window bitmap is released after success or failure.
			screenShotView.destroyDrawingCache();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return savePath;
	}


	/**
	 * 删除指定路径下某一图片的所有版本
	 *
	 * @param filePath
	 *            指定路径
	 * @param fileName
	 *            要删除的是指定文件名下的所有图片
	 * @return 是否删除成功
	 */
	private boolean deleteFile(String filePath, String fileName) {
        // Deletes every file in the directory whose name is fileName followed by the last "_".
        // Returns false when the directory does not exist and true when nothing matched.
        // Stops at the first file that fails to delete and returns false.
        boolean delFlag = true;
        if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Both tests are needed: for fileName p1, "p10_5.jpg" fails the prefix test, and
			// "p1_a_5.jpg" has its last "_" at index 3 rather than 2, so only "p1_<number>.jpg"
			// names are deleted.
			if (files[i].exists() && files[i].isFile() && files[i].getName().startsWith(fileName + "_")
					&& files[i].getName().lastIndexOf("_") == fileName.length()) {
                delFlag = files[i].delete();
                if (!delFlag) {
					break;
				}
			}
		}
		return delFlag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			existPaletteDialog();
			return true;
		}
		// The back key opens the exit dialog and is consumed; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出编辑界面对话框
	 */
	private void existPaletteDialog() {
		// Confirming saves and leaves; cancelling leaves without saving. Either way the caller is
		// told which page was edited.
		commonDialog = new CommonDialog(PaletteActivity.this,
            getString(R.string.hold_confirm));
		commonDialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				// 如果隐藏图片，显示图片才能保存
				eyeFlag = sharedPreferences.getInt("eyeFlag", 1);
				if (0 == eyeFlag) {
                    picture.displayCanvas();
                    mDragView.displayAllMoveLayout(1);
					// 显示画布背景图像
					if (isUgcPic) {
						eyeOpenUGCDisplay();
					} else {
						eyeOpenDisplay();
					}
				}
				// Hides the tools before the screenshot below, so they are not drawn over the
				// cropped picture area.
				hideTools();
                // The mark layout is saved before the bitmap so it can be restored by
                // getHistoryMoveLayout next time.
                mDragView.saveHistoryMoveLayout(picName, PaletteActivity.this,GUID);
				// Same save as the hold button. The activity finishes in handleMessage after the
				// result arrives, not here.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = picture.buildBitmap();
						String saveImageName = null;
						if (isUgcPic) {
							saveImageName = saveUgcImage(bitmap, picName, GUID);
						}else {
							saveImageName = saveImage(bitmap, picName, GUID);
						}
						if (saveImageName != null) {
							Message msg = new Message();
							msg.what = MSG_SAVE_SUCCESS;
							msg.obj = saveImageName;
							mHandler.sendMessage(msg);
						} else {
							mHandler.obtainMessage(MSG_SAVE_FAILED).sendToTarget();
						}
					}
				}).start();

				//截屏保存
				saveScreenImage(PaletteActivity.this, picture, GUID, picName);

                if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
			}

			@Override
			public void doCancel() {
				// Cancelling writes nothing. An uploaded image still triggers the broadcast, and
				// any other page returns result code 2 with its index.
				if (isUgcPic){
					Intent intentUgcCancel = new Intent();
					intentUgcCancel.setAction("ugcEditPicFilter");
					intentUgcCancel.putExtra("picName", picName);
					sendBroadcast(intentUgcCancel);
					finish();
				} else {
					Intent intentCancel = new Intent();
					intentCancel.putExtra("index", index);
					setResult(2, intentCancel);
					finish();
				}
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
			}
		});
		commonDialog.show();
	}

	/**
	 * 删除所有涂鸦痕迹提示对话框
	 */
	private void deleteDialog() {
		// Clearing resets the current session only: strokes and marks are removed and the base
		// image is shown, but saved edit JPEGs stay on disk until the next save replaces them.
		commonDialog = new CommonDialog(PaletteActivity.this, getString(R.string.delete_confirm));
		commonDialog.setClicklistener(new CommonDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				picture.clear();
                // Passes GUID and picName so the marks for this page are removed together with
                // their stored layout.
                mDragView.removeAllMoveLayout(PaletteActivity.this, GUID, picName);

				String initPathPic = null;
				if (isUgcPic) {
					// Uses the same base-image rules as the eye toggle, so the cleared canvas
					// matches the hidden-image view.
					initPathPic = ARUtil.getInstance().getBookAbsolutePath(GUID) + "/images/" + picName + ".jpg";
				} else {
					//如果是新增页，显示新增背景
					if (isAddPage) {
						initPathPic = ARUtil.getInstance().getBookAbsolutePath(GUID) + "/images//" + picName + ".jpg";
					} else {
						initPathPic = ARUtil.getInstance().getBookAbsolutePath(GUID) + MXRConstant.MARKERS_NAME + "/" + picName + ".jpg";
					}
				}
        		FinalBitmap fb = FinalBitmap.create(PaletteActivity.this);
        		fb.display(picture, initPathPic);
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
			}

			@Override
			public void doCancel() {
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
				}
			}
		});
		commonDialog.show();
	}

}
