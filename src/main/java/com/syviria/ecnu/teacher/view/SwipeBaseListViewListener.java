package com.syviria.ecnu.teacher.view;

/**
 * SwipeListViewListener 的空实现，子类只覆盖需要的回调。
 * onChangeSwipeMode 返回 -1，表示沿用列表自己的滑动模式。
 */
public class SwipeBaseListViewListener implements SwipeListViewListener {

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onChoiceChanged(int selectedCount, boolean selected) {
	}

	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}
}
