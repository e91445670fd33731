/*
 * Backs the personal tab of MainManageActivity. It shows the logged-in user's name and the app
 * version. The help-video, feedback, about and logout buttons open a dialog, an activity or the
 * host's logout dialog. On the first ever creation, a flag in the "ecnu" SharedPreferences starts
 * a two-step highlight guide over the help and feedback buttons, once layout has given them
 * coordinates. onClick drops taps that come within 400 ms of the last accepted one.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.AboutActivity;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.util.HighLight;
import com.syviria.ecnu.teacher.util.MXRDBManager;

public class BookMyFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting, so attaching to any other activity type throws
     * ClassCastException.
     */
    private MainManageActivity mContext = null;

    private TextView mTextViewName = null;
    private TextView mTextViewVersion = null;
    private Button mButtonVideo = null;
    private Button mButtonFeedBack = null;
    private Button mButtonLogout = null;

    private LinearLayout mLinearLayout = null;

    private HighLight highLight;

    private long mCurrentTime = 0;//记录点击时间的全局变量



    @Override
    public void onAttach(Activity activity) {
        mContext = (MainManageActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated, and initView and the guide are skipped entirely.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_bookmine, container, false);
        initView(rootView);
        showFunctionGuide();

        return rootView;
    }

    /**
     * Does nothing if the guide was never built in this fragment instance.
     */
    public void clearHeightLight(){
        if(highLight != null){
            highLight.remove();
        }
    }

    private void initView(View rootView) {
        mTextViewName = (TextView) rootView.findViewById(R.id.tv_my_name);

        mTextViewVersion = (TextView) rootView.findViewById(R.id.tv_version_number);

        mTextViewName.setText(MXRDBManager.getInstance(mContext).getLoginUserName());

        mButtonVideo = (Button) rootView.findViewById(R.id.btn_me_help_vedio);

        mButtonFeedBack = (Button) rootView.findViewById(R.id.btn_me_feedback);

        mButtonLogout = (Button) rootView.findViewById(R.id.btn_me_log_out);

        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_book_my);

        // The root layout has no case in onClick, so taps on it are consumed and do nothing.
        mLinearLayout.setOnClickListener(this);

        mButtonVideo.setOnClickListener(this);
        mButtonFeedBack.setOnClickListener(this);
        mButtonLogout.setOnClickListener(this);
        rootView.findViewById(R.id.btn_me_about).setOnClickListener(this);

        // If the package lookup fails, the version text keeps its layout default and the exception
        // is only printed.
        try {
            String pkName = getActivity().getPackageName();
            PackageInfo pkInfo = getActivity().getPackageManager().getPackageInfo(pkName, 0);
            String versionName = pkInfo.versionName;
            mTextViewVersion.setText("V " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFunctionGuide() {
        SharedPreferences shared = mContext.getSharedPreferences("ecnu", 0);
        boolean isFirstIn = shared.getBoolean("isFirstInBookMy", true);
        // The flag is committed as false before the guide is shown, so the guide is attempted at
        // most once even if layout never completes.
        if (isFirstIn) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("isFirstInBookMy", false);
            editor.commit();

            // 若用于在onCreate方法中进行引导页的实现，请务必注意监听引导页布局的加载完成，否则将得不到需要高亮的控件的坐标
            mButtonVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first because global layout fires repeatedly,
                    // and showGuideOne must build the guide only once.
                    mButtonVideo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showGuideOne();
                }
            });
        }
    }

    private void showGuideOne() {
        // The anchor is looked up through the activity rather than rootView; this works because a
        // layout callback means the fragment view is attached.
        highLight = new HighLight(mContext)
                .anchor(mContext.findViewById(R.id.ll_book_my))
                .setIntercept(true)
                .setShadow(false)//不添加阴影
                .setIsNeedBorder(false)//不添加边线
                .setBroderLineType(HighLight.BorderLineType.DASH_LINE)//虚线边框
                .addHighLight(mButtonVideo, R.layout.personal_guide_one, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // For a button whose rectF.left is 40, the tip is placed at leftMargin 40
                        // and bottomMargin 80.
                        marginInfo.leftMargin = rectF.left;
                        marginInfo.bottomMargin = rectF.left * 2;
                    }
                })
                .addHighLight(mButtonFeedBack, R.layout.personal_guide_two, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // For rectF top 400 and bottom 480, rightMargin is 100 and bottomMargin is
                        // 8, one tenth of the button height.
                        marginInfo.rightMargin = rectF.top / 4;
                        marginInfo.bottomMargin = ((rectF.bottom - rectF.top) / 10);
                    }
                });
        highLight.show();
    }


    @Override
    public void onClick(View view) {
        // 防连续点击
        long cur = System.currentTimeMillis();
        // mCurrentTime is updated before the null check, so even a null view restarts the 400 ms
        // window.
        if ((cur - mCurrentTime) < 400L) {
            return;
        }
        mCurrentTime = cur;
        if(view == null){
            return;
        }
        switch (view.getId()) {
            case R.id.btn_me_help_vedio:
                String url = "http://mp.weixin.qq.com/s?__biz=MzIyNDc5ODMwNg==&mid=100000001&idx=1&sn=9d6e4139e21f4fdac3d8c3efdd0f6d9a&chksm=6808320c5f7fbb1ac0f0ba807bef8ad6e0b645f50407555c2f1973e7a6d08c71c3510d5cc821&mpshare=1&scene=23&srcid=04181KwVNvLQjsBSF0kUeZEv&ptlang=2052&ADUIN=1092373331&ADSESSION=1492649486&ADTAG=CLIENT.QQ.5509_.0&ADPUBNO=26652#rd";
                // Each accepted click creates a new dialog, so the debounce above is what stops a
                // double tap from opening two.
                new WebsiteViewDialog(mContext, url).show();
                break;
            case R.id.btn_me_feedback:
                new ContactCustomerServiceDialog(mContext).show();
                break;
            case R.id.btn_me_about:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.btn_me_log_out:
                // The logout confirmation is owned by the host activity; this fragment only
                // triggers it.
                mContext.showLogoutAccountDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }



    public void refreshData() {

    }
}
