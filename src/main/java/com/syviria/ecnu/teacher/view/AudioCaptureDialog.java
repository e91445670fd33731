/*
 * Records one audio clip through the hosting activity, but only when that host is an
 * MXRARActivity. The recorder itself is never touched here. The constructor fixes a unique target
 * path. The start/stop button either starts recording and switches the UI into the recording
 * state, or stops it and, on success, hands the file path to the host as a new custom button.
 * Cancel stops recording and deletes the file. Both exits close through dismissDialog, which
 * releases the host's recorder first.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MXRARActivity;
import com.syviria.ecnu.teacher.util.ARUtil;
import com.syviria.ecnu.teacher.util.FileOperator;

public class AudioCaptureDialog extends Dialog implements View.OnClickListener {
    /**
     * Stays null when the constructor got an empty prefix or the theme-only constructor was used;
     * startRecord then returns false, so recording can never begin.
     */
    private String mAudioPathName = null;
    private boolean mIsRecording = false;
    private Button mStartStopBtn = null;
    private String mAudioOngoingStr = null, mStopAudioStr = null;
    private TextView mTitleView = null;
    private View mAudioAnimationView = null, mRedCircleView = null;
    private Context mContext = null;
    /**
     * Time of the last accepted click, used by onClick to drop taps less than one second apart.
     */
    private long mClickTime = 0;

    public AudioCaptureDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * The prefix is concatenated directly with the millisecond clock and ".3gpp", so prefix P
     * becomes P, then the timestamp digits, then ".3gpp"; a directory prefix must already end with
     * a separator.
     */
    public AudioCaptureDialog(Context context, String audioPathName) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;

        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With back and outside-touch cancelling disabled, the dialog can only close through the
        // two buttons, and both call dismissDialog, which releases the recorder.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (!TextUtils.isEmpty(audioPathName)) {
            mAudioPathName = audioPathName + System.currentTimeMillis() + ".3gpp";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_audio_capture_layout);
        initView();
    }

    private void initView() {
        // Both constructors set mContext, which this method dereferences.
        mAudioOngoingStr = mContext.getString(R.string.audio_ongoing_message);
        mStopAudioStr = mContext.getString(R.string.stop_record_audio);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mStartStopBtn = (Button) findViewById(R.id.btn_start_stop);
        mStartStopBtn.setOnClickListener(this);
        mAudioAnimationView = findViewById(R.id.iv_audio_animation);
        mRedCircleView = findViewById(R.id.iv_red_circle);

        View cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Returns false without calling the host when there is no path or the host is another Context
     * type; otherwise it returns whatever startUGCRecord reports.
     */
    private boolean startRecord() {
        if (TextUtils.isEmpty(mAudioPathName)) {
            return false;
        }

        if (mContext instanceof MXRARActivity) {
            return ((MXRARActivity) mContext).startUGCRecord(mAudioPathName);
        }

        return false;
    }

    private boolean stopRecord() {
        if (mContext instanceof MXRARActivity) {
            return ((MXRARActivity) mContext).stopUGCRecord();
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // A tap 700 ms after the last accepted one is dropped and does not move mClickTime, so the
        // one-second window is measured from accepted taps only.
        if ((System.currentTimeMillis() - mClickTime) < 1000L) {
            return;
        }

        mClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.btn_start_stop: {
                if (mIsRecording) {
                    if (stopRecord() && (mContext instanceof MXRARActivity)) {
                        // 2 marks an audio item
                        ((MXRARActivity) mContext).addCustomButton(mAudioPathName, 2);
                    }
                    // Runs even when stopRecord failed; in that case the host receives no custom
                    // button for this recording.
                    dismissDialog();
                } else if (startRecord()) {
                    // The dialog enters the recording state only when startRecord succeeded.
                    ARUtil.getInstance().startAnimDrawable(mRedCircleView);
                    ARUtil.getInstance().startAnimDrawable(mAudioAnimationView);
                    mIsRecording = true;
                    mTitleView.setText(mAudioOngoingStr);
                    mStartStopBtn.setText(mStopAudioStr);
                }
            } break;

            case R.id.btn_cancel: {
                // Called even if recording never started; its result is ignored because the dialog
                // closes either way.
                stopRecord();
                // The file is deleted on its own thread so the click handler does not wait on file
                // I/O before dismissing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileOperator.delFile(mAudioPathName);
                    }
                }).start();
                dismissDialog();
            } break;

            default:
                break;
        }
    }

    /**
     * releaseUGCRecord runs before the isShowing check, so the host's recorder is released even if
     * the dialog is already hidden.
     */
    private void dismissDialog() {
        if (mContext instanceof MXRARActivity) {
            ((MXRARActivity) mContext).releaseUGCRecord();
        }
        if (isShowing()) {
            dismiss();
        }
    }
}
