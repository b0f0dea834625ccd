package com.apps.ips.randomstudent2trial;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll to a ScrollViewListener, so that two of them
 * (the header row and the table body in ImportCSVAuto) can be kept at the same scroll position.
 * The listener receives the new and the old scroll offsets: (x, y, oldx, oldy).
 */
public class ObservableScrollView extends HorizontalScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
