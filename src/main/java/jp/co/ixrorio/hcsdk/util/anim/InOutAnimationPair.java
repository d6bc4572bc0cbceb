/*
 * Builds matched enter and exit animations that turn a view in 3D about its centre. The incoming
 * view swings from ±90° to face-on, while the outgoing view swings from face-on to the opposite
 * ±90°, both over the same duration. The four factories differ only in the signs and in whether
 * the turn is about the Y axis (left/right) or the X axis (up/down).
 */
package jp.co.ixrorio.hcsdk.util.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 入りと出のアニメーションの組(3D回転)。
 *
 */
public class InOutAnimationPair {

	public Animation inAnimation;
	public Animation outAnimation;

	private InOutAnimationPair(Animation in, Animation out) {
		inAnimation = in;
		outAnimation = out;
	}

	/** 左へ回転 */
	public static InOutAnimationPair new3dRotateLeftSet(int durationMs) {
		// The incoming view goes from 90 to 0 and the outgoing view from 0 to -90, so both angles
		// fall together and the two faces meet at the edge.
		return newSet(durationMs, 90, -90, true);
	}

	/** 右へ回転 */
	public static InOutAnimationPair new3dRotateRightSet(int durationMs) {
		return newSet(durationMs, -90, 90, true);
	}

	/** 上へ回転 */
	public static InOutAnimationPair new3dRotateUpSet(int durationMs) {
		// Up and down reuse the right and left sign pairs, but rotate about the X axis.
		return newSet(durationMs, -90, 90, false);
	}

	/** 下へ回転 */
	public static InOutAnimationPair new3dRotateDownSet(int durationMs) {
		return newSet(durationMs, 90, -90, false);
	}

	/**
	 * @param inFrom 入り側の開始角度(0度まで回転)
	 * @param outTo 出側の終了角度(0度から回転)
	 * @param axisY true:Y軸回転, false:X軸回転
	 */
	private static InOutAnimationPair newSet(int durationMs, float inFrom, float outTo, boolean axisY) {
		Animation in = new Rotate3dAnimation(inFrom, 0, axisY);
		Animation out = new Rotate3dAnimation(0, outTo, axisY);
		in.setDuration(durationMs);
		out.setDuration(durationMs);
		return new InOutAnimationPair(in, out);
	}

	/**
	 * Viewの中心を軸にCameraで3D回転するアニメーション
	 */
	private static class Rotate3dAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final boolean axisY;
		/**
		 * centerX, centerY and camera are only set in initialize, which Animation calls before the
		 * first applyTransformation.
		 */
		private float centerX;
		private float centerY;
		private Camera camera;

		Rotate3dAnimation(float fromDegrees, float toDegrees, boolean axisY) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.axisY = axisY;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The centre is in the view's own pixels; for example, a 480×800 view turns about
			// (240, 400).
			centerX = width / 2.0f;
			centerY = height / 2.0f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear between the two angles; for example, going from 90 to 0 at interpolatedTime
			// 0.25 gives 67.5°.
			final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
			final Matrix matrix = t.getMatrix();

			// save and restore keep each frame's rotation from adding onto the previous one.
			camera.save();
			if (axisY) {
				camera.rotateY(degrees);
			} else {
				camera.rotateX(degrees);
			}
			camera.getMatrix(matrix);
			camera.restore();

			// The camera rotates about the origin, which is the view's top-left corner, so the
			// centre is first moved to the origin and then moved back; without this the view would
			// swing about its corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
