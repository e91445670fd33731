/*
 * Host screen for account-editing fragments: replaceFragment swaps whatever fragment is shown in
 * the activity_account_edit_ll container. It also stores a message string and a fragment type
 * number that callers set and read back through the activity. finishActivity marks the user as
 * logged out in MXRApplication and then closes the screen. showLogoutAccountDialog shows a
 * LogoutAccountDialog, keeping only the latest dialog tracked so onDestroy can dismiss it.
 */
package com.syviria.ecnu.teacher.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syviria.ecnu.teacher.MXRApplication;
import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.view.LogoutAccountDialog;
import com.umeng.analytics.MobclickAgent;

public class AccountEditActivity extends BaseActivity implements
        View.OnClickListener {

    private Dialog mCurrentDialog = null;
    private long mCurrentTime = 0;
    private FragmentManager mFragmentManager = null;
    private String mMessage = null;
    /**
     * Stays 1 until setFragmentType changes it.
     */
    private int mFragmentType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_edit_layout);
        initView();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    private void initView() {
        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onClick(View view) {
        // Same 400 ms debounce as the other screens; the switch handles no view ids, so an
        // accepted click only updates the timestamp.
        if (System.currentTimeMillis() - mCurrentTime < 400) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();

        if (view == null) {
            return;
        }
        switch (view.getId()) {
        default:
            break;
        }
    }

    private void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * Needs mFragmentManager from initView, so it can only work after onCreate; commit schedules
     * the swap rather than running it at once.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.activity_account_edit_ll, fragment);
        fragmentTransaction.commit();
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public void setFragmentType(int type) {
        this.mFragmentType = type;
    }

    public int getFragmentType() {
        return mFragmentType;
    }

    public void finishActivity() {
        ((MXRApplication) this.getApplication()).setIsLogout(true);
        this.finish();
    }

    public void showLogoutAccountDialog() {
        // Closes any earlier dialog so only the newest is tracked and can be dismissed in
        // onDestroy.
        dismissDialog();
        mCurrentDialog = new LogoutAccountDialog(this);
        mCurrentDialog.show();
    }
}
