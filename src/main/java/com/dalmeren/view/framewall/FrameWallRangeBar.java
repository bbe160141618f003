/*
 * Draws a horizontally scrollable bar of labelled time ranges (snippets, in milliseconds) under a
 * fixed centre needle, and lets the user either scroll it or drag one edge of the selected range.
 * A value maps to screen x as value * ratio + width / 2 - offset, so offset is the scroll position
 * in pixels and the needle reads offset / ratio. Touch events set dragMode and lastTouchX; a move
 * either changes an edge or scrolls. While an edge is dragged near the sides, a self-resending
 * Handler message keeps it under the finger as the bar auto-scrolls. Each scroll rebuilds the set
 * of snippets under the needle, and onDraw picks the selected snippet from that set to draw its
 * handles.
 */
package com.dalmeren.view.framewall;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 简版帧墙控件
 *
 */
@TargetApi(16)
public class FrameWallRangeBar extends View {

    /** 轨道集合 */
    private List<Snippet> snippets = new ArrayList<>();
    /**
     * 最大值
     */
    private long maxValue;
    private Paint handlePaint;

    /**
     * Shared scratch rectangle, created lazily in drawSnippet and reused by drawHandles, so
     * snippets must be drawn before handles.
     */
    private RectF tempRect;
    /** 一毫秒对应多少像素 */
    private float ratio = 1.0f;

    /** 上次移动的坐标 */
    private float lastTouchX = -1f;
    /** 按下去的 x */
    private float touchDownX = -1f;
    /** 拖动模式 */
    private int dragMode;

    private SlideListener slideListener;

    private List<SlideListener> slideListeners = new ArrayList<>();

    private CenterValueListener centerValueListener;

    /**
     * Receives the needle value in milliseconds after each applied scroll, except scrolls started
     * by setCenterNeedleValue.
     */
    public static interface CenterValueListener {
        /**
         * 中值改变回调
         *
         * @param centerValue
         */
        public void onCenterValueChanged(final long centerValue);
    }

    /** 自动滚动时附加的距离 */
    private static final int marginPixelsBeforeScroll = 5;
    /** 遮罩高度，为 0 时使用控件高度 */
    private int maskHeight = 0;
    /** 选中边界的高度 **/
    private int boundaryHeight = 0;

    private Paint boundaryPaint;

    /**
     * Decoded on the first drawHandles call; until then getSliderWidth falls back to 50 px.
     */
    private Bitmap leftHandleBitmap;

    private Bitmap rightHandleBitmap;
    /** 正在拖动的轨道 */
    private Snippet draggingSnippet;
    /** 非拖动状态下的选中轨道 */
    private Snippet lastSnippet;
    /** 当前选中轨道 */
    private Snippet selectedSnippet;
    /** 每个轨道的颜色 */
    private int snippetColor = Color.parseColor("#80F62E42");
    /** 字体颜色 */
    private int textColor = Color.parseColor("#333333");
    private Paint textPaint;
    private RectF needleRect;
    private Paint needlePaint;

    /** 当前条bar的XOffset */
    private int offset = 0;
    /**
     * Receives the change in offset in pixels, not the absolute offset.
     */
    private OffsetListener offsetListener;

    /**
     * 设置是否检查相邻轨道的占用
     *
     * @param needDrag
     */
    public void setNeedOccupyChecker(boolean needDrag) {
        // The checker keeps a reference to this same snippets list, so snippets added later are
        // still checked; turning it off removes neighbour clamping from both drag paths.
        if (needDrag) {
            if (occupyChecker == null) {
                occupyChecker = new OccupyChecker(this.snippets);
            }
        } else {
            this.occupyChecker = null;
        }
    }

    /**
     * 设置 拖动的 监听器
     *
     * @param listener
     */
    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    public void setOnOffsetChangeListener(OffsetListener listener) {
        this.offsetListener = listener;
    }

    // 正在拖着
    private boolean scheduled = false;

    /**
     * Snippets whose range spans the needle, kept in ascending sortKey order; the last element is
     * the default selection.
     */
    private List<Snippet> centerSnippets = new ArrayList<>();

