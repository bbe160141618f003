/*
 * Holds up to seven text-bitmap drawables and a list of line triggers for a caption style, and
 * computes the area they cover together. Subclasses fill the slots in initAnimation, while
 * clearAllDrawables empties all seven. getAllDrawables hands the slots back in order, nulls
 * included, and getDrawArea walks that list to build the union of each drawable's transform
 * bounds.
 */
package app.caption.style;

import android.graphics.RectF;

import app.anim.BoundsMatrix;
import app.anim.LineTrigger;
import app.anim.TextBitmapBuilder;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public abstract class DrawableHolder {

    public static final int STANDARD_PAD_WIDTH = 600;

    /**
     * Any slot may be null; code that reads them, such as getDrawArea, must skip empty ones.
     */
    public TextBitmapBuilder mDrawable1, mDrawable2, mDrawable3, mDrawable4, mDrawable5, mDrawable6, mDrawable7;

    /**
     * getExecutors returns this same list, so changes made through it show up here.
     */
    public ArrayList<LineTrigger> mExecutors = new ArrayList<>();

    /** Initialization animation */
    public abstract void initAnimation();

    /** Does nothing by default. */
    public void initAnimation(ArrayList<LineInfo> line) {

    }

    /**
     * Returns the union of every non-null bounds rect, or null when no drawable has one. For
     * (0,0,100,50) and (20,-10,80,70) the result is (0,-10,100,70).
     */
    public RectF getDrawArea() {
        RectF bounds = null;
        for (TextBitmapBuilder drawable : getAllDrawables()) {
            if (drawable == null)
                continue;

            BoundsMatrix transform = drawable.transform;
            if (transform == null)
                continue;

            RectF temp = transform.bounds;

            if (bounds == null && temp == null) {
                continue;
            } else if (bounds == null && temp != null) {
                // Copied so that the returned rect is never a drawable's own bounds object.
                bounds = new RectF(temp.left, temp.top, temp.right, temp.bottom);
            } else if (temp == null && bounds != null) {
                bounds = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
            } else {
                // Compare region, merge two
                RectF result = new RectF();

                // Starts from the running union, then widens each edge only where temp reaches
                // further out.
                result.left = bounds.left;
                result.top = bounds.top;
                result.right = bounds.right;
                result.bottom = bounds.bottom;

                if (temp.left < result.left) {
                    result.left = temp.left;
                }

                if (temp.top < result.top) {
                    result.top = temp.top;
                }

                if (temp.right > result.right) {
                    result.right = temp.right;
                }

                if (temp.bottom > result.bottom) {
                    result.bottom = temp.bottom;
                }

                bounds = result;
            }
        }

        return bounds;
    }

    public void clearAllDrawables() {
        mDrawable1 = null;
        mDrawable2 = null;
        mDrawable3 = null;
        mDrawable4 = null;
        mDrawable5 = null;
        mDrawable6 = null;
        mDrawable7 = null;
    }

    public ArrayList<TextBitmapBuilder> getAllDrawables() {

        // Always seven entries in slot order; empty slots are added as null, not skipped.
        ArrayList<TextBitmapBuilder> result = new ArrayList<TextBitmapBuilder>();
        result.add(mDrawable1);
        result.add(mDrawable2);
        result.add(mDrawable3);
        result.add(mDrawable4);
        result.add(mDrawable5);
        result.add(mDrawable6);
        result.add(mDrawable7);
        return result;
    }

    public TextBitmapBuilder getDrawable1() {
        return mDrawable1;
    }

    public TextBitmapBuilder getDrawable2() {
        return mDrawable2;
    }

    public TextBitmapBuilder getDrawable3() {
        return mDrawable3;
    }

    public TextBitmapBuilder getDrawable4() {
        return mDrawable4;
    }

    public TextBitmapBuilder getDrawable5() {
        return mDrawable5;
    }

    public ArrayList<LineTrigger> getExecutors() {
        return mExecutors;
    }

}
