/*
 * Draws one frame of an animation in which lines, each with its own bitmap, enter one after
 * another using transitions numbered 0 to 17. drawAt turns the playback time into milliseconds,
 * finds the current line and derives its transition number from the line index. The entering
 * bitmap is then interpolated by the line's progress t1. Each branch stores the entering line's
 * resting matrix in the inherited matrices map, keyed by line index, and a transform in
 * frameMatrices under the same index, then calls drawUpTo with that index. Some transitions read
 * the matrix stored for the previous line, so frames for successive lines build on state that
 * earlier calls left behind.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class LineAnimationEffect2 extends BitmapTransitionEffect {

    /**
     * The line list goes straight to BitmapTransitionEffect; the lines, bitmaps, scales, matrices
     * and frameMatrices used below are all read or written through the same line index.
     */
    public LineAnimationEffect2(ArrayList<LineInfo> lines) {
        super(lines);
    }

    /**
     * When bRewind is true, the earlier lines get their end-of-transition transform (scale,
     * rotation or scroll as at t1 = 1), while the entering line is still drawn at its current t1.
     * Every path that draws saves the canvas and restores it exactly once before returning.
     */
    @Override
    public void drawAt(Canvas canvas, long timeInMicroSec, boolean bRewind) {
        // skipDraw is set to true only while computeScales and prepareFrames run below. A call
        // that finds it set returns without drawing unless it is a rewind, and a rewind in that
        // state also skips the recomputation.
        if (this.skipDraw && !bRewind) return;

        // Both offsets come from the canvas width, for example 1080 / 10 = 108. Integer division
        // gives 0 for a canvas narrower than 10 pixels, and in that case this block runs again on
        // every call.
        if (this.offsetX == 0) {
            this.offsetX = canvas.getWidth() / 10;
            this.offsetY = canvas.getWidth() / 10;
        }

        // When this block runs, scales and bitmaps are rebuilt for the current canvas on every
        // call, before any index below reads them.
        if (!this.skipDraw){
            this.skipDraw = true;
            computeScales(canvas, this.offsetX);
            prepareFrames(canvas);
            this.skipDraw = false;
        }

        // The time arrives in microseconds and is divided by 1000 to get the millisecond scale
        // passed to findLineIndex and progress.
        long ts = timeInMicroSec / 1000;

        int index = findLineIndex(ts);
        // A result of -1 means there is no line for this time, so nothing is drawn and the canvas
        // is left untouched.
        if (index == -1) return;

        canvas.save();
        // Every drawing below, including the earlier lines drawn by drawUpTo, is shifted up by
        // offsetY. restore() on each exit undoes this shift.
        canvas.translate(0,  -this.offsetY);

        LineInfo nextLine = lines.get(index);
        // progress gets the current time, the line's begin time and two thirds of its duration.
        // For a 900 ms line that span is 600 ms, so the interpolations below finish before the
        // line ends.
        float t1 = progress(ts, nextLine.getBeginTime(), 2L*nextLine.getDuration()/3);
        // after the first 18 lines the transitions 1..17 repeat
        int transit = index < 18? index: (index - 1)%17 + 1;
        Matrix m1;
        float scaleX, scaleY, pivotX, pivotY, end;
        // Every branch except 0, 11, 17 and default must assign m1, scaleX, scaleY, pivotX, pivotY
        // and end, because the shared block after the switch reads all of them.
        switch (transit) {
            case 0: {
                float cx = canvas.getWidth() / 2;
                float cy = canvas.getHeight() / 2;
                // At t1 = 0 the first line is drawn at 90 percent of its scale, and it grows to
                // its full scale at t1 = 1, centred on the canvas centre.
                float start = scales.get(0) * 0.9f;
                float target = 1.0f * scales.get(0);
                float scale = start + (target - start) * t1;
                drawBitmapScaled(canvas, bitmaps.get(0), scale, cx, cy);
                // The stored matrix is always the full-size centred one, whatever t1 is.
                // Transition 1 later reads it as the previous line's resting position.
                Matrix m = makeUniformMatrix(bitmaps.get(0), scales.get(0), cx, cy);
                this.matrices.put(0, m);
                // The first line returns before drawUpTo and the shared block, so no frame matrix
                // is stored for index 0.
                canvas.restore();
                return;
            }
            case 1: {
                pivotX = this.offsetX;
                // pivotY is the bottom edge of the current line when it rests vertically centred:
                // canvas centre plus half the scaled bitmap height. The same formula recurs as the
                // zoom pivot in most branches.
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float startY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float endY = canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2;
                // With canvas height 1920, scale 0.5 and bitmap height 200, startY = 1010 and endY
                // = 910, so at t1 = 0.5 the bitmap's top edge is at 960 and its scale is 0.25.
                float ty = startY + (endY - startY) * t1;
                float startZoom = 0.0f;
                float endZoom = scales.get(index);
                float scale = startZoom + (endZoom - startZoom) * t1;
                Matrix m = new Matrix();
                m.preScale(scale, scale);
                // preScale followed by postTranslate places the bitmap's top-left corner at
                // (offsetX, ty), so the line grows out from its left edge while rising.
                m.postTranslate(pivotX, ty);

                drawWithMatrix(canvas, m, bitmaps.get(index));

                m = new Matrix();
                m.preScale(scales.get(index), scales.get(index));
                // This is the resting matrix: left edge at offsetX and vertically centred, the
                // same position the growing bitmap reaches at t1 = 1.
                m.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2);
                this.matrices.put(index, m);

                float cx;
                float sourceX;
                // destX is the centre the previous line has when its left edge sits at offsetX.
                float destX = this.offsetX + scales.get(index - 1) * bitmaps.get(index - 1).getWidth() / 2;

                // On rewind cx ends up exactly at destX. Otherwise cx moves from the canvas centre
                // at t1 = 0 to destX at t1 = 1, so the centred first line slides left into
                // alignment.
                if (bRewind) {
                    cx = this.offsetX;
                    sourceX = scales.get(index - 1) * bitmaps.get(index - 1).getWidth() / 2;
                } else {
                    cx = canvas.getWidth() / 2;
                    sourceX = (destX - cx) * t1;
                }

                cx += sourceX;
                float cy = canvas.getHeight() / 2;

                m = makeUniformMatrix(bitmaps.get(index-1), scales.get(index-1), cx, cy);
                // Transition 1 also overwrites the previous line's stored matrix. Later frames of
                // this line and following transitions therefore see its moved position.
                this.matrices.put(index - 1, m);

                // Both paths use identity scales here, so transition 1 only scrolls the earlier
                // lines and does not zoom them.
                if (bRewind) {
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                    m1 = new Matrix();
                } else {
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                    m1 = new Matrix();
                }

                // gapHeight sets how far the earlier lines scroll up: the full distance on rewind,
                // and proportionally to t1 otherwise.
                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 2: {
                float cx, cy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth();
                float dx2 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                // The centre moves from one full scaled width right of offsetX to the resting
                // centre, and at the same time from half a scaled height below the canvas centre
                // up to it.
                cx = dx1 + (dx2 - dx1) * t1;
                cy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float dy1 = canvas.getHeight() / 2;
                cy = cy + (dy1 - cy) * t1;
                // The entering line grows from zero at t1 = 0 to its resting scale at t1 = 1 while
                // it moves.
                float scale = scales.get(index) * t1 * 1.0f;

                drawBitmapScaled(canvas, bitmaps.get(index), scale, cx, cy);

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                Matrix m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 1.2f;
                    scaleY = 1.2f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    // Earlier lines zoom from 1 to 1.2 about the current line's bottom-left
                    // corner; at t1 = 0.5 the factor is 1.1.
                    scaleX = 1 + 0.2f * t1;
                    scaleY = 1 + 0.2f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 3: {
                float cx, cy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                // The line keeps its full scale and slides up from one full scaled height below
                // centre, a starting point that is used only in the sliding transitions.
                float dy1 = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
                float dy2 = canvas.getHeight() / 2;
                cy = dy1 + (dy2 - dy1) * t1;
                float scale = scales.get(index) * 1.0f;

                Matrix m = makeUniformMatrix(bitmaps.get(index), scale, cx, cy);
                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 2.0f;
                    scaleY = 2.0f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    // This zoom is the largest of all the transitions, doubling the earlier lines
                    // by t1 = 1.
                    scaleX = 1 + 1.0f * t1;
                    scaleY = 1 + 1.0f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 4: {
                // Same growth path as transition 1: the top-left corner rises while the scale
                // grows from zero.
                float cx = this.offsetX;
                float startCy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float endCy = canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float cy = startCy + (endCy - startCy) * t1;
                float startZoom = 0.0f;
                float endZoom = scales.get(index);
                float scale = startZoom + (endZoom - startZoom) * t1;
                Matrix m = new Matrix();
                m.preScale(scale, scale);
                m.postTranslate(cx, cy);

                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 0.8f;
                    scaleY = 0.8f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    // Earlier lines shrink from 1 to 0.8 about the pivot, so they recede as the
                    // new line arrives.
                    scaleX = 1 - 0.2f * t1;
                    scaleY = 1 - 0.2f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 5: {
                float cx, cy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                cy = canvas.getHeight() / 2;
                // The line grows from zero in place at its resting centre without moving.
                float scale = scales.get(index) * t1 * 1.0f;

                Matrix m = makeUniformMatrix(bitmaps.get(index), scale, cx, cy);
                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 1.1f;
                    scaleY = 1.1f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    // Earlier lines zoom from 1 to 1.1 about the pivot.
                    scaleX = 1 + 0.1f * t1;
                    scaleY = 1 + 0.1f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 6: {
                float cx, cy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                // Same slide as transition 3, but the branch below keeps the scale at 1, so the
                // earlier lines only scroll.
                float dy1 = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
                float dy2 = canvas.getHeight() / 2;
                cy = dy1 + (dy2 - dy1) * t1;
                float scale = scales.get(index) * 1.0f;

                Matrix m = makeUniformMatrix(bitmaps.get(index), scale, cx, cy);
                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    scaleX = 1.0f;
                    scaleY = 1.0f;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 7: {
                float cx = this.offsetX;
                float startCy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float endCy = canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float cy = startCy + (endCy - startCy) * t1;
                float startZoom = 0.0f;
                float endZoom = scales.get(index);
                float scale = startZoom + (endZoom - startZoom) * t1;
                Matrix m = new Matrix();
                m.preScale(scale, scale);
                m.postTranslate(cx, cy);

                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 0.8f;
                    scaleY = 0.8f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    // Transitions 7 and 8 repeat transition 4 exactly: growth from the left edge
                    // and a shrink to 0.8.
                    scaleX = 1 - 0.2f * t1;
                    scaleY = 1 - 0.2f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 8: {
                float cx = this.offsetX;
                float startCy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float endCy = canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2;
                float cy = startCy + (endCy - startCy) * t1;
                float startZoom = 0.0f;
                float endZoom = scales.get(index);
                float scale = startZoom + (endZoom - startZoom) * t1;
                Matrix m = new Matrix();
                m.preScale(scale, scale);
                m.postTranslate(cx, cy);

                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 0.8f;
                    scaleY = 0.8f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    scaleX = 1 - 0.2f * t1;
                    scaleY = 1 - 0.2f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 9: {
                float cx, cy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                float dy1 = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
                float dy2 = canvas.getHeight() / 2;
                // Transition 9 combines transition 3's upward slide with the 1.1 zoom of
                // transition 5.
                cy = dy1 + (dy2 - dy1) * t1;
                float scale = scales.get(index) * 1.0f;

                Matrix m = makeUniformMatrix(bitmaps.get(index), scale, cx, cy);
                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 1.1f;
                    scaleY = 1.1f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    scaleX = 1 + 0.1f * t1;
                    scaleY = 1 + 0.1f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 10: {
                float cx, cy, sx, sy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                float dy1 = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
                float dy2 = canvas.getHeight() / 2;
                cy = dy1 + (dy2 - dy1) * t1;
                // Width and height are scaled separately here, by the same factor growing from
                // zero, while the line slides up as in transition 3.
                sx = scales.get(index) * t1;
                sy = scales.get(index) * t1;

                drawScaledAt(canvas, bitmaps.get(index), sx, sy, cx, cy);

                Matrix m = new Matrix();
                m.preScale(scales.get(index), scales.get(index));
                m.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 0.9f;
                    scaleY = 0.9f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    // Earlier lines shrink from 1 to 0.9 about the pivot.
                    scaleX = 1 - 0.1f * t1;
                    scaleY = 1 - 0.1f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 11: {
                float cx, cy, sx, sy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                cy = canvas.getHeight() / 2;
                sx = scales.get(index) * t1;
                sy = scales.get(index) * t1;

                // The entering line grows at its resting centre; makeCenteredMatrix builds the
                // scale with separate x and y factors.
                Matrix m = makeCenteredMatrix(bitmaps.get(index), sx, sy, cx, cy);
                float w = bitmaps.get(index - 1).getWidth();
                float h = bitmaps.get(index - 1).getHeight();
                RectF r = new RectF(0, 0, w, h);
                // The previous line's bitmap bounds are mapped through its stored resting matrix
                // to find where it sits on screen. This reads the entry stored for index - 1.
                this.matrices.get(index - 1).mapRect(r);
                // The entering line is drawn rotated by 90 degrees at t1 = 0, decreasing to 0 at
                // t1 = 1, about the previous line's bottom-left corner.
                drawRotated(canvas, m, bitmaps.get(index), 90 * (1 - t1), r.left, r.bottom);

                m = new Matrix();
                m.preScale(scales.get(index), scales.get(index));
                m.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2);
                this.matrices.put(index, m);

                // The earlier lines rotate by -90 times t1 about the same corner, or by the full
                // -90 on rewind. This branch returns before the shared zoom and scroll, so nothing
                // is scrolled by gapHeight.
                if (bRewind) {
                    m1 = new Matrix();
                    m1.postRotate(-90, r.left, r.bottom);
                    frameMatrices.put(index, m1);
                    drawUpTo(canvas, index);
                    canvas.restore();
                    return;
                } else {
                    m1 = new Matrix();
                    m1.postRotate(-90 * t1, r.left, r.bottom);
                    frameMatrices.put(index, m1);
                    drawUpTo(canvas, index);
                    canvas.restore();
                    return;
                }
            }
            case 12: {
                float cx, cy, sx, sy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                float dy1 = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
                float dy2 = canvas.getHeight() / 2;
                // Same upward slide as transition 3, drawn at full scale, with a 0.9 shrink of the
                // earlier lines.
                cy = dy1 + (dy2 - dy1) * t1;
                sx = scales.get(index) * 1.0f;
                sy = scales.get(index) * 1.0f;

                drawScaledAt(canvas, bitmaps.get(index), sx, sy, cx, cy);

                Matrix m = new Matrix();
                m.preScale(scales.get(index), scales.get(index));
                m.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 0.9f;
                    scaleY = 0.9f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    scaleX = 1 - 0.1f * t1;
                    scaleY = 1 - 0.1f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 13: {
                float cx, cy, sx, sy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                cy = canvas.getHeight() / 2;
                // Grows from zero at the resting centre like transition 11, but without rotation,
                // while earlier lines zoom to 1.1.
                sx = scales.get(index) * t1;
                sy = scales.get(index) * t1;

                Matrix m = makeCenteredMatrix(bitmaps.get(index), sx, sy, cx, cy);
                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 1.1f;
                    scaleY = 1.1f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    scaleX = 1 + 0.1f * t1;
                    scaleY = 1 + 0.1f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 14: {
                float cx, cy, sx, sy;
                // The centre moves diagonally from one full scaled width right and one full scaled
                // height below to the resting centre, while the scale grows from zero.
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth();
                float dx2 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1 + (dx2 - dx1) * t1;
                float dy1 = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
                float dy2 = canvas.getHeight() / 2;
                cy = dy1 + (dy2 - dy1) * t1;
                sx = scales.get(index) * t1;
                sy = scales.get(index) * t1;

                Matrix m = makeCenteredMatrix(bitmaps.get(index), sx, sy, cx, cy);
                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 1.1f;
                    scaleY = 1.1f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    // Earlier lines zoom from 1 to 1.1 about the pivot.
                    scaleX = 1 + 0.1f * t1;
                    scaleY = 1 + 0.1f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            // Transitions 15 and 16 share this branch: growth at the resting centre and a 0.9
            // shrink of the earlier lines.
            case 15:
            case 16: {
                float cx, cy, sx, sy;
                float dx1 = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cx = dx1;
                cy = canvas.getHeight() / 2;
                sx = scales.get(index) * t1;
                sy = scales.get(index) * t1;

                Matrix m = makeCenteredMatrix(bitmaps.get(index), sx, sy, cx, cy);
                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = this.offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2;
                cy = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                pivotX = this.offsetX;
                pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;

                if (bRewind) {
                    scaleX = 0.9f;
                    scaleY = 0.9f;
                    pivotY = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2;
                    m1 = new Matrix();
                } else {
                    scaleX = 1 - 0.1f * t1;
                    scaleY = 1 - 0.1f * t1;
                    m1 = new Matrix();
                }

                end = bRewind ? -gapHeight(index) : -gapHeight(index) * t1;
                break;
            }
            case 17: {
                float cx, cy, sx, sy;
                // Unlike the other branches, transition 17 centres the line horizontally on the
                // canvas instead of aligning its left edge with offsetX.
                float dx1 = canvas.getWidth() / 2;
                cx = dx1;
                cy = canvas.getHeight() / 2;
                sx = scales.get(index) * t1;
                sy = scales.get(index) * t1;

                Matrix m = makeCenteredMatrix(bitmaps.get(index), sx, sy, cx, cy);
                drawWithMatrix(canvas, m, bitmaps.get(index));

                cx = canvas.getWidth() / 2;
                cy = canvas.getHeight() / 2;
                // The resting matrix is stored centred on the canvas. If the sequence wraps, the
                // next line's transition 1 reads this entry as its previous line's position.
                m = makeUniformMatrix(bitmaps.get(index), scales.get(index), cx, cy);
                this.matrices.put(index, m);

                float w = bitmaps.get(index - 1).getWidth();
                float h = bitmaps.get(index - 1).getHeight();
                RectF r = new RectF(0, 0, w, h);
                // The previous line's on-screen bounds supply the vertical part of the rotation
                // pivot below.
                this.matrices.get(index - 1).mapRect(r);

                if (bRewind) {
                    m1 = new Matrix();
                    // The pivot lies at 1.1 canvas widths, just right of the canvas, and one
                    // previous-line height above that line's top. Earlier lines rotate by 90
                    // degrees times t1 about it, or by the full 90 on rewind, with no scroll
                    // applied.
                    m1.postRotate(90, canvas.getWidth() * 1.1f, r.top - r.height());
                    frameMatrices.put(index, m1);
                    drawUpTo(canvas, index);
                    canvas.restore();
                    return;
                } else {
                    m1 = new Matrix();
                    m1.postRotate(90 * t1, canvas.getWidth() * 1.1f, r.top - r.height());
                    frameMatrices.put(index, m1);
                    drawUpTo(canvas, index);
                    canvas.restore();
                    return;
                }
            }
            // For any index of 0 or more, transit falls between 0 and 17, so only other values
            // reach here, and they draw nothing.
            default: {
                canvas.restore();
                return;
            }
        }
        // zoom the earlier lines around the pivot and scroll them up
        m1.preScale(scaleX, scaleY, pivotX, pivotY);
        // preScale applies the zoom before the scroll, so the pivot is taken in unscrolled
        // coordinates and the upward shift by end comes after it.
        m1.postTranslate(0, end);
        // The transform is stored under the current index before drawUpTo runs, so drawUpTo can
        // read it for this frame.
        frameMatrices.put(index, m1);
        drawUpTo(canvas, index);
        canvas.restore();
    }
}
