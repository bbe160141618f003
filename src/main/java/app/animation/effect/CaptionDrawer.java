/*
 * Contract for an effect that draws caption fill and stroke bitmaps at a microsecond time and
 * returns a BoundsMatrix.
 */
package app.animation.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.anim.BoundsMatrix;

import java.util.ArrayList;

public interface CaptionDrawer {
    BoundsMatrix draw(
            Canvas canvas,
            long tmsUs, ArrayList<Bitmap> fillBitmaps, ArrayList<Bitmap> strokeBitmaps);
}