    /**
     * 启动自动滚动的消息循环
     */
    private void scheduleUpdate() {
        // The flag stops a second message loop from starting while one runs; stopUpdates clears
        // it.
        if (!scheduled) {
            scheduled = true;
            scrollHandler.sendEmptyMessage(68);
        }
    }

    /**
     * Auto-scroll loop: each message handles one step and resends itself at once, so it runs until
     * stopUpdates removes the pending message and clears scheduled.
     */
    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops any duplicate pending step so only one stays queued.
            scrollHandler.removeMessages(68);
            if (selectedSnippet == null) {
                return;
            }
            float autoScrollDistance = 0;

            // 已经到了左侧
            if (lastTouchX < getWidth() / 4) {
                // Scrolls only when the finger has moved more than 2 px toward this side since the
                // press, so a press near the side without movement does nothing.
                boolean scroll = lastTouchX < touchDownX - 2;
                if (scroll) {
                    // Speed grows with depth into the outer quarter. Example: width 1000, finger
                    // at x 100 gives (100 - 250) * 100 / 1000 - 5 = -20 px per step, toward
                    // smaller values.
                    autoScrollDistance = (lastTouchX - getWidth() / 4) * 100 / getWidth() - marginPixelsBeforeScroll;
                }
            } else if (lastTouchX > getWidth() * 3 / 4) {
                boolean scroll = lastTouchX > touchDownX + 2;
                if (scroll) {
                    // Mirror case: width 1000, finger at x 900 gives (900 - 750) * 100 / 1000 + 5
                    // = 20 px per step.
                    autoScrollDistance = (lastTouchX - getWidth() * 3 / 4) * 100 / getWidth() + marginPixelsBeforeScroll;
                }
            }

            // The edge is re-applied from the last finger x on every step, so it stays under the
            // finger while content scrolls beneath it; dragMode 1 is the start edge, 2 the end
            // edge.
            if (dragMode == 1) {
                // The neighbour clamp runs before clampStart, so the 500 ms minimum length and the
                // 0 floor have the last word over the neighbour limit.
                selectedSnippet.start = positionToValue(lastTouchX + offset);
                if (null != occupyChecker) occupyChecker.clampToNeighbors(selectedSnippet);
                selectedSnippet.clampStart();

                if (slideListener != null) {
                    slideListener.onSlide(dragMode, selectedSnippet.start);
                }
                for (SlideListener li : slideListeners) {
                    li.onSlide(dragMode, selectedSnippet.start);
                }
            } else if (dragMode == 2) {
                selectedSnippet.end = positionToValue(lastTouchX + offset);
                if (null != occupyChecker) occupyChecker.clampToNeighbors(selectedSnippet);
                selectedSnippet.clampEnd(maxValue);

                if (slideListener != null) {
                    slideListener.onSlide(dragMode, selectedSnippet.end);
                }
                for (SlideListener li : slideListeners) {
                    li.onSlide(dragMode, selectedSnippet.end);
                }
            }

