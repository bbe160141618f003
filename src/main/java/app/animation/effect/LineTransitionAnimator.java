/*
 * Animates a sequence of line bitmaps onto a canvas for a given time, drawing the line active at
 * that time with one of fourteen entry effects picked by its index. On each call it may first run
 * the inherited preparation steps, then finds the active line, derives its progress, and runs one
 * switch case. Every case records the line's full-scale placement in matrices, and cases 1, 6 and
 * 12 also move the previous line's entry, while cases 5 and 10 read it to find where that line
 * sits. Cases 1 to 13 then store a frame matrix for the current index in frameMatrices before
 * calling drawUpTo with that index. Export mode jumps those frame matrices to their end state
 * instead of following progress.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Relies on state inherited from BitmapTransitionEffect: offsetX, skipDraw, scales, bitmaps,
 * matrices and frameMatrices, the last four looked up by line index.
 */
public class LineTransitionAnimator extends BitmapTransitionEffect {
    /**
     * Passes the lines straight to the base class; no effect-specific state is set up here.
     */
    public LineTransitionAnimator(ArrayList<LineInfo> lines) {
        super(lines);


    }
    /**
     * Draws one frame for timeUs. When inVideoExport is true it ignores skipDraw, and in cases 1
     * to 13 it sets the frame matrix to its end state rather than following progress.
     */
    @Override
    public void drawAt(Canvas canvas, long timeUs, boolean inVideoExport) {
        // Outside export, a raised skipDraw means nothing at all is drawn on this call; export
        // calls carry on even then and skip only the preparation step below.
        if (skipDraw && !inVideoExport) {
            return;
        }


        // offsetX is the left margin used by every left-aligned placement below. It is set once,
        // from the first canvas seen: a 1080-pixel-wide canvas gives 216, and a later canvas of
        // another width keeps 216. It stays 0, and is recomputed on each call, only while the
        // width is under 5, since the integer division then yields 0.
        if (offsetX == 0) {
            offsetX = canvas.getWidth() / 5;
        }
        {
            // The preparation runs on every call that reaches here with skipDraw false. skipDraw
            // is held true while computeScales and prepareFrames run, so a non-export drawAt
            // entered during that window returns at the first check.
            if (!skipDraw) {
                skipDraw = true;
                computeScales(canvas, offsetX);
                prepareFrames(canvas);
                skipDraw = false;
            }


            // The value handed to findLineIndex and progress is timeUs divided by 1000, so
            // 2,500,000 becomes 2500. Line begin times and durations are compared in that same
            // unit.
            long timeMs = timeUs / 1000L;
            // On -1 the method returns before drawing anything or touching matrices and
            // frameMatrices.
            int currentLineIndex = findLineIndex(timeMs);
            if (currentLineIndex == -1) {
                return;
            }


            int lastLineIndex = currentLineIndex - 1;


            LineInfo lineInfo = lines.get(currentLineIndex);
            // The span passed to progress is two-thirds of the line's duration, so a duration of
            // 3000 gives 2000. Every case below treats progress as a fraction compared against
            // bands that end at 1.0.
            float progress = progress(timeMs, lineInfo.getBeginTime(), lineInfo.getDuration() * 2 / 3);


            // lines after the first 14 cycle through effects 3..13
            int effectIndex;
            // Index 14 gives (11 % 11) + 3 = 3, index 24 gives 13, and index 25 wraps back to 3.
            // Consecutive indices therefore map to consecutive effects, except that 13 is followed
            // by 3. This pairing guarantees that the previous line for cases 1, 6 and 12 was drawn
            // by cases 0, 5 and 11, and for cases 5 and 10 by cases 4 and 9.
            if (currentLineIndex < 14) {
                effectIndex = currentLineIndex;
            } else effectIndex = ((currentLineIndex - 3) % 11) + 3;


            // Every break inside a nested if exits the whole switch. In most of cases 1 to 13 the
            // frame matrix uses the pivot (offsetX, H/2 + s*h/2), where s is this line's scale, h
            // its bitmap height and H the canvas height; the export branch applies end values and
            // breaks, and the other branch applies the same values scaled by progress.
            switch (effectIndex) {
                // Case 0 is used only for the first line. It stretches the bitmap vertically while
                // its width stays at full scale s, across four equal bands of progress: 0 to 1.2s,
                // 1.2s to 0.9s, 0.9s to 1.05s and 1.05s to s. From 0.8 onward it is drawn at its
                // final placement.
                case 0: {
                    Matrix m = new Matrix();
                    // limit holds 0.2, 0.4, 0.6, 0.8 and 1.0. limit[4] is never compared, because
                    // the last range is the plain else.
                    Float[] limit = new Float[5];
                    for (int i = 0; i < limit.length; i++) {
                        limit[i] = (float) (i + 1) / (float) limit.length;
                    }
                    if (progress < limit[0]) {
                        float partProgress = progress / limit[0];
                        // partProgress rescales progress within the first band: at progress 0.1 it
                        // is 0.5, giving a nowScale of 0.6s. The s*0 terms leave the start at 0.
                        float nowScale = scales.get(currentLineIndex) * 0 + (((scales.get(currentLineIndex) * 1.2F) - (scales.get(currentLineIndex) * 0)) * partProgress);
                        m = new Matrix();
                        m.preScale(scales.get(currentLineIndex), nowScale);
                    }
                    else if (progress < limit[1]) {
                        // At progress 0.3, partProgress is (0.3 - 0.2) / 0.2 = 0.5, so nowScale is
                        // 1.2s + (0.9s - 1.2s) * 0.5 = 1.05s.
                        float partProgress = (progress - limit[0]) / (limit[1] - limit[0]);
                        float nowScale = scales.get(currentLineIndex) * 1.2F + (((scales.get(currentLineIndex) * 0.9F) - (scales.get(currentLineIndex) * 1.2F)) * partProgress);
                        m = new Matrix();
                        m.preScale(scales.get(currentLineIndex), nowScale);
                    }
                    else if (progress < limit[2]) {
                        float partProgress = (progress - limit[1]) / (limit[2] - limit[1]);
                        float nowScale = scales.get(currentLineIndex) * 0.9F + (((scales.get(currentLineIndex) * 1.05F) - (scales.get(currentLineIndex) * 0.9F)) * partProgress);
                        m = new Matrix();
                        m.preScale(scales.get(currentLineIndex), nowScale);
                    }
                    else if (progress < limit[3]) {
                        float partProgress = (progress - limit[2]) / (limit[3] - limit[2]);
                        float nowScale = scales.get(currentLineIndex) * 1.05F + (((scales.get(currentLineIndex) * 1F) - (scales.get(currentLineIndex) * 1.05F)) * partProgress);
                        m = new Matrix();
                        m.preScale(scales.get(currentLineIndex), nowScale);
                    }
                    else {
                        {
                            // canvas.getWidth() / 2 is integer division, so an odd width such as
                            // 1081 yields 540 before it becomes a float.
                            float nowX = canvas.getWidth() / 2;
                            float nowY = canvas.getHeight() / 2;
                            // In this final band the bitmap is drawn at full scale s from the
                            // canvas-centre coordinates, and the same placement is recorded for
                            // this line.
                            drawWithMatrix(canvas, makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), nowX, nowY), bitmaps.get(currentLineIndex));
                            matrices.put(currentLineIndex, makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), nowX, nowY));
                            // This break exits the whole switch, so the translate and draw below
                            // run only while progress is under 0.8.
                            break;
                        }
                    }
                    // preScale without a pivot scales about the bitmap origin, so the vertical
                    // stretch grows downward from the top edge. This translate puts that top edge
                    // where a bitmap of full height s*h centred on the canvas would have it, and
                    // centres the width s*w horizontally.
                    m.postTranslate(canvas.getWidth() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2, canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    drawWithMatrix(canvas, m, bitmaps.get(currentLineIndex));


                    {
                        float nowX = canvas.getWidth() / 2;
                        float nowY = canvas.getHeight() / 2;


                        Matrix mm = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), nowX, nowY);
                        matrices.put(currentLineIndex, mm);
                    }
                    break;
                }
                // Case 1 grows the second line from nothing to full scale s. Meanwhile its x moves
                // from the canvas centre to offsetX + s*w/2, the centre of a bitmap whose left
                // edge sits at offsetX. At progress 0.5 it is halfway on both counts.
                case 1: {
                    float nowScale = (scales.get(currentLineIndex)) * (progress);


                    float nowX = canvas.getWidth() / 2 + (((offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2) - canvas.getWidth() / 2) * progress);
                    float nowY = canvas.getHeight() / 2;
                    drawWithMatrix(canvas, makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale, nowX, nowY), bitmaps.get(currentLineIndex));


                    {
                        // The stored placement for this line is its final left-aligned one, not
                        // the interpolated one just drawn.
                        float nowX2 = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                        float nowY2 = canvas.getHeight() / 2;
                        Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), nowX2, nowY2);
                        matrices.put(currentLineIndex, m2);
                    }


                    {
                        float nowX2 = canvas.getWidth() / 2 + (((offsetX + scales.get(lastLineIndex) * bitmaps.get(lastLineIndex).getWidth() / 2) - canvas.getWidth() / 2) * progress);
                        float nowY2 = canvas.getHeight() / 2;
                        float nowScale2 = scales.get(lastLineIndex);
                        Matrix m2 = makeUniformMatrix(bitmaps.get(lastLineIndex), nowScale2, nowX2, nowY2);
                        matrices.put(lastLineIndex, m2);
                    }
                    Matrix m;


                    // In export the frame matrix jumps straight to a full upward shift of
                    // gapHeight for this index. Outside export the shift is gapHeight * progress,
                    // for example a quarter of it at progress 0.25.
                    if (inVideoExport) {
                        m = new Matrix();
                        // A preScale of 1, 1 leaves the matrix unscaled whatever the pivot, so
                        // only the translate moves the frame.
                        m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 2 spins the line in with drawSpin from 0 to 360 at its left-aligned
                // position, while its scale grows from 0 to s with progress.
                case 2: {
                    float nowX = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                    float nowY = canvas.getHeight() / 2;
                    float nowScale2 = scales.get(currentLineIndex) * progress;
                    Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale2, nowX, nowY);


                    drawSpin(canvas, progress, bitmaps.get(currentLineIndex), 0, 360, m2);
                    {


                        // This stored matrix scales by s and then moves the bitmap's top-left to
                        // (offsetX, H/2 - s*h/2), which puts the left edge at offsetX and centres
                        // the bitmap vertically.
                        Matrix m22 = new Matrix();
                        m22.preScale(scales.get(currentLineIndex), scales.get(currentLineIndex));
                        m22.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        matrices.put(currentLineIndex, m22);
                    }
                    Matrix m;


                    // Frame handling matches case 1: there is no scaling, and the upward shift is
                    // gapHeight in export or gapHeight * progress otherwise.
                    if (inVideoExport) {
                        m = new Matrix();
                        m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 3 starts the line one full scaled height below the canvas centre and raises
                // it to the centre as progress goes from 0 to 1. It stays at full scale, with
                // drawFadeIn applied over the same progress.
                case 3: {


                    float centerX2 = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                    // With H = 1920, s = 1 and a bitmap 200 high, the start y is 960 + 200 = 1160.
                    // At progress 0.5, nowY is 1160 + (960 - 1160) * 0.5 = 1060.
                    float centerY2 = canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight();


                    float nowX = centerX2;
                    float nowY = centerY2 + ((canvas.getHeight() / 2 - centerY2) * progress);
                    float nowScale2 = (scales.get(currentLineIndex));
                    Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale2, nowX, nowY);
                    // drawFadeIn receives the moving matrix, while the entry stored below is the
                    // final left-aligned placement instead.
                    drawFadeIn(canvas, progress, bitmaps.get(currentLineIndex), m2);
                    {


                        Matrix m22 = new Matrix();
                        m22.preScale(scales.get(currentLineIndex), scales.get(currentLineIndex));
                        m22.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        matrices.put(currentLineIndex, m22);
                    }
                    Matrix m;


                    // Cases 3, 4 and 6 also enlarge the frame about the pivot from 1 to 1.1 as
                    // progress goes from 0 to 1, giving 1.05 at progress 0.5. Export applies 1.1
                    // and the full gap shift at once.
                    if (inVideoExport) {
                        m = new Matrix();
                        // Here the pivot is the bottom-left corner of this line's stored
                        // placement: left edge at offsetX, bottom at H/2 + s*h/2.
                        m.preScale(1.1F, 1.1F, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(0.1F * progress + 1, 0.1F * progress + 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 4 combines three linear moves: x goes from the canvas centre to the
                // left-aligned centre, y rises from one scaled height below centre to the centre,
                // and scale grows from 0 to s. It is drawn with plain drawWithMatrix.
                case 4: {
                    float nowX = canvas.getWidth() / 2 + (((offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2) - canvas.getWidth() / 2) * progress);
                    float nowY = canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight();


                    // nowY is first set to the start height and then overwritten with the
                    // interpolated value, so the line above must stay before this one.
                    nowY = nowY + ((canvas.getHeight() / 2 - nowY) * progress);
                    float nowScale2 = (scales.get(currentLineIndex)) * progress;


                    Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale2, nowX, nowY);
                    drawWithMatrix(canvas, m2, bitmaps.get(currentLineIndex));


                    {


                        Matrix m22 = new Matrix();
                        m22.preScale(scales.get(currentLineIndex), scales.get(currentLineIndex));
                        m22.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        matrices.put(currentLineIndex, m22);
                    }
                    Matrix m;


                    if (inVideoExport) {
                        m = new Matrix();
                        m.preScale(1.1F, 1.1F, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(0.1F * progress + 1, 0.1F * progress + 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 5 grows the line at the canvas centre with a bouncing scale. It rotates the
                // frame about a point derived from the previous line's on-screen rectangle, and
                // that previous line was always drawn by case 4.
                case 5: {
                    float frameWidth = bitmaps.get(lastLineIndex).getWidth();
                    float frameHeight = bitmaps.get(lastLineIndex).getHeight();
                    RectF lastFrameRect = new RectF(0, 0, frameWidth, frameHeight);
                    // The previous line's stored matrix maps its bitmap bounds to the rectangle it
                    // occupies at full-scale placement, and mapRect overwrites lastFrameRect in
                    // place with that result.
                    Matrix lastFrameMatrix = matrices.get(lastLineIndex);
                    lastFrameMatrix.mapRect(lastFrameRect);


                    float nowX = canvas.getWidth() / 2;
                    float nowY = canvas.getHeight() / 2;


                    Matrix m;


                    // There are seven bands. From 0 to 0.4 the scale grows from 0 to s; each
                    // following tenth then eases it from 1 to 1.2, 1.2 to 0.9, 0.9 to 1.05, 1.05
                    // to 0.97, 0.97 to 1.01 and 1.01 to 1, as multiples of s. limit[6] serves only
                    // as the end of the last band.
                    Float[] limit = {0.4F, 0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F};
                    if (progress < limit[0]) {
                        float partProgress = (progress / limit[0]);


                        // startX and endX are both the canvas centre, so nowX stays put in every
                        // band.
                        float startX = canvas.getWidth() / 2;
                        float endX = canvas.getWidth() / 2;
                        nowX = startX + ((endX - startX) * partProgress);
                        nowY = canvas.getHeight() / 2;
                        // The first band uses makeCenteredMatrix with equal x and y scales, and
                        // the later bands use makeUniformMatrix with one scale; both receive the
                        // same canvas-centre point.
                        float nowScaleX = scales.get(currentLineIndex) * partProgress;
                        float nowScaleY = scales.get(currentLineIndex) * partProgress;
                        m = makeCenteredMatrix(bitmaps.get(currentLineIndex), nowScaleX, nowScaleY, nowX, nowY);
                    } else if (progress < limit[1]) {
                        // At progress 0.45, partProgress is (0.45 - 0.4) / 0.1 = 0.5, so the scale
                        // is s + (1.2s - s) * 0.5 = 1.1s.
                        float partProgress = ((progress - limit[0]) / (limit[1] - limit[0]));


                        float startX = canvas.getWidth() / 2;
                        float endX = canvas.getWidth() / 2;
                        nowX = startX + ((endX - startX) * partProgress);
                        nowY = canvas.getHeight() / 2;
                        float nowScale1 = 0;


                        float startScale = scales.get(currentLineIndex) * 1;
                        float endScale = scales.get(currentLineIndex) * 1.2F;
                        nowScale1 = startScale + ((endScale - startScale) * partProgress);
                        m = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale1, nowX, nowY);
                    } else if (progress < limit[2]) {
                        float partProgress = ((progress - limit[1]) / (limit[2] - limit[1]));


                        float startX = canvas.getWidth() / 2;
                        float endX = canvas.getWidth() / 2;
                        nowX = startX + ((endX - startX) * partProgress);
                        nowY = canvas.getHeight() / 2;


                        float nowScale1 = 0;
                        float startScale = scales.get(currentLineIndex) * 1.2F;
                        float endScale = scales.get(currentLineIndex) * 0.9F;
                        nowScale1 = startScale + ((endScale - startScale) * partProgress);
                        m = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale1, nowX, nowY);
                    } else if (progress < limit[3]) {
                        float nowScale1 = 0;
                        float partProgress = ((progress - limit[2]) / (limit[3] - limit[2]));


                        float startX = canvas.getWidth() / 2;
                        float endX = canvas.getWidth() / 2;
                        nowX = startX + ((endX - startX) * partProgress);
                        nowY = canvas.getHeight() / 2;


                        float startScale = scales.get(currentLineIndex) * 0.9F;
                        float endScale = scales.get(currentLineIndex) * 1.05F;
                        nowScale1 = startScale + ((endScale - startScale) * partProgress);
                        m = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale1, nowX, nowY);
                    } else if (progress < limit[4]) {
                        float nowScale1 = 0;
                        float partProgress = ((progress - limit[3]) / (limit[4] - limit[3]));


                        float startX = canvas.getWidth() / 2;
                        float endX = canvas.getWidth() / 2;
                        nowX = startX + ((endX - startX) * partProgress);
                        nowY = canvas.getHeight() / 2;


                        float startScale = scales.get(currentLineIndex) * 1.05F;
                        float endScale = scales.get(currentLineIndex) * 0.97F;
                        nowScale1 = startScale + ((endScale - startScale) * partProgress);


                        m = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale1, nowX, nowY);
                    } else if (progress < limit[5]) {
                        float nowScale1 = 0;
                        float partProgress = ((progress - limit[4]) / (limit[5] - limit[4]));


                        float startX = canvas.getWidth() / 2;
                        float endX = canvas.getWidth() / 2;
                        nowX = startX + ((endX - startX) * partProgress);
                        nowY = canvas.getHeight() / 2;


                        float startScale = scales.get(currentLineIndex) * 0.97F;
                        float endScale = scales.get(currentLineIndex) * 1.01F;
                        nowScale1 = startScale + ((endScale - startScale) * partProgress);
                        m = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale1, nowX, nowY);
                    } else {
                        // This else also takes any progress of 0.9 and above; it starts at 1.01s
                        // and reaches exactly s at progress 1.0.
                        float nowScale1 = 0;
                        float partProgress = ((progress - limit[5]) / (limit[6] - limit[5]));


                        float startX = canvas.getWidth() / 2;
                        float endX = canvas.getWidth() / 2;
                        nowX = startX + ((endX - startX) * partProgress);
                        nowY = canvas.getHeight() / 2;


                        float startScale = scales.get(currentLineIndex) * 1.01F;
                        float endScale = scales.get(currentLineIndex) * 1f;
                        nowScale1 = startScale + ((endScale - startScale) * partProgress);
                        m = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale1, nowX, nowY);
                    }


                    drawWithMatrix(canvas, m, bitmaps.get(currentLineIndex));


                    {
                        // Case 5 stores the current line at the canvas centre, so the next line,
                        // drawn by case 6, moves it from there to the left.
                        float nowX2 = canvas.getWidth() / 2;
                        float nowY2 = canvas.getHeight() / 2;


                        Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), nowX2, nowY2);
                        matrices.put(currentLineIndex, m2);
                    }
                    // In export m starts empty and falls through to the full 90-degree rotation
                    // below. Outside export the rotation grows with progress over the first 0.4
                    // only and then holds at 90.
                    if (inVideoExport) {
                        m = new Matrix();
                    } else {
                        if (progress < limit[0]) {
                            m = new Matrix();
                            // At progress 0.2 the angle is 90 * 0.2 / 0.4 = 45 degrees. The pivot
                            // lies at 1.1 times the canvas width, beyond the right edge, and one
                            // previous-line height above that line's top.
                            m.postRotate(90 * (progress) / limit[0], canvas.getWidth() * 1.1f, (lastFrameRect.top) - lastFrameRect.height());
                            frameMatrices.put(currentLineIndex, m);
                            drawUpTo(canvas, currentLineIndex);
                            break;
                        } else
                            m = new Matrix();
                    }
                    // This line is reached in export and, outside export, once progress is 0.4 or
                    // more, so both give the same end rotation.
                    m.postRotate(90, canvas.getWidth() * 1.1f, (lastFrameRect.top) - lastFrameRect.height());
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 6 grows the line from 0 to s with makeCenteredMatrix. Its x point moves
                // from offsetX to offsetX + s*w/2, and its y rises from one scaled height below
                // centre to the centre.
                case 6: {
                    float startX = (offsetX);
                    float endX = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);


                    float nowX = startX + ((endX - startX) * progress);
                    float nowY;


                    nowY = canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight();


                    nowY = nowY + ((canvas.getHeight() / 2 - nowY) * progress);
                    float nowScale = scales.get(currentLineIndex) * progress;
                    float nowScale2 = scales.get(currentLineIndex) * progress;
                    Matrix m2 = makeCenteredMatrix(bitmaps.get(currentLineIndex), nowScale, nowScale2, nowX, nowY);
                    drawWithMatrix(canvas, m2, bitmaps.get(currentLineIndex));


                    {
                        float centerX2 = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                        float centerY2 = canvas.getHeight() / 2;


                        nowX = centerX2;
                        nowY = centerY2;


                        m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), nowX, nowY);
                        matrices.put(currentLineIndex, m2);
                    }


                    {
                        // The previous line was stored at the canvas centre by case 5, and its
                        // entry now follows the same centre-to-left path as in case 1.
                        float nowX2 = canvas.getWidth() / 2 + (((offsetX + scales.get(lastLineIndex) * bitmaps.get(lastLineIndex).getWidth() / 2) - canvas.getWidth() / 2) * progress);
                        float nowY2 = canvas.getHeight() / 2;
                        Matrix m22 = makeUniformMatrix(bitmaps.get(lastLineIndex), scales.get(lastLineIndex), nowX2, nowY2);
                        matrices.put(lastLineIndex, m22);
                    }
                    Matrix m;


                    if (inVideoExport) {
                        m = new Matrix();
                        m.preScale(1.1F, 1.1F, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(0.1F * progress + 1, 0.1F * progress + 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 7 draws the line at full scale in its left-aligned spot and leaves the
                // reveal over progress to drawWipeOut. The frame only shifts upward, as in case 1.
                case 7: {


                    float centerX = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                    float centerY = canvas.getHeight() / 2;


                    float nowScale2 = scales.get(currentLineIndex);
                    float nowScale3 = scales.get(currentLineIndex);
                    Matrix m2 = makeCenteredMatrix(bitmaps.get(currentLineIndex), nowScale2, nowScale3, centerX, centerY);
                    drawWipeOut(canvas, progress, bitmaps.get(currentLineIndex), m2);
                    {


                        // The placement is stored by centre coordinates, offsetX + s*w/2
                        // horizontally and the canvas mid-height, which is the same spot drawn
                        // above.
                        Matrix m22 = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2), canvas.getHeight() / 2);
                        matrices.put(currentLineIndex, m22);
                    }
                    Matrix m;


                    if (inVideoExport) {
                        m = new Matrix();
                        m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 8 slides the line in from the right: its left edge starts at the canvas
                // width and reaches offsetX at progress 1. With width 1080, offsetX 216 and
                // progress 0.5, the x is 1080 + (216 - 1080) * 0.5 = 648.
                case 8: {
                    Matrix m = new Matrix();
                    m.preScale(scales.get(currentLineIndex), scales.get(currentLineIndex));
                    m.postTranslate(canvas.getWidth() + (((float) offsetX - canvas.getWidth()) * progress), canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    drawWithMatrix(canvas, m, bitmaps.get(currentLineIndex));


                    {


                        Matrix m22 = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2), canvas.getHeight() / 2);
                        matrices.put(currentLineIndex, m22);
                    }


                    // Both branches replace m with a fresh matrix, so the slide translate used for
                    // drawing never reaches frameMatrices.
                    if (inVideoExport) {
                        m = new Matrix();
                        m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 9 raises the line from half a scaled height below centre to the centre
                // while drawWipeLeft reveals it over progress.
                case 9: {


                    float centerX2 = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                    // Unlike cases 3 and 4, the start offset here is s*h/2, half the scaled
                    // height.
                    float centerY2 = canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2;


                    float nowX = centerX2;
                    float nowY = centerY2 + ((canvas.getHeight() / 2 - centerY2) * progress);
                    float nowScale2 = (scales.get(currentLineIndex));
                    Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale2, nowX, nowY);
                    drawWipeLeft(canvas, progress, bitmaps.get(currentLineIndex), m2);
                    {


                        Matrix m22 = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2), canvas.getHeight() / 2);
                        matrices.put(currentLineIndex, m22);
                    }
                    Matrix m;


                    if (inVideoExport) {
                        m = new Matrix();
                        m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 10 grows the line vertically, with the y scale going from 0 to s while the
                // x scale stays at s. The line moves down from half a scaled height above centre
                // to the centre, and the frame rotates about the previous line's lower-left
                // corner, that line having been stored left-aligned by case 9.
                case 10: {
                    float frameWidth = bitmaps.get(lastLineIndex).getWidth();
                    float frameHeight = bitmaps.get(lastLineIndex).getHeight();
                    RectF lastFrameRect = new RectF(0, 0, frameWidth, frameHeight);
                    Matrix lastFrameMatrix = matrices.get(lastLineIndex);
                    lastFrameMatrix.mapRect(lastFrameRect);


                    {
                        float centerX2 = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                        float centerY2 = canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2;


                        float nowX = centerX2;
                        float nowY = centerY2 + ((canvas.getHeight() / 2 - centerY2) * progress);
                        float nowScale2 = (scales.get(currentLineIndex));
                        // Only the vertical scale follows progress, so at 0.5 the bitmap is s wide
                        // and 0.5s tall.
                        float nowScale3 = (scales.get(currentLineIndex)) * progress;
                        Matrix m2 = makeCenteredMatrix(bitmaps.get(currentLineIndex), nowScale2, nowScale3, nowX, nowY);
                        drawWithMatrix(canvas, m2, bitmaps.get(currentLineIndex));
                    }
                    {
                        Matrix m22 = new Matrix();
                        m22.preScale(scales.get(currentLineIndex), scales.get(currentLineIndex));
                        m22.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        matrices.put(currentLineIndex, m22);


                    }
                    Matrix m;


                    if (inVideoExport) {
                        m = new Matrix();
                        // The pivot is the previous rectangle's left and bottom. The angle is -90
                        // in export and -90 * progress otherwise, so -45 at progress 0.5.
                        m.postRotate(-90, lastFrameRect.left, lastFrameRect.bottom);
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();


                    m.postRotate(-90 * (progress), lastFrameRect.left, lastFrameRect.bottom);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 11 grows the line from 0 to s at the canvas centre and stores its placement
                // there; case 12 then moves that entry to the left.
                case 11: {
                    float nowX = canvas.getWidth() / 2;
                    float nowY = canvas.getHeight() / 2;


                    float nowScale2 = scales.get(currentLineIndex) * (progress);


                    Matrix mm = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale2, nowX, nowY);
                    drawWithMatrix(canvas, mm, bitmaps.get(currentLineIndex));


                    {
                        float nowX2 = canvas.getWidth() / 2;
                        float nowY2 = canvas.getHeight() / 2;


                        Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), nowX2, nowY2);
                        matrices.put(currentLineIndex, m2);
                    }
                    Matrix m;
                    // The frame follows the case 1 pattern. The pivot is built from offsetX even
                    // though this line sits at the centre, but with a scale of 1, 1 the pivot has
                    // no effect.
                    if (inVideoExport) {
                        m = new Matrix();
                        m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex));
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    } else
                        m = new Matrix();
                    m.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;
                }


                // Case 12 keeps the width at s and stretches only the height, with a bounce after
                // the line has grown in.
                case 12: {
                    float nowScaleX = (scales.get(currentLineIndex));
                    float nowScaleY = (scales.get(currentLineIndex));
                    float nowX = offsetX;
                    float nowY = canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2;
                    Matrix m;
                    // From 0 to 0.6 the height grows from 0 to s; each following tenth then moves
                    // it to 1.4s, 0.8s, 1.1s and back to s. At progress 0.65, partProgress is 0.5
                    // and the height is 1.2s.
                    Float[] limit = {0.6F, 0.7F, 0.8F, 0.9F, 1.0F};
                    if (progress < limit[0]) {
                        float partProgress = progress / limit[0];
                        nowScaleX = (scales.get(currentLineIndex));
                        nowScaleY = (scales.get(currentLineIndex)) * partProgress;
                        m = new Matrix();
                    } else if (progress < limit[1]) {
                        float partProgress = (progress - limit[0]) / (limit[1] - limit[0]);
                        nowScaleX = (scales.get(currentLineIndex));
                        nowScaleY = (scales.get(currentLineIndex)) + (((scales.get(currentLineIndex)) * 1.4F - (scales.get(currentLineIndex))) * partProgress);
                        m = new Matrix();
                    } else if (progress < limit[2]) {
                        float partProgress = (progress - limit[1]) / (limit[2] - limit[1]);
                        nowScaleX = (scales.get(currentLineIndex));
                        nowScaleY = (scales.get(currentLineIndex)) * 1.4F + (((scales.get(currentLineIndex)) * 0.8F - (scales.get(currentLineIndex)) * 1.4F) * partProgress);
                        m = new Matrix();
                    } else if (progress < limit[3]) {
                        float partProgress = (progress - limit[2]) / (limit[3] - limit[2]);
                        nowScaleX = (scales.get(currentLineIndex));
                        nowScaleY = (scales.get(currentLineIndex)) * 0.8F + (((scales.get(currentLineIndex)) * 1.1F - (scales.get(currentLineIndex)) * 0.8F) * partProgress);
                        m = new Matrix();
                    } else {
                        float partProgress = (progress - limit[3]) / (limit[4] - limit[3]);
                        nowScaleX = (scales.get(currentLineIndex));
                        nowScaleY = ((scales.get(currentLineIndex)) * 1.1F) + (((scales.get(currentLineIndex)) - ((scales.get(currentLineIndex)) * 1.1F)) * partProgress);
                        m = new Matrix();
                    }


                    // The translate puts the top-left at (offsetX, H/2 - s*h/2), and since the
                    // scale has no pivot, every height change spreads downward from that fixed top
                    // edge.
                    m.preScale(nowScaleX, nowScaleY);
                    m.postTranslate(nowX, nowY);
                    drawWithMatrix(canvas, m, bitmaps.get(currentLineIndex));


                    {
                        float nowX2 = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                        float nowY2 = canvas.getHeight() / 2;


                        Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), scales.get(currentLineIndex), nowX2, nowY2);
                        matrices.put(currentLineIndex, m2);
                    }
                    {
                        // The previous line, stored at the centre by case 11, moves to its
                        // left-aligned x over the first 0.6 of progress, reaching halfway at 0.3,
                        // and stays there afterward. Export puts it there at once.
                        float nowX2 = offsetX;
                        if (!inVideoExport) {
                            if (progress < limit[0]) {
                                nowX2 = canvas.getWidth() / 2 + ((((offsetX + scales.get(lastLineIndex) * bitmaps.get(lastLineIndex).getWidth() / 2) - canvas.getWidth() / 2)) * progress / limit[0]);
                            } else
                                nowX2 = offsetX + scales.get(lastLineIndex) * bitmaps.get(lastLineIndex).getWidth() / 2;
                        } else nowX2 = offsetX + scales.get(lastLineIndex) * bitmaps.get(lastLineIndex).getWidth() / 2;
                        float nowY2 = canvas.getHeight() / 2;
                        Matrix m22 = makeUniformMatrix(bitmaps.get(lastLineIndex), scales.get(lastLineIndex), nowX2, nowY2);

                        matrices.put(lastLineIndex, m22);
                    }


                    if (inVideoExport) {
                        m = new Matrix();
                    } else {
                        // Over the first 0.6 of progress the frame enlarges from 1 to 1.2 and
                        // shifts up by the matching fraction of gapHeight. At progress 0.3 the
                        // factor is 0.3 * 0.2 / 0.6 + 1 = 1.1, with half the gap.
                        if (progress < limit[0]) {
                            m = new Matrix();
                            m.preScale(((progress * 0.2F) / limit[0] + 1), ((progress * 0.2F) / limit[0] + 1), offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                            m.postTranslate(0, -gapHeight(currentLineIndex) * progress / limit[0]);
                            frameMatrices.put(currentLineIndex, m);
                            drawUpTo(canvas, currentLineIndex);
                            break;
                        } else
                            m = new Matrix();
                    }


                    // This line is reached in export and, outside export, from progress 0.6 on,
                    // applying the full 1.2 enlargement and the full gap shift.
                    m.preScale(1.2F, 1.2F, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                    m.postTranslate(0, -gapHeight(currentLineIndex));
                    frameMatrices.put(currentLineIndex, m);
                    drawUpTo(canvas, currentLineIndex);
                    break;


                }


                // Case 13 spins the line in like case 2, with its scale going from 0 to s at its
                // left-aligned spot, but it shrinks the frame about the pivot instead of leaving
                // it unscaled.
                case 13: {


                    float centerX = (offsetX + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getWidth() / 2);
                    float centerY = canvas.getHeight() / 2;


                    float nowScale2 = scales.get(currentLineIndex) * progress;
                    Matrix m2 = makeUniformMatrix(bitmaps.get(currentLineIndex), nowScale2, centerX, centerY);


                    drawSpin(canvas, progress, bitmaps.get(currentLineIndex), 0, 360, m2);
                    {


                        Matrix m22 = new Matrix();
                        m22.preScale(scales.get(currentLineIndex), scales.get(currentLineIndex));
                        m22.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        matrices.put(currentLineIndex, m22);
                    }

                    {
                        Matrix m;
                        if (inVideoExport) {
                            m = new Matrix();
                            m.preScale(0.5f, 0.5f, offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                            m.postTranslate(0, -gapHeight(currentLineIndex));
                            frameMatrices.put(currentLineIndex, m);
                            drawUpTo(canvas, currentLineIndex);
                            break;
                        } else
                            m = new Matrix();
                        // The factor runs from 1 at progress 0 to 0.5 at progress 1, for example
                        // 0.75 at progress 0.5; export uses 0.5 directly. The next line, drawn by
                        // case 3, builds a new frame matrix for its own index.
                        m.preScale(((1 - progress * 0.5f)), (1 - progress * 0.5f), offsetX, canvas.getHeight() / 2 + scales.get(currentLineIndex) * bitmaps.get(currentLineIndex).getHeight() / 2);
                        m.postTranslate(0, -gapHeight(currentLineIndex) * progress);
                        frameMatrices.put(currentLineIndex, m);
                        drawUpTo(canvas, currentLineIndex);
                        break;
                    }
                }
            }
        }
    }
}
