/*
 * Draws one frame of a line-by-line reveal. For a timestamp it finds the active line, measures how
 * far that line's entrance has run, and picks one of fourteen entrance styles from the line's
 * index. Each style draws the incoming line's bitmap with a transform that changes over the
 * entrance and records that line's resting matrix in matrices. Every style except the first also
 * builds a second transform for the lines already on screen, stores it in frameMatrices and then
 * calls drawUpTo. Two styles read the previous line's resting matrix to find where it sits, so
 * that entry must exist before the next line is drawn.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * offsetX, skipDraw and maxDuration are assigned here but not declared here, so they are fields of
 * BitmapTransitionEffect. Each line's entrance runs over two thirds of that line's duration.
 */
public class LineTransitionEffect extends BitmapTransitionEffect {

    /**
     * The super call must come first, so the assignment below replaces any value the base
     * constructor gave maxDuration.
     */
    public LineTransitionEffect(ArrayList<LineInfo> lines) {
        super(lines);
        maxDuration = 1000;
    }

    /**
     * Draws the frame for timestamp. When skipDraw is set and this is not a preview, nothing is
     * drawn at all. A preview call still draws in that state but reuses the scales and frames
     * already prepared.
     */
    @Override
    public void drawAt(Canvas canvas, long timestamp, boolean isPreview) {

        if (!skipDraw || isPreview) {

            // offsetX is computed once from the canvas width with integer division, so 1080 / 5
            // and 1083 / 5 both give 216. It is then kept while it is nonzero; a canvas narrower
            // than 5 pixels leaves it at 0, so the check repeats on every call.
            if (offsetX == 0) {
                offsetX = canvas.getWidth() / 5;
            }

            // Skipped for preview calls that arrive while skipDraw is set. computeScales receives
            // offsetX, so offsetX has to be settled before this point.
            if (!skipDraw) {
                // skipDraw is true only while the two preparation calls run and is cleared right
                // after them.
                skipDraw = true;
                computeScales(canvas, offsetX);
                prepareFrames(canvas);
                skipDraw = false;
            }

            // Division in long arithmetic truncates, so 2,500,999 and 2,500,000 both become 2500.
            // Line begin times and durations are compared in these divided units.
            long time = timestamp / 1000;
            int lineIndex = findLineIndex(time);
            // -1 means no line is active at this time. The frame returns before anything is drawn,
            // and matrices and frameMatrices are left untouched.
            if (lineIndex == -1) {
                return;
            }

            // lineIndex indexes lines, bitmaps, scales and matrices alike, so all of them must
            // hold an entry for every line.
            LineInfo lineInfo = lines.get(lineIndex);
            int prevLineIndex = lineIndex - 1;

            // The entrance lasts two thirds of the line's duration. The long multiply happens
            // first, so a duration of 1000 gives 2000 / 3 = 666, whereas 2 / 3 on its own would be
            // 0. The branches below split progress at fractions ending at 1.0, so any value at or
            // past the last threshold falls into the final branch.
            float progress = progress(time, lineInfo.getBeginTime(), lineInfo.getDuration() * 2L / 3L);

            int effect = 0;
            // Only the first line gets case 0. From index 14 on, the cases cycle through 1 to 13.
            // Index 14 gives 1 + 13 % 13 = 1, index 26 gives 1 + 25 % 13 = 13, and index 27 starts
            // over at 1.
            if (lineIndex < 14) {
                effect = lineIndex;
            } else {
                effect = 1 + prevLineIndex % 13;
            }

            // Whatever matrix holds when a case breaks becomes the frame transform for the earlier
            // lines, so each case has to assign that transform last.
            Matrix matrix;

            Float[] frames;
            // progress within the current stage of the animation
            float phase;

            // Most cases follow the same shape. They draw the current bitmap for this progress,
            // store its resting matrix in matrices under lineIndex, and then build the transform
            // for the lines already shown. Interpolations use start + (end - start) * fraction,
            // where fraction is either raw progress or the progress through one stage. getWidth()
            // / 2 and getHeight() / 2 are integer divisions, so a height of 1081 gives 540.
            switch (effect) {
                // First line only. It is held still at the canvas center for 60% of the entrance.
                // Then drawFlipX gets a value moving from 0 to 30, and finally from 30 back to 0,
                // with each stage rescaled to its own 0-to-1 fraction.
                case 0:
                    frames = new Float[]{0.6f, 0.8f, 1.0f};
                    if (progress < frames[0]) {
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), scales.get(lineIndex), canvas.getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else if (progress < frames[1]) {
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), scales.get(lineIndex), canvas.getWidth() / 2, canvas.getHeight() / 2);
                        // (progress - 0.6) / 0.2 maps this stage onto 0..1, so progress 0.7 gives
                        // 0.5.
                        drawFlipX(canvas,
                                (progress - frames[0]) / (frames[1] - frames[0]),
                                bitmaps.get(lineIndex),
                                0,
                                30,
                                matrix, false);
                    } else {
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), scales.get(lineIndex), canvas.getWidth() / 2, canvas.getHeight() / 2);
                        // (progress - 0.8) / 0.2 reaches 1 exactly at progress 1.0.
                        drawFlipX(canvas,
                                (progress - frames[1]) / (frames[2] - frames[1]),
                                bitmaps.get(lineIndex),
                                30,
                                0,
                                matrix, false);
                    }
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), canvas.getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);
                    // Returns instead of breaking, so no frame transform is stored and drawUpTo is
                    // not called for the first line.
                    return;
                // The new line rises from one scaled bitmap height below the middle into place at
                // offsetX over the first 80%. During that stage drawFlipX gets a value going from
                // -90 to 10, and then from 10 back to 0. Meanwhile the previous line slides into
                // place, and the older lines shrink and move up.
                case 1:
                    frames = new Float[]{0.8f, 1.0f};
                    if (progress < frames[0]) {
                        phase = progress / frames[0];
                        // The y coordinate runs from h/2 + scaled height to h/2. With height 1000,
                        // scale 0.5 and bitmap height 200, y starts at 600 and ends at 500, and
                        // phase 0.5 gives 550. The x coordinate stays at offsetX plus half the
                        // scaled width throughout.
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex),
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() +
                                        (canvas.getHeight() / 2 - (canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight())) * phase);
                        // phase is reused as the flip fraction, so the rise and the flip finish
                        // together at progress 0.8.
                        drawFlipX(canvas,
                                phase,
                                bitmaps.get(lineIndex),
                                -90,
                                10,
                                matrix, false);
                    } else {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex),
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        // (progress - 0.8) / 0.2 runs 0..1 over the last fifth of the entrance.
                        drawFlipX(canvas,
                                (progress - frames[0]) / (frames[1] - frames[0]),
                                bitmaps.get(lineIndex),
                                10,
                                0,
                                matrix, false);
                    }
                    // The resting matrix is rebuilt apart from the drawn one, so the stored end
                    // position does not depend on which stage drew this frame.
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);
                    // The previous line's resting matrix is rewritten here. A preview puts it
                    // straight at its offsetX position. Otherwise its x moves from the canvas
                    // center to that position during the first 80%. With width 1080, offsetX 216
                    // and a scaled half width of 100, x goes from 540 to 316, and progress 0.4
                    // gives 428.
                    if (isPreview) {
                        matrix = makeUniformMatrix(bitmaps.get(prevLineIndex),
                                scales.get(prevLineIndex),
                                offsetX + scales.get(prevLineIndex) * bitmaps.get(prevLineIndex).getWidth() / 2,
                                canvas.getHeight() / 2);
                    } else if (progress < frames[0]) {
                        matrix = makeUniformMatrix(bitmaps.get(prevLineIndex),
                                scales.get(prevLineIndex),
                                canvas.getWidth() / 2 + (offsetX + scales.get(prevLineIndex) * bitmaps.get(prevLineIndex).getWidth() / 2 - canvas.getWidth() / 2) * (progress / frames[0]),
                                canvas.getHeight() / 2);
                    } else {
                        matrix = makeUniformMatrix(bitmaps.get(prevLineIndex),
                                scales.get(prevLineIndex),
                                offsetX + scales.get(prevLineIndex) * bitmaps.get(prevLineIndex).getWidth() / 2,
                                canvas.getHeight() / 2);
                    }
                    // This overwrites the entry stored when the previous line was drawn, so later
                    // reads of matrices for that index see the slid position.
                    matrices.put(prevLineIndex, matrix);

                    // The pivot is (offsetX, h/2 + scaled height/2), which is the bottom-left
                    // corner of the current line's resting rectangle. preScale on a fresh matrix
                    // followed by postTranslate scales about that pivot first and then shifts the
                    // result up by gapHeight(lineIndex). A preview shows the end state at once.
                    matrix = new Matrix();
                    if (isPreview) {
                        matrix.preScale(0.9f, 0.9f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else if (progress < frames[0]) {
                        phase = progress / frames[0];
                        // The scale goes from 1 to 0.9 as the upward shift grows. Progress 0.4
                        // gives phase 0.5, a scale of 0.95 and half the gap.
                        matrix.preScale(1 - 0.1f * phase, 1 - 0.1f * phase, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * phase);
                    } else {
                        matrix.preScale(0.9f, 0.9f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    }
                    break;
                // The new line swings in about the bottom-left corner of the previous line's
                // on-screen rectangle. drawRotated gets an angle going from 90 to 0 over the first
                // 60%, and then drawFlipY gets 0 to 10 followed by 10 to 0. The older lines rotate
                // from 0 to -90 about the same corner.
                case 2: //翻转
                    // Mapping the previous bitmap's bounds through its resting matrix gives where
                    // that line sits on the canvas. This needs matrices to already hold an entry
                    // for prevLineIndex.
                    RectF prevRect = new RectF(0, 0, bitmaps.get(prevLineIndex).getWidth(), bitmaps.get(prevLineIndex).getHeight());
                    matrices.get(prevLineIndex).mapRect(prevRect);
                    frames = new Float[]{0.6f, 0.8f, 1.0f};
                    if (progress < frames[0]) {
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex),
                                scales.get(lineIndex),
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        // Progress 0.3 gives an angle of 90 * (1 - 0.5) = 45, and progress 0.6
                        // gives 0.
                        drawRotated(canvas, matrix, bitmaps.get(lineIndex), 90 * (1 - progress / frames[0]), prevRect.left, prevRect.bottom);
                    } else if (progress < frames[1]) {
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex),
                                scales.get(lineIndex),
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        // The flip stages use the same point as the rotation's end state, so the
                        // line settles where the rotation left it.
                        drawFlipY(canvas, (progress - frames[0]) / (frames[1] - frames[0]), bitmaps.get(lineIndex), 0, 10, matrix, false);
                    } else {
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex),
                                scales.get(lineIndex),
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipY(canvas, (progress - frames[1]) / (frames[2] - frames[1]), bitmaps.get(lineIndex), 10, 0, matrix, false);
                    }

                    // The drawn matrix differs per stage, but the stored resting matrix is always
                    // the plain one at the offsetX point.
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                            scales.get(lineIndex),
                            offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    // Progress 0.3 turns the earlier lines by -45. From progress 0.6 on, and in a
                    // preview, they sit at the full -90.
                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.postRotate(-90, prevRect.left, prevRect.bottom);
                    } else if (progress < frames[0]) {
                        matrix = new Matrix();
                        matrix.postRotate(progress / frames[0] * -90, prevRect.left, prevRect.bottom);
                    }  else {
                        matrix = new Matrix();
                        matrix.postRotate(-90, prevRect.left, prevRect.bottom);
                    }
                    break;
                // drawWipeLeft receives raw progress and the resting matrix, so the line is drawn
                // at its final position the whole time. Only the earlier lines move.
                case 3:
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                            scales.get(lineIndex),
                            offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    // Both matrices in this case are identical. The second is built again so that
                    // the drawn instance is not the one stored.
                    drawWipeLeft(canvas, progress, bitmaps.get(lineIndex), matrix);
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                            scales.get(lineIndex),
                            offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        // A scale of 1 leaves every point unchanged, so this transform is only an
                        // upward shift.
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        // The shift follows raw progress, so progress 0.25 moves the earlier lines
                        // a quarter of the gap.
                        matrix.postTranslate(0, -gapHeight(lineIndex) * progress);
                    }

                    break;
                // The new line rises from below as in case 1 while drawFlipY goes from 90 to 0
                // over the first 60%. It then passes through four 10% stages: 0 to 10, 10 to 0, 0
                // to 5 and 5 to 0. Earlier lines shrink from 1 to 0.8 while moving up.
                case 4:
                    frames = new Float[]{0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
                    if (progress < frames[0]) {
                        phase = progress / frames[0];
                        // Same rising path as case 1: y goes from h/2 + scaled height to h/2, with
                        // x fixed at the resting x.
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2,
                                canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() + (canvas.getHeight() / 2 - (canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight())) * phase);
                        drawFlipY(canvas, phase, bitmaps.get(lineIndex), 90, 0, matrix, false);
                    } else if (progress < frames[1]) {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        // Each short stage rescales progress by its own bounds, so progress 0.65
                        // in the 0.6 to 0.7 stage gives 0.5.
                        drawFlipY(canvas, (progress - frames[0]) / (frames[1] - frames[0]), bitmaps.get(lineIndex), 0, 10, matrix, false);
                    } else if (progress < frames[2]) {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipY(canvas, (progress - frames[1]) / (frames[2] - frames[1]), bitmaps.get(lineIndex), 10, 0, matrix, false);
                    } else if (progress < frames[3]) {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipY(canvas, (progress - frames[2]) / (frames[3] - frames[2]), bitmaps.get(lineIndex), 0, 5, matrix, false);
                    } else {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipY(canvas, (progress - frames[3]) / (frames[4] - frames[3]), bitmaps.get(lineIndex), 5, 0, matrix, false);
                    }

                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        // A preview applies the final 0.8 scale and the full gap at once.
                        matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else if (progress < frames[0]) {
                        phase = progress / frames[0];
                        matrix = new Matrix();
                        // Progress 0.3 gives phase 0.5, a scale of 0.9 and half the gap. After 60%
                        // the earlier lines stay put while the new line finishes its flips.
                        matrix.preScale(1 - 0.2f * phase, 1 - 0.2f * phase, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * phase);
                    } else {
                        matrix = new Matrix();
                        matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    }
                    break;
                // Same wipe as case 3, but the earlier lines grow from 1 to 1.2 as they move up.
                case 5:
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    drawWipeLeft(canvas, progress, bitmaps.get(lineIndex), matrix);
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.preScale(1.2f, 1.2f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else {
                        matrix = new Matrix();
                        // Progress 0.5 gives a scale of 1.1 and half the gap.
                        matrix.preScale(0.2f * progress + 1, 0.2f * progress + 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * progress);
                    }
                    break;
                // Like case 4, but the start point is also half a scaled width further right, so
                // the line comes in diagonally from below and to the right. Earlier lines shrink
                // to 0.5.
                case 6:
                    frames = new Float[]{0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
                    if (progress < frames[0]) {
                        phase = progress / frames[0];
                        // x goes from offsetX + scaled width to offsetX + half the scaled width.
                        // With offsetX 216 and a scaled width of 400, that is 616 to 416, passing
                        // 516 at phase 0.5.
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() +
                                        (offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2 - (offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth())) * phase,
                                canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() + (canvas.getHeight() / 2 - (canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight())) * phase);
                        drawFlipY(canvas, phase, bitmaps.get(lineIndex), 90, 0, matrix, false);
                    } else if (progress < frames[1]) {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipY(canvas, (progress - frames[0]) / (frames[1] - frames[0]), bitmaps.get(lineIndex), 0, 10, matrix, false);
                    } else if (progress < frames[2]) {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipY(canvas, (progress - frames[1]) / (frames[2] - frames[1]), bitmaps.get(lineIndex), 10, 0, matrix, false);
                    } else if (progress < frames[3]) {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipY(canvas, (progress - frames[2]) / (frames[3] - frames[2]), bitmaps.get(lineIndex), 0, 5, matrix, false);
                    } else {
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipY(canvas, (progress - frames[3]) / (frames[4] - frames[3]), bitmaps.get(lineIndex), 5, 0, matrix, false);
                    }

                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.preScale(0.5f, 0.5f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else if (progress < frames[0]) {
                        phase = progress / frames[0];
                        matrix = new Matrix();
                        // Progress 0.3 gives phase 0.5 and a scale of 0.75.
                        matrix.preScale(1 - 0.5f * phase, 1 - 0.5f * phase, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * phase);
                    } else {
                        matrix = new Matrix();
                        matrix.preScale(0.5f, 0.5f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    }
                    break;
                // The line fades in while sliding left by half its scaled width to its resting
                // point. Earlier lines only move up.
                case 7: //渐变
                    // With offsetX 216 and a scaled width of 400, x goes from 616 to 416, and
                    // progress 0.5 gives 516.
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() +
                            (offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2 - (offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth())) * progress, canvas.getHeight() / 2);
                    // drawFadeIn gets raw progress, so the fade and the slide finish together at
                    // progress 1.
                    drawFadeIn(canvas, progress, bitmaps.get(lineIndex), matrix);
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * progress);
                    }
                    break;
                // The new line rotates from -90 to 0 about (canvas width, bottom of the previous
                // line) over the first 80%. After that, drawFlipX gets 0 to 10 and then 10 to 0.
                // Earlier lines turn from 0 to 90 about a point beyond the right edge.
                case 8: //旋转
                    // prevRect is declared in case 2, and switch cases share one scope, so here it
                    // is only reassigned. This read again needs a stored matrix for prevLineIndex.
                    prevRect = new RectF(0, 0, bitmaps.get(prevLineIndex).getWidth(), bitmaps.get(prevLineIndex).getHeight());
                    matrices.get(prevLineIndex).mapRect(prevRect);
                    frames = new Float[]{0.8f, 0.9f, 1.0f};
                    if (progress < frames[0]) {
                        // The x scale is the full scale, but the y scale is scale times raw
                        // progress, so the line reaches full height only at progress 1. At
                        // progress 0.5 it is drawn at half height.
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex),
                                scales.get(lineIndex) * progress,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        // Progress 0.4 gives an angle of -90 * (1 - 0.5) = -45.
                        drawRotated(canvas, matrix, bitmaps.get(lineIndex), -90 * (1 - progress / frames[0]), canvas.getWidth(), prevRect.bottom);
                    } else if (progress < frames[1]) {
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex),
                                scales.get(lineIndex) * progress,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipX(canvas, (progress - frames[0]) / (frames[1] - frames[0]), bitmaps.get(lineIndex), 0, 10, matrix, false);
                    } else {
                        matrix = makeCenteredMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex),
                                scales.get(lineIndex) * progress,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawFlipX(canvas, (progress - frames[1]) / (frames[2] - frames[1]), bitmaps.get(lineIndex), 10, 0, matrix, false);
                    }

                    matrix = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    matrices.put(lineIndex, matrix);


                    if (isPreview) {
                        matrix = new Matrix();
                        // The pivot is a tenth of the canvas width past its right edge, and one
                        // previous-line height above that line's top. With width 1080, top 400 and
                        // height 100, the pivot is (1188, 300).
                        matrix.postRotate(90, canvas.getWidth() * 1.1f, prevRect.top - prevRect.height());
                    } else if (progress < frames[0]) {
                        matrix = new Matrix();
                        // Progress 0.4 gives 45 degrees. The angle reaches 90 at progress 0.8 and
                        // stays there.
                        matrix.postRotate(progress / frames[0] * 90, canvas.getWidth() * 1.1f, prevRect.top - prevRect.height());
                    }  else {
                        matrix = new Matrix();
                        matrix.postRotate(90, canvas.getWidth() * 1.1f, prevRect.top - prevRect.height());
                    }
                    break;
                // The line grows from scale 0 to its full scale with raw progress, drawn at its
                // resting point. Earlier lines only move up.
                case 9: //缩放
                    matrix = makeCenteredMatrix(bitmaps.get(lineIndex),
                            scales.get(lineIndex) * progress,
                            scales.get(lineIndex) * progress,
                            offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                    drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    matrix = new Matrix();
                    // The resting matrix is built directly. Scaling first and then translating
                    // puts the bitmap's top-left corner at (offsetX, h/2 - scaled height/2), so
                    // the scaled bitmap is vertically centered with its left edge at offsetX.
                    matrix.preScale(scales.get(lineIndex), scales.get(lineIndex));
                    matrix.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * progress);
                    }
                    break;
                // Scale keyframes, as multiples of the line's scale: 0 to 1 over the first 40%,
                // then 1.2, 0.9, 1.05, 0.97, 1.01 and finally 1.0, each reached over a 10% stage.
                case 10: //弹跳
                    frames = new Float[]{0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f};
                    float s;
                    if (progress < frames[0]) {
                        phase = progress / frames[0];
                        // Progress 0.2 gives phase 0.5, which is half the line's scale.
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex) * phase,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else if (progress < frames[1]) {
                        phase = (progress - frames[0]) / (frames[1] - frames[0]);
                        s = scales.get(lineIndex) * 1 + (scales.get(lineIndex) * 1.2f - scales.get(lineIndex) * 1) * phase;
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                s,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else if (progress < frames[2]) {
                        phase = (progress - frames[1]) / (frames[2] - frames[1]);
                        // Progress 0.55 gives phase 0.5 and s = scale * (1.2 + (0.9 - 1.2) * 0.5),
                        // which is 1.05 times the scale.
                        s = scales.get(lineIndex) * 1.2f + (scales.get(lineIndex) * 0.9f - scales.get(lineIndex) * 1.2f) * phase;
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                s,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else if (progress < frames[3]) {
                        phase = (progress - frames[2]) / (frames[3] - frames[2]);
                        s = scales.get(lineIndex) * 0.9f + (scales.get(lineIndex) * 1.05f - scales.get(lineIndex) * 0.9f) * phase;
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                s,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else if (progress < frames[4]) {
                        phase = (progress - frames[3]) / (frames[4] - frames[3]);
                        s = scales.get(lineIndex) * 1.05f + (scales.get(lineIndex) * 0.97f - scales.get(lineIndex) * 1.05f) * phase;
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                s,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else if (progress < frames[5]) {
                        phase = (progress - frames[4]) / (frames[5] - frames[4]);
                        s = scales.get(lineIndex) * 0.97f + (scales.get(lineIndex) * 1.01f - scales.get(lineIndex) * 0.97f) * phase;
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                s,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else {
                        phase = (progress - frames[5]) / (frames[6] - frames[5]);
                        s = scales.get(lineIndex) * 1.01f + (scales.get(lineIndex) * 1.0f - scales.get(lineIndex) * 1.01f) * phase;
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                s,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    }

                    matrix = new Matrix();
                    matrix.preScale(scales.get(lineIndex), scales.get(lineIndex));
                    matrix.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else if (progress < frames[0]) {
                        // Earlier lines finish their upward shift during the first 40%, while the
                        // new line grows, and then stay put during the bounce.
                        phase = progress / frames[0];
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * phase);
                    } else {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    }
                    break;
                case 11: //膨胀
                    // The line grows from 0 with raw progress while its point moves from (offsetX,
                    // bottom of the resting rectangle) to its resting point. The + offsetX -
                    // offsetX terms cancel, so x is offsetX plus half the scaled width times
                    // progress.
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                            scales.get(lineIndex) * progress,
                            offsetX + (scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2 + offsetX - offsetX) * progress,
                            canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2 + (canvas.getHeight() / 2 - (canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight()/ 2)) * progress);
                    drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    matrix = new Matrix();
                    matrix.preScale(scales.get(lineIndex), scales.get(lineIndex));
                    matrix.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.preScale(1.5f, 1.5f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else {
                        matrix = new Matrix();
                        // Earlier lines grow from 1 to 1.5 as they move up. Progress 0.5 gives a
                        // scale of 1.25 and half the gap.
                        matrix.preScale(0.5f * progress + 1, 0.5f * progress + 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * progress);
                    }
                    break;
                // The line grows from 0 to 1.2 times its scale over the first 70%, travelling from
                // (offsetX + scaled width, h/2 + scaled height) to its resting point. It then
                // settles through 0.9 and 1.05 to 1.0 in 10% stages. Earlier lines shrink to 0.8.
                case 12:
                    frames = new Float[]{0.7f, 0.8f, 0.9f, 1.0f};
                    if (progress < frames[0]) {
                        phase = progress / frames[0];
                        // Progress 0.35 gives phase 0.5, which is 0.6 times the scale, halfway
                        // along the diagonal path.
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex) * 1.2f * phase,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() +
                                        (offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2 - (offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth())) * phase,
                                canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() + (canvas.getHeight() / 2 - (canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight())) * phase);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else if (progress < frames[1]) {
                        phase = (progress - frames[0]) / (frames[1] - frames[0]);
                        // Progress 0.75 gives phase 0.5 and a scale of 1.05 times the line's
                        // scale.
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex) * 1.2f + (scales.get(lineIndex) * 0.9f - scales.get(lineIndex) * 1.2f) * phase,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else if (progress < frames[2]) {
                        phase = (progress - frames[1]) / (frames[2] - frames[1]);
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex) * 0.9f + (scales.get(lineIndex) * 1.05f - scales.get(lineIndex) * 0.9f) * phase,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    } else {
                        phase = (progress - frames[2]) / (frames[3] - frames[2]);
                        matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                                scales.get(lineIndex) * 1.05f + (scales.get(lineIndex) * 1f - scales.get(lineIndex) * 1.05f) * phase,
                                offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                        drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    }

                    matrix = new Matrix();
                    matrix.preScale(scales.get(lineIndex), scales.get(lineIndex));
                    matrix.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else if (progress < frames[0]) {
                        phase = progress / frames[0];
                        matrix = new Matrix();
                        matrix.preScale(1 - 0.2f * phase, 1 - 0.2f * phase, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * phase);
                    } else {
                        matrix = new Matrix();
                        matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    }
                    break;
                case 13:
                    // The line grows from 0 to full scale with raw progress at the canvas center,
                    // while its stored resting matrix below places it at offsetX.
                    matrix = makeUniformMatrix(bitmaps.get(lineIndex),
                            scales.get(lineIndex) * progress,
                            canvas.getWidth() / 2, canvas.getHeight() / 2);
                    drawWithMatrix(canvas, matrix, bitmaps.get(lineIndex));
                    matrix = new Matrix();
                    matrix.preScale(scales.get(lineIndex), scales.get(lineIndex));
                    matrix.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    matrices.put(lineIndex, matrix);

                    if (isPreview) {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex));
                    } else {
                        matrix = new Matrix();
                        matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                        matrix.postTranslate(0, -gapHeight(lineIndex) * progress);
                    }
                    break;
                // Returns without storing a frame transform or calling drawUpTo.
                default:
                    return;

            }

            // transform applied to the lines that are already shown
            frameMatrices.put(lineIndex, matrix);
            // drawUpTo is called only after frameMatrices holds this frame's transform for
            // lineIndex, so these two steps must stay in this order.
            drawUpTo(canvas, lineIndex);
        }

    }

}
