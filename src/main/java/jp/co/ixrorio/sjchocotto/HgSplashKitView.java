/*
 * Shows a splash screen: a white background, a logo bitmap drawn straight onto the canvas and a
 * spinner child view. The constructor loads the logo and adds the spinner, onLayout stores the
 * logo offset and places the spinner, and onDraw paints the logo at that stored offset.
 */
package jp.co.ixrorio.sjchocotto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class HgSplashKitView extends FrameLayout {
	private Bitmap bitmapLogo;
	
	private final ProgressBar progressBar;
	
	private float xLogo;
	private float yLogo;
	
	public HgSplashKitView(Context context) {
		this(context, null, 0);
	}
	
	public HgSplashKitView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HgSplashKitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.WHITE);
		
		Resources resources = context.getResources();
		bitmapLogo = getBitmap(resources, R.drawable.splash_logo);
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
		final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(layoutParams);
		addView(progressBar);
	}
	
	private static Bitmap getBitmap(Resources resources, int id) {
		// The cast requires splash_logo to be a bitmap drawable; any other drawable type throws
		// ClassCastException.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) resources.getDrawable(id);
		return bitmapDrawable.getBitmap();
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Portrait (narrower than tall) and landscape or square use different height fractions.
		// Example, 720x1280 with a 400x200 logo: xLogo = (720-400)/2+1 = 161, yLogo =
		// 1280*0.316-100 = 304.48.
		if(right - left < bottom - top) {
			xLogo = (right - left - bitmapLogo.getWidth()) / 2f + 1;
			yLogo = (bottom - top) * 0.316f - bitmapLogo.getHeight() / 2f;
			
			// The spinner keeps its size from the last measure pass and is repositioned after
			// super.onLayout has placed it.
			final int pbw = progressBar.getWidth();
			final int pbh = progressBar.getHeight();
			final int pbx = (right - left - pbw) / 2;
			final int pby = (int) ((bottom - top) * 0.524f) - pbh / 2;
			progressBar.layout(pbx, pby, pbx + pbw, pby + pbh);
		}else{
			xLogo = (right - left - bitmapLogo.getWidth()) / 2f + 1;
			yLogo = (bottom - top) * 0.37f - bitmapLogo.getHeight() / 2f + 1;
			
			final int pbw = progressBar.getWidth();
			final int pbh = progressBar.getHeight();
			final int pbx = (right - left - pbw) / 2;
			final int pby = (int) ((bottom - top) * 0.625f) - pbh / 2;
			progressBar.layout(pbx, pby, pbx + pbw, pby + pbh);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// onDraw runs before the children are drawn, so the spinner paints over the logo wherever
		// they overlap.
		canvas.drawBitmap(bitmapLogo, xLogo, yLogo, null);
	}
}
