/*
 * Builds a list of glyph or word bitmaps for each lyric line and draws each list as one block,
 * stacked top to bottom in vertical layout or side by side otherwise. The constructor fills
 * lineBitmaps through buildBitmaps, index-aligned with lines. measureWidth and measureHeight size
 * a block from its bitmaps, drawLines lays the block out centered across its thickness, and
 * makeLineMatrix centers the scaled block on a point. computeScales caches one scale for all
 * lines, prepareFrames calls drawAt twice per line with drawing skipped, and the cancelled flag
 * makes the draw helpers return their matrix without drawing.
 */
package app.animation.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.anim.TextBitmapBuilder;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.TextDrawUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TextLineEffect extends TextBitmapBuilder {
    /**
     * One bitmap list per line, at the same index as lines; owned here and recycled in release.
     */
    public ArrayList<ArrayList<Bitmap>> lineBitmaps = new ArrayList<>();
    public int offsetX = 0,offsetY = 0;
    public int spacing = 0; // width reserved when fitting horizontally (unused in vertical mode)
    public int margin = 0; // height reserved when fitting vertically (has no effect in horizontal mode)
    public int extraGap = 0;
    public ArrayList<LineInfo> lines;
    /**
     * Upper bound on the duration that progress uses, so a 3000 ms line animates in 1000 ms.
     */
    public int maxDuration = 1000; // ms
    /**
     * Direction read by getLineHeight, getLineWidth and both wipe helpers; the other methods take
     * the direction as a parameter instead.
     */
    public boolean vertical = true; // layout bitmaps vertically or horizontal
    /**
     * Per-line matrices keyed by index; prepareFrames does nothing once this map holds any entry.
     */
    public HashMap<Integer,Matrix> matrices = new HashMap<>();
    // Per-line scale cache
    public HashMap<Integer,Float> scales = new HashMap<>();
    /**
     * When true, drawBitmaps, drawWipeTop and drawWipeRight return their matrix untouched without
     * drawing.
     */
    public boolean cancelled = false;

    /**
     * Keeps the caller's list by reference and rasterizes every line at scale 1 immediately.
     */
    public TextLineEffect(ArrayList<LineInfo> lineInfos){
        this.lines = lineInfos;
        buildBitmaps(lineInfos);
    }

    /**
     * e.g. start 0, duration 400 and t 200 give 0.5; from t 361 (400-39) on it returns 1, and a
     * duration of 5000 is treated as 1000.
     */
    public float progress(long t, long startTime, long duration) {
        long realDuration =  (duration > maxDuration) ? maxDuration : duration;
        if (t < startTime) {
            return 0f;
        } else if (t < startTime + realDuration - 39) { // the last 39ms already count as finished
            return (t - startTime) * 1f / realDuration;
        } else {
            return 1;
        }
    }
    /**
     * Scales the whole block, then shifts its scaled center onto (centerX, centerY); e.g. three
     * 40x50 glyphs stacked vertically form a 40x150 block, which at scale 2 centered on (300, 400)
     * starts at (260, 250).
     */
    public Matrix makeLineMatrix(ArrayList<Bitmap> bitmaps, float scale, float centerX, float centerY, boolean isVertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        matrix.postTranslate(centerX - (measureWidth(bitmaps, isVertical) * scale / 2f),
                centerY - (scale * measureHeight(bitmaps, isVertical) / 2f));
        return matrix;
    }
    /**
     * The block is drawn in local coordinates under matrix and restored afterwards, so the
     * caller's transform is untouched.
     */
    public Matrix drawBitmaps(Canvas canvas,  Matrix matrix, ArrayList<Bitmap> bitmaps,boolean isVertical) {
        if (cancelled) {
            return matrix;
        }
        canvas.save();
        canvas.concat(matrix);
        drawLines(canvas,bitmaps,isVertical);
        canvas.restore();
        return matrix;
    }
    /**
     * Skips the work when every line already has a scale. One scale is shared by all lines: the
     * smaller of the fixed glyph-based scale and the scale that fits the longest block into the
     * free canvas length along the layout axis.
     */
    public void computeScales(Canvas canvas,boolean isVertical) {
        if (scales.size() == lineBitmaps.size()) {
            return;
        }
        Paint defaultTextPaint = new Paint();
        defaultTextPaint.setTextSize(36f);
        Rect textSize = TextDrawUtils.getTextWidthHeight("正",defaultTextPaint);
        float fixedScale = canvas.getWidth() / (textSize.height() * 15f);
        float availableSpace;
        int maxLength = 0;//需要排列的长度
        if(isVertical){
            //竖向
            availableSpace = (canvas.getHeight() - offsetY - margin) * 1f;
            for(int i = 0; i < lineBitmaps.size(); i++){
                int b = measureHeight(lineBitmaps.get(i),isVertical);
                if(b > maxLength){
                    maxLength = b;
                }
            }
        }else{
            //横向
            availableSpace = (canvas.getWidth() - offsetX - spacing) * 1f;
            for(int i = 0; i < lineBitmaps.size(); i++){
                int b = measureWidth(lineBitmaps.get(i),isVertical);
                if(b > maxLength){
                    maxLength = b;
                }
            }
        }
        // e.g. 1000 pixels available and a longest block of 800 give 1.25, which replaces a fixed
        // scale of 2. If every block has length 0 and the space is positive, the float division
        // yields infinity and fixedScale is kept.
        float scaledSpace = availableSpace / maxLength;

        // Determine scale factor
        float scale = fixedScale;
        if (fixedScale > scaledSpace) {
            scale = scaledSpace;
        }
        for(int i = 0; i < lineBitmaps.size(); i++){
            scales.put(i, scale);
        }
    }
    // Largest scaled height among count lines starting at start
    public float measureSpan(int start, int count) {
        float maxHeight = 0f;
        for (int i = 0; i < count; i++) {
            int index = start + i;
            float height;
            // Indices at or past scales.size() count as height 0, so a span running past the last
            // line only measures the existing ones; heights use the field vertical.
            if (index < scales.size()) {
                float scale = scales.get(index);
                height = getLineHeight(index) * scale;
            } else {
                height = 0f;
            }
            if (height > maxHeight) {
                maxHeight = height;
            }
        }
        return maxHeight;
    }
    /**
     * Measures in the direction of the field vertical and returns 0 for any index past the last
     * line, which includes every index after release.
     */
    public int getLineHeight(int i) {
        if (i < lineBitmaps.size()) {
            return measureHeight(lineBitmaps.get(i), vertical);
        }
        return 0;
    }
    public int getLineWidth(int i) {
        if (i < lineBitmaps.size()) {
            return measureWidth(lineBitmaps.get(i), vertical);
        }
        return 0;
    }
    /**
     * Reveals the block top to bottom: it draws the whole block, then clears from y*height
     * downward; e.g. height 200 at t 0.5 gives y 0.75 and clears rows 150 to 200.
     */
    public Matrix drawWipeTop(Canvas canvas, float t, ArrayList<Bitmap> bitmaps, Matrix matrix) {
        if (cancelled) {
            return matrix;
        }
        canvas.save();
        canvas.concat(matrix);
        int width = measureWidth(bitmaps, vertical),height = measureHeight(bitmaps, vertical);
        drawLines(canvas, bitmaps, vertical);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float y = 2 * t - t * t;
        canvas.drawRect(new RectF(0,(y * height),width,height), paint);
        canvas.restore();
        return matrix;
    }
    public void buildBitmaps(ArrayList<LineInfo> linesInfo) {
        // Cleared first, so calling this again replaces the line bitmaps instead of appending to
        // them.
        lineBitmaps.clear();
        // Create bitmaps
        for (int i = 0; i < linesInfo.size(); i++) {
            ArrayList<Bitmap> bitmaps;
            LineInfo line = linesInfo.get(i);
            if(line.isKaraoke()){
                String[] colors = line.getKaraokeColors();
                // The karaoke pair is swapped, so the kept bitmaps use the second configured
                // color: {A, B} becomes {B, A} and colors[0] is B. At least two karaoke colors are
                // required.
                colors = new String[]{colors[1],colors[0]};
                if(line.getRenderMode() == 3){//单词渐变模式
                    createWordBitmaps(1f,line.getWordInfos(),null,line.getWordMargin(),line.isVertical());
                    bitmaps = createWordBitmaps(1f,line.getWordInfos(),colors[0],line.getWordMargin(),line.isVertical());
                }else if(line.getRenderMode() == 2){//光球模式选择
                    createGradientCharBitmaps(line,1f,line.getGradientColors(),line.getGradientPosition());
                    bitmaps = createCharBitmaps(line,1f,colors[0]);
                }else{
                    bitmaps = createCharBitmaps(line,1f,colors[0]);
                    createCharBitmaps(line,1f,colors[1]);
                }
            }else{
                //普通渐变模式
                if(line.getRenderMode() == 3){//单词渐变模式
                    ArrayList<WordInfo> words = line.getWordInfos();
                    String textColor = null;
                    float wordSpace = line.getWordMargin();
                    boolean isVertical = line.isVertical();
                    bitmaps = createWordBitmaps(1f,words,textColor,wordSpace,isVertical);
                }else if(line.getRenderMode() == 2){//光球模式
                    String[] gradientColors = line.getGradientColors();
                    bitmaps = createGradientCharBitmaps(line,1f,gradientColors, line.getGradientPosition());
                }else{
                    String textColor;
                    if(line.isGradient()){
                        String[] gradientColors = line.getGradientColors();
                        // The string on the left makes this a string concatenation, giving "A,B"
                        // for colors A and B; at least two gradient colors are needed.
                        textColor = gradientColors[0] + ',' + gradientColors[1];
                    }else{
                        textColor = line.getTextColor();
                    }
                    bitmaps = createCharBitmaps(line,1f, textColor);
                }
            }
            String emojiColors = line.getEmojiColor();
            if(!TextUtils.isEmpty(emojiColors)){//有配置emojiColor需要处理
                if(line.getRenderMode() == 3) {//单词渐变模式
                    createWordBitmaps(1f,line.getWordInfos(),emojiColors,line.getWordMargin(),line.isVertical());
                }else{
                    createCharBitmaps(line,1f,emojiColors);
                }
            }
            // Appended once per line in every branch, keeping lineBitmaps aligned with lines.
            lineBitmaps.add(bitmaps);
        }
    }
    @Override
    public void release() {
        if (lineBitmaps != null) {
            for (int i = 0; i < lineBitmaps.size(); i++) {
                if(lineBitmaps.get(i) != null){
                    for(int j = 0; j < lineBitmaps.get(i).size();j++){
                        lineBitmaps.get(i).get(j).recycle();
                    }
                    lineBitmaps.get(i).clear();
                }
            }
            lineBitmaps.clear();
        }
        bitmap = null;
    }

    /**
     * Runs only while matrices is empty, calling drawAt with drawing skipped at each line's begin
     * time and at its end, both scaled by 1000 to microseconds.
     */
    public void prepareFrames(Canvas c) {
        if (matrices.size() == 0) { // only prepare if unprepared
            for (int i = 0; i < lines.size(); i++) {
                LineInfo lineInfo = lines.get(i);
                drawAt(c, lineInfo.getBeginTime() * 1000L, true);
                drawAt(c, (lineInfo.getBeginTime() + lineInfo.getDuration()) * 1000L, true);
            }
        }
    }

    @Override
    public void drawFrame(Canvas c, long timeUs) {
        drawAt(c,timeUs,false);
    }

    /**
     * Returns the last line whose begin time is at or before time, or -1 before the first; begin
     * times 0, 500, 1200 and a time of 800 give 1.
     */
    public int findLineIndex(long time){
        int currLineIdx = -1;
        for (int i =0;i < lines.size();i++) {
            LineInfo lineInfo = lines.get(i);
            long startTime = lineInfo.getBeginTime();
            lineInfo.getDuration();
            if (time >= startTime) currLineIdx = i;
        }
        return currLineIdx;
    }
    /**
     * Vertical stacking takes the widest bitmap, while horizontal layout sums the widths; e.g.
     * widths 30, 40, 20 give 40 and 90, and an empty list gives 0.
     */
    public int measureWidth(ArrayList<Bitmap> bitmaps,boolean isVertical){
        int result = 0;
        if(isVertical){
            //竖排排列,取宽度最大值
            for(Bitmap bitmap:bitmaps){
                if(bitmap.getWidth() > result){
                    result = bitmap.getWidth();
                }
            }
        }else{
            //横排排列,宽度累加
            for(Bitmap bitmap:bitmaps){
                result += bitmap.getWidth();
            }
        }
        return result;
    }
    /**
     * The mirror of measureWidth: heights add up when vertical and take the maximum when
     * horizontal.
     */
    public int measureHeight(ArrayList<Bitmap> bitmaps,boolean isVertical){
        int result = 0;
        if(isVertical){
            //竖排排列,高度累加
            for(Bitmap bitmap:bitmaps){
                result += bitmap.getHeight();
            }
        }else{
            //横排排列,取高度最大值
            for(Bitmap bitmap:bitmaps){
                if(bitmap.getHeight() > result){
                    result = bitmap.getHeight();
                }
            }
        }
        return result;
    }
    /**
     * Places the bitmaps in a column or row starting at the local origin and centers each one
     * across the block; e.g. a 30-wide glyph in a 40-wide column is drawn at x 5, and integer
     * division rounds odd gaps down.
     */
    public void drawLines(Canvas canvas,ArrayList<Bitmap> bitmaps,boolean isVertical){
        int maxWidth = measureWidth(bitmaps,isVertical);
        int maxHeight = measureHeight(bitmaps,isVertical);
        if(isVertical){
            //竖向
            int currentY = 0;
            for(int i = 0; i < bitmaps.size();i++){
                canvas.drawBitmap(bitmaps.get(i),(maxWidth - bitmaps.get(i).getWidth()) / 2,currentY,null);
                currentY += bitmaps.get(i).getHeight();
            }
        }else{
            //横向
            int currentX = 0;
            for(int i = 0; i < bitmaps.size();i++){
                canvas.drawBitmap(bitmaps.get(i),currentX,(maxHeight - bitmaps.get(i).getHeight()) / 2,null);
                currentX += bitmaps.get(i).getWidth();
            }
        }
    }
    /**
     * Reveals the block left to right using the field vertical for layout; e.g. width 300 at t 0.5
     * clears x from 225 to 300.
     */
    public Matrix drawWipeRight(Canvas canvas, float t, ArrayList<Bitmap> bitmaps, Matrix matrix) {
        if (cancelled) {
            return matrix;
        }
        canvas.save();
        canvas.concat(matrix);
        int width = measureWidth(bitmaps, vertical),height = measureHeight(bitmaps, vertical);
        drawLines(canvas, bitmaps, vertical);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float x = 2 * t - t * t;
        canvas.drawRect(new RectF((x * width),0,width,height), paint);
        canvas.restore();
        return matrix;
    }
    public void drawAt(Canvas canvas, long timeUs,boolean skipDraw) {
        throw null;
    }
}
