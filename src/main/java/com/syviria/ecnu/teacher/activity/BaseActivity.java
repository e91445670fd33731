package com.syviria.ecnu.teacher.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's screens (all but LoginActivity). The subclasses use the support
 * fragment manager of FragmentActivity; nothing else is shared.
 */
public class BaseActivity extends FragmentActivity {
}
