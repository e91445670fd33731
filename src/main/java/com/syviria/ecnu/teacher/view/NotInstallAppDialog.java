/*
 * Shows a prompt that cannot be cancelled, telling the user to download an app. The constructor
 * sets the window flags, onCreate inflates the layout and wires both buttons to onClick, and each
 * button exit goes through dismissDialog. Confirm opens the fixed download URL through an
 * ACTION_VIEW intent; cancel only closes the dialog.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;

public class NotInstallAppDialog extends Dialog implements View.OnClickListener {
    private Context mContext = null;
    private TextView mContentView;

    public NotInstallAppDialog(Context context) {
        super(context, R.style.Model_Dialog_Transparent);
        mContext = context;
        // The window features are set here, before onCreate calls setContentView, because
        // requestWindowFeature must come before any content is set. Back presses and outside taps
        // cannot close this dialog, so only the two buttons can.
        getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }
    public NotInstallAppDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_app_layout);
        initView();
    }

    private void initView(){
        mContentView = (TextView) findViewById(R.id.tv_content);
        mContentView.setText("请下载4D书城APP");
        View confirmBtn = (View) findViewById(R.id.btn_confirm);
        View cancelBtn = (View) findViewById(R.id.btn_cancel);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * The query parts are only joined as plain strings and nothing is URL-encoded, so any value
     * added here must already be safe to put in a URL.
     */
    public static final String APP_DOWNLOAD_URL = "http://books.example/JumpPage.html" +
            "?pageType=download" +
            "&guid=YOUR_APP_GUID" +
            "&PressID=null" +
            "&appType=DreamBook(HandDraw).apk" +
            "&bookType=102" +
            "&pictureID=" +
            "&isLock=0" +
            "&versions=1" +
            "&series=";
    @Override
    public void onClick(View v) {
        if(v == null)
            return;
        switch (v.getId()){
            case R.id.btn_confirm:
                Uri uri = Uri.parse(APP_DOWNLOAD_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // Starts the activity with the context given to the constructor, so callers are
                // expected to pass an Activity. Starting an activity from a non-Activity context
                // without FLAG_ACTIVITY_NEW_TASK throws.
                mContext.startActivity(intent);
                dismissDialog();
                break;
            case R.id.btn_cancel:
                dismissDialog();
                break;
        }
    }

    private void dismissDialog() {
        if (this.isShowing())
            this.dismiss();
    }
}
