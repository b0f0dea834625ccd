package com.apps.ips.randomstudent2trial;

/**
 * Callback giving the new left, top, width and height of an ObservableScrollView.
 */
public interface ScrollViewListener {

	void onBoundsChanged(ObservableScrollView scrollView, int left, int top, int width, int height);

}
