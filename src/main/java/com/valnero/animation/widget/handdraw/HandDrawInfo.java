/*
 * Holds the saved settings for one hand-drawn element: its time window in milliseconds, its centre
 * and size, its draw-area edges, gesture settings, rotation, animation type and selection flag.
 * Instances sort by begin time, and copyInfo copies every field declared here onto another
 * instance. getDrawArea and getEndTime are computed from the stored fields rather than stored
 * themselves.
 */
package com.valnero.animation.widget.handdraw;

import app.anim.common.util.IdUtil;

import android.graphics.RectF;

import java.io.Serializable;

public class HandDrawInfo implements Comparable<HandDrawInfo>, Serializable {

    /**
     * Fixed so that serialized instances are checked against this value when they are read back.
     */
    public static final long serialVersionUID = 556699887722L;

    /**
     * Sentinel gesture ids; new instances start with GESTURE_ID_GLOBAL as their gestureId.
     */
    public static final int GESTURE_ID_NONE = -1;
    public static final int GESTURE_ID_GLOBAL = -2;

    public static final int HAND_DRAW_TYPE_TEXT = 0;
    public static final int HAND_DRAW_TYPE_PIC = 1;
    public static final int HAND_DRAW_TYPE_SVG = 2;

    public String sceneId;
    public String id;
    /**
     * In milliseconds, like duration; the end time is beginTime + duration.
     */
    public long beginTime;
    public long duration;
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public long sceneBeginTimeMs;
    public long sceneEndTimeMs;

    /**
     * Draw-area edges. All four at zero means no area is set, and getDrawArea then returns null.
     */
    public float left;
    public float top;
    public float right;
    public float bottom;

    public int gestureId = GESTURE_ID_GLOBAL;
    public float gestureSize = 0.5f;

    public int rotateDegree = 0;

    /**
     * Defaults to gradual drawing, which is also the fallback case in getAnimationName.
     */
    public GestureAnimationType gestureAnimationType = GestureAnimationType.DRAW_GRADUALLY;

    public boolean isSelected;

    /**
     * A new instance gets a "hand_draw_" id, a centre at (300, 300) and a width of 120. Its height
     * stays 0 and its time window stays empty until it is set.
     */
    public HandDrawInfo() {
        id = "hand_draw_" + IdUtil.generateId();
        setCenterX(300);
        setCenterY(300);
        setWidth(120);
    }

    /**
     * Orders by beginTime ascending. Equal begin times compare as 0, so their relative order in a
     * sort depends on the sort.
     */
    @Override
    public int compareTo(HandDrawInfo o) {
        return Long.compare(beginTime, o.beginTime);
    }

    /**
     * Stores the window as start plus length. For example, (1000, 2500) gives duration 1500.
     * Nothing checks the order, so an endTime before beginTime gives a negative duration.
     */
    public void setTimeRange(long beginTime, long endTime){
        this.beginTime = beginTime;
        duration = endTime - beginTime;
    }

    public void setCenterX(float centerX){
        this.centerX = centerX;
    }

    public void setCenterY(float centerY){
        this.centerY = centerY;
    }

    public void setWidth(float width){
        this.width = width;
    }

    public void setHeight(float height){
        this.height = height;
    }

    public void setSelected(boolean b){
        isSelected = b;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneBeginTimeMs(long sceneBeginTimeMs) {
        this.sceneBeginTimeMs = sceneBeginTimeMs;
    }

    public void setSceneEndTimeMs(long sceneEndTimeMs) {
        this.sceneEndTimeMs = sceneEndTimeMs;
    }

    public String getSceneId() {
        return sceneId;
    }

    public long getSceneBeginTimeMs() {
        return sceneBeginTimeMs;
    }

    public long getSceneEndTimeMs() {
        return sceneEndTimeMs;
    }

    /**
     * A null rect is ignored and the previous edges are kept. Only the four values are copied, not
     * the RectF reference.
     */
    public void setDrawArea(RectF rf){
        if (rf == null){
            return;
        }
        this.left = rf.left;
        this.top = rf.top;
        this.right = rf.right;
        this.bottom = rf.bottom;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime(){
        return beginTime + duration;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getGestureId() {
        return gestureId;
    }

    public void setGestureId(int gestureId) {
        this.gestureId = gestureId;
    }

    public float getGestureSize() {
        return gestureSize;
    }

    public void setGestureSize(float gestureSize) {
        this.gestureSize = gestureSize;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public GestureAnimationType getGestureAnimationType(){
        return gestureAnimationType;
    }

    public void setGestureAnimationType(GestureAnimationType gestureAnimationType){
        this.gestureAnimationType = gestureAnimationType;
    }
    
    /**
     * Writes every field declared here, including id, onto the target, so both carry the same id
     * afterwards. Fields added by subclasses are not copied here.
     */
    public void copyInfo(HandDrawInfo copy){
        copy.id = this.id;
        copy.beginTime = this.beginTime;
        copy.duration = this.duration;
        copy.centerX = this.centerX;
        copy.centerY = this.centerY;
        copy.width = this.width;
        copy.height = this.height;
        copy.isSelected = this.isSelected;
        copy.sceneId = this.sceneId;
        copy.sceneBeginTimeMs = this.sceneBeginTimeMs;
        copy.sceneEndTimeMs = this.sceneEndTimeMs;
        copy.left = this.left;
        copy.top = this.top;
        copy.right = this.right;
        copy.bottom = this.bottom;
        copy.gestureId = this.gestureId;
        copy.gestureSize = this.gestureSize;
        copy.gestureAnimationType = this.gestureAnimationType;
        copy.rotateDegree = this.rotateDegree;
    }

    public HandDrawInfo copy(){
        return null;
    }

    /**
     * Maps the type to a Chinese display label. TYPE_NONE, DRAW_GRADUALLY and a null type all fall
     * through to the gradual-draw label.
     */
    public String getAnimationName(){
        if (gestureAnimationType == GestureAnimationType.APPEAR_DIRECTLY) {
            return "直接出现";
        } else if (gestureAnimationType == GestureAnimationType.MOVE_LEFT_2_RIGHT) {
            return "从左到右移入";
        } else if (gestureAnimationType == GestureAnimationType.MOVE_TOP_2_BOTTOM) {
            return "从上到下移入";
        } else if (gestureAnimationType == GestureAnimationType.MOVE_BOTTOM_2_TOP) {
            return "从下到上移入";
        } else if (gestureAnimationType == GestureAnimationType.MOVE_RIGHT_2_LEFT) {
            return "从右到左移入";
        } else if (gestureAnimationType == GestureAnimationType.DRAW_DIRECTLY_TOP_2_BOTTOM) {
            return "从上到下画出";
        } else if (gestureAnimationType == GestureAnimationType.DRAW_DIRECTLY_LEFT_2_RIGHT) {
            return "从左到右画出";
        } else {
            return "逐渐画出";
        }
    }

    /**
     * Builds a new RectF on each call. A stored area whose four edges are all 0 is reported as
     * null, the same as an area that was never set.
     */
    public RectF getDrawArea() {
        if (left == 0 && top == 0 && right == 0 && bottom == 0){
            return null;
        }
        return new RectF(left, top, right, bottom);
    }

}
