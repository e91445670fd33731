/*
 * Lets the user pick up to nine pictures in total from one folder's list of image paths. The
 * launching intent supplies a FileTraversal under "data", whose mFileContent paths fill a GridView
 * through ImgsAdapter, and "num", the number already chosen elsewhere. checkedList runs parallel
 * to mFileContent by position and is shared with the adapter. The item click listener keeps
 * checkedList, mFilelist, mSelectedCount and the check icon in step. Confirm returns the chosen
 * paths under "files" with RESULT_OK.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.adapter.ImgsAdapter;
import com.syviria.ecnu.teacher.model.FileTraversal;
import com.syviria.ecnu.teacher.model.ImgCallBack;
import com.syviria.ecnu.teacher.model.Util;
import com.syviria.ecnu.teacher.util.MethodUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImgsActivity extends BaseActivity {
    private RelativeLayout mRelativeLayout;
    private FileTraversal mFileTraversal;
    private Util mUtil;
    /**
     * Paths are added in click order and removed by value on deselect.
     */
    private ArrayList<String> mFilelist; // 保存选择的图片
    private GridView mImgGridView;
    private Bundle mBundle;
    private ImgsAdapter mImgsAdapter;
    private Button mButtonConfirm;
    private Button mSelectedButton;
    private int mSelectedCount = 0; // 本页选择的图片数量
    private int mHasSelectedCount = 0; // 外部已选择的图片数量，与本页选择的数量之和不能超过上限
    private Dialog mCurrentDialog = null;

    // 跟踪每张图片是否被选中，true:选中，false:未选中
    private List<Boolean> checkedList = new ArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogrally);
        mImgGridView = (GridView) findViewById(R.id.gridView1);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_selected);

        // "num" defaults to 0 when the caller leaves it out.
        mBundle = getIntent().getExtras();
        mFileTraversal = mBundle.getParcelable("data");
        mHasSelectedCount = getIntent().getIntExtra("num", 0);

        // Must run before the adapter is built so that every position has an entry; the click
        // listener calls get(position) on this same list.
        initCheckedList();

        mImgsAdapter = new ImgsAdapter(this, mFileTraversal.mFileContent,
                onItemClickListener, checkedList);

        mImgGridView.setAdapter(mImgsAdapter);

        mSelectedButton = (Button) findViewById(R.id.btn_selected);
        // Starts with the outside count; the first click replaces it with this page's count alone.
        mSelectedButton.setText("已选择(" + mHasSelectedCount + ")张");

        mFilelist = new ArrayList<String>();
        mUtil = new Util(this);
        mButtonConfirm = (Button) findViewById(R.id.btn_confirm);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 返回选择的图片
                if (mFilelist.size() != 0) {
                    Intent sendImgIntent = new Intent();
                    Bundle sendBundle = new Bundle();
                    sendBundle.putStringArrayList("files", mFilelist);
                    sendImgIntent.putExtras(sendBundle);
                    setResult(Activity.RESULT_OK, sendImgIntent);
                    finish();
                }
            }
        });

    }

    /**
     * Adds one false per path, so the list matches mFileContent in size and order.
     */
    private void initCheckedList() {
        for (int i = 0; i < mFileTraversal.mFileContent.size(); i++) {
            checkedList.add(false);
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    /**
     * toast提示
     */
    private void showToastDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // The previous dialog is dismissed first, so mCurrentDialog holds only the latest one.
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
        }
    }

    /**
     * dismiss对话框
     */
    private void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    // gridview的item 点击监听器
    ImgsAdapter.OnItemClickListener onItemClickListener = new ImgsAdapter.OnItemClickListener() {

        @Override
        public void OnItemClick(ImgsAdapter.Holder holder, int position) {
            final String photoString = mFileTraversal.mFileContent
                    .get(position);

            // Example: with num=7, two picks here bring the sum to 9. Further unchecked taps then
            // only show the limit message, while tapping a checked picture still unchecks it and
            // drops the sum to 8.
            if (mHasSelectedCount + mSelectedCount < 9) { // 这个时候可以继续勾选图片
                if (!checkedList.get(position)) { // 未选中，变为选中
                    mFilelist.add(photoString);
                    mSelectedCount++;
                    checkedList.set(position, true);
                    holder.checkImageView
                            .setImageResource(R.drawable.check_box_msg_checked);
                    mSelectedButton.setText("已选择(" + mSelectedCount + ")张");
                } else { // 已选中，取消选中
                    // remove(Object) deletes the first path equal to this one.
                    mFilelist.remove(photoString);
                    mSelectedCount--;
                    checkedList.set(position, false);
                    holder.checkImageView
                            .setImageResource(R.drawable.check_box_msg);
                    mSelectedButton.setText("已选择(" + mSelectedCount + ")张");
                }

            } else { // 已达上限
                if (checkedList.get(position)) { // 已选中，取消选中
                    mFilelist.remove(photoString);
                    mSelectedCount--;
                    checkedList.set(position, false);
                    holder.checkImageView
                            .setImageResource(R.drawable.check_box_msg);
                    mSelectedButton.setText("已选择(" + mSelectedCount + ")张");
                } else { // 未选中，此时不可以再选
                    showToastDialog(getString(R.string.limit_pic_choice));
                    // Leaves the state unchanged; this position was already false.
                    checkedList.set(position, false);
                }
            }
        }
    };

    /**
     * Builds a square thumbnail whose side is the measured height of rl_selected minus 10 pixels.
     * The bitmap is set later through the ImgCallBack that mUtil.imgExcute receives.
     */
    public ImageView iconImage(String photoString, int position,
                               final CheckBox checkBox) throws FileNotFoundException {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                mRelativeLayout.getMeasuredHeight() - 10,
                mRelativeLayout.getMeasuredHeight() - 10);

        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(layoutParams);
        imageView.setBackgroundResource(R.drawable.imgbg);
        imageView.setAlpha(100f);
        mUtil.imgExcute(imageView, new ImgCallBack() {

            @Override
            public void resultImgCall(ImageView imageView, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, photoString);
        return imageView;
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    public void back(View view) {
        finish();
    }
}
