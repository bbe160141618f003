/*
 * Animates a timed list of lines, each with its own bitmap, onto a Canvas, one line after another.
 * drawAt turns a timestamp into the active line and that line's progress, then runs one of twelve
 * effects chosen from the line's index. Each effect draws the active bitmap through a matrix that
 * depends on the phase. It also records that line's resting matrix in matrices, so later effects
 * can find where the line sits, and builds a finalMatrix that goes into frameMatrices before
 * drawUpTo runs. Lines from index 12 onward reuse effects 2 to 11 in rotation. The effects read
 * the inherited scales, bitmaps and offsetX after computeScales and prepareFrames have run on the
 * same canvas.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Effects place a line's bitmap relative to offsetX and the canvas's vertical middle. At rest the
 * bitmap is scaled by its entry in scales, its left edge sits at offsetX and its centre at half
 * the canvas height. That is why most cases compute centerX as offsetX plus half the scaled width.
 */
public class TransitionLineAnimator extends BitmapTransitionEffect {

    /**
     * Hands the line list to the superclass unchanged; a line's index in this list decides which
     * effect it gets.
     */
    public TransitionLineAnimator(ArrayList<LineInfo> lines) {
        super(lines);
    }

    /**
     * Draws the animation's state at timestamp pts. With forceDraw set, each case's finalMatrix
     * takes its end value at once instead of growing with alpha, and case 1 holds the previous
     * line at rest. The active bitmap's own phase still follows alpha. Without forceDraw, a call
     * that finds skipDraw true returns having drawn nothing.
     */
    @Override
    public void drawAt(Canvas canvas, long pts, boolean forceDraw) {
        // skipDraw is raised only around the recomputation below. A call that finds it true skips
        // the frame unless forced. A forced call still draws, but skips the recomputation and uses
        // the scales and frames already prepared.
        if (skipDraw && !forceDraw) return;
        // offsetX is chosen the first time it reads zero, as a fifth of the canvas width by
        // integer division. A 1080-wide canvas gives 216, and so does a 1083-wide one. Every
        // effect anchors its resting left edge at this value.
        if (offsetX == 0) offsetX = canvas.getWidth() / 5;
        // Runs on every unforced call. computeScales receives offsetX, so the line above must run
        // first, and prepareFrames follows computeScales. skipDraw stays true only while these two
        // calls run.
        if (!skipDraw) {
            skipDraw = true;
            computeScales(canvas, offsetX);
            prepareFrames(canvas);
            skipDraw = false;
        }
        // Integer division truncates, so 2500999 becomes 2500; this value is what gets compared
        // with the lines' begin times.
        long time = pts / 1000;
        // findLineIndex picks the line to animate at this time. A result of -1 means no line
        // applies, and the method returns without drawing or storing anything.
        int framePosition = findLineIndex(time);
        if (framePosition == -1) return;
        // lines, bitmaps and scales are all read at framePosition, so the three must line up index
        // for index.
        LineInfo lineInfo = lines.get(framePosition);
        int preFramePosition = framePosition - 1;
        // alpha is the active line's progress from its begin time over a span of two thirds of its
        // duration, so a duration of 900 gives a span of 600. The cases treat alpha as a fraction
        // that runs up to 1 and split it into phases at the bounds in their divs arrays.
        float alpha = progress(time, lineInfo.getBeginTime(), lineInfo.getDuration() * 2 / 3);
        Matrix finalMatrix;
        // lines after the 12th cycle through the effects of positions 2..11
        int realPosition = framePosition < 12 ? framePosition :
                ((framePosition - 2) % 10 + 2);
        switch (realPosition) {
            // First line: drawn centred on the canvas at scales[0] times 0.8 times alpha, so it
            // grows from nothing to 80 percent of its scale. At alpha 0.5 the drawn scale is 0.4
            // times scales[0].
            case 0: {
                float centerX = canvas.getWidth() / 2;
                float centerY = canvas.getHeight() / 2;
                float finalScale = scales.get(0) * 0.8f * alpha;
                drawBitmapScaled(canvas, bitmaps.get(0), finalScale, centerX, centerY);
                Matrix matrix = makeUniformMatrix(bitmaps.get(0), scales.get(0), centerX, centerY);
                matrices.put(0, matrix);
                return;
            }
            // Second line. During the first 60 percent of alpha the bitmap slides in from half a
            // scaled width to the right and one scaled height below, while one of its scales grows
            // from 0 to full. The remaining four tenths are four drawFlipX wobbles, 0 to 30 and
            // back, done twice.
            case 1: {
                // Phase bounds. Each branch rescales alpha to a local a from 0 to 1. For example,
                // alpha 0.75 lies between 0.7 and 0.8 and gives a = 0.05 / 0.1 = 0.5.
                Float[] divs = new Float[]{0.6f, 0.7f, 0.8f, 0.9f, 1f};
                if (alpha < divs[0]) {
                    float a = alpha / divs[0];
                    // The slide's x runs from offsetX plus one full scaled width to the resting
                    // centre, which is offsetX plus half of that width.
                    float centerX0 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth();
                    float centerX1 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2;
                    float currentX = centerX0 + (centerX1 - centerX0) * a;

                    // The vertical start is one scaled height below the middle, so the bitmap
                    // rises by that height while it moves left by half its scaled width.
                    float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                    float centerY1 = canvas.getHeight() / 2;
                    float currentY = centerY0 + (centerY1 - centerY0) * a;
                    float tempScaleX = scales.get(framePosition) * a;
                    float tempScale = scales.get(framePosition);
                    // Only the first scale argument grows with a; the second stays at the line's
                    // full scale, so one axis grows while the other is already full size.
                    finalMatrix = makeCenteredMatrix(bitmaps.get(framePosition), tempScaleX, tempScale, currentX, currentY);
                    drawWithMatrix(canvas, finalMatrix, bitmaps.get(framePosition));
                } else if (alpha < divs[1]) {
                    float a = (alpha - divs[0]) / (divs[1] - divs[0]);
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);

                    // Each later phase keeps the bitmap at its resting matrix and gives drawFlipX
                    // a start and end value, 0 to 30 or 30 to 0. The local a comes from that
                    // phase's own bounds.
                    drawFlipX(canvas, a, bitmaps.get(framePosition), 0, 30, matrix, false);
                } else if (alpha < divs[2]) {
                    float a = (alpha - divs[1]) / (divs[2] - divs[1]);
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);

                    drawFlipX(canvas, a, bitmaps.get(framePosition), 30, 0, matrix, false);
                } else if (alpha < divs[3]) {
                    float a = (alpha - divs[2]) / (divs[3] - divs[2]);
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);

                    drawFlipX(canvas, a, bitmaps.get(framePosition), 0, 30, matrix, false);
                } else {
                    // The last phase ends at alpha 1, where a reaches 1 and the flip is back at 0.
                    float a = (alpha - divs[3]) / (divs[4] - divs[3]);
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);

