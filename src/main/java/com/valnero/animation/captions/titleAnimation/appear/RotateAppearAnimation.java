/*
 * Spins the caption block one full turn around its own centre while it grows from nothing to full
 * size. It draws inside a full-canvas layer that is restored at the end.
 */
package com.valnero.animation.captions.titleAnimation.appear;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;

public class RotateAppearAnimation extends AppearAnimator
{

	@Override
	public RectF drawBitmapLines(Canvas canvas, long percentTimeMs, ArrayList<CaptionLine> captionLines, float percent)
	{
		// restoreToCount(layerId) at the end undoes both this layer and the matrix set below.
		int layerId = canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
				null);
		RectF oral = getTotalRange(captionLines);
		float centerX = oral.centerX();
		float centerY = oral.centerY();

		float scaleBegin = 0f;
		float scaleEnd = 1f;
		// Size follows the eased progress from 0 to 1, while the rotation angle below follows raw
		// progress.
		float scale = trans2EasyInEasyOut(scaleBegin + (scaleEnd - scaleBegin) * percent);

		Matrix matrix = new Matrix();
		Camera camera = new Camera();
		camera.save();
		// The rotation is progress × 360 degrees, so 0.25 gives 90.
		camera.rotateZ(percent * 360);
		camera.getMatrix(matrix);
		camera.restore();
		// Translating by minus the centre before the rotation and back after makes the block turn
		// about its own centre.
		matrix.preTranslate(-oral.centerX(), -oral.centerY());
		matrix.postTranslate(oral.centerX(), oral.centerY());
		// setMatrix replaces the canvas's current matrix rather than combining with it; the scale
		// is then applied on top about the same centre.
		canvas.setMatrix(matrix);
		canvas.scale(scale, scale, centerX, centerY);

		// These bounds come from the line drawing itself and do not include the rotation or scale.
		RectF drawRect = drawBitmapLinesHorizontal(canvas, captionLines, null);
		canvas.restoreToCount(layerId);
		return drawRect;
	}

}
