/*
 * Draws one animation frame for a list of lines. It finds the line active at the given time and
 * turns that time into a 0-to-1 progress over the first two thirds of the line. It then plays one
 * of 14 entrance effects, chosen from the line's index, on that line's bitmap. The bitmaps,
 * scales, matrices and frameMatrices are inherited and are normally refreshed by computeScales and
 * prepareFrames at the start of each call. Each effect records a matrix for its line in matrices,
 * which effects 1, 5 and 10 read back for the previous line. All effects but 0 also store a
 * per-line frameMatrices transform (an upward shift by gapHeight, sometimes with a scale or a
 * rotation) and then call drawUpTo with the line's index.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Picks an entrance effect per line from the line's position in the list. Apart from effect 0,
 * each effect stores a resting matrix for its line built around the point (offsetX plus half the
 * scaled bitmap width, canvas mid-height).
 */
public class LineEffectAnimator extends BitmapTransitionEffect {
    /**
     * Hands the line list to the superclass. drawAt reads it back through the inherited lines
     * field, indexed by the result of findLineIndex.
     */
    public LineEffectAnimator(ArrayList<LineInfo> lines) {
        super(lines);
    }

    /**
     * When rewind is true, every earlier-line transform takes its end value instead of the
     * t-scaled one, and effect 1 also puts the previous line straight at its resting x.
     */
    @Override
    public void drawAt(Canvas canvas, long time, boolean rewind) {
        // While skipDraw is set, a normal call draws nothing. A rewind call still goes on, but it
        // skips the recompute below because the flag is set.
        if (skipDraw && !rewind) {
            return;
        }

        // offsetX is the left margin shared by the resting positions. It is derived only while it
        // is still 0, so it keeps the value from the first canvas it saw. For a canvas 1080 pixels
        // wide it is 1080/5 = 216, using integer division.
        if(offsetX==0){
            offsetX=canvas.getWidth()/5;
        }
        // Scales and frames are rebuilt on each call that finds the flag clear. While the flag is
        // raised around these two calls, any nested non-rewind drawAt returns at the check above.
        // computeScales gets offsetX and runs before prepareFrames, and both run before the
        // lookups below.
        if (!skipDraw) {
            skipDraw = true;
            computeScales(canvas, offsetX);
            prepareFrames(canvas);
            skipDraw = false;
        }

        // time is divided by 1000 before the line lookup and the progress calculation, so callers
        // pass it in units a thousand times finer than the line begin times.
        long timeInMS = time / 1000;
        int lineIndex = findLineIndex(timeInMS);
        // No line covers this moment, so nothing is drawn and matrices and frameMatrices keep
        // their old entries.
        if (lineIndex == -1) {
            return;
        }

        LineInfo line = lines.get(lineIndex);
        // preIndex is used only by effects 1, 5 and 10. The remapped id never exceeds lineIndex,
        // so those effects only run for lineIndex 1 or more, and preIndex is never negative where
        // it is read.
        int preIndex = lineIndex - 1;

        // Multiplying before dividing keeps the whole-number span. A duration of 3000 gives 2000,
        // so t reaches 1 at begin time + 2000. A duration of 1000 gives 666, whereas 2L/3L
        // computed alone would be 0.
        float t = progress(timeInMS, line.getBeginTime(), line.getDuration() * 2L / 3L);//progress of the line's animation

        int id = lineIndex;//lines past the first 14 cycle through effects 3 to 13

        // Indices 0 to 13 keep their own effect. From 14 on, ((id - 3) % 11) + 3 repeats effects
        // 3..13: 14 gives 3, 24 gives 13 and 25 gives 3 again, so effects 0, 1 and 2 play only
        // once.
        if (id >= 14) {
            id = id - 3;
            id = id % 11;
            id = id + 3;
        }

        // Every case draws the entering line through a per-frame matrix and then puts a matrix for
        // the line into matrices. Every case except 0 also puts a frameMatrices entry for the line
        // before calling drawUpTo, so that entry is in place when drawUpTo runs.
        switch (id) {
            case 0://bounce in at the center

                // These are the keyframe boundaries of t. From 0 to 0.4 the line grows in, and
                // each later tenth is one leg of a bounce of the scale factor through 1, 1.4, 0.8,
                // 1.1, 0.95, 1.02 and back to 1 times the line's scale.
                Float[] scaleKeys = new Float[]{0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};
                float keyscale;
                Matrix keyMatrix;

                // kx works out to the canvas center for any t, because cx already equals width/2.
                // So this leg only scales the line from 0 up to its scale, about the canvas
                // center.
                if (t < scaleKeys[0]) {

                    keyscale = t / scaleKeys[0];
                    float cx = canvas.getWidth() / 2;
                    float kx = cx + (canvas.getWidth() / 2 - cx) * (keyscale);
                    float ky = canvas.getHeight() / 2;
                    keyMatrix = makeCenteredMatrix(bitmaps.get(lineIndex), scales.get(lineIndex) * (keyscale), scales.get(lineIndex) * (keyscale), kx, ky);

                } else if (t < scaleKeys[1]) {

                    // keyscale is the fraction of the way through the current tenth. At t = 0.45
                    // it is 0.05/0.1 = 0.5, which gives a scale halfway from 1 to 1.4, that is 1.2
                    // times the line's scale.
                    keyscale = (t - scaleKeys[0]) / (scaleKeys[1] - scaleKeys[0]);
                    float sc0 = scales.get(lineIndex);
                    keyMatrix = makeUniformMatrix(bitmaps.get(lineIndex), sc0 + (scales.get(lineIndex) * 1.4f - sc0) * (keyscale), canvas.getWidth() / 2, canvas.getHeight() / 2);

                } else if (t < scaleKeys[2]) {

                    keyscale = (t - scaleKeys[1]) / (scaleKeys[2] - scaleKeys[1]);
                    float sc0 = scales.get(lineIndex) * 1.4f;
                    keyMatrix = makeUniformMatrix(bitmaps.get(lineIndex), sc0 + (scales.get(lineIndex) * 0.8f - sc0) * (keyscale), canvas.getWidth() / 2, canvas.getHeight() / 2);

                } else if (t < scaleKeys[3]) {

                    keyscale = (t - scaleKeys[2]) / (scaleKeys[3] - scaleKeys[2]);
                    float sc0 = scales.get(lineIndex) * 0.8f;
                    keyMatrix = makeUniformMatrix(bitmaps.get(lineIndex), sc0 + (scales.get(lineIndex) * 1.1f - sc0) * (keyscale), canvas.getWidth() / 2, canvas.getHeight() / 2);

                } else if (t < scaleKeys[4]) {

                    keyscale = (t - scaleKeys[3]) / (scaleKeys[4] - scaleKeys[3]);
                    float sc0 = scales.get(lineIndex) * 1.1f;
                    keyMatrix = makeUniformMatrix(bitmaps.get(lineIndex), sc0 + (scales.get(lineIndex) * 0.95f - sc0) * (keyscale), canvas.getWidth() / 2, canvas.getHeight() / 2);

                } else if (t < scaleKeys[5]) {

                    keyscale = (t - scaleKeys[4]) / (scaleKeys[5] - scaleKeys[4]);
                    float sc0 = scales.get(lineIndex) * 0.95f;
                    keyMatrix = makeUniformMatrix(bitmaps.get(lineIndex), sc0 + (scales.get(lineIndex) * 1.02f - sc0) * (keyscale), canvas.getWidth() / 2, canvas.getHeight() / 2);

                } else {

                    // The last leg runs from t = 0.9 to t = 1 and brings the scale from 1.02 back
                    // to exactly 1 times the line's scale.
                    keyscale = (t - scaleKeys[5]) / (scaleKeys[6] - scaleKeys[5]);
                    float sc0 = scales.get(lineIndex) * 1.02f;
                    keyMatrix = makeUniformMatrix(bitmaps.get(lineIndex), sc0 + (scales.get(lineIndex) * 1f - sc0) * (keyscale), canvas.getWidth() / 2, canvas.getHeight() / 2);

                }

                // Effect 0 draws only the entering line. The matrix it stores is centered on the
                // canvas rather than placed at offsetX, and it sets no frameMatrices entry and
                // skips drawUpTo.
                drawWithMatrix(canvas, keyMatrix, bitmaps.get(lineIndex));
                matrices.put(lineIndex, makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), canvas.getWidth() / 2, canvas.getHeight() / 2));

