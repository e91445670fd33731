/*
 * Declares the callbacks a swipeable list reports: rows starting to open or close, moving,
 * opening, closing and being dismissed; clicks on a row's front or back view; reaching the first
 * or last item; and choice-mode changes.
 */
package com.syviria.ecnu.teacher.view;

public interface SwipeListViewListener {
    public void onDismiss(int[] reverseSortedPositions);

    public void onOpened(int position, boolean toRight);

    public void onClosed(int position, boolean fromRight);

    public void onListChanged();

    public void onMove(int position, float x);

    public void onStartOpen(int position, int action, boolean right);

    public void onStartClose(int position, boolean right);

    public void onClickFrontView(int position);

    public void onClickBackView(int position);

    public void onLastListItem();

    public void onFirstListItem();

    public void onChoiceStarted();

    public void onChoiceEnded();

    public void onChoiceChanged(int selectedCount, boolean selected);

    /**
     * The only callback that returns a value, an int for the given row.
     */
    public int onChangeSwipeMode(int position);
}
