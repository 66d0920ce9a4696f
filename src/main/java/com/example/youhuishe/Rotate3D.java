/*
 * An Animation that, for each frame, interpolates an angle and builds a Camera matrix: it pushes
 * the view depthZ along Z, turns it about Y, then shifts the matrix so the pivot is (centerX,
 * centerY). The Camera is made in initialize, so applyTransformation needs initialize to have run
 * first.
 */
package com.example.youhuishe;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view about its vertical axis through (centerX, centerY), from fromDegrees to
 * toDegrees. depthZ moves the view away from the camera.
 */
public class Rotate3D extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float depthZ;
	private final float centerX;
	private final float centerY;
	private Camera camera;

	public Rotate3D(float fromDegrees, float toDegrees, float depthZ,
			float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.depthZ = depthZ;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolatedTime: from 0 to 90 at time 0.5 gives 45 degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep one frame's translate and rotate from piling onto the next, since
		// the same Camera is reused.
		camera.save();
		camera.translate(0.0f, 0.0f, depthZ);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// 以中心点为轴旋转
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
