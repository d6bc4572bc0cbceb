/*
 * A ViewFlipper whose detach catches the IllegalArgumentException that the parent class can throw.
 * In that case it only stops flipping, so the automatic advance does not keep running on a view
 * that has left the window.
 */
package jp.co.ixrorio.hcsdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ウィンドウから外れた際のIllegalArgumentExceptionを回避するViewFlipper。
 *
 */
public class ViewFlipperWorkAround extends ViewFlipper {

	public ViewFlipperWorkAround(Context context) {
		super(context);
	}

	public ViewFlipperWorkAround(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// レシーバ未登録等で例外となった場合はフリップのみ止める
			stopFlipping();
		}
	}
}