                    drawFlipX(canvas, a, bitmaps.get(framePosition), 30, 0, matrix, false);
                }
                // Whatever the phase, the active line's resting matrix is what goes into matrices.
                // Later effects that map this bitmap's bounds (cases 4 and 10) therefore see the
                // settled position, not a mid-animation one.
                Matrix matrix;
                float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                matrices.put(framePosition, matrix);
                if (!forceDraw && alpha < divs[0]) {
                    float a = alpha / divs[0];
                    float preCenterX0 = canvas.getWidth() / 2;
                    float preCenterX1 = this.offsetX + scales.get(preFramePosition) * bitmaps.get(preFramePosition).getWidth() / 2.0f;
                    float currentX = preCenterX0 + (preCenterX1 - preCenterX0) * a;

                    float preCenterY = canvas.getHeight() / 2;
                    // The previous bitmap keeps its own full scale the whole time; only its centre
                    // moves.
                    float tempScale = scales.get(preFramePosition);
                    matrix = makeUniformMatrix(bitmaps.get(preFramePosition), tempScale, currentX, preCenterY);
                } else {
                    float preCenterX = this.offsetX + scales.get(preFramePosition) * bitmaps.get(preFramePosition).getWidth() / 2.0f;
                    float preCenterY = canvas.getHeight() / 2;
                    float scale = scales.get(preFramePosition);
                    matrix = makeUniformMatrix(bitmaps.get(preFramePosition), scale, preCenterX, preCenterY);
                }
                matrices.put(preFramePosition, matrix);
                // finalMatrix scales about the bottom-left corner of the active line's resting
                // rectangle: x at offsetX, y at half the canvas height plus half the scaled
                // height. It then shifts up by this line's gapHeight. When forced it takes its end
                // values at once: scale 1.2 and the full shift.
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.2f, 1.2f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else if (alpha < divs[0]) {
                    finalMatrix = new Matrix();
                    float factor = 0.2f * alpha;

                    finalMatrix.preScale(factor / divs[0] + 1, factor / divs[0] + 1, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha / divs[0]);
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.2f, 1.2f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                }
                break;
            }
            // Rises from one scaled height below the middle while drawFadeIn runs with a from 0 to
            // 1. It then wobbles with drawFlipY: 0 to 30 and back, then 0 to 15 and back. Its
            // finalMatrix shrinks rather than grows.
            case 2: {
                Float[] divs = new Float[]{0.6f, 0.7f, 0.8f, 0.9f, 1f};
                if (alpha < divs[0]) {
                    float a = alpha / divs[0];
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                    float centerY1 = canvas.getHeight() / 2;
                    // Centre x stays at its resting value and only y climbs, so the fade-in
                    // follows a vertical path.
                    float currentY = centerY0 + (centerY1 - centerY0) * a;
                    Matrix matrix = makeCenteredMatrix(bitmaps.get(framePosition), scales.get(framePosition), scales.get(framePosition), centerX, currentY);
                    drawFadeIn(canvas, a, bitmaps.get(framePosition), matrix);
                } else if (alpha < divs[1]) {
                    float a = (alpha - divs[0]) / (divs[1] - divs[0]);
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                    drawFlipY(canvas, a, bitmaps.get(framePosition), 0, 30, matrix, false);
                } else if (alpha < divs[2]) {
                    float a = (alpha - divs[1]) / (divs[2] - divs[1]);
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                    drawFlipY(canvas, a, bitmaps.get(framePosition), 30, 0, matrix, false);
                } else if (alpha < divs[3]) {
                    float a = (alpha - divs[2]) / (divs[3] - divs[2]);
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                    // The second wobble uses 15 instead of 30, half the size of the first.
                    drawFlipY(canvas, a, bitmaps.get(framePosition), 0, 15, matrix, false);
                } else {
                    float a = (alpha - divs[3]) / (divs[4] - divs[3]);
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                    drawFlipY(canvas, a, bitmaps.get(framePosition), 15, 0, matrix, false);
                }
                Matrix matrix;
                float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                matrices.put(framePosition, matrix);
                // Same pivot and shift as case 1, but the scale falls from 1 to 0.5 over the first
                // 60 percent.
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(0.5f, 0.5f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else if (alpha < divs[0]) {
                    finalMatrix = new Matrix();
                    float factor = 0.5f * alpha;

                    // The scale is 1 - factor / 0.6 with factor = 0.5 * alpha. Alpha 0.3 gives
                    // 0.75, and alpha 0.6, where the entry phase ends, gives exactly 0.5.
                    finalMatrix.preScale(1 - factor / divs[0], 1 - factor / divs[0], this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha / divs[0]);
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(0.5f, 0.5f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                }
                break;
            }
            // Over the first 40 percent the bitmap grows uniformly from zero while sliding in from
            // the lower right. It then bounces in six steps of a tenth each, with offsets of 20,
            // 10 and 5 percent of the scaled height, each going out and coming back.
            case 3: {
                // Seven bounds make one entry phase and six bounce steps. Alpha 0.65 lies between
                // 0.6 and 0.7 and gives a = 0.5, with drawBounce going from 0 to a tenth of the
                // scaled height.
                Float[] divs = new Float[]{0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
                if (alpha < divs[0]) {
                    float a = alpha / divs[0];
                    float centerX0 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth();
                    float centerX1 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2;
                    float currentX = centerX0 + (centerX1 - centerX0) * a;

                    float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                    float centerY1 = canvas.getHeight() / 2;
                    float currentY = centerY0 + (centerY1 - centerY0) * a;
                    // Both scales grow together with a, unlike case 1 where only one does. At a =
                    // 0.25 the bitmap is a quarter of its resting size.
                    float tempScale2x = scales.get(framePosition) * a;

                    float tempScale2y = scales.get(framePosition) * a;
                    finalMatrix = makeCenteredMatrix(bitmaps.get(framePosition), tempScale2x, tempScale2y, currentX, currentY);
                    drawWithMatrix(canvas, finalMatrix, bitmaps.get(framePosition));
                } else {
                    Matrix matrix;
                    if (alpha < divs[1]) {
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        float a = (alpha - divs[0]) / (divs[1] - divs[0]);
                        // drawBounce gets a start and an end offset. The pairs alternate between 0
                        // to an amplitude and back, and the amplitude halves after every two
                        // steps.
                        drawBounce(canvas, a, bitmaps.get(framePosition), 0, scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.2f, matrix);
                    } else if (alpha < divs[2]) {
                        float a = (alpha - divs[1]) / (divs[2] - divs[1]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.2f, 0, matrix);
                    } else if (alpha < divs[3]) {
                        float a = (alpha - divs[2]) / (divs[3] - divs[2]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), 0, scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.1f, matrix);
                    } else if (alpha < divs[4]) {
                        float a = (alpha - divs[3]) / (divs[4] - divs[3]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.1f, 0, matrix);
                    } else if (alpha < divs[5]) {
                        float a = (alpha - divs[4]) / (divs[5] - divs[4]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), 0, scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.05f, matrix);
                    } else {
                        float a = (alpha - divs[5]) / (divs[6] - divs[5]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.05f, 0, matrix);
                    }
                }
                // The resting matrix is built directly here: scale first, then translate so the
                // left edge is at offsetX and the top is half a scaled height above the middle,
                // which centres the bitmap vertically.
                Matrix matrix;
                matrix = new Matrix();
                matrix.preScale(scales.get(framePosition), scales.get(framePosition));
                matrix.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                matrices.put(framePosition, matrix);
                // The scale is 1 in every branch, so finalMatrix carries only the upward shift.
                // The shift is full when forced or from alpha 0.4 on, and proportional before
                // that.
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.0f, 1.0f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else if (alpha < divs[0]) {
                    finalMatrix = new Matrix();
                    float factor = 1.0f;

                    finalMatrix.preScale(factor, factor, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    // factor stays 1.0, so the preScale leaves the matrix unchanged and only the
                    // shift grows; alpha 0.3 gives 0.3 / 0.4 = 0.75 of the gap.
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha / divs[0]);
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.0f, 1.0f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                }
                break;
            }
            // preRect is the previous line's bitmap bounds mapped through the matrix stored for
            // that line, which gives its rectangle on the canvas. An earlier call must already
            // have put that matrix into matrices.
            case 4: {
                RectF preRect = new RectF(0, 0, bitmaps.get(preFramePosition).getWidth(), bitmaps.get(preFramePosition).getHeight());
                matrices.get(preFramePosition).mapRect(preRect);
                float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2;
                // The active bitmap is drawn at its resting centre, with its second scale growing
                // with alpha. drawRotated gets an angle of 90 * (1 - alpha) about the previous
                // rectangle's bottom-left corner: 90 at alpha 0, 45 at 0.5 and 0 at 1.
                Matrix matrix = makeCenteredMatrix(bitmaps.get(framePosition), scales.get(framePosition), scales.get(framePosition) * alpha, centerX, centerY);
                drawRotated(canvas, matrix, bitmaps.get(framePosition), 90 * (1.0f - alpha), preRect.left, preRect.bottom);

                // The stored matrix is the plain resting placement without the turn, built the
                // same way as in case 3.
                matrix = new Matrix();
                matrix.preScale(scales.get(framePosition), scales.get(framePosition));
                matrix.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                matrices.put(framePosition, matrix);

                // finalMatrix turns the opposite way about the same corner, with Matrix.postRotate
                // taking degrees. Unforced it is -90 * alpha, so -45 at alpha 0.5; forced it is
                // the full -90.
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.postRotate(-90, preRect.left, preRect.bottom);
                } else {
                    finalMatrix = new Matrix();
                    // The pivot is the corner read from preRect above, so the stored previous
                    // matrix must describe where that line rests.
                    finalMatrix.postRotate(-90 * alpha, preRect.left, preRect.bottom);
                }
                break;
            }
            // Over the first 40 percent it fades in while rising from below. It then springs its
            // scale through 1.2, 0.9, 1.05, 0.97 and 1.01 times its resting scale and settles at
            // exactly 1, each step taking a tenth of alpha.
            case 5: {
                Float[] divs = new Float[]{0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
                if (alpha < divs[0]) {
                    float a = alpha / divs[0];
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                    float centerY1 = canvas.getHeight() / 2;
                    float currentY = centerY0 + (centerY1 - centerY0) * a;
                    Matrix matrix = makeCenteredMatrix(bitmaps.get(framePosition), scales.get(framePosition), scales.get(framePosition), centerX, currentY);
                    // The same local a drives both the rise and drawFadeIn.
                    drawFadeIn(canvas, a, bitmaps.get(framePosition), matrix);
                } else {
                    float a;
                    float startScale;
                    float finalScale;
                    // Each branch picks a start and an end multiplier. Alpha 0.55 lies between 0.5
                    // and 0.6, giving a = 0.5 with start 1.2 and end 0.9 times the scale, so
                    // unitScale is 1.05 times it.
                    if (alpha < divs[1]) {
                        a = (alpha - divs[0]) / (divs[1] - divs[0]);
                        startScale = scales.get(framePosition);
                        finalScale = scales.get(framePosition) * 1.2f;
                    } else if (alpha < divs[2]) {
                        a = (alpha - divs[1]) / (divs[2] - divs[1]);
                        startScale = scales.get(framePosition) * 1.2f;
                        finalScale = scales.get(framePosition) * 0.9f;
                    } else if (alpha < divs[3]) {
                        a = (alpha - divs[2]) / (divs[3] - divs[2]);
                        startScale = scales.get(framePosition) * 0.9f;
                        finalScale = scales.get(framePosition) * 1.05f;
                    } else if (alpha < divs[4]) {
                        a = (alpha - divs[3]) / (divs[4] - divs[3]);
                        startScale = scales.get(framePosition) * 1.05f;
                        finalScale = scales.get(framePosition) * 0.97f;
                    } else if (alpha < divs[5]) {
                        a = (alpha - divs[4]) / (divs[5] - divs[4]);
                        startScale = scales.get(framePosition) * 0.97f;
                        finalScale = scales.get(framePosition) * 1.01f;
                    } else {
                        a = (alpha - divs[5]) / (divs[6] - divs[5]);
                        startScale = scales.get(framePosition) * 1.01f;
                        finalScale = scales.get(framePosition) * 1.0f;
                    }
                    // A linear blend between the phase's two scales. At each bound a is 0 and the
                    // value equals the previous phase's end, and the first spring phase starts at
                    // the full scale the entry ended on, so the scale never jumps.
                    float unitScale = startScale + (finalScale - startScale) * a;
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY = canvas.getHeight() / 2;
                    drawWithMatrix(canvas, makeUniformMatrix(bitmaps.get(framePosition), unitScale, centerX, centerY), bitmaps.get(framePosition));
                }
                // Only the settled scale is stored, never the overshoot, centred at the usual
                // resting point.
                Matrix matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f, canvas.getHeight() / 2);
                matrices.put(framePosition, matrix);
                // finalMatrix grows to 1.5 over the first 40 percent as 0.5 * alpha / 0.4 + 1.
                // Alpha 0.2 gives 1.25 and alpha 0.4 gives 1.5, and the shift rises in step.
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.5f, 1.5f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else if (alpha < divs[0]) {
                    finalMatrix = new Matrix();
                    float factor = 0.5f * alpha;
                    finalMatrix.preScale(factor / divs[0] + 1, factor / divs[0] + 1, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha / divs[0]);
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.5f, 1.5f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                }
                break;
            }
            // Uses the grow-and-slide entry of case 3 over the first 60 percent, then the
            // drawFlipY wobbles of case 2 (0 to 30 and back, 0 to 15 and back). Its finalMatrix
            // shrinks to 0.5 the same way as case 2's.
            case 6: {
                Float[] divs = new Float[]{0.6f, 0.7f, 0.8f, 0.9f, 1f};
                if (alpha < divs[0]) {
                    float a = alpha / divs[0];
                    float centerX0 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth();
                    float centerX1 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2;
                    float currentX = centerX0 + (centerX1 - centerX0) * a;

                    float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                    float centerY1 = canvas.getHeight() / 2;
                    float currentY = centerY0 + (centerY1 - centerY0) * a;
                    float tempScale2x = scales.get(framePosition) * a;

                    float tempScale2y = scales.get(framePosition) * a;
                    // In the entry phase the grown matrix passes through the finalMatrix variable
                    // only to be drawn; it is replaced by a new matrix below before anything
                    // stores it.
                    finalMatrix = makeCenteredMatrix(bitmaps.get(framePosition), tempScale2x, tempScale2y, currentX, currentY);
                    drawWithMatrix(canvas, finalMatrix, bitmaps.get(framePosition));
                } else {
                    Matrix matrix;
                    if (alpha < divs[1]) {
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        float a = (alpha - divs[0]) / (divs[1] - divs[0]);
                        // Every phase builds the same resting matrix; the phases differ only in
                        // the drawFlipY start and end values.
                        drawFlipY(canvas, a, bitmaps.get(framePosition), 0, 30, matrix, false);
                    } else if (alpha < divs[2]) {
                        float a = (alpha - divs[1]) / (divs[2] - divs[1]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipY(canvas, a, bitmaps.get(framePosition), 30, 0, matrix, false);
                    } else if (alpha < divs[3]) {
                        float a = (alpha - divs[2]) / (divs[3] - divs[2]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipY(canvas, a, bitmaps.get(framePosition), 0, 15, matrix, false);
                    } else {
                        float a = (alpha - divs[3]) / (divs[4] - divs[3]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipY(canvas, a, bitmaps.get(framePosition), 15, 0, matrix, false);
                    }
                }
                Matrix matrix;
                float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                matrices.put(framePosition, matrix);
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(0.5f, 0.5f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else if (alpha < divs[0]) {
                    finalMatrix = new Matrix();
                    float factor = 0.5f * alpha;

                    finalMatrix.preScale(1 - factor / divs[0], 1 - factor / divs[0], this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha / divs[0]);
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(0.5f, 0.5f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                }
                break;
            }
            // A single phase that spans all of alpha. The bitmap grows uniformly from zero while
            // its centre travels from the lower right to rest; at alpha 0.5 it is at half scale
            // and halfway along both axes.
            case 7: {
                float centerX0 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth();
                float centerX1 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                // The interpolation uses alpha directly instead of a phase-local value, because
                // this effect has only one phase.
                float currentX = centerX0 + (centerX1 - centerX0) * alpha;
                float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                float centerY1 = canvas.getHeight() / 2;
                float currentY = centerY0 + (centerY1 - centerY0) * alpha;
                float tempScale2x = scales.get(framePosition) * alpha;
                float tempScale2y = scales.get(framePosition) * alpha;
                Matrix matrix = makeCenteredMatrix(bitmaps.get(framePosition), tempScale2x, tempScale2y, currentX, currentY);
                drawWithMatrix(canvas, matrix, bitmaps.get(framePosition));

                // centerX1 and centerY1 are the resting centre, so this stores the same resting
                // matrix the other cases do.
                matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX1, centerY1);
                matrices.put(framePosition, matrix);

                // With no phases, finalMatrix scales as 1 + 0.5 * alpha and shifts by the gap
                // times alpha, reaching 1.5 and the full gap only at alpha 1. When forced it jumps
                // straight there.
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.5f, 1.5f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else {
                    finalMatrix = new Matrix();
                    // The pivot is the bottom-left corner of the resting rectangle, as in the
                    // other cases.
                    finalMatrix.preScale(1 + 0.5f * alpha, 1 + 0.5f * alpha, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha);
                }
                break;
            }
            // Same entry and drawFlipY wobbles as case 6, but finalMatrix grows to 1.2 like case
            // 1's instead of shrinking.
            case 8: {
                Float[] divs = new Float[]{0.6f, 0.7f, 0.8f, 0.9f, 1f};
                if (alpha < divs[0]) {
                    float a = alpha / divs[0];
                    float centerX0 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth();
                    float centerX1 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2;
                    float currentX = centerX0 + (centerX1 - centerX0) * a;

                    float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                    float centerY1 = canvas.getHeight() / 2;
                    float currentY = centerY0 + (centerY1 - centerY0) * a;
                    float tempScale2x = scales.get(framePosition) * a;

                    float tempScale2y = scales.get(framePosition) * a;
                    finalMatrix = makeCenteredMatrix(bitmaps.get(framePosition), tempScale2x, tempScale2y, currentX, currentY);
                    drawWithMatrix(canvas, finalMatrix, bitmaps.get(framePosition));
                } else {
                    Matrix matrix;
                    if (alpha < divs[1]) {
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        float a = (alpha - divs[0]) / (divs[1] - divs[0]);
                        // The wobble values match case 6 exactly; only the finalMatrix scale
                        // differs.
                        drawFlipY(canvas, a, bitmaps.get(framePosition), 0, 30, matrix, false);
                    } else if (alpha < divs[2]) {
                        float a = (alpha - divs[1]) / (divs[2] - divs[1]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipY(canvas, a, bitmaps.get(framePosition), 30, 0, matrix, false);
                    } else if (alpha < divs[3]) {
                        float a = (alpha - divs[2]) / (divs[3] - divs[2]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipY(canvas, a, bitmaps.get(framePosition), 0, 15, matrix, false);
                    } else {
                        float a = (alpha - divs[3]) / (divs[4] - divs[3]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipY(canvas, a, bitmaps.get(framePosition), 15, 0, matrix, false);
                    }
                }
                Matrix matrix;
                float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                matrices.put(framePosition, matrix);
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.2f, 1.2f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else if (alpha < divs[0]) {
                    finalMatrix = new Matrix();
                    float factor = 0.2f * alpha;

                    // 0.2 * alpha / 0.6 + 1 reaches 1.2 at alpha 0.6; at alpha 0.45 it is 1.15.
                    finalMatrix.preScale(factor / divs[0] + 1, factor / divs[0] + 1, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha / divs[0]);
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1.2f, 1.2f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                }
                break;
            }
            // Combines the fade-in rise of case 5 and the six-step bounce of case 3, with a
            // finalMatrix that shrinks to 0.8.
            case 9: {
                Float[] divs = new Float[]{0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
                if (alpha < divs[0]) {
                    float a = alpha / divs[0];
                    float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                    float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                    float centerY1 = canvas.getHeight() / 2;
                    float currentY = centerY0 + (centerY1 - centerY0) * a;
                    Matrix matrix = makeCenteredMatrix(bitmaps.get(framePosition), scales.get(framePosition), scales.get(framePosition), centerX, currentY);
                    // The rise is vertical only; x stays at the resting centre.
                    drawFadeIn(canvas, a, bitmaps.get(framePosition), matrix);
                } else {
                    Matrix matrix;
                    if (alpha < divs[1]) {
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        float a = (alpha - divs[0]) / (divs[1] - divs[0]);
                        drawBounce(canvas, a, bitmaps.get(framePosition), 0, scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.2f, matrix);
                    } else if (alpha < divs[2]) {
                        float a = (alpha - divs[1]) / (divs[2] - divs[1]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.2f, 0, matrix);
                    } else if (alpha < divs[3]) {
                        float a = (alpha - divs[2]) / (divs[3] - divs[2]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), 0, scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.1f, matrix);
                    } else if (alpha < divs[4]) {
                        float a = (alpha - divs[3]) / (divs[4] - divs[3]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.1f, 0, matrix);
                    } else if (alpha < divs[5]) {
                        float a = (alpha - divs[4]) / (divs[5] - divs[4]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), 0, scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.05f, matrix);
                    } else {
                        float a = (alpha - divs[5]) / (divs[6] - divs[5]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawBounce(canvas, a, bitmaps.get(framePosition), scales.get(framePosition) * bitmaps.get(framePosition).getHeight() * 0.05f, 0, matrix);
                    }
                }
                Matrix matrix;
                float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                matrices.put(framePosition, matrix);
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(0.8f, 0.8f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else if (alpha < divs[0]) {
                    finalMatrix = new Matrix();
                    float factor = 0.2f * alpha;

                    // 1 - 0.2 * alpha / 0.4 runs from 1 at alpha 0 through 0.9 at alpha 0.2 to 0.8
                    // at alpha 0.4, with the shift rising to the full gap over the same range.
                    finalMatrix.preScale(1 - factor / divs[0], 1 - factor / divs[0], this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha / divs[0]);
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(0.8f, 0.8f, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                }
                break;
            }
            // Reads the previous line's rectangle from its stored matrix, as case 4 does. The
            // active bitmap grows uniformly from zero while its centre slides along the middle
            // line from the canvas centre to rest.
            case 10: {
                RectF preRect = new RectF(0, 0, bitmaps.get(preFramePosition).getWidth(), bitmaps.get(preFramePosition).getHeight());
                // Mapping the previous line's bounds needs that line's matrix to be in matrices
                // already, put there by the call that drew it.
                matrices.get(preFramePosition).mapRect(preRect);
                Matrix matrix;
                float centerX0 = canvas.getWidth() / 2;
                float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2;
                // Only x moves; y stays on the middle line. At alpha 0.5 the centre is halfway
                // from the canvas centre to rest and the bitmap is at half scale.
                float currentX = centerX0 + (centerX - centerX0) * alpha;
                float tempScale2x = scales.get(framePosition) * alpha;
                float tempScale2y = scales.get(framePosition) * alpha;
                matrix = makeCenteredMatrix(bitmaps.get(framePosition), tempScale2x, tempScale2y, currentX, centerY);
                drawWithMatrix(canvas, matrix, bitmaps.get(framePosition));

                matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                matrices.put(framePosition, matrix);
                // finalMatrix rotates by 90 * alpha, or the full 90 when forced. The pivot is 1.1
                // canvas widths across and one previous-rectangle height above that rectangle's
                // top; a top of 400 with a height of 100 puts the pivot's y at 300.
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.postRotate(90, canvas.getWidth() * 1.1f, preRect.top - preRect.height());
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.postRotate(90 * alpha, canvas.getWidth() * 1.1f, preRect.top - preRect.height());
                }
                break;
            }
            // Reuses the case 1 entry, where one scale grows while the bitmap slides in, and its
            // drawFlipX wobbles, 0 to 30 and back done twice. finalMatrix keeps scale 1 and only
            // shifts up.
            case 11: {
                Float[] divs = new Float[]{0.6f, 0.7f, 0.8f, 0.9f, 1f};
                if (alpha < divs[0]) {
                    float a = alpha / divs[0];
                    float centerX0 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth();
                    float centerX1 = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2;
                    float currentX = centerX0 + (centerX1 - centerX0) * a;

                    float centerY0 = canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight();
                    float centerY1 = canvas.getHeight() / 2;
                    float currentY = centerY0 + (centerY1 - centerY0) * a;
                    // startScale grows with a while finalScale stays at full scale. They are the
                    // two scale arguments given to makeCenteredMatrix, so only one axis grows.
                    float startScale = scales.get(framePosition) * a;
                    float finalScale = scales.get(framePosition);

                    finalMatrix = makeCenteredMatrix(bitmaps.get(framePosition), startScale, finalScale, currentX, currentY);
                    drawWithMatrix(canvas, finalMatrix, bitmaps.get(framePosition));
                } else {
                    Matrix matrix;
                    if (alpha < divs[1]) {
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        float a = (alpha - divs[0]) / (divs[1] - divs[0]);
                        drawFlipX(canvas, a, bitmaps.get(framePosition), 0, 30, matrix, false);
                    } else if (alpha < divs[2]) {
                        float a = (alpha - divs[1]) / (divs[2] - divs[1]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipX(canvas, a, bitmaps.get(framePosition), 30, 0, matrix, false);
                    } else if (alpha < divs[3]) {
                        float a = (alpha - divs[2]) / (divs[3] - divs[2]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipX(canvas, a, bitmaps.get(framePosition), 0, 30, matrix, false);
                    } else {
                        float a = (alpha - divs[3]) / (divs[4] - divs[3]);
                        float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                        float centerY = canvas.getHeight() / 2;
                        matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                        drawFlipX(canvas, a, bitmaps.get(framePosition), 30, 0, matrix, false);
                    }
                }
                Matrix matrix;
                float centerX = this.offsetX + scales.get(framePosition) * bitmaps.get(framePosition).getWidth() / 2.0f;
                float centerY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(framePosition), scales.get(framePosition), centerX, centerY);
                matrices.put(framePosition, matrix);
                // A preScale of 1 leaves the matrix unchanged, so, as in case 3, only the shift
                // matters. It is full when forced or from alpha 0.6 on, and proportional before
                // that.
                if (forceDraw) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1, 1, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                } else if (alpha < divs[0]) {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1, 1, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition) * alpha / divs[0]);
                } else {
                    finalMatrix = new Matrix();
                    finalMatrix.preScale(1, 1, this.offsetX,
                            canvas.getHeight() / 2 + scales.get(framePosition) * bitmaps.get(framePosition).getHeight() / 2.0f);
                    finalMatrix.postTranslate(0, -gapHeight(framePosition));
                }
                break;
            }

            // For any non-negative framePosition, realPosition is between 0 and 11, so this branch
            // is reached only for a negative index other than -1; it draws nothing.
            default: {

                return;
            }
        }
        // Cases 1 to 11 all arrive here with finalMatrix set to a new Matrix in their last branch.
        // It is recorded under the active line's index, and drawUpTo then runs with that index
        // after the case has already drawn the active bitmap.
        frameMatrices.put(framePosition, finalMatrix);
        drawUpTo(canvas, framePosition);
    }
}
