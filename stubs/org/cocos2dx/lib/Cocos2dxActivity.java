/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not available here.
 * It sets the game's layout, so that chocottosp finds R.id.baseLayout, and holds the engine's
 * GL view stand-in that receives the game's events.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import jp.co.ixrorio.sjchocotto.R;

public class Cocos2dxActivity extends Activity {
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chocotto_main);
		mGLSurfaceView = new Cocos2dxGLSurfaceView();
	}

	public Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
		return mGLSurfaceView;
	}
}
