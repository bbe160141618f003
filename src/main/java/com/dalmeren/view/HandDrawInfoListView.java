/*
 * Draws a horizontal timeline of hand-draw animation items and lets the user select one and drag
 * its start or end. onDraw places each item as a rounded block whose horizontal extent comes from
 * its begin time and duration, stacks items of the same scene into rows, and records each block
 * and the selection handles for hit testing. handleTouch reads those recorded rectangles, so a
 * draw must have run on the current list before touches are handled. Touch state lives in
 * hitIndex, which holds an item index or a negative code, and a delayed runnable that marks a long
 * press. Handle drags change the selected item's time range and report each change to the
 * Listener.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.data.SceneInfo;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.handdraw.HandDrawInfo;
import com.valnero.animation.widget.handdraw.HandDrawObject;
import com.valnero.animation.widget.handdraw.PicHandDrawInfo;
import com.valnero.animation.widget.handdraw.SvgHandDrawInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandDrawInfoListView extends View {

    /**
     * Item index under the finger, or a code: -1 nothing, -2 left handle, -3 right handle, -4 long
     * press or a drag past the slop, after which lifting the finger leaves the selection
     * unchanged.
     */
    private int hitIndex = -1;

    private Paint fillPaint, strokePaint;
    private Paint textPaint;
    private Paint.FontMetricsInt fontMetrics;

    private List<HandDrawInfo> infos = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Block fill colors chosen by item type in getColorFor: text, picture, then SVG.
     */
    private String[] colors = {"#F5D9FF", "#D9F7FF", "#D9E6FF"};
    /**
     * Posted 500 ms after a touch down; if it runs before the finger lifts or moves, hitIndex
     * becomes -4 and the lift does not change the selection.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            hitIndex = -4;
        }
    };
    private Bitmap leftIcon, rightIcon;
    /**
     * Bounds of the two handles beside the selected block in translated canvas space; onDraw sets
     * both to null when nothing is selected, which turns handle hit tests off.
     */
    private RectF leftHandleRect, rightHandleRect;
    /**
     * Thumbnails keyed by item id, so each picture or SVG item is rendered only once.
     */
    private HashMap<String, Bitmap> bitmapCache;

    /**
     * Rebuilt on every draw; holds, per scene id, the row given to that scene's most recent item.
     */
    private HashMap<String, Integer> sceneIndexMap = new HashMap<>();

    private int paddingLeft;
    /**
     * Unpadded block bounds from the last draw, keyed by position in infos; hitTestSelect reads
     * them by the same positions.
     */
    private HashMap<Integer, RectF> rectMap = new HashMap<>();

    private HandDrawInfo selectedInfo;
    /**
     * Begin time and duration of the selected item captured on touch down over a handle; every
     * move is applied to these values, so offsets never add up across events.
     */
    private long selectedBeginTime;//ms
    private long selectedDuration;

    private Listener listener;

    public HandDrawInfoListView(Context context) {
        super(context);
        initPaints();
    }

    public HandDrawInfoListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HandDrawInfoListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        bitmapCache = new HashMap<>();
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#758195"));
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = textPaint.getFontMetricsInt();

        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#999999"));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#FD4274"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);

        leftIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hand_draw_choose_left_ico);
        rightIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hand_draw_choose_right_ico);
    }

    /**
     * Keeps the given list itself instead of a copy, so later selection and time changes act on
     * the caller's items; thumbnails already cached stay keyed by id.
     */
    public void setData(List<HandDrawInfo> data, Listener listener) {
        this.infos = data;
        this.listener = listener;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Shifts all drawing by paddingLeft; the hit tests subtract the same amount so touches
        // line up.
        canvas.translate(paddingLeft, 0);

        sceneIndexMap.clear();

        RectF seleRect = null;
        for (int i = 0; i < infos.size(); i++) {
            HandDrawInfo info = infos.get(i);
            // Row number counts up per scene: a scene's first item gets 0, its second 1, and so
            // on. Items of different scenes share rows, since each scene occupies its own time
            // span.
            int sceneIndex = getSceneIndex(info) + 1;
            setSceneIndex(info, sceneIndex);

            int left = msToPx(info.getBeginTime());
            int right = msToPx(info.getBeginTime() + info.getDuration());

            // Each row is 130 px tall with 120 px blocks, leaving a 10 px gap; row 2 spans 260 to
            // 380.
            float y = 100 + 30;
            float top = sceneIndex * y;
            float bottom = top + 120;

            RectF tempRect = new RectF(left, top, right, bottom);
            rectMap.put(i, tempRect);

            // The drawn block is inset 5 px on each side so neighbouring blocks stay apart; the
            // hit area in rectMap keeps the full width.
            RectF rectF = new RectF(left + 5, top, right - 5, bottom);
            String colorStr = getColorFor(info);
            fillPaint.setColor(Color.parseColor(colorStr));
            canvas.drawRoundRect(rectF, 10, 10, fillPaint);

            if (info instanceof TextHandDrawInfo) {
                float textY = rectF.top + rectF.height() / 4;
                // Subtracting the midpoint of the font's top and bottom centres the text
                // vertically on textY, a quarter of the block height down.
                float textBaseline = textY - (fontMetrics.bottom + fontMetrics.top) / 2;

                canvas.save();
                // Clipping keeps long text inside a narrow block.
                canvas.clipRect(rectF);
                canvas.drawText(((TextHandDrawInfo) info).getStr(), rectF.left + 10, textBaseline, textPaint);

                textY = rectF.bottom - rectF.height() / 4;
                float nameBaseline = textY - (fontMetrics.bottom + fontMetrics.top) / 2;

                canvas.drawText(info.getAnimationName(), rectF.left + 10, nameBaseline, textPaint);
                canvas.restore();
            } else if (info instanceof PicHandDrawInfo) {
                Bitmap bitmap = bitmapCache.get(info.getId());
                if (bitmap == null) {
                    // The thumbnail is cached after the first draw, so it does not follow changes
                    // to the picture made later under the same id.
                    bitmap = ((PicHandDrawInfo) info).getBitmap(60);
                    bitmapCache.put(info.getId(), bitmap);
                }
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                float dstW = rectF.width();
                // Fits the thumbnail to the block width while keeping its aspect ratio, capped at
                // 60 px tall. A 120x60 bitmap in a 200 px block draws at 120x60; in an 80 px block
                // it draws at 80x40.
                float dstH = rectF.width() * bitmap.getHeight() / bitmap.getWidth();

                if (rectF.width() > bitmap.getWidth() * 60.0f / bitmap.getHeight()) {
                    dstW = bitmap.getWidth() * 60.0f / bitmap.getHeight();
                    dstH = 60;
                }
                RectF dst = new RectF(rectF.left + 5, rectF.top + 5, rectF.left + dstW + 5, rectF.top + dstH + 5);
                canvas.drawBitmap(bitmap, src, dst, null);

                canvas.save();
                canvas.clipRect(rectF);
                float textY = rectF.bottom - rectF.height() / 4;
                float nameBaseline = textY - (fontMetrics.bottom + fontMetrics.top) / 2;

                canvas.drawText(info.getAnimationName(), rectF.left + 10, nameBaseline, textPaint);
                canvas.restore();
            } else if (info instanceof SvgHandDrawInfo) {
                Bitmap bitmap = bitmapCache.get(info.getId());
                if (bitmap == null) {
                    // Same fitting and caching as the picture branch, with the thumbnail rendered
                    // through the view's context.
                    bitmap = ((SvgHandDrawInfo) info).getBitmap(getContext(), 60);
                    bitmapCache.put(info.getId(), bitmap);
                }
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                float dstW = rectF.width();
                float dstH = rectF.width() * bitmap.getHeight() / bitmap.getWidth();

                if (rectF.width() > bitmap.getWidth() * 60.0f / bitmap.getHeight()) {
                    dstW = bitmap.getWidth() * 60.0f / bitmap.getHeight();
                    dstH = 60;
                }
                RectF dst = new RectF(rectF.left + 5, rectF.top + 5, rectF.left + dstW + 5, rectF.top + dstH + 5);
                canvas.drawBitmap(bitmap, src, dst, null);

                canvas.save();
                canvas.clipRect(rectF);
                float textY = rectF.bottom - rectF.height() / 4;
                float nameBaseline = textY - (fontMetrics.bottom + fontMetrics.top) / 2;

                canvas.drawText(info.getAnimationName(), rectF.left + 10, nameBaseline, textPaint);
                canvas.restore();
            }

            // If several items are marked selected, the last one in the list gets the handles.
            if (info.isSelected()) {
                seleRect = rectF;
            }
        }
        if (seleRect != null) {
            Rect src = new Rect(0, 0, leftIcon.getWidth(), leftIcon.getHeight());
            // Both icons are scaled to the block height and placed just outside its edges,
            // overlapping 5 px into the block.
            float scale = seleRect.height() * 1.0f / leftIcon.getHeight();
            float dstW = leftIcon.getWidth() * 1.0f * scale;
            leftHandleRect = new RectF(seleRect.left - dstW, seleRect.top, seleRect.left + 5, seleRect.bottom);
            canvas.drawBitmap(leftIcon, src, leftHandleRect, null);

            src = new Rect(0, 0, rightIcon.getWidth(), rightIcon.getHeight());
            dstW = rightIcon.getWidth() * 1.0f * scale;
            rightHandleRect = new RectF(seleRect.right - 5, seleRect.top, seleRect.right + dstW, seleRect.bottom);
            canvas.drawBitmap(rightIcon, src, rightHandleRect, null);
        } else {
            leftHandleRect = null;
            rightHandleRect = null;
        }
        canvas.restore();

    }

    /**
     * Types other than the three known ones fall back to the text color.
     */
    private String getColorFor(HandDrawInfo info) {
        if (info instanceof TextHandDrawInfo) {
            return colors[0];
        } else if (info instanceof PicHandDrawInfo) {
            return colors[1];
        } else if (info instanceof SvgHandDrawInfo) {
            return colors[2];
        } else {
            return colors[0];
        }
    }

    public void setSceneIndex(HandDrawInfo info, int index) {
        sceneIndexMap.put(info.getSceneId(), index);
    }

    private int getSceneIndex(HandDrawInfo info) {
        String sceneId = info.getSceneId();
        if (sceneIndexMap.containsKey(sceneId)) {
            return sceneIndexMap.get(sceneId);
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * Checks the handles before the blocks, since each handle overlaps its block edge and must win
     * there. Stores the hit code or item index in hitIndex. Boundaries are exclusive, and the
     * first listed block containing the point wins.
     */
    public boolean hitTestSelect(float x, float y) {
        float canvasX = x - paddingLeft;
        if(leftHandleRect!=null){
            float left = leftHandleRect.left;
            float right = leftHandleRect.right;
            float top = leftHandleRect.top;
            float bottom = leftHandleRect.bottom;
            if (canvasX > left && canvasX < right && y > top && y < bottom) {
                hitIndex = -2;
                return true;
            }
        }

        if(rightHandleRect!=null) {
            float left = rightHandleRect.left;
            float right = rightHandleRect.right;
            float top = rightHandleRect.top;
            float bottom = rightHandleRect.bottom;
            if (canvasX > left && canvasX < right && y > top && y < bottom) {
                hitIndex = -3;
                return true;
            }
        }

        for(int i=0;i<infos.size();i++){
            // Relies on the previous draw having stored a rectangle for every current index.
            RectF rectF = rectMap.get(i);

            float left = rectF.left;
            float right = rectF.right;
            float top = rectF.top;
            float bottom = rectF.bottom;
            if (canvasX > left && canvasX < right && y > top && y < bottom) {
                hitIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Same handle test as hitTestSelect without touching hitIndex, so callers can ask whether a
     * point is on a handle.
     */
    public boolean hitHandle(float x, float y) {
        float canvasX = x - paddingLeft;
        if(leftHandleRect!=null){
            float left = leftHandleRect.left;
            float right = leftHandleRect.right;
            float top = leftHandleRect.top;
            float bottom = leftHandleRect.bottom;
            if (canvasX > left && canvasX < right && y > top && y < bottom) {
                return true;
            }
        }

        if(rightHandleRect!=null) {
            float left = rightHandleRect.left;
            float right = rightHandleRect.right;
            float top = rightHandleRect.top;
            float bottom = rightHandleRect.bottom;
            if (canvasX > left && canvasX < right && y > top && y < bottom) {
                return true;
            }
        }

        return false;
    }

    private float downX, downY;
    /**
     * Converts raw screen coordinates into view coordinates, so the result does not depend on
     * which view received the event.
     */
    public boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                hitIndex = -1;
                // Clears any long-press timer left from the previous gesture before a new one is
                // armed.
                handler.removeCallbacksAndMessages(null);
                downX = x;
                downY = y;
                if (hitTestSelect(x, y)){
                    // On a handle, remember the selected item's range as the base for the drag.
                    if(hitIndex==-2||hitIndex==-3){
                        for(int i=0;i<infos.size();i++){
                            HandDrawInfo info = infos.get(i);
                            if(info.isSelected()){
                                selectedInfo = info;
                                selectedBeginTime = info.getBeginTime();
                                selectedDuration = info.getDuration();
                                break;
                            }
                        }
                    }else
                        if(hitIndex>-1){
                            handler.postDelayed(longPressRunnable, 500);
                        }
                }else{
                    // A touch on empty space also arms the long press, so holding still leaves the
                    // selection unchanged on release.
                    hitIndex = -1;
                    handler.postDelayed(longPressRunnable, 500);
                }
                // Claiming the down event is what makes the view receive the moves and the lift.
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacksAndMessages(null);
                // A lift after a tap selects the tapped item and deselects the rest; a tap on
                // empty space (-1) clears every selection. Handle drags and long presses keep the
                // selection as it was.
                if (hitIndex >= -1) {
                    for (int i = 0; i < infos.size(); i++)
                        infos.get(i).setSelected(hitIndex==i);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than 20 px on either axis cancels the long press and turns a tap on
                // an item into -4, so dragging across blocks does not select anything.
                if (Math.abs(x - downX) > 20 || Math.abs(y - downY) > 20) {
                    handler.removeCallbacksAndMessages(null);
                    if(hitIndex>-1)
                        hitIndex = -4;
                }
                if (hitIndex == -2) {
                    //拖动左端
                    int offsetX = (int) (x - downX);
                    // Moves the start by the finger offset and clamps it twice. Example with begin
                    // 2000, duration 3000 and a 1000 ms limit: an offset of 2500 would leave 500
                    // ms, so it drops to 2000, giving the range 4000 to 5000. The start also never
                    // goes before the scene's begin time.
                    long offsetTime = pxToMs(offsetX);
                    if (selectedDuration - offsetTime < HandDrawObject.mMaxAnimationDurationUs / 1000) {
                        //限制最短时长
                        offsetTime = selectedDuration - HandDrawObject.mMaxAnimationDurationUs / 1000;
                    }

                    if(selectedBeginTime + offsetTime<selectedInfo.getSceneBeginTimeMs()){
                        offsetTime = selectedInfo.getSceneBeginTimeMs() - selectedBeginTime;
                    }
                    // The end stays fixed at the original begin plus duration while the left edge
                    // moves.
                    selectedInfo.setTimeRange(offsetTime + selectedBeginTime, selectedBeginTime+selectedDuration);
                    if(listener!=null)
                        listener.onInfoChanged(selectedInfo);

                    invalidate();
                } else if (hitIndex == -3) {
                    //拖动右端
                    int offsetX = (int) (x - downX);
                    long offsetTime = pxToMs(offsetX);
                    // Moves the end by the offset, keeps the duration at or above the same limit
                    // (the constant divided by 1000 to match milliseconds), and stops the end at
                    // the scene's end time.
                    if (selectedDuration + offsetTime < HandDrawObject.mMaxAnimationDurationUs / 1000) {
                        //限制最短时长
                        offsetTime = HandDrawObject.mMaxAnimationDurationUs / 1000 - selectedDuration;
                    }
                    if(selectedBeginTime+selectedDuration + offsetTime>selectedInfo.getSceneEndTimeMs()){
                        offsetTime = selectedInfo.getSceneEndTimeMs() - selectedBeginTime-selectedDuration;
                    }
                    selectedInfo.setTimeRange(selectedBeginTime,selectedDuration + offsetTime + selectedBeginTime);

                    if(listener!=null)
                        listener.onInfoChanged(selectedInfo);

                    invalidate();
                }
                break;
            default:
                handler.removeCallbacksAndMessages(null);
                hitIndex = -1;
                break;
        }
        // Events other than the down go on to View's default handling, and its result is returned.
        return super.onTouchEvent(event);
    }

    private int msToPx(long ms) {
        // Scales by the scene width per second. At 100 px per second, 2500 ms is 250 px.
        return (int) (SceneInfo.mWidthPerSecond * ms / 1000.0f);
    }

    private long pxToMs(int px) {
        // Inverse of msToPx, used to turn a drag distance into a time offset.
        return (long) (px * 1000 / SceneInfo.mWidthPerSecond);
    }

    /**
     * Moves items tagged with sceneTag to sceneId, then copies that scene's start and end times
     * into every item now in it, which sets the drag limits. The scenes list must contain sceneId
     * if any item is in that scene.
     */
    public void updateScene(ArrayList<SceneInfo> scenes, String sceneId, String sceneTag){
        SceneInfo tempScene = null;
        for(int i=0;i<scenes.size();i++){
            if(TextUtils.equals(scenes.get(i).getId(),sceneId)){
                tempScene = scenes.get(i);
                break;
            }
        }

        //修改场景
        for(int i=0;i<infos.size();i++){
            HandDrawInfo info = infos.get(i);
            //替换旧的场景id
            if(TextUtils.equals(info.getSceneId(), sceneTag))
                info.setSceneId(sceneId);
            //修改时间
            if(TextUtils.equals(info.getSceneId(), sceneId)){
                info.setSceneBeginTimeMs(tempScene.getStartTimeMs());
                info.setSceneEndTimeMs(tempScene.getEndTimeMs());
            }
        }

        postInvalidate();
    }

    /**
     * Receives an item each time a handle drag changes its time range, during the drag and not
     * only when it ends.
     */
    public static abstract class Listener {
        protected abstract void onInfoChanged(HandDrawInfo info);
    }

    /**
     * Does not redraw; the new offset applies from the next draw and hit test.
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }
}
