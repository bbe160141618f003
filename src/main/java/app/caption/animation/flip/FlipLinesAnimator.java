/*
 * Draws caption lines and then their words, with a marker bitmap that hops across the active word
 * while that word tilts back about its bottom edge. Progress is split into equal slots, one per
 * word. Within a word's slot the render callback draws the hopping, spinning marker plus a fading
 * trail of its earlier frames, and drawWord skips that word so only the tilted copy shows. Trail
 * snapshots live in fields and carry across calls.
 */
package app.caption.animation.flip;

import app.anim.BoundsMatrix;
import app.animation.effect.CaptionDrawer;
import app.animation.effect.CaptionLayout;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class FlipLinesAnimator extends CaptionLayout implements CaptionDrawer {

    /**
     * Marker image hopped over the words; draw returns null without it.
     */
    public Bitmap bitmap;
    /**
     * Marker size factor: the marker is scale/50 of each word bitmap's width, so scale 50 matches
     * the word width.
     */
    public int scale;
    /**
     * Marker trail, shifted one place per rendered frame; newest through older are drawn with
     * alpha 0.8 down to 0.2 behind the current marker.
     */
    public LineSnapshot oldest, older, middle, recent, newest;

    public FlipLinesAnimator(Bitmap bitmap, int scale, long beginTime, long endTime, boolean isVertical) {
        super(beginTime, endTime, isVertical, 0f, 0f);
        this.bitmap = bitmap;
        this.scale = scale;
    }

    /**
     * Rect and rotation of one past marker frame.
     */
    public class LineSnapshot {
        public RectF rect;
        public float rotation;

        public LineSnapshot(RectF rect, float rotation) {
            this.rect = rect;
            this.rotation = rotation;
        }
    }

    /**
     * Draws bitmap into rect rotated by degree about the rect's centre: the Camera Z rotation is
     * moved to the centre by translating to the origin first and back afterwards. The separate
     * layer confines the matrix and alpha to this one draw.
     */
    public final void drawTiltedBitmap(Canvas canvas, Bitmap bitmap, RectF rect, float degree, float alpha) {
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);
        float posY = rect.centerY();
        float posX = rect.centerX();
        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateZ(-degree);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-posX, -posY);
        matrix.postTranslate(posX, posY);
        canvas.concat(matrix);
        Paint paint = new Paint();
        paint.setAlpha((int) (alpha * 255));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        canvas.restoreToCount(count);
    }

    @Override
    public BoundsMatrix draw(Canvas canvas, long currentTime, ArrayList<Bitmap> lines, ArrayList<Bitmap> words) {
        if (bitmap == null) return null;
        if (lines == null || words == null) return null;
        // Lines are laid out and drawn first, and their rect becomes the returned bounds; the word
        // pass below adds the animation on top.
        ArrayList<CaptionLine> mLinesLocation = cut2MultiLines(canvas, lines);
        relocateLines(canvas, mLinesLocation);
        RectF infoRect = drawBitmapLines(canvas, mLinesLocation, lines.size(), currentTime, null);
        ArrayList<CaptionLine> mWordsLocation = cut2MultiLines(canvas, words);
        relocateLines(canvas, mWordsLocation);
        drawBitmapLines(canvas, mWordsLocation, words.size(), currentTime, new WordRenderCallback() {
            @Override
            public void render(Canvas canvas, float percentage, int index, int wordCount, Bitmap src, RectF rect) {
                // The word's slot is [l, r] of the overall percentage; with 4 words, index 1 owns
                // 0.25 to 0.5.
                float l = (float)index/(float)wordCount;
                float r = (float)(index+1)/(float)wordCount;
                float width = 1.0f*scale*(float)src.getWidth()/50;
                float height = width*bitmap.getHeight()/bitmap.getWidth();
                if (percentage < l || percentage > r) return;
                RectF target = new RectF(rect.centerX()-width/2, rect.top-height, rect.centerX()+width/2, rect.top);
                // Base rotation cycles 0, 90, 180, 270 by word index, and each slot adds 90 *
                // dstX, so the marker ends one word at the angle where the next begins. For index
                // 1 at percentage 0.3, dstX is 0.2 and the rotation is 108 degrees.
                float dstDegree = index%4==1 ? 90 : (index%4==2 ? 180 : (index%4==3 ? 270 : 0));
                float dstDegreeDirection = 1f;
                float dstDegreeLoop = 90F;
                float dstJumpScaleLoop = -height;
                float dstX = (percentage-l)/(r-l);
                float dstDegreeFrame = dstDegree+dstDegreeDirection*dstDegreeLoop*dstX;
                if (older != null) drawTiltedBitmap(canvas, bitmap, older.rect, older.rotation, 0.2f);
                if (middle != null) drawTiltedBitmap(canvas, bitmap, middle.rect, middle.rotation, 0.4f);
                if (recent != null) drawTiltedBitmap(canvas, bitmap, recent.rect, recent.rotation, 0.6f);
                if (newest != null) drawTiltedBitmap(canvas, bitmap, newest.rect, newest.rotation, 0.8f);
                float dstJumpFrame;
                // The jump rises linearly to -height at the slot midpoint and falls back to 0 at
                // its end; dstX 0.2 gives -0.4 * height.
                if (dstX<0.5f) {
                    dstJumpFrame = 0+(dstJumpScaleLoop-0)*(dstX)/0.5f;
                } else {
                    dstJumpFrame = dstJumpScaleLoop+(0-dstJumpScaleLoop)*(dstX-0.5f)/0.5f;
                }
                // The marker starts centred above the word and moves right by the word's width
                // across the slot.
                RectF dstRectFrame = new RectF(
                        target.left+rect.width()*dstX,
                        target.top+dstJumpFrame,
                        target.right+rect.width()*dstX,
                        target.bottom+dstJumpFrame
                );
                drawTiltedBitmap(canvas, bitmap, dstRectFrame, dstDegreeFrame, 1f);
                // The trail shifts only after the current frame is drawn, so the next call's trail
                // starts with this frame.
                oldest = older;
                older = middle;
                middle = recent;
                recent = newest;
                newest = new LineSnapshot(dstRectFrame, dstDegreeFrame);

                // tilt the word back up to 60 degrees and down again over its time slot
                float degree;
                float dstDegreeLoop2 = 60F;
                float dstDegreeDirection2 = -1f;
                float halfSpan = (r-l)/2;
                // Tilt rises to 60 at the slot midpoint and returns to 0 at r; at percentage = l +
                // halfSpan both branches give 60.
                if (percentage-l < halfSpan) {
                    degree = dstDegreeLoop2*(percentage-l) /halfSpan;
                } else {
                    degree = dstDegreeDirection2*dstDegreeLoop2*(percentage-(l+r)/2) /halfSpan + dstDegreeLoop2;
                }

                // Camera X rotation about an axis through the word's bottom centre, kept in its
                // own layer so later draws are unaffected.
                int save = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(), Canvas.ALL_SAVE_FLAG);
                {
                    float rotationAxisY = rect.bottom;
                    float rotationAxisX = rect.centerX();
                    Matrix mrx = new Matrix();
                    Camera cam = new Camera();
                    cam.save();
                    cam.rotateX(-degree);
                    cam.getMatrix(mrx);
                    cam.restore();
                    mrx.preTranslate(-rotationAxisX, -rotationAxisY);
                    mrx.postTranslate(rotationAxisX, rotationAxisY);
                    canvas.concat(mrx);
                    {
                        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), rect, null);
                    }
                }
                canvas.restoreToCount(save);
            }
        });
        return new BoundsMatrix(infoRect, null);
    }

    @Override
    public void drawWord(Canvas canvas, float percentage, int wordIndex, int wordCount, Bitmap src, RectF rect) {
        float l = (float)wordIndex/(float)wordCount;
        float r = (float)(wordIndex+1)/(float)wordCount;
        Rect ir = new Rect(0, 0, src.getWidth(), src.getHeight());
        // Inside its slot the word is left to the render callback, which draws it tilted; outside
        // the slot it is drawn flat at rect.
        if (percentage >= l && percentage <= r) return;
        canvas.drawBitmap(src, ir, rect, null);
    }

}
