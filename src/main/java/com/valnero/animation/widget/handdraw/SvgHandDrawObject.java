/*
 * Draws an SVG stroke by stroke as a progress value runs from 0 to 1, with a hand gesture
 * following the tip of the stroke being drawn. parseHandDrawInfo loads the SVG into svgUtils and
 * fixes mDrawArea. drawGraduallyInit then builds paths scaled to that area and gives each path a
 * share of the progress by its length, and it also renders the finished picture into mFinalBitmap.
 * onDrawGradually reads those ranges and the bitmap, so drawGraduallyInit has to run before it.
 */
package com.valnero.animation.widget.handdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SvgHandDrawObject extends HandDrawObject{

    public String svgPath;
    public Paint paint;
    public List<SvgUtils.SvgPath> paths=new ArrayList<>();
    public ProgressRange[] mProgressRanges;
    public SvgUtils svgUtils;

    public SvgHandDrawObject(Context context, SvgHandDrawInfo handDrawInfo, HandGesture handGesture) {
        super(context, handDrawInfo, handGesture);

        // paint was created in parseHandDrawInfo and is shared with svgUtils
        paint.setStyle(Paint.Style.STROKE);
        // Paint.Style.STROKE only outlines each path, so a partial segment shows as a line being
        // drawn rather than a filled shape.
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStrokeWidth(5);

        init();

    }

    @Override
    public void parseHandDrawInfo() {
        super.parseHandDrawInfo();

        SvgHandDrawInfo svgHandDrawInfo= (SvgHandDrawInfo) mHandDrawInfo;
        svgPath=svgHandDrawInfo.getPath();

        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        svgUtils=new SvgUtils(paint);
        svgUtils.load(svgPath);

        // An explicit draw area from the info is copied so later edits to mDrawArea leave the
        // info's rectangle untouched.
        if(mHandDrawInfo.getDrawArea()!=null){
            RectF temp=mHandDrawInfo.getDrawArea();
            mDrawArea=new RectF(temp.left,temp.top,temp.right,temp.bottom);
        }else {
            float centerX=mHandDrawInfo.getCenterX();
            float centerY=mHandDrawInfo.getCenterY();
            float drawWith=mHandDrawInfo.getWidth();

            RectF size=svgUtils.getViewBox();

            // The height keeps the viewBox aspect ratio: width 300 with a 100x50 viewBox gives
            // 150, and a center of (200,100) then gives left 50, right 350, top 25, bottom 175.
            float drawHeight=drawWith*(size.height())/size.width();

            float left=centerX-drawWith/2;
            float right=centerX+drawWith/2;
            float top=centerY-drawHeight/2;
            float bottom=centerY+drawHeight/2;

            mDrawArea=new RectF(left,top,right,bottom);

            // The derived area is written back to the info, so later reads of getDrawArea take the
            // first branch.
            mHandDrawInfo.setDrawArea(new RectF(left,top,right,bottom));

        }

    }


    private void fillAfter(Canvas canvas, boolean isDrawFinish, float process) {
        if (TextUtils.isEmpty(svgPath)) {
            return;
        }
        // Only the finished state is filled in, and an empty svgPath leaves the canvas untouched.
        if (isDrawFinish && process >= 1f) {
            svgUtils.drawSvgAfter(canvas, (int) mDrawArea.width(), (int) mDrawArea.height());
        }
    }

    @Override
    public void createFinalBitmap() {

        // The size is truncated to whole pixels, and Bitmap.createBitmap throws if either side is
        // zero or negative.
        mFinalBitmap= Bitmap.createBitmap((int) mDrawArea.width(), (int) mDrawArea.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas=new Canvas(mFinalBitmap);
        fillAfter(canvas, true,1);
    }

    @Override
    public void onDrawGradually(Canvas canvas, float progress) {
        if(paths==null||paths.isEmpty()){
            return;
        }

        if(progress==0.0f){
            return;
        }

        // At full progress the cached bitmap is stretched onto mDrawArea instead of redrawing
        // every path.
        if(progress>=1.0f) {
            canvas.drawBitmap(mFinalBitmap, new Rect(0, 0, mFinalBitmap.getWidth(), mFinalBitmap.getHeight()), mDrawArea, null);
            return;
        }

        canvas.save();
        Matrix matrix=new Matrix();
        // Path coordinates start at the area's origin, so shifting by its left and top edges
        // places them inside mDrawArea.
        matrix.postTranslate(mDrawArea.left, mDrawArea.top);
        canvas.concat(matrix);

        int size= paths.size();
        for(int i=0;i<size;i++){
            // mProgressRanges is indexed in step with paths, because drawGraduallyInit builds both
            // in the same pass.
            ProgressRange progressRange= mProgressRanges[i];

            if (progress < progressRange.getBeginProgress()) {
                continue;
            }
            if (progress >= progressRange.getEndProgress()) {
                SvgUtils.SvgPath p= paths.get(i);
                canvas.drawPath(p.path, p.paint);
                continue;
            }

            // The overall progress is mapped into this path's own range: with a range of 0.25 to
            // 0.75, progress 0.5 gives 0.5.
            float pathProgress = (progress - progressRange.getBeginProgress()) / (progressRange.getEndProgress() - progressRange.getBeginProgress());
            SvgUtils.SvgPath p= paths.get(i);
            // The visible segment is written into a fresh path so the stroke's own path stays
            // whole; getSegment appends to the destination path.
            Path segment = new Path();
            if (pathProgress > 1) {
                pathProgress = 1;
            }
            float stop = p.length * pathProgress;
            p.measure.getSegment(0, stop, segment, true);
            canvas.drawPath(segment, p.paint);

            if (pathProgress > 0 && pathProgress < 1) {
                if(mHandGesture!=null) {
                    // mPos is measured in path coordinates, which match the translated canvas, so
                    // the hand lands on the stroke tip.
                    p.measure.getPosTan(p.length * pathProgress, mPos, mTan);
                    mHandGesture.draw(canvas, (int)mPos[0], (int)mPos[1], 1);
                }
            }
        }

        canvas.restore();

    }


    @Override
    public void onAreaChange() {

        // Only the bitmap is rebuilt at the current area size.
        createFinalBitmap();
    }



    @Override
    public void drawGraduallyInit() {

        mFinalBitmap=null;
        paths.clear();
        // Paths are rebuilt scaled to the current draw area, replacing the cleared list.
        paths=svgUtils.getPathsForViewport((int)mDrawArea.width(), (int)mDrawArea.height());

        float totalLen=0.0f;
        for (int i = 0; i < paths.size(); i++) {
            totalLen+= paths.get(i).length;
        }

        // With lengths 100 and 300 the total is 400, so the ranges are 0 to 0.25 and 0.25 to 1,
        // and longer strokes take more of the timeline.
        mProgressRanges=new ProgressRange[paths.size()];
        float tempLen=0.0f;
        for(int i=0;i<paths.size();i++){
            ProgressRange progressRange=new ProgressRange();
            progressRange.setBeginProgress(tempLen/totalLen);
            tempLen+= paths.get(i).length;
            progressRange.setEndProgress(tempLen/totalLen);
            mProgressRanges[i]=progressRange;
        }

        createFinalBitmap();

    }

    @Override
    public boolean isDeletable(){
        return true;
    }
}
