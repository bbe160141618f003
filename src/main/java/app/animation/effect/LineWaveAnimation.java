/*
 * Animates a list of text lines, one bitmap per line, by finding the line active at the given time
 * and playing one of twelve entrance variants for it. Each call runs the inherited computeScales
 * and prepareFrames before it reads the inherited scales and bitmaps lists, so those lists are
 * indexed by the same line index as lines. The chosen case draws the entering line. It then writes
 * that line's resting transform into the inherited matrices map and a progress-driven transform
 * into frameMatrices. Every case except 0 and default then hands the canvas to drawUpTo with the
 * current index.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Subclass of BitmapTransitionEffect that only overrides drawAt; offsetX, skipDraw, lines, scales,
 * bitmaps, matrices and frameMatrices are all inherited fields that drawAt reads and writes on
 * every frame.
 */
public class LineWaveAnimation extends BitmapTransitionEffect {
    /**
     * Passes the line list to the superclass; drawAt later reads it back through the inherited
     * lines field, so its order fixes which entrance variant each line gets.
     */
    public LineWaveAnimation(ArrayList<LineInfo> lines) {
        super(lines);
    }

    /**
     * Draws one frame for time: it prepares the inherited data, maps time to a line index, derives
     * that line's entrance progress, and runs the case chosen from the index. isTail lets a call
     * through while skipDraw is raised and makes most cases store their end-state transforms
     * instead of progress-scaled ones.
     */
    @Override
    public void drawAt(Canvas canvas, long time, boolean isTail) {
        // skipDraw is raised only while the preparation below runs, so a call arriving in that
        // window returns without drawing unless it is a tail call; a tail call in that window also
        // skips the preparation block.
        if (skipDraw && !isTail) return;
        // offsetX is the left margin every resting line is placed against; it is set once to a
        // tenth of the canvas width, e.g. 1080 gives 108. With a canvas narrower than 10 the
        // integer division gives 0, so the assignment repeats on each call.
        if (offsetX == 0) offsetX = canvas.getWidth() / 10;
        // This block runs on every call made while skipDraw is false, not just the first, so
        // computeScales and prepareFrames are redone each frame before scales and bitmaps are read
        // below.
        if (!skipDraw) {
            // The flag is held up across both preparation calls and dropped afterwards; without
            // the reset on the third line, every later non-tail call would return at the early
            // exit.
            skipDraw = true;
            computeScales(canvas, offsetX);
            prepareFrames(canvas);
            skipDraw = false;
        }
        // time is divided in place with integer division before the lookup, so findLineIndex and
        // the begin time are compared on a scale 1000 times coarser; e.g. 2499999 becomes 2499.
        time /= 1000;
        // -1 means no line covers this time, and the method returns without drawing anything or
        // touching matrices.
        int frameIndex = findLineIndex(time);
        if (frameIndex == -1) return;
        LineInfo line = lines.get(frameIndex);
        // Index of the line before the current one; cases 1, 4 and 10 read its bitmap, scale or
        // stored matrix, and case 1 only ever runs for index 1, so there it is always 0.
        int lastFrameIndex = frameIndex - 1;
        // The entrance is spread over the first two-thirds of the line's duration, computed in
        // long arithmetic that truncates: a duration of 900 gives a span of 600, and 1000 gives
        // 666. The cases compare percent with pivots that end at 1.
        float percent = progress(time, line.getBeginTime(), line.getDuration() * 2L / 3L);
        // lines after the twelfth cycle through effects 2..11
        int modIndex = frameIndex < 12 ? frameIndex : (frameIndex - 2) % 10 + 2;

        // Worked modIndex values: index 12 gives 10 % 10 + 2 = 2, index 21 gives 11, index 22
        // wraps back to 2. Cases 0 and 1 are therefore used only by the first two lines. matrix
        // holds the resting transform each case stores under a line index in matrices.
        Matrix matrix;
        // Every case draws the current line's entrance from percent. Each case except 0 and
        // default then stores the line's resting matrix and a frameMatrices entry, and breaks to
        // the drawUpTo call at the end.
        switch (modIndex) {
            // First line: grows in place at the canvas center with no stored frameMatrices entry.
            case 0: {
                float centerX = canvas.getWidth() / 2;
                float centerY = canvas.getHeight() / 2;
                // Scale runs from 0 at percent 0 to the line's full scale at percent 1; e.g. base
                // 0.5 at percent 0.4 gives 0.2.
                float scale = scales.get(frameIndex) * percent;

                drawBitmapScaled(canvas, bitmaps.get(frameIndex), scale,centerX,centerY);

                matrix = makeUniformMatrix(bitmaps.get(frameIndex),scales.get(frameIndex),centerX,centerY);
                matrices.put(frameIndex,matrix);
                // Returns instead of breaking, so drawUpTo is not called on the first line's
                // frames.
                return;
            }
            case 1: {
                // Stage boundaries on percent: below 0.4 is the rising fade-in, and each following
                // 0.1 band is one bounce step.
                Float[] pivot = new Float[] {0.4f,0.5f,0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        endX,
                        endY,
                        stagePercent,
                        startScale,
                        endScale;

                Matrix imageMatrix;
                // Rise: y moves from half a scaled height below the center to the center while x
                // stays at offsetX plus half the scaled width. Example with canvas height 1000,
                // base scale 0.5 and bitmap height 200: y runs from 600 to 500, and percent 0.2
                // gives stagePercent 0.5 and y 550.
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2 + scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight();
                    endY = canvas.getHeight() / 2;
                    float y = startY + (endY - startY) * stagePercent;

                    imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, y);

                    drawFadeIn(canvas,stagePercent,bitmaps.get(frameIndex),imageMatrix);
                }else {
                    // damped scale bounce around the resting scale
                    if(percent < pivot[1]){
                        // Each band maps percent to 0..1 inside it, e.g. percent 0.45 gives (0.45
                        // - 0.4) / 0.1 = 0.5.
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        startScale = 1f;
                        endScale = 1.2f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        // Linear blend between the two multiples of the base scale; at
                        // stagePercent 0.5 this band yields 1.1 times the base scale.
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[2]){
                        // Band 0.5..0.6 swings from 1.2 down to 0.9; percent 0.55 gives 1.05 times
                        // the base scale.
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        startScale = 1.2f;
                        endScale = 0.9f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[3]){
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        startScale = 0.9f;
                        endScale = 1.05f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[4]){
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        startScale = 1.05f;
                        endScale = 0.97f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[5]){
                        stagePercent = (percent - pivot[4]) / (pivot[5] - pivot[4]);
                        startScale = 0.97f;
                        endScale = 1.01f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }
                    else{
                        // Last band ends at exactly 1.0 times the base scale when percent reaches
                        // 1, so the final frame matches the resting matrix stored below.
                        stagePercent = (percent - pivot[5]) / (pivot[6] - pivot[5]);
                        startScale = 1.01f;
                        endScale = 1f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }

                    // The bounce is drawn without fading; only the rise stage uses drawFadeIn.
                    drawWithMatrix(canvas,imageMatrix,bitmaps.get(frameIndex));
                }

                // The resting matrix is stored on every frame whatever the stage, always at the
                // full base scale and offsetX plus half the scaled width.
                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                // the previous line slides from the center back to its resting place
                float lastX,lastY;
                if(isTail || percent >= pivot[0]) {
                    lastX = offsetX + scales.get(lastFrameIndex) * bitmaps.get(lastFrameIndex).getWidth() / 2f;
                }else {
                    endX = offsetX + scales.get(lastFrameIndex) * bitmaps.get(lastFrameIndex).getWidth() / 2f;
                    lastX = canvas.getWidth() / 2;

                    // Linear move from the canvas center toward the resting x; e.g. width 1080
                    // (center 540) and resting x 308 at percent 0.2 gives 540 + (308 - 540) * 0.5
                    // = 424.
                    lastX += (endX - lastX) * percent / pivot[0];
                }
                lastY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(lastFrameIndex), scales.get(lastFrameIndex), lastX, lastY);
                matrices.put(lastFrameIndex,matrix);

                // The scale step is a 1 by 1 identity, so only the upward translation by gapHeight
                // of this line matters; tail calls and percent from 0.4 on use the full gap.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }else if(percent < pivot[0]){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1.0f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    // During the rise the upward shift grows with percent; e.g. gap 120 at percent
                    // 0.2 gives a shift of -60.
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent / pivot[0]);

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Slides from the canvas center to the left margin while growing from nothing, then
            // swings about one axis with drawFlipY.
            case 2: {
                Float[] pivot = new Float[] {0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        endX,
                        stagePercent;

                Matrix imageMatrix;
                // Entrance example: width 1080, offsetX 108 and scaled width 400 give a move from
                // x 540 to 308; percent 0.3 gives stagePercent 0.5, x 424 and half the base scale
                // on both axes.
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    startX = canvas.getWidth() / 2;
                    endX = startX + (offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f - startX) * stagePercent;
                    startY = canvas.getHeight() / 2;
                    imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex),scales.get(frameIndex) * stagePercent, scales.get(frameIndex) * stagePercent, endX, startY);
                    drawWithMatrix(canvas,imageMatrix,bitmaps.get(frameIndex));
                }else{
                    float fromAngle,
                            toAngle;
                    // Four 0.1 bands swing the angle 0 to 30, back to 0, to 30 and back to 0;
                    // percent 0.75 lands in the second band at stagePercent 0.5 going from 30
                    // toward 0.
                    if(percent < pivot[1]){
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }else if(percent < pivot[2]){
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }else if(percent < pivot[3]) {
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }
                    else {
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }

                    // The swing is drawn from the resting matrix, so only the flip angle changes
                    // after the entrance.
                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2;
                    imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                    // The last argument is false in every flip call in this method.
                    drawFlipY(canvas,stagePercent,bitmaps.get(frameIndex), fromAngle, toAngle, imageMatrix, false);
                }

                // Resting matrix for this line, stored on every frame whatever the stage.
                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                // frameMatrices gets a scale about the point (offsetX, vertical center plus half
                // the scaled height) plus an upward shift by gapHeight; tail calls and percent
                // from 0.6 on use the end values 2 and the full gap.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(2f,2f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }else if(percent < pivot[0]){
                    imageMatrix = new Matrix();
                    // During the entrance the scale grows from 1 to 2 with percent; percent 0.3
                    // gives 1.5 and a shift of half the gap.
                    imageMatrix.preScale(1f + percent * 1f / pivot[0],1f + percent * 1f / pivot[0],offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent / pivot[0]);

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(2f,2f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Like case 2 but also rises from below while fading in, swings with drawFlipX, and
            // shrinks its frameMatrices scale instead of growing it.
            case 3: {
                Float[] pivot = new Float[] {0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        endX,
                        endY,
                        stagePercent;

                Matrix imageMatrix;
                // Entrance example: canvas height 1000 and scaled height 100 give a rise from y
                // 600 to 500 while x moves from the center to the resting x and scale grows from
                // 0; percent 0.3 gives y 550.
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    startX = canvas.getWidth() / 2;
                    endX = startX + (offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f - startX) * stagePercent;
                    startY = canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight());
                    endY = startY + (canvas.getHeight() / 2 - startY) * stagePercent;
                    imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex),scales.get(frameIndex) * stagePercent, scales.get(frameIndex) * stagePercent, endX, endY);

                    drawFadeIn(canvas,stagePercent,bitmaps.get(frameIndex),imageMatrix);
                }else{
                    float fromAngle,
                            toAngle;
                    if(percent < pivot[1]){
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }else if(percent < pivot[2]){
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }else if(percent < pivot[3]) {
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }
                    else {
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }

                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2;
                    imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                    // Swing is about the other axis than case 2, with the same 0, 30, 0, 30, 0
                    // angle pattern.
                    drawFlipX(canvas,stagePercent,bitmaps.get(frameIndex), fromAngle, toAngle, imageMatrix, false);
                }

                // Built by hand: preScale then postTranslate maps bitmap point (0, 0) to (offsetX,
                // center minus half the scaled height). The pivot used for frameMatrices below is
                // therefore this placement's bottom-left corner.
                matrix = new Matrix();
                startX = offsetX;
                startY = canvas.getHeight() / 2 - scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() / 2f;
                matrix.preScale(scales.get(frameIndex), scales.get(frameIndex));
                matrix.postTranslate(startX, startY);
                matrices.put(frameIndex, matrix);

                // Tail calls and percent from 0.6 on use scale 0.8 and the full upward gap.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(0.8f,0.8f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }else if(percent < pivot[0]){
                    imageMatrix = new Matrix();
                    // Scale shrinks from 1 toward 0.8 during the entrance; percent 0.3 gives 1 -
                    // 0.3 * 0.2 / 0.6 = 0.9 and a shift of half the gap.
                    imageMatrix.preScale(1f - percent * 0.2f / pivot[0],1.0f - percent * 0.2f / pivot[0],offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent / pivot[0]);

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(0.8f,0.8f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Swings up about the previous line's bottom-left corner, then swings with drawFlipX;
            // the stored frameMatrices entry is a pure rotation about that same corner.
            case 4: {
                Float[] pivot = new Float[] {0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        stagePercent;

                // bounds of the previous line, used as the rotation pivot
                float testW,testH;
                // Reads the matrix the previous line's own case put into matrices, so the pivot
                // follows wherever that line was last placed; rect ends up as its on-screen
                // bounds.
                RectF rect = new RectF();
                testW = bitmaps.get(lastFrameIndex).getWidth();
                testH = bitmaps.get(lastFrameIndex).getHeight();
                rect.set(0,0,testW,testH);
                matrices.get(lastFrameIndex).mapRect(rect);

                Matrix imageMatrix;
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2;

                    // Horizontal scale stays at the base while vertical scale grows from 0, so the
                    // line opens upward from a flat strip.
                    imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), scales.get(frameIndex) * stagePercent, startX, startY);
                    // Angle falls from 90 to 0 across the entrance; percent 0.3 gives stagePercent
                    // 0.5 and 45 degrees about the previous line's bottom-left corner.
                    drawRotated(canvas,imageMatrix,bitmaps.get(frameIndex),90f * (1f - stagePercent),rect.left,rect.bottom);
                }else{
                    float fromAngle,
                            toAngle;
                    if(percent < pivot[1]){
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }else if(percent < pivot[2]){
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }else if(percent < pivot[3]) {
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }
                    else {
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }

                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2;
                    imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                    drawFlipX(canvas,stagePercent,bitmaps.get(frameIndex), fromAngle, toAngle, imageMatrix, false);
                }

                // Same hand-built resting placement as case 3, with the top-left corner at
                // (offsetX, center minus half the scaled height).
                matrix = new Matrix();
                startX = offsetX;
                startY = canvas.getHeight() / 2 - scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() / 2f;
                matrix.preScale(scales.get(frameIndex), scales.get(frameIndex));
                matrix.postTranslate(startX, startY);
                matrices.put(frameIndex, matrix);

                Matrix rotateMatrix;
                // The stored rotation reaches -90 degrees at the end of the entrance and stays
                // there for tail calls; percent 0.3 gives -45.
                if(isTail){
                    rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(-90f,rect.left,rect.bottom);
                }
                else if(percent < pivot[0]){
                    rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(-90f * percent / pivot[0],rect.left,rect.bottom);
                }
                else {
                    rotateMatrix = new Matrix();
                    rotateMatrix.postRotate(-90f,rect.left,rect.bottom);
                }
                frameMatrices.put(frameIndex, rotateMatrix);
            } break;
            // Same rise, fade-in and scale bounce as case 1, but the rise uses makeCenteredMatrix
            // with equal scales, the previous line is not moved, and frameMatrices shrinks to 0.8
            // like case 3.
            case 5: {
                Float[] pivot = new Float[] {0.4f,0.5f,0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        endY,
                        stagePercent,
                        startScale,
                        endScale;

                Matrix imageMatrix;
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2 + scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight();
                    endY = canvas.getHeight() / 2;
                    float y = startY + (endY - startY) * stagePercent;

                    // Both axes get the full base scale, so only y moves during the rise.
                    imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), scales.get(frameIndex), startX, y);

                    drawFadeIn(canvas,stagePercent,bitmaps.get(frameIndex),imageMatrix);
                }else {
                    // damped scale bounce around the resting scale
                    if(percent < pivot[1]){
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        startScale = 1f;
                        endScale = 1.2f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[2]){
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        startScale = 1.2f;
                        endScale = 0.9f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[3]){
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        startScale = 0.9f;
                        endScale = 1.05f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[4]){
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        startScale = 1.05f;
                        endScale = 0.97f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[5]){
                        stagePercent = (percent - pivot[4]) / (pivot[5] - pivot[4]);
                        startScale = 0.97f;
                        endScale = 1.01f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }
                    else{
                        stagePercent = (percent - pivot[5]) / (pivot[6] - pivot[5]);
                        startScale = 1.01f;
                        endScale = 1f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }

                    drawWithMatrix(canvas,imageMatrix,bitmaps.get(frameIndex));
                }

                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                // Tail calls and percent from 0.4 on use scale 0.8 and the full gap; before that
                // the scale drops toward 0.8 as percent approaches 0.4.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(0.8f,0.8f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }else if(percent < pivot[0]){
                    imageMatrix = new Matrix();
                    // Example: percent 0.2 gives 1 - 0.2 * 0.2 / 0.4 = 0.9 and a shift of half the
                    // gap.
                    imageMatrix.preScale(1f - percent * 0.2f / pivot[0],1.0f - percent * 0.2f / pivot[0],offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent / pivot[0]);

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(0.8f,0.8f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Grows in from the resting line's right-hand end and from below, without fading, then
            // swings with drawFlipX; frameMatrices grows toward 1.5.
            case 6: {
                Float[] pivot = new Float[] {0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        endX,
                        endY,
                        stagePercent;

                Matrix imageMatrix;
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    // x starts at offsetX plus the full scaled width; with offsetX 108 and scaled
                    // width 400 it moves from 508 to 308, reaching 408 at stagePercent 0.5.
                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth();
                    endX = startX + (offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f - startX) * stagePercent;
                    startY = canvas.getHeight() / 2 + scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight();
                    endY = startY + (canvas.getHeight() / 2 - startY) * stagePercent;
                    imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex),scales.get(frameIndex) * stagePercent, scales.get(frameIndex) * stagePercent, endX, endY);

                    drawWithMatrix(canvas,imageMatrix,bitmaps.get(frameIndex));
                }else{
                    float fromAngle,
                            toAngle;
                    if(percent < pivot[1]){
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }else if(percent < pivot[2]){
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }else if(percent < pivot[3]) {
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }
                    else {
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }

                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2;
                    imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                    drawFlipX(canvas,stagePercent,bitmaps.get(frameIndex), fromAngle, toAngle, imageMatrix, false);
                }

                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                // Tail calls and percent from 0.6 on use scale 1.5 and the full gap.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1.5f,1.5f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }else if(percent < pivot[0]){
                    imageMatrix = new Matrix();
                    // Scale grows from 1 toward 1.5 during the entrance; percent 0.3 gives 1.25.
                    imageMatrix.preScale(1f + percent * 0.5f / pivot[0],1f + percent * 0.5f / pivot[0],offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent / pivot[0]);

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1.5f,1.5f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Grows in from the left margin and from below without fading, then swings with
            // drawFlipY; frameMatrices only shifts upward.
            case 7: {
                Float[] pivot = new Float[] {0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        endX,
                        endY,
                        stagePercent;

                Matrix imageMatrix;
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    startX = offsetX;
                    // The expression reduces to offsetX plus half the scaled width times
                    // stagePercent; offsetX 108 and scaled width 400 give 208 at stagePercent 0.5.
                    endX = startX + (startX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f - startX) * stagePercent;
                    startY = canvas.getHeight() / 2 + scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight();
                    endY = startY + (canvas.getHeight() / 2 - startY) * stagePercent;
                    imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex),scales.get(frameIndex) * stagePercent, scales.get(frameIndex) * stagePercent, endX, endY);

                    drawWithMatrix(canvas,imageMatrix,bitmaps.get(frameIndex));
                }else{
                    float fromAngle,
                            toAngle;
                    if(percent < pivot[1]){
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }else if(percent < pivot[2]){
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }else if(percent < pivot[3]) {
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        fromAngle = 0f;
                        toAngle = 30f;
                    }
                    else {
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        fromAngle = 30f;
                        toAngle = 0f;
                    }

                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2;
                    imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                    drawFlipY(canvas,stagePercent,bitmaps.get(frameIndex), fromAngle, toAngle, imageMatrix, false);
                }

                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                // The scale step is identity, so each branch differs only in how much of the gap
                // is applied.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }else if(percent < pivot[0]){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1.0f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent / pivot[0]);

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Same rising fade-in as case 5, then a series of bounces whose height halves each
            // time; frameMatrices grows toward 2 like case 2.
            case 8: {
                Float[] pivot = new Float[] {0.4f,0.5f,0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        endY,
                        stagePercent;

                Matrix imageMatrix;
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2 + scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight();
                    endY = canvas.getHeight() / 2;
                    float y = startY + (endY - startY) * stagePercent;

                    imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), scales.get(frameIndex), startX, y);

                    drawFadeIn(canvas,stagePercent,bitmaps.get(frameIndex),imageMatrix);
                }else {
                    // bounces of shrinking height
                    float fromOffset,
                            toOffset;
                    // Bounce heights are 20, 10 and 5 percent of the scaled height, each band
                    // going out and back; with scaled height 100 the peaks are 20, 10 and 5.
                    if(percent < pivot[1]){
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                        fromOffset = 0f;
                        toOffset = scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() * 0.2f;
                    }else if(percent < pivot[2]){
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                        fromOffset = scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() * 0.2f;
                        toOffset = 0f;
                    }else if(percent < pivot[3]){
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                        fromOffset = 0f;
                        toOffset = scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() * 0.1f;
                    }
                    else if(percent < pivot[4]){
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                        fromOffset = scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() * 0.1f;
                        toOffset = 0f;
                    }else if(percent < pivot[5]){
                        stagePercent = (percent - pivot[4]) / (pivot[5] - pivot[4]);
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                        fromOffset = 0f;
                        toOffset = scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() * 0.05f;
                    }
                    else{
                        stagePercent = (percent - pivot[5]) / (pivot[6] - pivot[5]);
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                        fromOffset = scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() * 0.05f;
                        toOffset = 0f;
                    }

                    // Each band passes its two offsets and its 0..1 stagePercent, and always uses
                    // the resting matrix.
                    drawBounce(canvas,stagePercent,bitmaps.get(frameIndex), fromOffset, toOffset, imageMatrix);
                }

                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                // Tail calls and percent from 0.4 on use scale 2 and the full gap.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(2f,2f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }else if(percent < pivot[0]){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f + percent * 1f / pivot[0],1f + percent * 1f / pivot[0],offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent / pivot[0]);

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(2f,2f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Uses percent directly, with no stage bands: grows from the left margin while
            // settling from half a scaled height below the center.
            case 9: {
                float startX,
                        startY,
                        endX,
                        endY;

                startX = offsetX;
                // x runs from offsetX to offsetX plus half the scaled width; offsetX 108 and
                // scaled width 400 give 188 at percent 0.4.
                endX = startX + (startX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f - startX) * percent;
                // y starts half a scaled height below the center, e.g. 550 with canvas height 1000
                // and scaled height 100, and reaches 530 at percent 0.4.
                startY = canvas.getHeight() / 2 + scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight() / 2f;
                endY = startY + (canvas.getHeight() / 2 - startY) * percent;
                Matrix imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex),scales.get(frameIndex) * percent, scales.get(frameIndex) * percent, endX, endY);
                drawWithMatrix(canvas,imageMatrix,bitmaps.get(frameIndex));

                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                // Tail calls use scale 0.5 and the full gap; otherwise both follow percent over
                // the whole entrance.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(0.5f,0.5f,offsetX,canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    // Example: percent 0.4 gives scale 0.8 and a shift of 0.4 times the gap.
                    imageMatrix.preScale(1f - 0.5f * percent,1.0f - 0.5f * percent,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent);

                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Slides from the canvas center to the resting x while growing, using percent
            // directly; frameMatrices is a rotation whose pivot comes from the previous line's
            // bounds.
            case 10: {
                // bounds of the previous line, used for the rotation pivot
                float testW,testH;
                RectF rect = new RectF();
                testW = bitmaps.get(lastFrameIndex).getWidth();
                testH = bitmaps.get(lastFrameIndex).getHeight();
                rect.set(0,0,testW,testH);
                // Reads the matrix the previous line's case stored, mapping its bitmap's bounds
                // onto the screen.
                matrices.get(lastFrameIndex).mapRect(rect);

                float startX,
                        startY,
                        endX;

                startX = canvas.getWidth() / 2;
                // x moves linearly over the whole entrance; width 1080, offsetX 108 and scaled
                // width 400 give 424 at percent 0.5.
                endX = startX + (offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f - startX) * percent;
                startY = canvas.getHeight() / 2;
                Matrix imageMatrix = makeCenteredMatrix(bitmaps.get(frameIndex),scales.get(frameIndex) * percent, scales.get(frameIndex) * percent, endX, startY);
                drawWithMatrix(canvas,imageMatrix,bitmaps.get(frameIndex));

                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                if(isTail){
                    imageMatrix = new Matrix();
                    // The pivot sits at 1.1 times the canvas width and one previous-line height
                    // above that line's top; width 1080, top 450 and height 100 give (1188, 350).
                    imageMatrix.postRotate(90f,canvas.getWidth() * 1.1f,rect.top - rect.height());
                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    // Rotation grows from 0 to 90 degrees with percent; percent 0.5 gives 45.
                    imageMatrix.postRotate(90f * percent,canvas.getWidth() * 1.1f,rect.top - rect.height());
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Same as case 1 without moving the previous line: rising fade-in, six-band scale
            // bounce, and an upward-only frameMatrices entry.
            case 11: {
                Float[] pivot = new Float[] {0.4f,0.5f,0.6f,0.7f,0.8f,0.9f,1f};
                float startX,
                        startY,
                        endY,
                        stagePercent,
                        startScale,
                        endScale;

                Matrix imageMatrix;
                if(percent < pivot[0]){
                    stagePercent = percent / pivot[0];
                    startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                    startY = canvas.getHeight() / 2 + scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight();
                    endY = canvas.getHeight() / 2;
                    float y = startY + (endY - startY) * stagePercent;

                    imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, y);

                    drawFadeIn(canvas,stagePercent,bitmaps.get(frameIndex),imageMatrix);
                }else {
                    // damped scale bounce around the resting scale
                    if(percent < pivot[1]){
                        stagePercent = (percent - pivot[0]) / (pivot[1] - pivot[0]);
                        startScale = 1f;
                        endScale = 1.2f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[2]){
                        stagePercent = (percent - pivot[1]) / (pivot[2] - pivot[1]);
                        startScale = 1.2f;
                        endScale = 0.9f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[3]){
                        stagePercent = (percent - pivot[2]) / (pivot[3] - pivot[2]);
                        startScale = 0.9f;
                        endScale = 1.05f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[4]){
                        stagePercent = (percent - pivot[3]) / (pivot[4] - pivot[3]);
                        startScale = 1.05f;
                        endScale = 0.97f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }else if(percent < pivot[5]){
                        stagePercent = (percent - pivot[4]) / (pivot[5] - pivot[4]);
                        startScale = 0.97f;
                        endScale = 1.01f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }
                    else{
                        stagePercent = (percent - pivot[5]) / (pivot[6] - pivot[5]);
                        startScale = 1.01f;
                        endScale = 1f;
                        startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                        startY = canvas.getHeight() / 2;
                        float scale = startScale * scales.get(frameIndex) + (endScale * scales.get(frameIndex) - startScale * scales.get(frameIndex)) * stagePercent;

                        imageMatrix = makeUniformMatrix(bitmaps.get(frameIndex), scale, startX, startY);
                    }

                    drawWithMatrix(canvas,imageMatrix,bitmaps.get(frameIndex));
                }

                startX = offsetX + scales.get(frameIndex) * bitmaps.get(frameIndex).getWidth() / 2f;
                startY = canvas.getHeight() / 2;
                matrix = makeUniformMatrix(bitmaps.get(frameIndex), scales.get(frameIndex), startX, startY);
                matrices.put(frameIndex,matrix);

                // The scale step is identity; tail calls and percent from 0.4 on apply the full
                // gap, earlier frames a share of it proportional to percent / 0.4.
                if(isTail){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }else if(percent < pivot[0]){
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex) * percent / pivot[0]);

                    frameMatrices.put(frameIndex,imageMatrix);
                }else{
                    imageMatrix = new Matrix();
                    imageMatrix.preScale(1f,1f,offsetX, canvas.getHeight() / 2 + (scales.get(frameIndex) * bitmaps.get(frameIndex).getHeight()) / 2);
                    imageMatrix.postTranslate(0f,-gapHeight(frameIndex));
                    frameMatrices.put(frameIndex,imageMatrix);
                }
            } break;
            // Reached only when findLineIndex returns a negative index other than -1, because any
            // index from 0 up maps to 0..11; it returns without drawing.
            default:
                return;
        }

        // Reached by every case except 0 and default, after the current line has been drawn and
        // its matrices and frameMatrices entries written for this frame.
        drawUpTo(canvas,frameIndex);
    }
}