                break;

            // The line starts at scale 0 at the canvas center and grows to full scale while its
            // center x slides to its resting x, staying at mid-height.
            case 1://grow while sliding from the center
                float starti = 0;
                float endi = scales.get(lineIndex);

                float scalet = starti + (endi - starti) * (t);

                // Example: canvas 1080 wide, offsetX 216, scale 0.5 and a bitmap 800 wide give a
                // resting x of 216 + 200 = 416. At t = 0.5 the center is then 540 + (416 - 540) *
                // 0.5 = 478.
                float tracktx = canvas.getWidth() / 2 + ((this.offsetX + scales.get(lineIndex) * (bitmaps
                        .get(lineIndex)
                        .getWidth()) / 2) - canvas.getWidth() / 2) * (t);
                float trackty = canvas.getHeight() / 2;
                Matrix mc = makeUniformMatrix(bitmaps.get(lineIndex), scalet, tracktx, trackty);

                drawWithMatrix(canvas, mc, bitmaps.get(lineIndex));
                // m is the finished placement, independent of t, and it is what later effects read
                // for this line.
                Matrix m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), this.offsetX +
                                scales.get(lineIndex) * bitmaps.get(lineIndex)
                                        .getWidth() / 2,
                        canvas.getHeight() / 2);

                matrices.put(lineIndex, m);

                //update the previous
                float prevtx = canvas.getWidth() / 2 + (this.offsetX + scales.get(preIndex) * (bitmaps
                        .get(preIndex).getWidth()) / 2 - canvas.getWidth() / 2) * (t);
                if (rewind) {
                    prevtx = this.offsetX + scales.get(preIndex) * (bitmaps
                            .get(preIndex).getWidth()) / 2;
                }
                float prevty = canvas.getHeight() / 2;
                float prevscale = scales.get(preIndex);

                Matrix mp = makeUniformMatrix(bitmaps.get(preIndex), prevscale, prevtx, prevty);

                // This overwrites the previous line's stored matrix, so later reads of matrices
                // see it at this frame's x, not at its old placement.
                matrices.put(preIndex, mp);


                // The frame matrix is only an upward shift, because preScale(1, 1) changes nothing
                // whatever its pivot. The shift is this line's gapHeight, times t unless
                // rewinding: with a gap of 80 and t = 0.25 it moves up 20, and on rewind it moves
                // up 80.
                if (rewind) {
                    Matrix nmatrix = new Matrix();
                    nmatrix.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nmatrix.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nmatrix);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nmatrix = new Matrix();
                    nmatrix.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nmatrix.postTranslate(0, -gapHeight(lineIndex) * t);
                    frameMatrices.put(lineIndex, nmatrix);
                    drawUpTo(canvas, lineIndex);
                }

                break;

            // The line stays at its resting x while its center rises from half a scaled height
            // below mid-canvas up to mid-canvas, drawn through drawWipeOut with t.
            case 2: //tidal move upwards
                float x = this.offsetX + scales.get(lineIndex) * (bitmaps
                        .get(lineIndex)
                        .getWidth()) / 2;
                float fy = canvas.getHeight() / 2 + scales.get(lineIndex) * (bitmaps
                        .get(lineIndex)
                        .getHeight()) / 2;
                // Example: canvas 1920 high, scale 0.5, bitmap 200 high. Then fy = 960 + 50 =
                // 1010, and at t = 0.4, y = 1010 + (960 - 1010) * 0.4 = 990.
                float y = fy + (canvas.getHeight() / 2 - fy) * (t);
                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), x, y);


                drawWipeOut(canvas, t, bitmaps.get(lineIndex), m); //top down
                // At t = 1 this m already equals the resting placement, so it is stored as it is
                // rather than rebuilt. Mid-effect it stores the current, partly risen placement.
                matrices.put(lineIndex, m);



                // Here the frame matrix is a plain translation, without the no-op preScale the
                // other cases add.
                if (rewind) {
                    Matrix nm = new Matrix();
                    nm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nm = new Matrix();
                    nm.postTranslate(0, -gapHeight(lineIndex) * t);//temp translation for fading out
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                }

                break;

            case 3://pan in

                // tx is the canvas width, and ty, despite its name, is the left x, sliding from
                // the canvas's right edge to offsetX. gy is the top y that centers the scaled
                // bitmap vertically.
                float tx = canvas.getWidth();
                float ty = tx + (this.offsetX - tx) * (t);
                float gy = (canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getHeight() / 2);
                // The matrix scales about the origin first and then translates, so the bitmap's
                // top-left corner lands at (ty, gy) whatever the scale.
                m = new Matrix();
                m.preScale(scales.get(lineIndex), scales.get(lineIndex));
                m.postTranslate(ty, gy);
                drawFadeIn(canvas, t, bitmaps.get(lineIndex), m);
                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), this.offsetX +
                        scales.get(lineIndex) * bitmaps.get(lineIndex)
                                .getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(lineIndex, m);

                // The pivot is offsetX and the bottom edge of this line's resting box. Earlier
                // lines shrink from 1 to 0.9 as t goes from 0 to 1 (0.95 at t = 0.5) while rising
                // by the gap. Rewind uses 0.9 and the full gap.
                if (rewind) {
                    Matrix nmatrix = new Matrix();
                    float tx3 = this.offsetX;
                    float ty3 = canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getHeight() / 2;
                    float shrink = 0.9f;// shrink its size
                    nmatrix.preScale(shrink, shrink, tx3, ty3);
                    nmatrix.postTranslate(0, -gapHeight(lineIndex));//temp translation for fading out
                    frameMatrices.put(lineIndex, nmatrix);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nmatrix = new Matrix();
                    float tx3 = this.offsetX;
                    float ty3 = canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getHeight() / 2;
                    float shrink = 1f - (0.1f * t);
                    nmatrix.preScale(shrink, shrink, tx3, ty3);
                    nmatrix.postTranslate(0, -gapHeight(lineIndex) * t);
                    frameMatrices.put(lineIndex, nmatrix);
                    drawUpTo(canvas, lineIndex);
                }


                break;

            // This is the same rise as effect 2 but drawn with drawWipeLeft. The matrix rebuilt
            // below has the values m reaches at t = 1, so the stored placement does not depend on
            // t.
            case 4://bottom to up squash wise
                float x2 = this.offsetX + scales.get(lineIndex) * (bitmaps
                        .get(lineIndex)
                        .getWidth()) / 2;
                float fy2 = canvas.getHeight() / 2 + scales.get(lineIndex) * (bitmaps
                        .get(lineIndex).getHeight()) / 2;
                float y2 = fy2 + (canvas.getHeight() / 2 - fy2) * (t);
                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), x2, y2);


                drawWipeLeft(canvas, t, bitmaps.get(lineIndex), m);
                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), this.offsetX +
                        scales.get(lineIndex) * bitmaps.get(lineIndex)
                                .getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(lineIndex, m);
                if (rewind) {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex) * t);//temp translation for fading out
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                }
                break;

            case 5: //rotate spin land

                // mapRect writes the mapped bounds into rect and leaves pm unchanged, so rect ends
                // up as the previous line's bitmap bounds as placed on the canvas. This needs a
                // matrices entry for preIndex, and each case stores one for its own line.
                Matrix pm = matrices.get(preIndex); //preIndex =lineIndex -1

                float right = bitmaps.get(preIndex).getWidth();
                float bottom = bitmaps.get(preIndex).getHeight();
                RectF rect = new RectF(0, 0, right, bottom);
                pm.mapRect(rect);


                // Only the vertical scale grows, from 0 to the line's scale, while the top-left
                // stays at offsetX and the centered top. Because scaling happens before
                // translating, the line unrolls downward from its top edge.
                float fx3 = this.offsetX;
                float fy3 = canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getHeight() / 2;
                scalet = scales.get(lineIndex) * (t);
                float gx = scales.get(lineIndex);
                m = new Matrix();
                m.preScale(gx, scalet);
                m.postTranslate(fx3, fy3);

                drawWithMatrix(canvas, m, bitmaps.get(lineIndex));

                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), this.offsetX +
                        scales.get(lineIndex) * bitmaps.get(lineIndex)
                                .getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(lineIndex, m);


                // Earlier lines rotate by 90 * t degrees about a pivot at 1.1 times the canvas
                // width (1188 on a canvas 1080 wide), one previous-line height above that line's
                // top. Rewind uses the full 90.
                if (rewind) {
                    Matrix nnmatrix = new Matrix();
                    nnmatrix.postRotate(90, (canvas.getWidth() * 1.1f), (rect.top - rect.height()));
                    frameMatrices.put(lineIndex, nnmatrix);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nnmatrix = new Matrix();
                    nnmatrix.postRotate(90 * t, (canvas.getWidth() * 1.1f), (rect.top - rect.height()));
                    frameMatrices.put(lineIndex, nnmatrix);
                    drawUpTo(canvas, lineIndex);
                }


                break;

            // The line grows uniformly from scale 0 to its own scale about its resting point. At t
            // = 0.5 it is half size, and earlier lines only rise.
            case 6://small to big

                x = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getWidth() / 2;
                y = canvas.getHeight() / 2;

                m = makeCenteredMatrix(bitmaps.get(lineIndex), 0 + (scales.get(lineIndex) * t), 0 + (scales
                        .get(lineIndex) * t), x, y);


                drawWithMatrix(canvas, m, bitmaps.get(lineIndex));
                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), this.offsetX + scales
                        .get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(lineIndex, m);


                if (rewind) {
                    Matrix nmm = new Matrix();
                    nmm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nmm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nmm);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nmm = new Matrix();
                    nmm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nmm.postTranslate(0, -gapHeight(lineIndex) * t);//temp translation for fading out
                    frameMatrices.put(lineIndex, nmm);
                    drawUpTo(canvas, lineIndex);
                }

                break;

            // tx and ty are the resting top-left corner here. Only the vertical scale is
            // keyframed, and the horizontal scale stays at the line's scale.
            case 7://stretch in vertically with a bounce

                tx = this.offsetX;
                ty = canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getHeight() / 2;
                Float[] scaleKeys2;
                float keyscale2;
                Matrix m2;

                scaleKeys2 = new Float[]{0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};
                // scaleRatioA is 0, so the first leg stretches scaleY from 0 to the line's scale
                // as t goes from 0 to 0.4, giving half the scale at t = 0.2. The later legs bounce
                // it through 1.2, 0.9, 1.05, 0.97 and 1.01 and back to 1 times the scale.
                float scaleRatioA = -0;
                Float scaleRatioB = scales.get(lineIndex);

                if (t < scaleKeys2[0]) {

                    keyscale2 = t / scaleKeys2[0];

                    float scaleX = scales.get(lineIndex);
                    float scaleY = (scaleRatioB - scaleRatioA) * (keyscale2) + scaleRatioA;

                    m2 = new Matrix();
                    m2.preScale(scaleX, scaleY);
                    m2.postTranslate(tx, ty);

                } else if (t < scaleKeys2[1]) {

                    keyscale2 = (t - scaleKeys2[0]) / (scaleKeys2[1] - scaleKeys2[0]);

                    float scaleX = scales.get(lineIndex);
                    float sc2 = scaleRatioB;
                    float scaleY = sc2 + (scales.get(lineIndex) * 1.2f - sc2) * (keyscale2);


                    m2 = new Matrix();
                    m2.preScale(scaleX, scaleY);
                    m2.postTranslate(tx, ty);

                } else if (t < scaleKeys2[2]) {

                    keyscale2 = (t - scaleKeys2[1]) / (scaleKeys2[2] - scaleKeys2[1]);

                    float scaleX = scales.get(lineIndex);
                    float sc2 = scales.get(lineIndex) * 1.2f;

                    float scaleY = sc2 + (scales.get(lineIndex) * 0.9f - sc2) * (keyscale2);


                    m2 = new Matrix();
                    m2.preScale(scaleX, scaleY);
                    m2.postTranslate(tx, ty);

                } else if (t < scaleKeys2[3]) {

                    keyscale2 = (t - scaleKeys2[2]) / (scaleKeys2[3] - scaleKeys2[2]);

                    float scaleX = scales.get(lineIndex);
                    float sc2 = scales.get(lineIndex) * 0.9f;

                    float scaleY = sc2 + (scales.get(lineIndex) * 1.05f - sc2) * (keyscale2);


                    m2 = new Matrix();
                    m2.preScale(scaleX, scaleY);
                    m2.postTranslate(tx, ty);

                } else if (t < scaleKeys2[4]) {

                    keyscale2 = (t - scaleKeys2[3]) / (scaleKeys2[4] - scaleKeys2[3]);

                    float scaleX = scales.get(lineIndex);
                    float sc2 = scales.get(lineIndex) * 1.05f;

                    float scaleY = sc2 + (scales.get(lineIndex) * 0.97f - sc2) * (keyscale2);


                    m2 = new Matrix();
                    m2.preScale(scaleX, scaleY);
                    m2.postTranslate(tx, ty);

                } else if (t < scaleKeys2[5]) {

                    keyscale2 = (t - scaleKeys2[4]) / (scaleKeys2[5] - scaleKeys2[4]);

                    float scaleX = scales.get(lineIndex);
                    float sc2 = scales.get(lineIndex) * 0.97f;

                    float scaleY = sc2 + (scales.get(lineIndex) * 1.01f - sc2) * (keyscale2);


                    m2 = new Matrix();
                    m2.preScale(scaleX, scaleY);
                    m2.postTranslate(tx, ty);

                } else {

                    keyscale2 = (t - scaleKeys2[5]) / (scaleKeys2[6] - scaleKeys2[5]);

                    float scaleX = scales.get(lineIndex);
                    float sc2 = scales.get(lineIndex) * 1.01f;


                    float scaleY = sc2 + (scales.get(lineIndex) * 1f - sc2) * (keyscale2);


                    m2 = new Matrix();
                    m2.preScale(scaleX, scaleY);
                    m2.postTranslate(tx, ty);


                }


                // The scale is applied about the origin before the translation, so the top edge
                // stays at ty and the bounce shows only at the bottom edge.
                drawWithMatrix(canvas, m2, bitmaps.get(lineIndex));

                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), this.offsetX +
                        scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(lineIndex, m);

                // Earlier lines shrink about offsetX and the bottom of this line's resting box,
                // from 1 toward 0.8 (0.9 at t = 0.5), while rising by the gap. Rewind uses 0.8 and
                // the full gap.
                if (rewind) {
                    Matrix nm = new Matrix();
                    nm.preScale(0.8f, 0.8f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nm = new Matrix();
                    nm.preScale(1f - (0.2f * t), 1f - (0.2f * t), this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex) * t);
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                }


                break;


            // The line scales from 0 to full at its resting point while drawSpin receives t
            // together with 0 and 360.
            case 8://spin

                x2 = this.offsetX + scales.get(lineIndex) * (bitmaps.get(lineIndex).getWidth()) / 2;
                y = canvas.getHeight() / 2;
                scalet = scales.get(lineIndex) * t;


                m = makeUniformMatrix(bitmaps.get(lineIndex), scalet, x2, y);
                drawSpin(canvas, t, bitmaps.get(lineIndex), 0, 360, m);

                //need to find the matrix to match up,first scale it from background and then move it to the offset

                m = new Matrix();
                // The stored matrix scales first and then puts the top-left at offsetX and at
                // mid-height minus half the scaled height, so the left edge is at offsetX and the
                // line is vertically centered.
                m.preScale(scales.get(lineIndex), scales.get(lineIndex));
                m.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getHeight() / 2);


                matrices.put(lineIndex, m);
                // Earlier lines grow from 1 toward 1.1 about offsetX and this line's resting
                // bottom edge while rising. Rewind uses 1.1 and the full gap.
                if (rewind) {
                    Matrix nm = new Matrix();
                    nm.preScale(1.1f, 1.1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nm = new Matrix();
                    nm.preScale(1f + (0.1f * t), 1f + (0.1f * t), this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex) * t);
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                }


                break;

            // The line stays at its resting point and full scale, and only drawFadeIn's t changes.
            // Earlier lines rise without scaling.
            case 9://fade in
                x2 = this.offsetX + scales.get(lineIndex) * (bitmaps.get(lineIndex).getWidth()) / 2;
                y = canvas.getHeight() / 2;
                scalet = scales.get(lineIndex);


                m = makeUniformMatrix(bitmaps.get(lineIndex), scalet, x2, y);
                drawFadeIn(canvas, t, bitmaps.get(lineIndex), m);

                //need to find the matrix to match up,first scale it from background and then move it to the offset

                m = new Matrix();
                m.preScale(scales.get(lineIndex), scales.get(lineIndex));
                m.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getHeight() / 2);


                matrices.put(lineIndex, m);
                if (rewind) {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex) * t);
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                }


                break;

            case 10://grow in from the bottom right

                //map the previous line's bounds
                pm = matrices.get(preIndex); //preIndex =lineIndex -1

                right = bitmaps.get(preIndex).getWidth();
                bottom = bitmaps.get(preIndex).getHeight();
                rect = new RectF(0, 0, right, bottom);
                pm.mapRect(rect);



                // The center starts at the right edge (offsetX plus the full scaled width) and the
                // bottom edge of the resting box, and moves to the resting point while the scale
                // grows from 0. With offsetX 216, scale 0.5 and width 800, tgx runs from 616 to
                // 416 and is 516 at t = 0.5.
                fx3 = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth();
                float tgx = fx3 + (this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getWidth() / 2 - fx3) * (t);
                fy3 = canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getHeight() / 2;
                float tgy = fy3 + (canvas.getHeight() / 2 - fy3) * (t);
                scalet = scales.get(lineIndex) * (t);

                m = makeCenteredMatrix(bitmaps.get(lineIndex), scalet, scalet, tgx, tgy);

                drawWithMatrix(canvas, m, bitmaps.get(lineIndex));
                m = new Matrix();
                m.preScale(scales.get(lineIndex), scales.get(lineIndex));
                m.postTranslate(this.offsetX, canvas.getHeight() / 2 - scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getHeight() / 2);

                matrices.put(lineIndex, m);
                // Earlier lines rotate by -90 * t degrees about the previous line's left and
                // bottom edges on the canvas, taken from rect. Rewind uses the full -90.
                if (rewind) {
                    Matrix nmtx = new Matrix();
                    nmtx.postRotate(-90, rect.left, rect.bottom);
                    frameMatrices.put(lineIndex, nmtx);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nmtx = new Matrix();
                    nmtx.postRotate(-90 * t, rect.left, rect.bottom);
                    frameMatrices.put(lineIndex, nmtx);
                    drawUpTo(canvas, lineIndex);
                }
                break;

            // The line pops in at its resting point. Its uniform scale goes from 0 to full while t
            // is below 0.4, then bounces through 1.2, 0.9, 1.05, 0.97 and 1.01 and back to 1.
            // Despite its name, scaleY is the single factor passed to makeUniformMatrix.
            case 11: //pop in with a bounce
                scaleKeys2 = new Float[]{0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};

                if (t < scaleKeys2[0]) {

                    keyscale2 = t / scaleKeys2[0];

                    float xx = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getWidth() / 2;
                    float yy = canvas.getHeight() / 2;
                    float scaleX = scales.get(lineIndex) * (keyscale2);
                    float scaleY = scales.get(lineIndex) * (keyscale2);


                    m2 = makeCenteredMatrix(bitmaps.get(lineIndex), scaleX, scaleY, xx, yy);

                } else if (t < scaleKeys2[1]) {

                    // At t = 0.45, keyscale2 is 0.5, so the factor is halfway from 1 to 1.2, that
                    // is 1.1 times the line's scale.
                    keyscale2 = (t - scaleKeys2[0]) / (scaleKeys2[1] - scaleKeys2[0]);

                    float sc2 = scales.get(lineIndex) * 1f;
                    float scaleY = sc2 + (scales.get(lineIndex) * 1.2f - sc2) * (keyscale2);

                    float xx = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getWidth() / 2;
                    float yy = canvas.getHeight() / 2;

                    m2 = makeUniformMatrix(bitmaps.get(lineIndex), scaleY, xx, yy);

                } else if (t < scaleKeys2[2]) {

                    keyscale2 = (t - scaleKeys2[1]) / (scaleKeys2[2] - scaleKeys2[1]);

                    float sc2 = 1.2f * scales.get(lineIndex);

                    float scaleY = sc2 + (scales.get(lineIndex) * 0.9f - sc2) * (keyscale2);

                    float xx = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getWidth() / 2;
                    float yy = canvas.getHeight() / 2;

                    m2 = makeUniformMatrix(bitmaps.get(lineIndex), scaleY, xx, yy);


                } else if (t < scaleKeys2[3]) {

                    keyscale2 = (t - scaleKeys2[2]) / (scaleKeys2[3] - scaleKeys2[2]);

                    float sc2 = 0.9f * scales.get(lineIndex);

                    float scaleY = sc2 + (scales.get(lineIndex) * 1.05f - sc2) * (keyscale2);

                    float xx = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getWidth() / 2;
                    float yy = canvas.getHeight() / 2;

                    m2 = makeUniformMatrix(bitmaps.get(lineIndex), scaleY, xx, yy);
                } else if (t < scaleKeys2[4]) {

                    keyscale2 = (t - scaleKeys2[3]) / (scaleKeys2[4] - scaleKeys2[3]);

                    float sc2 = 1.05f * scales.get(lineIndex);

                    float scaleY = sc2 + (scales.get(lineIndex) * 0.97f - sc2) * (keyscale2);

                    float xx = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getWidth() / 2;
                    float yy = canvas.getHeight() / 2;

                    m2 = makeUniformMatrix(bitmaps.get(lineIndex), scaleY, xx, yy);
                } else if (t < scaleKeys2[5]) {

                    keyscale2 = (t - scaleKeys2[4]) / (scaleKeys2[5] - scaleKeys2[4]);

                    float sc2 = 0.97f * scales.get(lineIndex);

                    float scaleY = sc2 + (scales.get(lineIndex) * 1.01f - sc2) * (keyscale2);


                    float xx = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getWidth() / 2;
                    float yy = canvas.getHeight() / 2;

                    m2 = makeUniformMatrix(bitmaps.get(lineIndex), scaleY, xx, yy);

                } else {

                    keyscale2 = (t - scaleKeys2[5]) / (scaleKeys2[6] - scaleKeys2[5]);

                    float sc2 = 1.01f * scales.get(lineIndex);

                    float scaleY = sc2 + (scales.get(lineIndex) * 1f - sc2) * (keyscale2);

                    float xx = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                            .getWidth() / 2;
                    float yy = canvas.getHeight() / 2;

                    m2 = makeUniformMatrix(bitmaps.get(lineIndex), scaleY, xx, yy);

                }

                drawWithMatrix(canvas, m2, bitmaps.get(lineIndex));
                x2 = this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getWidth() / 2;
                y = canvas.getHeight() / 2;
                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), x2, y);
                matrices.put(lineIndex, m);

                if (rewind) {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);

                } else {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex) * t);//temp translation for fading out
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                }
                break;

            // The center starts at offsetX itself and at the bottom edge of the resting box, and
            // moves to the resting point while the scale grows from 0. With offsetX 216 and a
            // resting x of 416, tgx is 216 + 200 * 0.25 = 266 at t = 0.25.
            case 12://left to right moving

                fx3 = this.offsetX;
                tgx = fx3 + (this.offsetX + scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getWidth() / 2 - fx3) * (t);
                fy3 = canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex)
                        .getHeight() / 2;
                tgy = fy3 + (canvas.getHeight() / 2 - fy3) * (t);
                scalet = scales.get(lineIndex) * (t);

                m = makeCenteredMatrix(bitmaps.get(lineIndex), scalet, scalet, tgx, tgy);

                drawWithMatrix(canvas, m, bitmaps.get(lineIndex));
                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), this.offsetX +
                        scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);

                matrices.put(lineIndex, m);
                if (rewind) {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex) * t);
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                }
                break;



            // The line is drawn at full scale at its resting point with drawWipeOut. The stored
            // matrix below uses the same scale and point, passed to makeUniformMatrix instead of
            // makeCenteredMatrix.
            case 13://top down reveal

                x2 = this.offsetX + scales.get(lineIndex) * (bitmaps.get(lineIndex).getWidth()) / 2;
                y = canvas.getHeight() / 2;
                scalet = scales.get(lineIndex);
                float scaley = scales.get(lineIndex);

                m = makeCenteredMatrix(bitmaps.get(lineIndex), scalet, scaley, x2, y);
                drawWipeOut(canvas, t, bitmaps.get(lineIndex), m);

                //need to find the matrix to match up, move to the offset

                m = makeUniformMatrix(bitmaps.get(lineIndex), scales.get(lineIndex), this.offsetX +
                        scales.get(lineIndex) * bitmaps.get(lineIndex).getWidth() / 2, canvas.getHeight() / 2);
                matrices.put(lineIndex, m);
                // As in effects 1, 4, 6, 9, 11 and 12, the preScale here is a no-op, so earlier
                // lines only rise: by gapHeight times t, or by the full gap on rewind.
                if (rewind) {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex));
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                } else {
                    Matrix nm = new Matrix();
                    nm.preScale(1f, 1f, this.offsetX, canvas.getHeight() / 2 + scales.get(lineIndex) * bitmaps.get(lineIndex).getHeight() / 2);
                    nm.postTranslate(0, -gapHeight(lineIndex) * t);
                    frameMatrices.put(lineIndex, nm);
                    drawUpTo(canvas, lineIndex);
                }


                break;

        }//end for switch


    }//end for drawAt





}
