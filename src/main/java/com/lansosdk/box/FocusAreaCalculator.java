/*
 * Turns a touch point in preview coordinates into camera focus and metering areas. The constructor
 * fixes the bounds (0,0,width,height) and, when both sides are positive, builds a FocusAreaMapper
 * from mirror and orientation. The two getters centre a square on the touch point, clamp it inside
 * the bounds and pass it through the mapper's toPreviewSpace. Each getter returns its own cached
 * single-element list whose rect is replaced on every call.
 */
package com.lansosdk.box;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * 焦点区域计算类.
 *
 */
public final class FocusAreaCalculator {

	private final Rect bounds = new Rect(0, 0, 0, 0);

	private int width , height,orientation;
	private boolean mirror;

	private List focusAreas;
	private List meteringAreas;

	private FocusAreaMapper mapper;

	/**
	 * 初始化
	 * @param preview_width 预览宽度
	 * @param preview_height 预览高度
	 * @param mirror  是否镜像
	 * @param orientation 方向
	 */
	public FocusAreaCalculator(int preview_width, int preview_height,boolean mirror,int orientation) {
		this.width  = preview_width;
		this.height = preview_height;
		this.mirror=mirror;
		this.orientation=orientation;
		
		 Rect new_bounds = toRect(new RectF(0, 0, width, height));
	     if (!bounds.equals(new_bounds)) {
	            bounds.set(new_bounds);
	     }
		// For zero or negative sizes mapper stays null, and toFocusRect then throws
		// NullPointerException on any area request.
		if (bounds.width() > 0 && bounds.height() > 0) {
			mapper=new FocusAreaMapper(mirror, orientation,new RectF(bounds.left,bounds.top,bounds.right,bounds.bottom));
		}
	}

	private Rect toFocusRect(int cx, int cy, int size) {
		// For 1280x720 bounds and size 144, a touch at (10,700) gives left=clamp(-62,0,1136)=0 and
		// top=clamp(628,0,576)=576, so the square is 0,576,144,720 before mapping.
		int left   = clamp(cx - size / 2, bounds.left, bounds.right - size);
		int top    = clamp(cy - size / 2, bounds.top, bounds.bottom - size);
		RectF rect = new RectF(left, top, left + size, top + size);
		return toRect(mapper.toPreviewSpace(rect));
	}

	private static Rect toRect(RectF rectf) {
		Rect rect = new Rect();
		copyToRect(rectf, rect);
		return rect;
	}

	private static void copyToRect(RectF from, Rect to) {
		to.left   = Math.round(from.left);
		to.top    = Math.round(from.top);
		to.right  = Math.round(from.right);
		to.bottom = Math.round(from.bottom);
	}

	private static int clamp(int x, int min, int max) {
		// Because max is tested first, a square larger than the bounds collapses to max rather
		// than min.
		if (x > max) return max;
		if (x < min) return min;
		return x;
	}

	/**
	 * 获得聚焦区域
	 * @param x   触摸点
	 * @param y
     * @return	 聚焦区域
     */
	public final List getFocusAreas(int x, int y) {
		if (this.focusAreas == null) {
			this.focusAreas = new ArrayList();
			// The list is created once with weight 1 and reused, so a caller keeping it sees the
			// rect from later calls.
			this.focusAreas.add(new Camera.Area(new Rect(), 1));
		}

		// The side is 20% of the shorter bounds side, so 720 gives 144. Metering below uses 30%,
		// which gives 216.
		Rect rect = this.toFocusRect(x, y, (int)((float)Math.min(bounds.width(), bounds.height()) * 0.2f));
		((Camera.Area)this.focusAreas.get(0)).rect = rect;
		return this.focusAreas;
	}

	/**
	 * 获得测光区域
	 * @param x touch x
	 * @param y
     * @return	 测光区域
     */
	public final List getMeteringAreas( int x, int y) {
		if (this.meteringAreas == null) {
			this.meteringAreas = new ArrayList();
			this.meteringAreas.add(new Camera.Area(new Rect(), 1));
		}

		Rect rect = this.toFocusRect(x, y, (int)((float)Math.min(bounds.width(), bounds.height()) * 0.3f));
		((Camera.Area)this.meteringAreas.get(0)).rect = rect;
		return this.meteringAreas;
	}
}