            // The scroll is applied after the edge update, so the new offset is used on the next
            // step.
            applyScroll(autoScrollDistance);
            invalidate();
            scrollHandler.sendEmptyMessage(68);

        }

    };


    public FrameWallRangeBar(Context context) {
        super(context);
    }

    public FrameWallRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameWallRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 手柄图片的宽度，未加载时为 50
     *
     * @return
     */
    private int getSliderWidth() {
        if (leftHandleBitmap != null) {
            return leftHandleBitmap.getWidth();
        }
        return 50;
    }

    /**
     * Returns the live list: adding or removing snippets here changes what is drawn and what the
     * occupancy checker sees.
     */
    public List<Snippet> getAllSnippets() {
        return snippets;
    }

    /**
     * 获取"中心指针位置"此刻指示的值
     *
     * @return
     */
    public long getCenterNeedleValue() {
        // Example: offset 300 px and ratio 0.1 px/ms give 3000 ms; the result is clamped to
        // 0..maxValue.
        long value = (long) (offset / ratio);

        if (value < 0) {
            value = 0;
        } else if (value > maxValue) {
            value = maxValue;
        }
        return value;
    }

    public List<Snippet> getCenterSnippets() {
        return centerSnippets;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Selection is refreshed before drawing, so onSnippetSelected can fire from inside onDraw.
        Snippet selected = refreshSelectedSnippet();
        for (Snippet snippet : snippets) {
            drawSnippet(canvas, snippet);
        }

        if (selected != null) {
            drawHandles(canvas, selected);
        }

        drawNeedle(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        float currX = event.getX();

        switch (action) {

            // 按下
            case MotionEvent.ACTION_DOWN:
                // Edges are hit-tested in screen coordinates, and the start edge is tested first,
                // so a press near both edges of a short snippet picks the start. Example:
                // tolerance 50 and start edge at x 300 select dragMode 1 for presses strictly
                // between 250 and 350.
                Snippet selected = refreshSelectedSnippet();
                if (selected == null) {
                    dragMode = 0;
                } else {
                    float start = valueToPosition(selected.start) - offset;
                    float end = valueToPosition(selected.end) - offset;
                    // 手柄宽度作为触摸容差
                    float tolerance = getSliderWidth();

                    if (currX > (start - tolerance) && currX < (start + tolerance)) {
                        dragMode = 1;
                    } else if (currX > (end - tolerance) && currX < (end + tolerance)) {
                        dragMode = 2;
                    } else {
                        dragMode = 0;
                    }
                }

                if (this.slideListener != null) {
                    this.slideListener.onSlideStart(dragMode);
                }
                for (SlideListener l : this.slideListeners) {
                    l.onSlideStart(dragMode);
                }
                lastTouchX = currX;
                touchDownX = currX;
                // Pinning draggingSnippet keeps the selection fixed for the whole gesture, even if
                // the needle leaves its range.
                draggingSnippet = selected;

                break;

            // 移动
            case MotionEvent.ACTION_MOVE:
                // Screen x plus offset is turned back into a value by positionToValue, the inverse
                // of the drawing mapping.
                if (selectedSnippet != null && dragMode != 0) {
                    if (dragMode == 1) {
                        selectedSnippet.start = positionToValue(offset + currX);

                        if (null != occupyChecker) occupyChecker.clampToNeighbors(selectedSnippet);
                        selectedSnippet.clampStart();
                    } else if (dragMode == 2) {
                        selectedSnippet.end = positionToValue(offset + currX);

                        if (null != occupyChecker) occupyChecker.clampToNeighbors(selectedSnippet);
                        selectedSnippet.clampEnd(maxValue);
                    }
                } else {
                    // Plain scroll: moving the finger left makes currX smaller and the delta
                    // positive, which raises offset and moves content left.
                    applyScroll(lastTouchX - currX);
                }

                // Starts the auto-scroll loop on the first drag move; later calls do nothing while
                // it runs.
                if (dragMode != 0) scheduleUpdate();
                // 通知拖动监听器
                if (slideListener != null && selectedSnippet != null) {
                    if (dragMode == 1) {
                        slideListener.onSlide(dragMode, selectedSnippet.start);
                        for (SlideListener l : this.slideListeners) {
                            l.onSlide(dragMode, selectedSnippet.start);
                        }
                    } else if (dragMode == 2) {
                        slideListener.onSlide(dragMode, selectedSnippet.end);
                        for (SlideListener l : this.slideListeners) {
                            l.onSlide(dragMode, selectedSnippet.end);
                        }
                    }
                }

                lastTouchX = currX;
                break;

            // 抬起
            case MotionEvent.ACTION_UP:
                // 触摸取消
            case MotionEvent.ACTION_CANCEL:
                // 停止后台update
                stopUpdates();

                // After an edge drag, the bar scrolls so the needle falls back inside the snippet
                // (see scrollToSnippet).
                if (this.selectedSnippet != null && dragMode != 0) {
                    this.scrollToSnippet(selectedSnippet);
                }

                if (this.slideListener != null) {
                    this.slideListener.onSlideEnd(dragMode);
                }
                for (SlideListener l : this.slideListeners) {
                    l.onSlideEnd(dragMode);
                }

                // Rebuilt before draggingSnippet is cleared, so the next refresh chooses from the
                // current needle position.
                updateCenterSnippets();
                draggingSnippet = null;

                dragMode = 0; // reset

                // -1 marks that no gesture is in progress; setCenterNeedleValue checks this.
                lastTouchX = -1f;
                break;

        }
        invalidate();
        super.onTouchEvent(event);

        // Always true, so the view keeps receiving the rest of the gesture.
        return true;

    }

    /**
     * 设置中间指针指示的位置值
     *
     * @param centerValue
     */
    public void setCenterNeedleValue(long centerValue) {
        // valueToPosition adds width / 2 and this subtracts it again, so the target offset is
        // value * ratio, and the scroll below covers the difference. Example: ratio 0.1, value
        // 5000 and offset 200 scroll by 300.
        int scrollDistance = (int) (valueToPosition(centerValue) - getWidth() / 2);

        // 正在来回拖动
        if (lastTouchX >= 0) {
            // Ignored while the user is touching, so outside updates do not move the bar under the
            // finger.
            return;
        }

        // The listener is detached for this scroll so a value set from outside is not reported
        // back as a change; offsetListener still fires.
        CenterValueListener savedListener = centerValueListener;
        centerValueListener = null;
        this.scroll(scrollDistance - offset);
        centerValueListener = savedListener;

    }

    private OccupyChecker occupyChecker;

    /**
     * Keeps the dragged snippet between its list neighbours, treating list order as position
     * order. Example: if the previous snippet ends at 3000 and the start is dragged to 2500, the
     * start becomes 3000.
     */
    class OccupyChecker {
        List<Snippet> tracks;

        OccupyChecker(List<Snippet> tracks) {
            this.tracks = tracks;
        }

        void clampToNeighbors(Snippet track) {
            int index = tracks.indexOf(track);
            // A snippet not in the list throws instead of being clamped.
            if (index == -1) throw new IllegalStateException("You should not check the Snippet which can not be drag");

            int previousIndex = index - 1;
            if (previousIndex >= 0 && previousIndex < tracks.size()) {
                Snippet previous = tracks.get(previousIndex);
                if (track.start < previous.end) {
                    track.start = previous.end;
                }
            }

            int nextIndex = index + 1;
            if (nextIndex >= 0 && nextIndex < tracks.size()) {
                Snippet next = tracks.get(nextIndex);
                if (track.end > next.start) {
                    track.end = next.start;
                }
            }
        }
    }

    public interface OffsetListener {
        /**
         * 左右偏移的回调（单位：像素）
         *
         * @param offset X顺移为＋，X逆移为－
         */
        public void onOffsetChanged(int offset);
    }

    /**
     * 从中间 snippet 集合中移除
     *
     * @param track
     */
    private void removeCenterSnippet(Snippet track) {
        if (centerSnippets.isEmpty()) {
            return;
        }
        if (centerSnippets.contains(track)) {
            centerSnippets.remove(track);
            // The listener hears only about snippets that were actually in the set.
            if (null != centerSnippetListener)
                centerSnippetListener.onCenterSnippetRemoved(track);
        }
    }

    private void stopUpdates() {
        scheduled = false;
        scrollHandler.removeMessages(68);
    }

    /**
     * 更新当前的中间 snippet 集合
     */
    private void updateCenterSnippets() {
        // Removal walks backwards so deleting an element does not shift the ones still to be
        // checked; additions follow in snippets order, each inserted by sortKey.
        if (!centerSnippets.isEmpty()) {
            for (int i = centerSnippets.size() - 1; i >= 0; i--) {
                Snippet track = centerSnippets.get(i);
                if (!this.isSnippetVisible(track)) {
                    removeCenterSnippet(track);
                }
            }
        }

        for (Snippet track : snippets) {
            if (this.isSnippetVisible(track) && !centerSnippets.contains(track)) {
                addCenterSnippet(track);
            }
        }
    }

    private void addCenterSnippet(Snippet track) {
        if (centerSnippets.contains(track)) {
            centerSnippets.remove(track);
        }

        // Inserts before the first entry with a larger sortKey, so equal keys go after existing
        // ones. Example: keys [1, 3, 3, 5] and a new key 3 insert at index 3.
        int position = 0;
        for (; position < centerSnippets.size(); position++) {
            Snippet l = centerSnippets.get(position);
            if (l.sortKey > track.sortKey) {
                break;
            }
        }

        centerSnippets.add(position, track);
        if (null != centerSnippetListener)
            centerSnippetListener.onCenterSnippetAdded(track);
    }

    /**
     * 滚动条滚动
     *
     * @param distance 距离
     */
    public void scroll(float distance) {
        // A positive distance raises offset and the needle value; clamping and listeners run in
        // applyScroll.
        float delta = distance;
        applyScroll(delta);
        invalidate();
    }

    /**
     * 滚动条滚到指定snippet
     *
     * @param track
     */
    private void scrollToSnippet(Snippet track) {
        // These are the screen x of each edge. If the snippet no longer spans the needle's 2 px
        // window, the dragged edge is scrolled to sit 1 px inside it: the start ends at width / 2
        // - 1, or the end at width / 2 + 1.
        float start = valueToPosition(track.start) - offset;
        float end = valueToPosition(track.end) - offset;

        if (start > getWidth() / 2 - 1 || end < getWidth() / 2 + 1) {
            if (dragMode == 1) {
                this.applyScroll(start - getWidth() / 2 + 1);
            } else if (dragMode == 2) {
                this.applyScroll(end - getWidth() / 2 - 1);
            }
        }
    }

    /**
     * 画轨道
     *
     * @param canvas
     * @param snippet
     */
    private void drawSnippet(Canvas canvas, Snippet snippet) {
        if (tempRect == null) {
            tempRect = new RectF();
        }
        if (textPaint == null) {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(40f);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(3);

        int vWidth = getWidth();
        int vHeight = getHeight();

        // A maskHeight of 0 uses the full height; the track is centred vertically and inset 2 px
        // at top and bottom.
        int trackHeight = maskHeight == 0 ? vHeight : maskHeight;
        int top = (vHeight - trackHeight) / 2;
        float start = scaleValue(snippet.start) - offset + vWidth / 2.0f;
        float end = scaleValue(snippet.end) - offset + vWidth / 2.0f;

        tempRect.set(start, top + 2, end, top + trackHeight - 2);

        textPaint.setColor(snippetColor);
        // Drawn as a 3 px stroke outline in snippetColor; the paint then switches to fill for the
        // label.
        canvas.drawRoundRect(tempRect, 0, 0, textPaint);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        String label = snippet.label;
        if (!TextUtils.isEmpty(label)) {
            // breakText counts the characters that fit the snippet width; on overflow one fewer is
            // kept and "..." appended. Example: if 6 characters of "Highlights" fit, the label
            // becomes "Highl...".
            int labelLen = textPaint.breakText(label, 0, label.length(), true, end - start, null);
            if (labelLen < label.length() && labelLen > 0) {
                label = label.substring(0, labelLen - 1) + "...";
            }
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Baseline that centres the text vertically: top is negative and bottom positive, so
            // subtracting their average moves the glyphs to the middle.
            float textY = vHeight / 2.0f - fontMetrics.top / 2 - fontMetrics.bottom / 2;
            canvas.drawText(label, (start + end) / 2, textY, textPaint);
        }

    }

    /**
     * 画拖动手柄
     *
     * @param canvas
     * @param snippet
     */
    private void drawHandles(Canvas canvas, Snippet snippet) {

        int vWidth = getWidth();
        int vHeight = getHeight();

        int maskHeight = this.maskHeight != 0 ? this.maskHeight : vHeight;
        int top = (vHeight - maskHeight) / 2;
        int bottom = top + maskHeight;
        float start = scaleValue(snippet.start) - offset + vWidth / 2;
        float end = scaleValue(snippet.end) - offset + vWidth / 2;

        if (handlePaint == null) {
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (leftHandleBitmap == null) {
            // Decoded once on first draw; getSliderWidth uses the left bitmap's width from then
            // on.
            leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.choose_left_ico);
        }
        if (rightHandleBitmap == null) {
            rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.choose_right_ico);
        }

        if (start <= getWidth() / 2.0f) {
            getWidth();
        }

        boolean showHandles = false;

        if (this.selectedSnippet == snippet) {
            // Handles sit outside the edges, two thirds of the bitmap width wide and the full mask
            // height tall; this relies on tempRect having been created by drawSnippet earlier in
            // onDraw.
            tempRect.set((int) (start - leftHandleBitmap.getWidth() * 2 / 3), top, (int) start, bottom);
            canvas.drawBitmap(leftHandleBitmap, null, tempRect, handlePaint);

            tempRect.set((int) end, top, (int) (end + rightHandleBitmap.getWidth() * 2 / 3), bottom);
            canvas.drawBitmap(rightHandleBitmap, null, tempRect, handlePaint);

            showHandles = true;
        }

        if (boundaryPaint == null) {
            boundaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boundaryPaint.setColor(0xffff7e14);
        }

        if (showHandles) {
            // Boundary bars run from one full handle width left of start to one right of end,
            // above and below the mask area, each boundaryHeight tall; at the default 0 they have
            // no height.
            tempRect.set((int) (start - leftHandleBitmap.getWidth()), top - boundaryHeight, (int) (end + leftHandleBitmap.getWidth()), top);
            canvas.drawRect(tempRect, boundaryPaint);

            tempRect.set((int) (start - leftHandleBitmap.getWidth()), bottom, (int) (end + leftHandleBitmap.getWidth()), bottom + boundaryHeight);
            canvas.drawRect(tempRect, boundaryPaint);
        }

    }

    private void applyScroll(float delta) {
        // Deltas under 0.01 px are dropped, so no listener fires for them.
        if (delta > -0.01f && delta < 0.01f) {
            return;
        }

        int oldOffset = offset;
        // Adds 0.5 before truncating. Example: offset 100 with delta 10.3 gives 110; with delta
        // -10.3, (int) 90.2 gives 90.
        offset = (int) (offset + delta + 0.5f);
        clampOffset();

        if (offsetListener != null) {
            // Reports the change after clamping, which can be smaller than delta, or 0 at either
            // end.
            offsetListener.onOffsetChanged(offset - oldOffset);
        }

        if (centerValueListener != null) {
            long value = this.getCenterNeedleValue();
            centerValueListener.onCenterValueChanged(value);
        }

        // Every applied scroll rebuilds the needle set, which can fire add and remove callbacks.
        updateCenterSnippets();
    }

    private void drawNeedle(Canvas canvas) {
        if (needlePaint == null) {
            needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            needlePaint.setColor(Color.parseColor("#FD4274"));
        }

        // Computed once from the size at first draw; a later size change does not move it.
        if (needleRect == null) {
            needleRect = new RectF();
            needleRect.set(getWidth() / 2.0f - 8, 0, getWidth() / 2.0f + 8, getHeight());
        }
        canvas.drawRoundRect(needleRect, 8f, 8f, needlePaint);
    }

    /**
     * 让当前一毫秒对应的偏移量乘以该时间表示的偏移距离
     *
     * @param value 偏移毫秒数
     * @return 偏移距离px
     */
    private float scaleValue(long value) {
        return value * ratio;
    }

    /**
     * 把坐标换算为值，并限制在 0 到最大值之间
     *
     * @param position
     * @return
     */
    private long positionToValue(float position) {
        // Inverse of valueToPosition: subtract half the width, divide by ratio, then clamp.
        // Example: width 1000, position 1000 and ratio 0.1 give 5000 ms.
        long pos = (long) ((position - getWidth() / 2) / ratio);
        if (pos < 0) {
            pos = 0;
        } else if (pos > maxValue) {
            pos = maxValue;
        }
        return pos;
    }

    /**
     * 防偏移，当偏移超过两端规定范围的时候，及时处理
     */
    private void clampOffset() {
        int vwidth = getWidth();

        if (offset < 0) {
            offset = 0;
        }
        // Adding vwidth to both sides cancels out, so offset is capped at maxValue * ratio and the
        // needle range is 0 to maxValue.
        if (offset + vwidth > (int) scaleValue(maxValue) + vwidth) {
            offset = (int) scaleValue(maxValue);
        }

    }

    /**
     * Picks, in priority order: the snippet held for the current drag, then lastSnippet if it
     * still spans the needle, then the needle-set entry with the largest sortKey.
     * onSnippetSelected fires only when the result changes to a non-null snippet.
     */
    public Snippet refreshSelectedSnippet() {
        Snippet old = selectedSnippet;
        if (draggingSnippet != null) {
            selectedSnippet = draggingSnippet;
        } else if (lastSnippet != null && isSnippetVisible(lastSnippet)) {
            selectedSnippet = lastSnippet;
        } else {
            selectedSnippet = centerSnippets.isEmpty() ? null : centerSnippets.get(centerSnippets.size() - 1);
        }

        if (this.selectedSnippet != this.lastSnippet) {
            lastSnippet = null;
        }

        if (selectedSnippet != old && selectedSnippet != null) {
            if (this.centerSnippetListener != null)
                this.centerSnippetListener.onSnippetSelected(selectedSnippet);
        }

        return this.selectedSnippet;
    }

    /**
     * 以毫秒为单位
     *
     * @param value 毫秒
     * @return 像素
     */
    private float valueToPosition(long value) {
        float position = value * ratio + getWidth() / 2;
        return position;
    }

    /**
     * True only when the range spans the centre needle: the start is at or left of width / 2 and
     * the end is at or right of it.
     */
    public boolean isSnippetVisible(Snippet snippet) {
        float start = valueToPosition(snippet.start) - offset;
        float end = valueToPosition(snippet.end) - offset;
        return start <= getWidth() / 2.0 && end >= getWidth() / 2.0;
    }

    /**
     * A range in milliseconds; sortKey orders the needle set and decides which of several
     * overlapping snippets is selected.
     */
    public static class Snippet implements Comparable<Snippet> {
        public long sortKey; // 中间集合内的排序依据
        public long start;
        public long end;
        public String label;

        void clampEnd(long maxValue) {
            // Keeps at least 500 ms after start, then caps at maxValue, so near the end the cap
            // wins. Example: start 1000 and end 1200 give end 1500.
            if (end < start + 500) {
                end = start + 500;
            }
            if (end > maxValue) {
                end = maxValue;
            }
        }

        void clampStart() {
            // Mirror rule: start is at most end - 500, then floored at 0. Example: end 1200 and
            // start 900 give start 700.
            if (start > end - 500) {
                start = end - 500;
            }
            if (start < 0) {
                start = 0;
            }
        }

        @Override
        public int compareTo(Snippet another) {
            // Orders by start only; a null argument compares as equal.
            if (another == null) return 0;
            if (this.start < another.start) return -1;
            if (this.start > another.start) return 1;
            return 0;
        }
    }

    public static interface CenterSnippetListener {
        /**
         * 轨道被删除
         *
         * @param track
         */
        public void onCenterSnippetRemoved(final Snippet track);

        /**
         * 轨道被添加
         *
         * @param track
         */
        public void onCenterSnippetAdded(final Snippet track);

        /**
         * 轨道被选中
         *
         * @param centerSnippet
         */
        public void onSnippetSelected(final Snippet centerSnippet);
    }

    private CenterSnippetListener centerSnippetListener;

    /** 设置，“轨道变化”的回调类 */
    public void setCenterSnippetListener(final CenterSnippetListener listener) {
        this.centerSnippetListener = listener;
    }

    /**
     * 轨道拖动的监听
     */
    public static interface SlideListener {
        /**
         * mode is the drag mode chosen at the press: 0 scroll, 1 start edge, 2 end edge. The value
         * passed to onSlide is the clamped edge in milliseconds.
         */
        void onSlideEnd(int mode);

        void onSlide(int mode, long value);

        void onSlideStart(int mode);
    }

    public void setMaskHeight(int h) {
        this.maskHeight = h;
        invalidate();
    }

    /**
     * Existing snippets and offset are not re-clamped to the new value until the next scroll or
     * drag.
     */
    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setCenterValueChangeListener(CenterValueListener l) {
        this.centerValueListener = l;
    }

    /**
     * Pixels per millisecond; offset is not rescaled, so the needle value becomes offset divided
     * by the new ratio.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

}
