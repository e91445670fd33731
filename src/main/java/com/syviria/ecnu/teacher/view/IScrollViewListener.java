/*
 * Callback that receives a scroll view's new (x, y) and previous (oldx, oldy) scroll offsets.
 */
package com.syviria.ecnu.teacher.view;

public interface IScrollViewListener {
    void onScrollChanged(MXRTableScrollView scrollView, int x, int y, int oldx, int oldy);
}
