/*
 * Holds a bounds rectangle and a matrix together as one mutable value with public fields.
 */
package app.anim;

import android.graphics.Matrix;
import android.graphics.RectF;

public class BoundsMatrix
{
	public Matrix	matrix;
	public RectF		bounds;
	public BoundsMatrix(RectF bounds,Matrix matrix){
		this.matrix=matrix;
		this.bounds=bounds;
	}
}
