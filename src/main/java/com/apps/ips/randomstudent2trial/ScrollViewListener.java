package com.apps.ips.randomstudent2trial;

/**
 * Callback giving the new and the old scroll offsets (x, y, oldx, oldy) of an ObservableScrollView.
 */
public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}
