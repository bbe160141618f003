package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Gives each line's entry a choice of animation by index on top of the bitmaps, scales and
 * matrices that BitmapTransitionEffect holds; only drawAt is overridden.
 */
public class LineTransitionEffect2  extends BitmapTransitionEffect{



    /**
     * Passes the line list to the superclass, which keeps it as `lines`; drawAt later reads begin
     * times and durations from it.
     */
    public LineTransitionEffect2(ArrayList<LineInfo> lines) {
        super(lines);
    }

    /**
     * Draws the frame for `time`. While seeking it jumps to each animation's end state wherever
     * the case supports it. When seeking is false it follows the progress value, so the order and
     * timing of successive calls decide what is on screen.
     */
    @Override
    public void drawAt(Canvas c, long time, boolean seeking)
    {
        // An ordinary draw returns at once while skipDraw is set, but a seeking draw goes through.
        // It then skips only the recomputation below and still draws.
        if (skipDraw && !seeking)
        {
            return;
        }
        // Zero means no margin has been chosen yet, so it defaults to a tenth of the canvas width,
        // e.g. 1080 / 10 = 108. The value is kept, so later canvases of another width keep the
        // first margin.
        if (offsetX == 0)
        {
            offsetX = c.getWidth() / 10;
        }
        // skipDraw is raised while scales and frames are rebuilt, so a non-seeking call that
        // arrives in that window returns at the top. It is cleared afterwards, so every ordinary
        // call rebuilds again before drawing.
        if (!skipDraw)
        {
            skipDraw = true;
            // Must run before any lookup in `scales` or `bitmaps` below, since every case reads
            // both by line index.
            computeScales(c, offsetX);
            prepareFrames(c);
            skipDraw = false;
        }
        // The time is cut by a factor of 1000 before it is compared with the lines' begin times
        // and durations; everything after this works on the reduced value.
        time /= 1000;

        // -1 means no line covers this time, and the method returns without drawing anything or
        // touching any stored matrix.
        int lineidx = findLineIndex(time);
        if (lineidx == -1) return;

        LineInfo line = lines.get(lineidx);
        int last = lineidx - 1;
        // The animation runs over two thirds of the line's duration, e.g. a duration of 900 gives
        // a window of 600 from the begin time. Every case below measures its phases against this
        // `perc`.
        float perc = progress(time, line.getBeginTime(), line.getDuration() * 2/3);
        int lookup = lineidx;

        // Starts as the identity. Cases 4 and 10 post-rotate this same object instead of replacing
        // it, so their frame matrix is a pure rotation.
        Matrix mat = new Matrix();
        // lines after the tenth cycle through effects 2..10
        if(lookup > 10)
            lookup = (lookup-2)%9 + 2;

        // After the remapping, index 11 maps to (9 % 9) + 2 = 2, index 19 to 10, and index 20 back
        // to 2. Indices 0 and 1 are only ever used by the first two lines.
        switch (lookup){
            // First line: bitmap 0 grows from nothing to full scale about the canvas centre. Its
            // resting matrix is stored centred, which case 1 then slides left to the margin.
            case 0: {
                float pivx = c.getWidth() / 2;
                float pivy = c.getHeight() / 2;
                drawBitmapScaled(c, bitmaps.get(0),scales.get(0) * perc,pivx,pivy);
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(0), scales.get(0), pivx, pivy);
                matrices.put(0, lastMat);
                return;
            }
            case 1:{
                // Splits `perc` into an entry phase up to 0.5, then four shake phases of 0.1, 0.1,
                // 0.1 and 0.2. The final entry 1.0 is never compared; the last phase uses 1.0
                // directly.
                Float progs[] = new Float[]{0.5f,0.6f,0.7f,0.8f,1.0f};
                float prog;
                if (perc < progs[0])
                {
                    // The pivot starts at the bitmap's full scaled width right of the margin. It
                    // moves to the bitmap's resting centre by perc / 0.5, e.g. halfway at perc
                    // 0.25.
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx);
                    pivx += (offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx) / 2 - pivx) * perc/progs[0];
                    // Vertically the pivot starts one scaled bitmap height below the canvas middle
                    // and rises to the middle. With a height of 1920 and a scaled bitmap of 100,
                    // it goes from 1060 to 1010 at perc 0.25.
                    float pivy = c.getHeight()/2 + (bitmaps.get(lineidx).getHeight()) * scales.get(lineidx);
                    pivy += (c.getHeight()/2 - pivy) * perc/progs[0];
                    // The first scale grows from 0 to the full scale across the entry phase while
                    // the second stays at full scale.
                    drawScaledAt(c, bitmaps.get(lineidx), scales.get(lineidx)*perc/progs[0], scales.get(lineidx), pivx, pivy);
                }
                else if (perc < progs[1]){
                    //上下抖动,每次少抖动一点
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    // Each shake phase redraws the bitmap at its resting place and rescales `perc`
                    // to 0 to 1 within its own slice. For example perc 0.55 gives (0.55 − 0.5) /
                    // 0.1 = 0.5.
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[0])/(progs[1]-progs[0]);
                    // drawFlipY goes 0 to 10, back to 0, then 0 to 5 and back to 0 over the four
                    // slices.
                    drawFlipY(c,prog,bitmaps.get(lineidx),0.f,10,mat,false);
                }
                else if (perc < progs[2]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[1])/(progs[2]-progs[1]);
                    drawFlipY(c,prog,bitmaps.get(lineidx),10,0.f,mat,false);
                }
                else if (perc < progs[3]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[2])/(progs[3]-progs[2]);
                    drawFlipY(c,prog,bitmaps.get(lineidx),0.f,5,mat,false);
                }
                else {
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    // The last slice is 0.2 wide, so perc 0.9 gives (0.9 − 0.8) / 0.2 = 0.5.
                    prog = (perc-progs[3])/(1.0f-progs[3]);
                    drawFlipY(c,prog,bitmaps.get(lineidx),5,0.f,mat,false);
                }
                // The resting matrix is stored whichever phase ran, so anything that reads
                // `matrices` for this line sees its settled position even mid-animation.
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2;
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);

                pivx = seeking || !(perc < progs[0]) ? offsetX + bitmaps.get(last).getWidth() * scales.get(last) / 2 : c.getWidth()/2 + (offsetX + bitmaps.get(last).getWidth() * scales.get(last) / 2 - c.getWidth()/2) * perc/progs[0];
                pivy = c.getHeight()/2;
                lastMat = makeCenteredMatrix(bitmaps.get(last), scales.get(last), pivx, pivy);
                matrices.put(last, lastMat);

                // The frame matrix scales by 1 about the margin at the current line's mid-height,
                // so only the upward shift by gapHeight matters. That shift is applied in full
                // when seeking or after the entry phase, and by perc / 0.5 during it.
                if (seeking)
                {
                    mat = new Matrix();
                    mat.preScale(1.0f, 1.0f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                else if (perc < progs[0])
                {
                    mat = new Matrix();
                    mat.preScale(1.0f, 1.0f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx)*perc/progs[0]);
                }
                else
                {
                    mat = new Matrix();
                    mat.preScale(1.0f, 1.0f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                break;
            }
            case 2:{
                // Single-phase entry: the pivot stays at the resting centre horizontally and rises
                // from one scaled bitmap height below the middle to the middle as `perc` goes from
                // 0 to 1.
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx);
                pivy += (c.getHeight()/2 - pivy) * perc;
                // Here the first scale stays full and the second grows with `perc`, the reverse of
                // the entry in case 1.
                drawScaledAt(c, bitmaps.get(lineidx), scales.get(lineidx), scales.get(lineidx)*perc, pivx, pivy);

                pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                pivy = c.getHeight()/2;
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);

                // The frame matrix shrinks from 1 to 0.8 about the margin at the line's mid-height
                // while shifting up by gapHeight. At perc 0.5 the scale is 1 − 0.1 = 0.9; seeking
                // jumps straight to 0.8.
                if (seeking)
                {
                    mat = new Matrix();
                    mat.preScale(0.8f, 0.8f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                else
                {
                    mat = new Matrix();
                    float sp = 1-0.2f*perc;
                    mat.preScale(sp,sp, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx)*perc);
                }
                break;
            }
            case 3:{
                // Same phase split and entry motion as case 1, but the four phases swing drawFlipX
                // to −30 and back twice instead of a shrinking shake.
                Float progs[] = new Float[]{0.5f,0.6f,0.7f,0.8f,1.0f};
                float prog;
                if (perc < progs[0]) {
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx);
                    pivx += (offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx) / 2 - pivx) * perc/progs[0];
                    float pivy = c.getHeight()/2 + (bitmaps.get(lineidx).getHeight()) * scales.get(lineidx);
                    pivy += (c.getHeight()/2 - pivy) * perc/progs[0];
                    drawScaledAt(c, bitmaps.get(lineidx), scales.get(lineidx)*perc/progs[0], scales.get(lineidx), pivx, pivy);
                }
                else if (perc < progs[1]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[0])/(progs[1]-progs[0]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),0.f,-30.f,mat,false);
                }
                else if (perc < progs[2]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[1])/(progs[2]-progs[1]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),-30.f,0,mat,false);
                }
                else if (perc < progs[3]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[2])/(progs[3]-progs[2]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),0.f,-30f,mat,false);
                }
                else {
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[3])/(1.0f-progs[3]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),-30.f,0,mat,false);
                }
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2;
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);

                // The frame matrix grows from 1 to 2 during the entry phase, e.g. perc 0.25 gives
                // 0.5 + 1 = 1.5. It holds at 2 afterwards and when seeking, with the upward gap
                // shift following the same schedule.
                if (seeking)
                {
                    mat = new Matrix();
                    mat.preScale(2.0f, 2.0f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                else
                if (perc < progs[0])
                {
                    mat = new Matrix();
                    float sp = perc/progs[0] * 1.0f + 1.0f;
                    mat.preScale(sp,sp, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx)*perc/progs[0]);
                }
                else
                {
                    mat = new Matrix();
                    mat.preScale(2.0f, 2.0f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                break;
            }
            case 4:{
                // Rotates the incoming bitmap into place about the bottom-left corner of the
                // previous line as placed by its stored matrix. This requires `matrices` to hold
                // an entry for line `last`.
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2;
                float bwidth = bitmaps.get(last).getWidth(), bheight = bitmaps.get(last).getHeight();
                // The five-argument matrix gets the full scale and scale × perc; bwidth and
                // bheight above come from the previous bitmap, not the current one.
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), scales.get(lineidx)*perc, pivx, pivy);
                RectF br = new RectF(0,0,bwidth,bheight);
                matrices.get(last).mapRect(br);
                // The angle is 90 × (1 − perc): 90 degrees at the start and 0 at the end, e.g. 45
                // at perc 0.5.
                drawRotated(c, lastMat, bitmaps.get(lineidx), 90.0f*(1-perc),br.left,br.bottom);
                lastMat = new Matrix();
                // The resting matrix is built directly: left edge at the margin and top at half
                // the canvas height minus half the scaled bitmap height, which centres the line
                // vertically.
                lastMat.preScale(scales.get(lineidx),scales.get(lineidx));
                lastMat.postTranslate(offsetX, c.getHeight() / 2 - scales.get(lineidx) * bitmaps.get(lineidx).getHeight() / 2.0f);
                matrices.put(lineidx, lastMat);

                // The frame matrix turns the other way about the same corner, by −90 × perc, or
                // the full −90 when seeking.
                if(seeking)
                    mat.postRotate(-90, br.left,br.bottom);
                else
                    mat.postRotate(-perc * 90,br.left,br.bottom);
                break;
            }
            case 5:{
                // Same phase split as case 3. The entry pivot starts at the canvas centre
                // horizontally and both scales grow together from 0 to full.
                Float progs[] = new Float[]{0.5f,0.6f,0.7f,0.8f,1.0f};
                float prog;
                if (perc < progs[0]) {
                    float pivx = c.getWidth()/2;
                    pivx += (offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx) / 2 - pivx) * perc/progs[0];
                    float pivy = c.getHeight()/2 + (bitmaps.get(lineidx).getHeight()) * scales.get(lineidx);
                    pivy += (c.getHeight()/2 - pivy) * perc/progs[0];
                    drawScaledAt(c, bitmaps.get(lineidx), scales.get(lineidx)*perc/progs[0], scales.get(lineidx)*perc/progs[0], pivx, pivy);
                }
                else if (perc < progs[1]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[0])/(progs[1]-progs[0]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),0.f,-30.f,mat,false);
                }
                else if (perc < progs[2]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[1])/(progs[2]-progs[1]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),-30.f,0,mat,false);
                }
                else if (perc < progs[3]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[2])/(progs[3]-progs[2]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),0.f,-30.f,mat,false);
                }
                else {
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[3])/(1.0f-progs[3]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),-30.f,0,mat,false);
                }
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2;
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);

                // The frame matrix shrinks toward 0.6 during the entry phase: perc 0.25 gives 0.4
                // × 0.5 = 0.2, so a scale of 0.8. It holds at 0.6 afterwards and when seeking.
                if (seeking)
                {
                    mat = new Matrix();
                    mat.preScale(0.6f, 0.6f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                else
                if (perc < progs[0])
                {
                    mat = new Matrix();
                    float sp = 0.4f;
                    sp = sp * perc/progs[0];
                    mat.preScale(1-sp,1-sp, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx)*perc/progs[0]);
                }
                else
                {
                    mat = new Matrix();
                    mat.preScale(0.6f, 0.6f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                break;
            }
            case 6:{
                // Single phase: the pivot moves from the scaled bitmap's right edge and one scaled
                // height below the middle to the resting centre. Both scales grow linearly with
                // `perc`.
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx);
                pivx += (offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx) / 2 - pivx) * perc;
                float pivy = c.getHeight()/2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx);
                pivy += (c.getHeight()/2 - pivy) * perc;
                drawScaledAt(c, bitmaps.get(lineidx), scales.get(lineidx)*perc, scales.get(lineidx)*perc, pivx, pivy);

                pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                pivy = c.getHeight()/2;
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);
                // Scale stays at 1, so the frame matrix only shifts up, by gapHeight × perc, or
                // fully when seeking.
                if(seeking) {
                    mat = new Matrix();
                    mat.preScale(1.0f, 1.0f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                else {
                    mat = new Matrix();
                    mat.preScale(1.0f, 1.0f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx)*perc);
                }

                break;
            }
            case 7:{
                // The incoming bitmap is placed at full scale on a pivot rising to the middle and
                // revealed by drawWipeLeft as `perc` advances.
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx);
                pivy += (c.getHeight()/2 - pivy) * perc;
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), scales.get(lineidx), pivx, pivy);
                drawWipeLeft(c, perc, bitmaps.get(lineidx), lastMat);

                pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                pivy = c.getHeight()/2;
                lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);
                // The frame matrix grows linearly from 1 to 2, e.g. perc 0.3 gives 1.3. Seeking
                // uses 2 at once.
                if(seeking) {
                    mat = new Matrix();
                    mat.preScale(2.0f, 2.0f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                else {
                    mat = new Matrix();
                    float sp1 = 1+1.f*perc;
                    mat.preScale(sp1,sp1, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx)*perc);
                }

                break;
            }
            case 8:{
                // Same phase split and drawFlipX swings as case 5.
                Float progs[] = new Float[]{0.5f,0.6f,0.7f,0.8f,1.0f};
                float prog;
                if (perc < progs[0]) {
                    // The pivot starts at the margin itself. Since the added term cancels pivx, it
                    // moves right by half the scaled width times perc / 0.5, ending at the resting
                    // centre.
                    float pivx = offsetX;
                    pivx += (bitmaps.get(lineidx).getWidth() * scales.get(lineidx) / 2 + pivx - pivx) * perc/progs[0];
                    float pivy = c.getHeight()/2 + (bitmaps.get(lineidx).getHeight()) * scales.get(lineidx);
                    pivy += (c.getHeight()/2 - pivy) * perc/progs[0];
                    drawScaledAt(c, bitmaps.get(lineidx), scales.get(lineidx)*perc/progs[0], scales.get(lineidx)*perc/progs[0], pivx, pivy);
                }
                else if (perc < progs[1]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[0])/(progs[1]-progs[0]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),0.f,-30.f,mat,false);
                }
                else if (perc < progs[2]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[1])/(progs[2]-progs[1]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),-30.f,0,mat,false);
                }
                else if (perc < progs[3]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[2])/(progs[3]-progs[2]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),0.f,-30.f,mat,false);
                }
                else {
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[3])/(1.0f-progs[3]);
                    drawFlipX(c,prog,bitmaps.get(lineidx),-30.f,0,mat,false);
                }
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2;
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);
                // Frame scale follows case 5: from 1 down to 0.6 over the entry phase, then held
                // at 0.6; seeking jumps to 0.6.
                if(seeking) {
                    mat = new Matrix();
                    mat.preScale(0.6f, 0.6f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                else {
                    if (perc < progs[0]) {
                        mat = new Matrix();
                        float sp = 0.4f;
                        sp = 1-(sp*perc/progs[0]);
                        mat.preScale(sp,sp, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                        mat.postTranslate(0, -gapHeight(lineidx)*perc/progs[0]);
                    } else {
                        mat = new Matrix();
                        mat.preScale(0.6f, 0.6f, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                        mat.postTranslate(0, -gapHeight(lineidx));
                    }
                }
                break;
            }
            case 9:{
                // Same phase split and entry as case 1, but the shake uses negative angles: 0 to
                // −10, back, 0 to −5, back.
                Float progs[] = new Float[]{0.5f,0.6f,0.7f,0.8f,1.0f};
                float prog;
                if (perc < progs[0]) {
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx);
                    pivx += (offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx) / 2 - pivx) * perc/progs[0];
                    float pivy = c.getHeight()/2 + (bitmaps.get(lineidx).getHeight()) * scales.get(lineidx);
                    pivy += (c.getHeight()/2 - pivy) * perc/progs[0];
                    drawScaledAt(c, bitmaps.get(lineidx), scales.get(lineidx)*perc/progs[0], scales.get(lineidx)*perc/progs[0], pivx, pivy);
                }
                else if (perc < progs[1]){
                    //上下抖动,每次少抖动一点
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[0])/(progs[1]-progs[0]);
                    drawFlipY(c,prog,bitmaps.get(lineidx),0.f,-10.f,mat,false);
                }
                else if (perc < progs[2]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[1])/(progs[2]-progs[1]);
                    drawFlipY(c,prog,bitmaps.get(lineidx),-10.f,0,mat,false);
                }
                else if (perc < progs[3]){
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[2])/(progs[3]-progs[2]);
                    drawFlipY(c,prog,bitmaps.get(lineidx),0.f,-5.f,mat,false);
                }
                else {
                    float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                    float pivy = c.getHeight()/2;
                    mat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                    prog = (perc-progs[3])/(1.0f-progs[3]);
                    drawFlipY(c,prog,bitmaps.get(lineidx),-5.f,0,mat,false);
                }
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2;
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);
                // The frame matrix grows from 1 to 1.5 over the entry phase, e.g. perc 0.25 gives
                // 1 + 0.5 × 0.5 = 1.25. It holds at 1.5 afterwards and when seeking.
                if(seeking) {
                    mat = new Matrix();
                    float sp1 = 1.5f;
                    mat.preScale(sp1,sp1, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                    mat.postTranslate(0, -gapHeight(lineidx));
                }
                else {
                    if (perc < progs[0]) {
                        mat = new Matrix();
                        float sp = 0.5f;
                        sp = 1+(sp*perc/progs[0]);
                        mat.preScale(sp,sp, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                        mat.postTranslate(0, -gapHeight(lineidx)*perc/progs[0]);
                    } else {
                        mat = new Matrix();
                        float sp1 = 1.5f;
                        mat.preScale(sp1,sp1, offsetX, c.getHeight() / 2 + bitmaps.get(lineidx).getHeight() * scales.get(lineidx) / 2.0f);
                        mat.postTranslate(0, -gapHeight(lineidx));
                    }
                }
                break;
            }
            case 10:{
                // The incoming bitmap grows about its resting centre. The rotation uses the
                // previous line's rectangle as mapped by its stored matrix, so `matrices` must
                // hold an entry for `last`.
                float pivx = offsetX + bitmaps.get(lineidx).getWidth() * scales.get(lineidx)/2;
                float pivy = c.getHeight()/2;
                float bwidth = bitmaps.get(last).getWidth(), bheight = bitmaps.get(last).getHeight();
                drawBitmapScaled(c, bitmaps.get(lineidx), scales.get(lineidx)*perc, pivx, pivy);
                Matrix lastMat = makeCenteredMatrix(bitmaps.get(lineidx), scales.get(lineidx), pivx, pivy);
                matrices.put(lineidx, lastMat);
                RectF br = new RectF(0,0,bwidth,bheight);
                matrices.get(last).mapRect(br);
                // The frame rotates by 90 × perc (full 90 when seeking) about a point at 1.1
                // canvas widths and one previous-line height above that line's top. With a width
                // of 1080, a top of 900 and a height of 100, the point is (1188, 800).
                if(seeking)
                    mat.postRotate(90, c.getWidth() * 1.1f,br.top - br.height());
                else
                    mat.postRotate(perc * 90,c.getWidth() * 1.1f,br.top - br.height());
                break;
            }
            // After the remapping, every non-negative index lands on a case, so this branch only
            // returns, storing and drawing nothing.
            default:return;
        }

        // The frame matrix is keyed by the current line and stored before drawUpTo runs, so the
        // drawing pass sees this frame's value.
        frameMatrices.put(lineidx, mat);
        drawUpTo(c, lineidx);
    }


}
