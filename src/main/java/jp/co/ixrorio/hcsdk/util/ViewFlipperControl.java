/*
 * Adds navigation by view id and by view reference on top of ViewFlipperWorkAround, driving the
 * inherited getCurrentView, setDisplayedChild and showNext.
 */
package jp.co.ixrorio.hcsdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewFlipperControl extends ViewFlipperWorkAround {

	public ViewFlipperControl(Context context) {
		super(context);
	}

	public ViewFlipperControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean showViewById(int viewId) {
		final View currentView = this.getCurrentView();
		// Already showing the requested view returns false, so callers can tell whether a switch
		// happened.
		if (currentView.getId() == viewId) {
			return false;
		}

		final View nextView = this.findChildViewById(viewId);
		if (nextView == null) {
			// An id with no matching child throws instead of returning false.
			throw new IllegalArgumentException();
		}

		this.setDisplayedChild(this.indexOfChild(nextView));

		return true;
	}

	public View findChildViewById(int viewId) {
		final int childCount = this.getChildCount();
		View oView = null;
		// Only direct children are searched, and the first child whose id matches wins.
		for (int i = 0; i < childCount; i++) {
			oView = this.getChildAt(i);

			if (oView.getId() == viewId) {
				return oView;
			}
		}

		return null;
	}

	/**
	 * 現在のビューが指定したビューの場合のみ表示を切り替えます。
	 * 
	 * @param view
	 * @return 表示を切り替えたときtrue，変更しなかったときfalse
	 */
	public boolean showNextIfCurrentIs(View view) {
		// The comparison is by reference, not by id.
		if (this.getCurrentView() != view) {
			return false;
		}

		this.showNext();

		return true;
	}

	public boolean showNextIfCurrentIs(int viewId) {
		// showNext advances one child from the current view, whatever child that is.
		if (this.getCurrentView().getId() != viewId) {
			return false;
		}

		this.showNext();

		return true;
	}
}
