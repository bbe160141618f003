/*
 * Animates a text string being written out outline by outline, with an optional hand image
 * following the pen tip, and renders the finished text into a bitmap. parseHandDrawInfo builds two
 * text paints and the drawing area. drawGraduallyInit splits the text into per-character outline
 * contours and gives each one a slice of the 0..1 progress in proportion to its length.
 * onDrawGradually uses those slices to trace partial outlines and to fill the characters that are
 * complete. mScale, the area width over the measured text width, is shared by the gradual drawing
 * and the final bitmap, and drawGraduallyInit must run before onDrawGradually because it creates
 * the ranges and mDestPath.
 */
package com.valnero.animation.widget.handdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TextHandDrawObject extends HandDrawObject{
    /**
     * One entry per outline contour, in character order; a character with an empty outline still
     * adds a single zero entry.
     */
    public ArrayList<Float> mContourLengths; //存储每一轮廓的长度
    public String mContent;

    /**
     * Parallel to mContourLengths: each contour's share of total progress, with begin and end
     * being cumulative length divided by total length.
     */
    public ProgressRange []mContourProgressRanges; //存储每一轮廓的范围
    /**
     * Stroke paint used for the partly traced outlines.
     */
    public Paint mDestPaint;
    public Path mDestPath;
    /**
     * Set to stroke style at parse time, but onDrawGradually switches it to fill when it draws the
     * completed characters.
     */
    public Paint mSrcPaint; //原始的画笔
    /**
     * Horizontal fit factor, the draw area width divided by the measured text width, applied to
     * both axes.
     */
    public float mScale;
    public DrawFilter mDrawFilter;

    /**
     * One range per character, from its first contour's begin to its last contour's end; used to
     * decide which characters are complete.
     */
    public ProgressRange[] mWordProgressRanges;

    /**
     * Scale starts at 1 until drawGraduallyInit or createFinalBitmap replace it with the fitted
     * value.
     */
    public TextHandDrawObject(Context context, TextHandDrawInfo handDrawInfo, HandGesture handGesture) {
        super(context, handDrawInfo, handGesture);
        mContourLengths = new ArrayList<>();
        // Adds antialiasing and bitmap filtering to the canvas that builds the final bitmap.
        mDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mScale = 1.0f;
        init();
    }

    @Override
    public void onDrawGradually(Canvas canvas, float curProgress) {
        // Nothing can be traced until drawGraduallyInit has built the ranges, and zero progress
        // draws nothing at all, not even the hand.
        if(mContourProgressRanges==null||mContourProgressRanges.length==0){
            return ;
        }
        if(curProgress==0.0f){
            return ;
        }
        canvas.save();

        // Scaling about the area center lets the text be laid out at its natural size, centered in
        // the area, and then stretched to fill the area width.
        canvas.scale(mScale, mScale, mDrawArea.centerX(), mDrawArea.centerY());

        Rect rect = new Rect();
        mSrcPaint.getTextBounds(mContent, 0, mContent.length(), rect);

        Paint.FontMetricsInt fontMetricsInt = mSrcPaint.getFontMetricsInt();

        Rect r2 = getTextWidthHeight(mContent, mDestPaint);

        // Places the baseline so the midpoint of the font's top and bottom lies on the area
        // center; for example, top -40 and bottom 10 put the baseline 15 below the center.
        float yStart = mDrawArea.centerY() - (fontMetricsInt.bottom+fontMetricsInt.top)/2;
        float xStart = mDrawArea.centerX() - r2.width()/2;

        // Builds the full text outline at its drawn position; the measure keeps its own copy, so
        // mDestPath is cleared and reused to collect the visible partial outlines.
        mSrcPaint.getTextPath(mContent, 0, mContent.length(), xStart, yStart, mDestPath);
        PathMeasure pathMeasure = new PathMeasure(mDestPath, false);
        mDestPath.reset();
        float curPathLength;
        // Contours of the full path are matched to mContourProgressRanges by order, skipping the
        // zero entries of characters that have no outline.
        int curIndex = skipEmptyContours(0);

        boolean canDraw = false;
        //找到当前字母
        //尝试移动hand
        curPathLength = (curProgress -
                mContourProgressRanges[curIndex].getBeginProgress())/(mContourProgressRanges[curIndex].getEndProgress() -
                mContourProgressRanges[curIndex].getBeginProgress());
        // Fraction of the current contour to show: with range 0.4..0.6 and progress 0.5 it is 0.5;
        // contours not yet reached give negatives and draw nothing, and finished ones are clamped
        // to 1.
        if(curPathLength>1.0f){
            curPathLength = 1.0f;
        }
        // Only a partly drawn contour moves the hand, and mPos keeps the tip position of the last
        // such contour.
        if(curPathLength<1.0f&&curPathLength>0){
            canDraw = true;
            pathMeasure.getPosTan(pathMeasure.getLength()*curPathLength, mPos, mTan);
        }

        while(true) {
            // Appends the visible prefix of this contour, starting each piece with a move so
            // separate contours are not joined.
            pathMeasure.getSegment(0, pathMeasure.getLength()*curPathLength, mDestPath, true);
            if(!pathMeasure.nextContour()) {
                break;
            }
            else{
                curIndex = skipEmptyContours(curIndex+1);

                curPathLength = (curProgress -
                        mContourProgressRanges[curIndex].getBeginProgress())/(mContourProgressRanges[curIndex].getEndProgress() -
                        mContourProgressRanges[curIndex].getBeginProgress());

                if(curPathLength>1.0f){
                    curPathLength = 1.0f;
                }
                if(curPathLength<1.0f&&curPathLength>0){
                    canDraw = true;
                    pathMeasure.getPosTan(pathMeasure.getLength()*curPathLength, mPos, mTan);
                }
            }
        }
        canvas.save();
        canvas.drawPath(mDestPath, mDestPaint);
        //尝试添加手
        if(canDraw&&mHandGesture!=null) {
            // The hand is drawn at the pen tip with the inverse scale, so it keeps its own size
            // despite the canvas scaling.
            mHandGesture.draw(canvas, (int)mPos[0], (int)mPos[1], 1.0f/mScale);
        }
        canvas.restore();


        //显示单个字符
        int charNum = mContent.length();
        // Counts the characters whose whole progress range is done; if every character is done,
        // the whole string is filled.
        for(int i=0;i<mContent.length();i++){
            if(curProgress<mWordProgressRanges[i].getEndProgress()){
                charNum  = i;
                break;
            }
        }
        if(charNum>=0) {
            String s = mContent.substring(0, charNum);

            // Completed characters are filled over their traced outlines, at the same origin.
            mSrcPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(s, xStart, yStart, mSrcPaint);

        }

        canvas.restore();
    }

    @Override
    public void parseHandDrawInfo() {
        super.parseHandDrawInfo();
        TextHandDrawInfo textHandDrawInfo = (TextHandDrawInfo)mHandDrawInfo;
        //解析字符的内容
        mContent = textHandDrawInfo.getStr();
        mSrcPaint = new Paint();
        mSrcPaint.setTextSize(((TextHandDrawInfo) mHandDrawInfo).getTextSize());
        mSrcPaint.setStyle(Paint.Style.STROKE);

        mDestPaint = new Paint();
        mDestPaint.setTextSize(((TextHandDrawInfo) mHandDrawInfo).getTextSize());
        mDestPaint.setStyle(Paint.Style.STROKE);


        //初始化绘制区域
        Rect textWidthHeight = getTextWidthHeight(mContent, mSrcPaint);
        // A given area is copied; otherwise the area becomes the measured text box centered on the
        // info's center point, and it is written back to the info.
        if(mHandDrawInfo.getDrawArea()!=null){
            RectF rectF = mHandDrawInfo.getDrawArea();
            mDrawArea = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
        }
        else{
            //以中心点居中
            float xStart = mHandDrawInfo.getCenterX();

            float yStart = mHandDrawInfo.getCenterY();
            float xEnd = xStart+ textWidthHeight.width()/2;
            float yEnd = yStart + textWidthHeight.height()/2;
            xStart = xStart-  textWidthHeight.width()/2;
            yStart = yStart -  textWidthHeight.height()/2;



            mDrawArea = new RectF(xStart, yStart, xEnd, yEnd);

            mHandDrawInfo.setDrawArea(new RectF(xStart, yStart, xEnd, yEnd));

        }

        if(((TextHandDrawInfo) mHandDrawInfo).isGradient()){ //如果使用渐变色
            String []gradientColors = ((TextHandDrawInfo) mHandDrawInfo).getGradientColors();
            int startColor = Color.parseColor(gradientColors[0]);
            int endColor = Color.parseColor(gradientColors[1]);
            // Vertical gradient over one text height, centered on the area center, which is where
            // onDrawGradually places the glyphs before scaling.
            LinearGradient linearGradient =  new LinearGradient(0, mDrawArea.centerY() - textWidthHeight.height()/2, 0,
                    mDrawArea.centerY() + textWidthHeight.height()/2, startColor, endColor,
                    Shader.TileMode.CLAMP);
            mSrcPaint.setShader(linearGradient);
        }
        else{ //不使用渐变色
            mSrcPaint.setColor(Color.parseColor(((TextHandDrawInfo) mHandDrawInfo).getTextColor()));
            mSrcPaint.setShader(null);
        }

        //设置目的画笔
        if(((TextHandDrawInfo) mHandDrawInfo).isGradient()){ //如果使用渐变色
            String []gradientColors = ((TextHandDrawInfo) mHandDrawInfo).getGradientColors();
            int startColor = Color.parseColor(gradientColors[0]);
            int endColor = Color.parseColor(gradientColors[1]);
            // The stroke paint gets the same gradient, so traced outlines and filled characters
            // match in color.
            LinearGradient linearGradient =  new LinearGradient(0, mDrawArea.centerY() - textWidthHeight.height()/2, 0,
                    mDrawArea.centerY() + textWidthHeight.height()/2, startColor, endColor,
                    Shader.TileMode.CLAMP);
            mDestPaint.setShader(linearGradient);
        }
        else{ //不使用渐变色
            mDestPaint.setColor(Color.parseColor(((TextHandDrawInfo) mHandDrawInfo).getTextColor()));
            mDestPaint.setShader(null);
        }
    }

    @Override
    public void drawGraduallyInit() {
        //计算所有区域的长度
        Rect textWidthHeight = getTextWidthHeight(mContent, mSrcPaint);
        //计算scale
        float rectWidth = mDrawArea.width();
        float textWidth = textWidthHeight.width();

        // Fits the text width to the area; for example, a 300-wide area and 150-wide text give a
        // scale of 2.
        float scaleX = rectWidth/(textWidth*1.0f);

        mScale = scaleX;

        mContourLengths.clear();
        Map<Integer, Integer> startIndex = new HashMap<>();

        Map<Integer, Integer> endIndex = new HashMap<>();

        float totalLength = 0.0f;
        for(int i=0;i<mContent.length();i++){
            Path path  = new Path();
            // Each character is outlined on its own at the origin; only the lengths are used, so
            // the position does not matter.
            mSrcPaint.getTextPath(mContent, i, i+1, 0, 0, path);
            PathMeasure pathMeasure = new PathMeasure(path, false);

            // The measure holds its own copy, so resetting the path does not affect the measuring.
            path.reset();
            startIndex.put(i, mContourLengths.size());

            while(true) {
                // The first contour is added even when the outline is empty, so each character
                // owns at least one entry and its start and end indexes always form a valid range.
                mContourLengths.add(pathMeasure.getLength());
                totalLength += pathMeasure.getLength();
                if(!pathMeasure.nextContour()) {
                    break;
                }
            }

            endIndex.put(i, mContourLengths.size()-1);

        }
        //设置进度区间
        mContourProgressRanges = new ProgressRange[mContourLengths.size()];

        float curLen = 0.0f;
        // Ranges are cumulative length over total length: lengths 30, 10 and 60 give 0 to 0.3, 0.3
        // to 0.4, and 0.4 to 1.
        for(int i=0;i<mContourLengths.size();i++){
            ProgressRange progressRange = new ProgressRange();
            progressRange.setBeginProgress(curLen/totalLength);
            curLen+=mContourLengths.get(i);
            progressRange.setEndProgress(curLen/totalLength);
            mContourProgressRanges[i] = progressRange;
        }

        //设置每个word的范围
        mWordProgressRanges = new ProgressRange[mContent.length()];
        // A character's range runs from its first contour's begin to its last contour's end, using
        // the indexes recorded above.
        for(int i=0;i<mContent.length();i++){
            int first = startIndex.get(i);
            int end = endIndex.get(i);
            ProgressRange progressRange = new ProgressRange();
            progressRange.setBeginProgress(mContourProgressRanges[first].getBeginProgress());
            progressRange.setEndProgress(mContourProgressRanges[end].getEndProgress());
            mWordProgressRanges[i] = progressRange;
        }

        //创建目的path
        mDestPath = new Path();
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public void onAreaChange() {
        // Re-centers the gradients on the draw area, which may have moved, and then rebuilds the
        // final bitmap.
        Rect textWidthHeight =getTextWidthHeight(mContent, mSrcPaint);

        if(((TextHandDrawInfo) mHandDrawInfo).isGradient()){ //如果使用渐变色
            String []gradientColors = ((TextHandDrawInfo) mHandDrawInfo).getGradientColors();
            int startColor = Color.parseColor(gradientColors[0]);
            int endColor = Color.parseColor(gradientColors[1]);
            LinearGradient linearGradient =  new LinearGradient(0, mDrawArea.centerY() - textWidthHeight.height()/2, 0,
                    mDrawArea.centerY() + textWidthHeight.height()/2, startColor, endColor,
                    Shader.TileMode.CLAMP);
            mSrcPaint.setShader(linearGradient);
        }
        else{ //不使用渐变色
            mSrcPaint.setColor(Color.parseColor(((TextHandDrawInfo) mHandDrawInfo).getTextColor()));
            mSrcPaint.setShader(null);
        }

        //设置目的画笔
        if(((TextHandDrawInfo) mHandDrawInfo).isGradient()){ //如果使用渐变色
            String []gradientColors = ((TextHandDrawInfo) mHandDrawInfo).getGradientColors();
            int startColor = Color.parseColor(gradientColors[0]);
            int endColor = Color.parseColor(gradientColors[1]);
            LinearGradient linearGradient =  new LinearGradient(0, mDrawArea.centerY() - textWidthHeight.height()/2, 0,
                    mDrawArea.centerY() + textWidthHeight.height()/2, startColor, endColor,
                    Shader.TileMode.CLAMP);
            mDestPaint.setShader(linearGradient);
        }
        else{ //不使用渐变色
            mDestPaint.setColor(Color.parseColor(((TextHandDrawInfo) mHandDrawInfo).getTextColor()));
            mDestPaint.setShader(null);
        }

        createFinalBitmap();
    }

    @Override
    public void createFinalBitmap() {
        // A fresh paint with the default fill style, independent of the two stroke paints.
        Paint textPaint = new Paint();
        textPaint.setTextSize(((TextHandDrawInfo)mHandDrawInfo).getTextSize());
        Shader shader = null;

        Rect textWidthHeight = getTextWidthHeight(mContent, textPaint);

        if(((TextHandDrawInfo)mHandDrawInfo).isGradient()) { //表示使用了渐变色
            String []colors = ((TextHandDrawInfo) mHandDrawInfo).getGradientColors();
            int startColor = Color.parseColor(colors[0]);
            int endColor = Color.parseColor(colors[1]);
            // The gradient spans one text height from the bitmap top, in the unscaled coordinates
            // that the canvas scale then stretches.
            shader = new LinearGradient(0, 0, 0, textWidthHeight.height(), startColor, endColor, Shader.TileMode.CLAMP);
        }
        else{
            textPaint.setColor(Color.parseColor(((TextHandDrawInfo)mHandDrawInfo).getTextColor()));
        }

        textPaint.setShader(shader);

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();

        float scaleX = mDrawArea.width()*1.0f/textWidthHeight.width();
        mScale = scaleX;
        // The bitmap matches the area size, truncated to whole pixels.
        mFinalBitmap = Bitmap.createBitmap((int)mDrawArea.width(),(int)mDrawArea.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mFinalBitmap);
        canvas.setDrawFilter(mDrawFilter);
        canvas.scale(mScale, mScale);
        // The baseline centers the font box within one text height, and the text starts at the
        // left edge.
        canvas.drawText(mContent, 0,textWidthHeight.height()/2 - (fontMetricsInt.bottom + fontMetricsInt.top)/2, textPaint);

    }

    // Characters with an empty outline, such as a space, have no contour in the full text path.
    private int skipEmptyContours(int index){
        // Stops at the last entry, so the returned index always stays within the list.
        while(index<mContourLengths.size()-1&&mContourLengths.get(index)==0){
            index++;
        }
        return index;
    }

    /**
     * Width is the advance from measureText and height is descent minus ascent, both truncated to
     * ints; the rect always starts at 0,0.
     */
    private Rect getTextWidthHeight(String str, Paint paint){
        Rect rect = new Rect();
        float textWidth = paint.measureText(str);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int textHeight = fontMetricsInt.descent-fontMetricsInt.ascent;
        rect.left = 0;
        rect.right = (int)(textWidth);
        rect.top = 0;
        rect.bottom = textHeight;
        return rect;
    }
}
