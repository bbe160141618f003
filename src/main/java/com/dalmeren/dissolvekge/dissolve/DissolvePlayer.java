/*
 * Plays several video files side by side on a DrawPadView and lets the user rearrange them by
 * touch. Each Slot ties one MediaPlayer to a VideoLayer, a mask BitmapLayer and a clip rectangle.
 * setSources creates, prepares and starts the players; layoutGrid or refreshSources then builds
 * the layers, scales each video to cover its cell and crops it with a visible rect. Both end by
 * attaching a canvas layer whose runnable draws corner marks around the selected slot. A touch
 * listener picks a slot and a touch region, then pans the cell, moves the video inside it, resizes
 * it or pinch-zooms. The code shares the slots list, selected, currentIndex, touchRegion and
 * several reused scratch objects, and reports events through Listener.
 */
package com.dalmeren.dissolvekge.dissolve;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.dalmeren.ui.R;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.Layer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.videoeditor.DrawPadView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Supports resizing video in the layout.
 */
public class DissolvePlayer {

    private Context context;

    /**
     * Ordered slots. The list index is the grid cell index used by layoutGrid, and refreshSources
     * keeps cell geometry tied to that index. setSources replaces the whole list.
     */
    private List<Slot> slots;

    private DrawPadView drawPadView;

    /**
     * Runs on the main looper. Message 19 hides the border; it is posted 3000 ms after a finger
     * lifts and removed by hitTestSlot when a new touch lands on the selected slot.
     */
    private Handler handler;

    /**
     * Overlay layer that runs canvasRunnable to draw the selection border; it is added at the end
     * of layoutGrid and refreshSources.
     */
    private CanvasLayer canvasLayer;

    private Listener listener;

    private Paint paint;

    /**
     * Drawn inside the top-right corner of the selected clip, over the region that
     * updateHandleMode maps to the pan gesture (256).
     */
    private Drawable dragIcon;

    private CanvasRunnable canvasRunnable;

    /**
     * Arm length of each corner mark, 16 dp. drawBorder caps it at half the scaled video size.
     */
    private int handleLength;

    /**
     * Stroke width, 4 dp. Half of it is used as an inset so each stroke lies inside the clip rect.
     */
    private int borderWidth;

    /**
     * Index into slots of the current slot. clearCurrent sets it to -1, and getSlot turns any
     * out-of-range value into null.
     */
    private int currentIndex;

    /**
     * Read on each canvas frame by drawBorder; set true on touch down over a slot and false by
     * message 19.
     */
    private boolean borderVisible;

    /**
     * Shared scratch array returned by both toViewCoords and fitSize, so a caller must read both
     * values before the next call to either.
     */
    private float[] tmpPoint = new float[2];

    /**
     * Scratch rect that updateHandleMode reuses for each corner test.
     */
    private RectF handleRect = new RectF();

    /**
     * Scratch rect that panContent and resizeLayer use to build and clamp a candidate clip before
     * copying it back.
     */
    private RectF tmpRect = new RectF();

    /**
     * The high byte selects the gesture: 256 pans the clip, 512 moves the video inside it, 768
     * resizes it. For resize, the low byte picks the corner (1 top-left, 2 bottom-left, 3
     * bottom-right). For example, 771 & 0xff00 is 768 and 771 & 0xff is 3, so it resizes from the
     * bottom-right. 0 means no slot was hit, so moves do nothing.
     */
    private int touchRegion;

    /**
     * Smallest width and height, 32 dp, that resizeLayer accepts for a clip; smaller results are
     * dropped.
     */
    private int minSize;

    /**
     * Slot that receives drag, resize and border drawing. layoutGrid sets it to the first slot,
     * and startSlotAt and touch down change it.
     */
    private Slot selected;
    /**
     * Extra size, 2 dp, added to each mask layer in applyRect so the mask reaches a little past
     * the clip edges.
     */
    private final float padding;

    /**
     * Last bitmap given to setMaskBitmap. Each mask layer gets its own copy; this one is recycled
     * when replaced, in hideLayers and in release.
     */
    private Bitmap bitmap;

    /**
     * Installs the touch listener on the pad view and builds the paint and runnable; no canvas
     * layer exists until a layout call attaches one.
     */
    public DissolvePlayer(Context context, DrawPadView drawPadView) {
        this.context = context;
        this.drawPadView = drawPadView;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 19 is the hide-border message; the next canvas frame then skips drawing.
                if (msg.what == 19) {
                    borderVisible = false;
                }
            }
        };
        dragIcon = context.getResources().getDrawable(R.drawable.ico_drag);
        padding = context.getResources().getDisplayMetrics().density * 2;
        initPaint();
        setupTouch(drawPadView);
        initRunnable();
    }

    /**
     * Adds a fresh canvas layer on each call and registers the border runnable on it. It is
     * skipped when the pad returns no layer.
     */
    private void attachCanvasLayer() {
        canvasLayer = drawPadView.addCanvasLayer();
        if (canvasLayer != null) {
            canvasLayer.addCanvasRunnable(canvasRunnable);
        }
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        float density = context.getResources().getDisplayMetrics().density;
        handleLength = (int) (density * 16);
        borderWidth = (int) (density * 4);
        minSize = (int) (density * 32);
        paint.setStrokeWidth(borderWidth);
    }

    private void initRunnable() {
        // The pad calls this for each canvas frame with the frame time; drawBorder ignores the
        // time.
        canvasRunnable = (layer, canvas, posUs) -> {
            drawBorder(layer, canvas, posUs);
        };
    }

    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void releasePlayers() {
        try {
            for (Slot slot : slots) {
                slot.player.setOnCompletionListener(null);
                slot.player.stop();
                slot.player.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the state recorded in the slot, not the player's own playing flag.
     */
    public boolean isCurrentPlaying() {
        return isPlaying(getSlot(getCurrentIndex()));
    }

    /**
     * Pauses each player and marks each slot paused; a player that throws ends the loop at that
     * point.
     */
    public void pauseAll() {
        if (slots == null || slots.isEmpty()) {
            return;
        }
        try {
            for (Slot selSlot : slots) {
                selSlot.player.pause();
                selSlot.state = Slot.STATE_PAUSED;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives full volume to the first slot and mutes the rest, so only one audio track is heard.
     * startSlot also sets selected and currentIndex, so after the loop both point at the last
     * slot.
     */
    public void applyVolumes() {
        int i = 0;
        for (Slot slot : slots) {
            if (i == 0) {
                slot.player.setVolume(1f, 1f);
            } else {
                slot.player.setVolume(0, 0);
            }
            startSlot(slot);
            i++;
        }
    }

    /**
     * Starts only the first player and makes it current, without changing selected.
     */
    public boolean startFirst() {
        if (slots.isEmpty()) {
            return false;
        }
        Slot slot = slots.get(0);
        slot.player.start();
        slot.state = Slot.STATE_PLAYING;
        currentIndex = 0;
        return true;
    }

    /**
     * Does not wrap: with 3 slots and currentIndex 2 it returns; with currentIndex 0 it starts
     * slot 1 from position 0. The previous slot keeps playing.
     */
    public void playNext() {
        if (currentIndex >= slots.size() - 1) {
            return;
        }
        int nextIndex = (currentIndex + 1) % slots.size();
        Slot slot = slots.get(nextIndex);
        startSlot(slot);
        slot.player.seekTo(0);
        currentIndex = nextIndex;
    }


    /**
     * Removes the video and mask layers of each slot and the border layer from the pad.
     */
    public void removeLayers() {
        for (Slot slot : slots) {
            drawPadView.removeLayer(slot.videoLayer);
            drawPadView.removeLayer(slot.bitmapLayer);
        }
        drawPadView.removeLayer(canvasLayer);
    }

    /**
     * Hides the mask layers and recycles the mask bitmap; video layers stay visible.
     */
    public void hideLayers() {
        recycleBitmap();
        for (Slot slot : slots) {
            Layer bitmapLayer = slot.bitmapLayer;
            if (bitmapLayer != null) {
                bitmapLayer.setVisibility(Layer.INVISIBLE);
            }
        }
    }

    /**
     * With -1, getSlot returns null, so getCurrentPosition and getDuration return 0 and
     * isCurrentPlaying returns false.
     */
    public void clearCurrent() {
        currentIndex = -1;
    }

    public void clearSlots() {
        if (slots == null || slots.isEmpty()) {
            return;
        }
        releasePlayers();
        slots.clear();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Moves the video under a fixed clip by (x, y). The video must keep covering the clip, so only
     * the edge on the trailing side of the motion is checked. Example: rect.left 100, scaled half
     * width 200, center 290 (left edge 90); x = 20 gives center 310 and left edge 110, which is
     * past 100, so the center is pulled back to 300.
     */
    void moveLayer(float x, float y) {
        Layer layer = selected.videoLayer;
        RectF rect = selected.rect;
        float targetX = layer.getPositionX() + x;
        float targetY = layer.getPositionY() + y;
        float halfWidth = layer.getScaleWidth() / 2f;
        float halfHeight = layer.getScaleHeight() / 2f;
        float left, top, right, bottom;
        left = targetX - halfWidth;
        top = targetY - halfHeight;
        right = targetX + halfWidth;
        bottom = targetY + halfHeight;

        if (x > 0) {
            if (left > rect.left) {
                targetX -= (left - rect.left);
            }
        } else if (x < 0) {
            if (right < rect.right) {
                targetX += (rect.right - right);
            }
        }
        if (y > 0) {
            if (top > rect.top) {
                targetY -= (top - rect.top);
            }
        } else if (y < 0) {
            if (bottom < rect.bottom) {
                targetY += (rect.bottom - bottom);
            }
        }
        // The clip center as a fraction of the scaled video width. With width 400, video center
        // 300 and clip center 300, offset is 0.5; the visible half-extent is clip width / scaled
        // width / 2.
        float offsetX = 0.5f - (targetX - selected.centerX) / layer.getScaleWidth();
        float offsetY = 0.5f - (targetY - selected.centerY) / layer.getScaleHeight();
        layer.setPosition(targetX, targetY);
        halfWidth = rect.width() / layer.getScaleWidth() / 2f;
        halfHeight = rect.height() / layer.getScaleHeight() / 2f;
        left = offsetX - halfWidth;
        right = offsetX + halfWidth;
        top = offsetY - halfHeight;
        bottom = offsetY + halfHeight;
        layer.setVisibleRect(left, right, top, bottom);
    }

    /**
     * 获取当前 MediaPlayer 的当前位置（毫秒）。
     */
    public int getCurrentPosition() {
        Slot slot = getSlot(getCurrentIndex());
        if (slot == null || slot.player == null) {
            return 0;
        }
        return slot.player.getCurrentPosition();
    }

    /**
     * @return default to be 0
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Matches by identity. If the slot is not in the list, currentIndex stays unchanged.
     */
    private void updateCurrentIndex(Slot slot) {
        int i, size;
        for (i = 0, size = slots.size(); i < size; i++) {
            if (slot == slots.get(i)) {
                currentIndex = i;
                break;
            }
        }
    }

    /**
     * Shifts the clip rect and the video by the same delta, so the shown content is unchanged
     * while the cell moves, clamped to the pad view.
     */
    void panContent(float x, float y) {
        float centerX = selected.videoLayer.getPositionX();
        float centerY = selected.videoLayer.getPositionY();
        Layer layer = selected.videoLayer;
        RectF rect = selected.rect;

        // pan clip content.
        RectF temp = tmpRect;
        copyRect(rect, temp);
        temp.left += x;
        temp.right += x;
        temp.top += y;
        temp.bottom += y;
        float viewWidth = drawPadView.getViewWidth();
        float viewHeight = drawPadView.getViewHeight();
        float height = temp.height();
        float width = temp.width();
        float adjusted;
        // Each overflow pulls the delta back by the same amount, so the video follows the clamped
        // clip. Example: left 10, x = -30 gives -20, so x becomes -10 and left becomes 0.
        if (temp.left < 0) {
            adjusted = -temp.left;
            x += adjusted;
            temp.left = 0;
            temp.right = width;
        }
        if (temp.top < 0) {
            adjusted = -temp.top;
            y += adjusted;
            temp.top = 0;
            temp.bottom = height;
        }
        if (temp.right > viewWidth) {
            adjusted = temp.right - viewWidth;
            x -= adjusted;
            temp.right = viewWidth;
            temp.left = temp.right - width;
        }
        if (temp.bottom > viewHeight) {
            adjusted = temp.bottom - viewHeight;
            y -= adjusted;
            temp.bottom = viewHeight;
            temp.top = temp.bottom - height;
        }
        copyRect(temp, rect);
        // The video moves by the corrected delta, so the visible rect set earlier still covers the
        // same region of the frame.
        layer.setPosition(centerX + x, centerY + y);
        selected.centerX = rect.centerX();
        selected.centerY = rect.centerY();
        // Keeps the mask layer on the moved clip; applyRect does nothing while the mask is hidden.
        applyRect(selected.bitmapLayer, rect);
    }

    /**
     * Starts the slot without seeking.
     */
    public boolean startSlot(Slot slot) {
        return startSlotAt(slot, -1);
    }

    /**
     * A slot still in STATE_NONE was not started through this class, so the player is paused and
     * marked paused before the listener hears that it is ready.
     */
    void notifyReadyState(Slot slot, MediaPlayer player) {
        if (slot.state == Slot.STATE_NONE) {
            player.pause();
            slot.state = Slot.STATE_PAUSED;
        }
        if (listener != null) {
            listener.onSlotPrepared(slot);
        }
    }

    private void onPreparedSlot(Slot slot, MediaPlayer player) {
        notifyReadyState(slot, player);
    }

    /**
     * The pad content is centered inside the view, so half the margin is subtracted. Example: view
     * width 1080 and pad width 1000 give x - 40. The result is the shared tmpPoint.
     */
    private float[] toViewCoords(float x, float y) {
        int all_width = drawPadView.getWidth();
        int all_height = drawPadView.getHeight();
        float view_width = drawPadView.getViewWidth();
        float view_height = drawPadView.getViewHeight();
        tmpPoint[0] = x - (all_width - view_width) / 2f;
        tmpPoint[1] = y - (all_height - view_height) / 2f;
        return tmpPoint;
    }

    /**
     * Multiplies the slot scale by the factor and caps it at 2, which also catches an infinite
     * factor from a zero pinch distance. The zoom is refused unless the scaled video, at its
     * current center, still reaches past all four clip edges. Example: scale 0.5 times 1.1 gives
     * 0.55.
     */
    void zoomSlot(Slot slot, float scaleFactor) {
        if (slot == null) {
            return;
        }
        float sf = slot.scale * scaleFactor;
        if (sf > 2 || sf == Float.POSITIVE_INFINITY) {
            sf = 2;
        }
        VideoLayer layer = slot.videoLayer;
        RectF clip = slot.rect;
        float layerW = layer.getLayerWidth();
        float layerH = layer.getLayerHeight();
        float scaleW = layerW * sf;
        float scaleH = layerH * sf;
        if (scaleW <= clip.width() || scaleH <= clip.height()) {
            return;
        }
        float centerX = layer.getPositionX();
        float centerY = layer.getPositionY();
        if (centerX - scaleW / 2 >= clip.left || centerX + scaleW / 2 <= clip.right) {
            return;
        }
        if (centerY - scaleH / 2 >= clip.top || centerY + scaleH / 2 <= clip.bottom) {
            return;
        }
        slot.lastScale = sf;
        slot.scale = sf;
        layer.setScale(sf, sf);
        // Recomputes the crop as in moveLayer: the clip center as a fraction of the new scaled
        // size, plus half the clip size in those units.
        float centx = 0.5f - (layer.getPositionX() - clip.centerX()) / layer.getScaleWidth();
        float centy = 0.5f - (layer.getPositionY() - clip.centerY()) / layer.getScaleHeight();
        float w = clip.width() / layer.getScaleWidth() / 2;
        float h = clip.height() / layer.getScaleHeight() / 2;
        float l = centx - w;
        float t = centy - h;
        float r = centx + w;
        float b = centy + h;
        layer.setVisibleRect(l, r, t, b);
    }

    /**
     * 获取当前 MediaPlayer 的总时长（毫秒）。
     */
    public int getDuration() {
        Slot slot = getSlot(getCurrentIndex());
        if (slot == null || slot.player == null) {
            return 0;
        }
        return slot.player.getDuration();
    }

    /**
     * The listener returns true for every event, so the pad view consumes all touches.
     */
    private void setupTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float touchDownX, touchDownY;
            private boolean multiTouch;
            private PointF pointerA, pointerB;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                float x = event.getX();
                float y = event.getY();
                switch (action) {
                    // A second finger begins a pinch. Pointer A takes the last recorded
                    // first-finger position, because touchDownX/Y is updated on every move.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (event.getPointerCount() != 2) {
                            break;
                        }
                        multiTouch = true;
                        if (pointerA == null) {
                            pointerA = new PointF();
                        }
                        if (pointerB == null) {
                            pointerB = new PointF();
                        }
                        pointerA.x = touchDownX;
                        pointerA.y = touchDownY;
                        pointerB.x = event.getX(1);
                        pointerB.y = event.getY(1);
                        break;
                    // A touch on the selected slot only shows the border; hitTestSlot also cancels
                    // a pending hide and sets touchRegion. Otherwise, when a different slot is
                    // hit, the current slot is deactivated through the listener, or paused
                    // directly when there is none.
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = x;
                        touchDownY = y;
                        if (selected != null && hitTestSlot(selected, x, y)) {
                            borderVisible = true;
                            if (selected.state != Slot.STATE_PLAYING && listener != null) {
                                listener.onSlotActivated(selected);
                            }
                        } else {
                            Slot hitSlot = findSlotAt(x, y, false);
                            Slot last = getSlot(getCurrentIndex());
                            // Compares against the slot at currentIndex, which can differ from
                            // selected.
                            if (last != null && hitSlot != null && last != hitSlot) {
                                if (listener != null) {
                                    listener.onSlotDeactivated(last);
                                } else {
                                    pauseSlot(last);
                                }
                            }
                            if (hitSlot != null && hitSlot != last && hitSlot.state != Slot.STATE_PLAYING && listener != null) {
                                listener.onSlotActivated(hitSlot);
                            }
                            if (hitSlot != null) {
                                selected = hitSlot;
                                borderVisible = true;
                            }
                        }
                        break;
                    // Schedules the border to hide after 3 s unless a hide is already queued.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pointerA = pointerB = null;
                        multiTouch = false;
                        if (!handler.hasMessages(19)) {
                            handler.sendEmptyMessageDelayed(19, 3000);
                        }
                        break;
                    // Deltas are measured from the previous event because touchDown is reset at
                    // the end of this case. A 5 px drag over two events arrives as two smaller
                    // steps.
                    case MotionEvent.ACTION_MOVE:
                        if (selected != null) {
                            int count = event.getPointerCount();
                            if (count == 1) {
                                if (!multiTouch) {
                                    float dx = x - touchDownX;
                                    float dy = y - touchDownY;
                                    switch (touchRegion & 0xff00) {
                                        case 256: // top-right corner: move the whole clip
                                            panContent(dx, dy);
                                            break;
                                        case 512: // inside the clip: move the video within it
                                            moveLayer(dx, dy);
                                            break;
                                        case 768: // other corners: resize the clip
                                            resizeLayer(touchRegion, dx, dy);
                                            break;
                                    }
                                }
                            } else if (count == 2) {
                                if (multiTouch) {
                                    float originLength = distance(pointerA.x, pointerA.y, pointerB.x, pointerB.y);
                                    float newLength = distance(event.getX(), event.getY(), event.getX(1), event.getY(1));
                                    // Half the relative change in finger distance. Example: 100 to
                                    // 120 gives 0.1 and scale 1.1; 120 to 100 gives about 0.083
                                    // and scale about 0.917.
                                    float ratio = Math.abs(1 - newLength / originLength) * 0.5f;
                                    float scale;
                                    if (newLength > originLength) {
                                        scale = 1 + ratio;
                                    } else {
                                        scale = 1 - ratio;
                                    }
                                    // forceContent keeps touchRegion unchanged. The zoomed slot is
                                    // the one under the first finger, which need not be selected.
                                    Slot hitSlot = findSlotAt(event.getX(), event.getY(), true);
                                    zoomSlot(hitSlot, scale);
                                    // Stores the current finger positions so the next move
                                    // compares against them.
                                    pointerA.x = event.getX();
                                    pointerA.y = event.getY();
                                    pointerB.x = event.getX(1);
                                    pointerB.y = event.getY(1);
                                }
                            }
                        }
                        touchDownX = x;
                        touchDownY = y;
                        break;
                }
                return true;
            }
        });
    }


    public void pauseSlot(Slot slot) {
        if (slot != null && slot.player != null) {
            slot.player.pause();
            slot.state = Slot.STATE_PAUSED;
        }
    }

    /**
     * Compares only the shared prefix. Slots [a, b] against [a] return true, and a null new path
     * returns false.
     */
    public boolean matchesPaths(List<String> newPaths) {
        int count = Math.min(newPaths.size(), slots.size());
        for (int i = 0; i < count; i++) {
            String newPath = newPaths.get(i);
            if (newPath == null || !newPath.equals(slots.get(i).path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts each player, then seeks to progress times its duration; 0.25 of 10000 ms is 2500 ms.
     * Slot states are not changed.
     */
    public void seekAll(float progress) {
        if (slots == null || slots.isEmpty()) {
            return;
        }
        for (Slot slot : slots) {
            slot.player.start();
            int durationMs = slot.player.getDuration();
            int seekPos = (int) (durationMs * progress);
            slot.player.seekTo(seekPos);
        }
    }

    public boolean isPlaying(Slot slot) {
        return slot != null && slot.state == Slot.STATE_PLAYING;
    }


    /**
     * Stops and releases the players, detaches the border runnable, recycles the mask and drops
     * the context. The slots list itself is kept.
     */
    public void release() {
        if (slots != null && !slots.isEmpty()) {
            try {
                for (Slot slot : slots) {
                    slot.player.setOnCompletionListener(null);
                    slot.player.stop();
                    slot.player.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (canvasLayer != null) {
            canvasLayer.removeAllCanvasRunnable();
        }
        recycleBitmap();
        context = null;
    }


    /**
     * Twice the Euclidean distance; callers only use ratios of two results, so the factor cancels
     * out.
     */
    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(2 * (x1 - x2), 2 * (y1 - y2));
    }

    private void onStartedSlot(Slot slot, MediaPlayer player) {
        notifyReadyState(slot, player);
    }

    /**
     * Searches from last to first, so a later slot wins where rects overlap. Unless forceContent
     * is set, a hit also updates touchRegion; a miss resets it to 0.
     */
    private Slot findSlotAt(float x, float y, boolean forceContent) {
        float[] point = toViewCoords(x, y);
        float localX = point[0];
        float localY = point[1];
        for (int i = slots.size() - 1; i >= 0; i--) {
            Slot element = slots.get(i);
            VideoLayer layer = element.videoLayer;
            int halfWidth = layer.getLayerWidth() / 2;
            int halfHeight = layer.getLayerHeight() / 2;
            float scaleX = layer.getScaleWidth();    //已经缩放的宽度
            float scaleY = layer.getScaleHeight();
            float centerX = layer.getPositionX();
            float centerY = layer.getPositionY();
            RectF rect = element.rect;
            if (rect.contains(localX, localY)) {
                if (!forceContent) {
                    updateHandleMode(rect, localX, localY);
                }
                return element;
            }
        }
        touchRegion = 0;
        return null;
    }

    /**
     * Each corner zone is the clip size divided by 3.5: a 350x350 clip gets 100x100 zones. The
     * zones are tested top-right, top-left, bottom-right, bottom-left, and a point in none of them
     * gets 512.
     */
    private void updateHandleMode(RectF rect, float x, float y) {
        float left = rect.left;
        float top = rect.top;
        float right =rect.right;
        float bottom = rect.bottom;

        float handleWidth = rect.width() / 3.5f;
        float handleHeight = rect.height() / 3.5f;
        // Set region: top right corner.
        RectF handle = handleRect;
        handle.top = top;
        handle.right = right;
        handle.bottom = top + handleHeight;
        handle.left = right - handleWidth;
        if (handle.contains(x, y)) {
            touchRegion = 256;
            return;
        }
        // Set region: top left corner.
        handle.top = top;
        handle.left = left;
        handle.right = left + handleWidth;
        handle.bottom = handle.top + handleHeight;
        if (handle.contains(x, y)) {
            touchRegion = 769;
            return;
        }
        // Set region: bottom right corner.
        handle.right = right;
        handle.bottom = bottom;
        handle.left = handle.right - handleWidth;
        handle.top = handle.bottom - handleHeight;
        if (handle.contains(x, y)) {
            touchRegion = 771;
            return;
        }
        // Set region: bottom left corner.
        handle.left = left;
        handle.bottom = bottom;
        handle.right = handle.left + handleWidth;
        handle.top = handle.bottom - handleHeight;
        if (handle.contains(x, y)) {
            touchRegion = 770;
            return;
        }
        // Inside the clip, away from the corners.
        touchRegion = 512;
    }

    /**
     * The pending hide is cancelled before the hit test, even when the touch misses.
     */
    boolean hitTestSlot(Slot slot, float x, float y){
        handler.removeMessages(19);
        float[] point = toViewCoords(x, y);
        float localX = point[0];
        float localY = point[1];
        RectF rect = slot.rect;
        if (!rect.contains(localX, localY)) {
            return false;
        }
        updateHandleMode(rect, localX, localY);
        return true;
    }

    /**
     * Moves one clip corner by (x, y), clamped so the clip stays within the scaled video and the
     * pad view. The video does not move; only the clip and crop change. A code other than 1, 2 or
     * 3 leaves the clip unchanged. Example: left 100, x -50, video left edge 80 gives left 80.
     */
    void resizeLayer(int id, float x, float y) {
        // Resize target clip.
        Layer layer = selected.videoLayer;
        RectF rect = selected.rect;
        float minX, minY, maxX, maxY;
        RectF temp = tmpRect;
        copyRect(rect, temp);
        float centX = layer.getPositionX();
        float centY = layer.getPositionY();
        float halfWidth = layer.getScaleWidth() / 2f;    // 已经缩放的宽度
        float halfHeight = layer.getScaleHeight() / 2f;
        minX = centX - halfWidth;
        minY = centY - halfHeight;
        maxX = centX + halfWidth;
        maxY = centY + halfHeight;
        drawPadView.getWidth();
        drawPadView.getHeight();
        float viewWidth = drawPadView.getViewWidth();
        float viewHeight = drawPadView.getViewHeight();
        float left, top, right, bottom;
        int pcode = id & 0xff;
        switch (pcode) {
            case 1: // top-left corner
                left = rect.left + x;
                top = rect.top + y;
                if (left < minX) {
                    left = minX;
                }
                if (left < 0) {
                    left = 0;
                }
                if (top < minY) {
                    top = minY;
                }
                if (top < 0) {
                    top = 0;
                }
                temp.left = left;
                temp.top = top;
                break;
            case 2: // bottom-left corner
                left = rect.left + x;
                bottom = rect.bottom + y;
                if (left < minX) {
                    left = minX;
                }
                if (left < 0) {
                    left = 0;
                }
                if (bottom > maxY) {
                    bottom = maxY;
                }
                if (bottom > viewHeight) {
                    bottom = viewHeight;
                }
                temp.left = left;
                temp.bottom = bottom;
                break;
            case 3: // bottom-right corner
                right = rect.right + x;
                bottom = rect.bottom + y;
                if (right > maxX) {
                    right = maxX;
                }
                if (right > viewWidth) {
                    right = viewWidth;
                }
                if (bottom > maxY) {
                    bottom = maxY;
                }
                if (bottom > viewHeight) {
                    bottom = viewHeight;
                }
                temp.right = right;
                temp.bottom = bottom;
                break;
        }
        // Drops the resize whole when either side would fall below minSize, so the clip never
        // collapses.
        if (temp.width() < minSize || temp.height() < minSize) {
            return;
        }
        copyRect(temp, rect);
        // Same crop math as moveLayer, using the new clip center against the unchanged video
        // center.
        float offsetX = 0.5f - (centX - rect.centerX()) / layer.getScaleWidth();
        float offsetY = 0.5f - (centY - rect.centerY()) / layer.getScaleHeight();
        float l, r, t, b;
        halfWidth = rect.width() / layer.getScaleWidth() / 2f;
        halfHeight = rect.height() / layer.getScaleHeight() / 2f;
        l = offsetX - halfWidth;
        r = offsetX + halfWidth;
        t = offsetY - halfHeight;
        b = offsetY + halfHeight;
        layer.setVisibleRect(l, r, t, b);
        selected.centerX = rect.centerX();
        selected.centerY = rect.centerY();
        applyRect(selected.bitmapLayer, rect);
    }

    private void copyRect(RectF src, RectF dest) {
        dest.left = src.left;
        dest.right = src.right;
        dest.top = src.top;
        dest.bottom = src.bottom;
    }

    /**
     * Builds a new list with one player per path, prepared synchronously and started. A slot is
     * added after setDataSource succeeds, so a failure there leaves it out and shifts later
     * indices; a failure in prepare keeps it. The completion callback captures this slot and this
     * path.
     */
    public void setSources(List<String> paths) {
        List<Slot> slots = new ArrayList<>(paths.size());
        int i = 0, size = paths.size();
        for (; i < size; i++) {
            String path = paths.get(i);
            Slot slot = new Slot();
            slot.path = path;
            try {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(path);
                player.setOnCompletionListener(mp -> DissolvePlayer.this.onSlotCompleted(slot, path, mp));
                player.setOnPreparedListener(mp -> onStartedSlot(slot, mp));
                player.setScreenOnWhilePlaying(true);
                slot.player = player;
                slots.add(slot);
                player.prepare();
                player.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.slots = slots;
    }

    /**
     * Completion returns the slot to STATE_NONE, so isPlaying reports false for it.
     */
    private void onSlotCompleted(Slot slot, String path, MediaPlayer mp) {
        slot.state = Slot.STATE_NONE;
        if (listener != null) {
            listener.onSlotCompleted(slot, path);
        }
    }

    /**
     * Splits the pad view into row x column cells in list order. Example: 3 columns, index 4 gives
     * col 1, row 1, so the cell starts at (clipWidth, clipHeight). All mask layers share one black
     * bitmap and start hidden.
     */
    public void layoutGrid(int row, int column) {
        if (slots == null || slots.isEmpty()) {
            return;
        }
        float viewWidth = drawPadView.getViewWidth();
        float viewHeight = drawPadView.getViewHeight();
        float clipWidth = viewWidth / column;
        float clipHeight = viewHeight / row;
        Bitmap vidBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
        vidBitmap.eraseColor(Color.BLACK);
        float left, top;
        int size = slots.size();
        for (int index = 0; index < size; index++) {
            // Calc coordinates based on the current order of slots.
            int col = index % column;
            int rowIndex = index / column;
            Slot slot = slots.get(index);
            MediaPlayer player = slot.player;
            try {
                int width = player.getVideoWidth();
                int height = player.getVideoHeight();
                VideoLayer layer = drawPadView.addVideoLayer(width, height, null);
                // A slot with no layer is skipped and keeps a null rect and layers.
                if (layer == null) {
                    Log.i("dissolve", "layer is null: " + slot.path);
                    continue;
                }
                // Save layer reference to slot.
                BitmapLayer vidLayer = drawPadView.addBitmapLayer(vidBitmap);
                slot.bitmapLayer = vidLayer;
                if (vidLayer != null) {
                    vidLayer.setVisibility(Layer.INVISIBLE);
                }
                RectF clip = new RectF();
                slot.videoLayer = layer;
                slot.rect = clip;
                float[] dimens = fitSize(viewWidth, viewHeight, width, height, clipWidth, clipHeight);
                float tw = dimens[0];
                float th = dimens[1];
                slot.scale = tw / width;
                layer.setScale(slot.scale, slot.scale);
                layer.setScaledValue(tw, th);
                left = col * clipWidth;
                top = rowIndex * clipHeight;
                layer.setPosition(left + clipWidth / 2, top + clipHeight / 2);
                clip.left = left;
                clip.right = left + clipWidth;
                clip.top = top;
                clip.bottom = top + clipHeight;
                slot.centerX = clip.centerX();
                slot.centerY = clip.centerY();
                // Crop as a fraction of the scaled frame: a 540-wide cell over a 1920-wide video
                // gives w about 0.14, so u runs from about 0.36 to 0.64.
                float w = clipWidth / tw / 2;
                float h = clipHeight / th / 2;
                float l, t, r, b;
                l = 0.5f - w;
                r = 0.5f + w;
                t = 0.5f - h;
                b = 0.5f + h;
                layer.setVisibleRect(l, r, t, b);
                // Sends player output into the layer's texture; before this the player has no
                // surface.
                player.setSurface(new Surface(layer.getVideoTexture()));
                if (index == 0) {
                    selected = slot;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        attachCanvasLayer();
    }

    /**
     * Scales the source so its shorter side fills the pad view. Example: 1920x1080 in a 1080x1920
     * view gives height 1920 and width about 3413. Portrait and square sources fill the width
     * instead.
     */
    private float[] fitSize(float viewWidth, float viewHeight, float srcWidth, float srcHeight, float clipWidth, float clipHeight) {
        float sWidth;
        float sHeight;
        if (srcWidth > srcHeight) {
            sHeight = viewHeight;
            sWidth = sHeight / srcHeight * srcWidth;
        } else {
            sWidth = viewWidth;
            sHeight = sWidth / srcWidth * srcHeight;
        }
        tmpPoint[0] = sWidth;
        tmpPoint[1] = sHeight;
        return tmpPoint;
    }

    /**
     * Reorders the existing slots to match newSources, then rebuilds their layers. Without
     * restart, the path of a playing slot is kept running; if none is found, currentIndex becomes
     * 0. The call returns when the counts differ, after currentIndex has already been updated.
     */
    public void refreshSources(List<String> newSources, boolean restart) {
        if (newSources == null || newSources.isEmpty()) {
            return;
        }
        String currentPath = null;
        if (!restart) {
            for (Slot s : slots) {
                if (s.state == Slot.STATE_PLAYING) {
                    currentPath = s.path;
                    break;
                }
            }
        } else {
            currentIndex = 0;
        }
        if (currentPath == null) {
            currentIndex = 0;
        }

        List<Slot> oldSlots = slots;
        int count = newSources.size();
        if (oldSlots.size() != count) {
            return;
        }

        float viewWidth = drawPadView.getViewWidth();
        float viewHeight = drawPadView.getViewHeight();
        Bitmap vidBmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
        vidBmap.eraseColor(Color.BLACK);

        // Map slots to new positions.
        Slot from, to;
        String path;
        // Swaps contents so the slot at index i holds path i, while rects stay with the index.
        // Example: [a, b] to [b, a]: at i 0, b is found in slot 1 and swapped in; at i 1, a is
        // already there.
        for (int i = 0; i < count; i++) {
            path = newSources.get(i);
            to = findSlot(path);
            if (to != null) {
                from = oldSlots.get(i);
                if (to != from) {
                    from.swapWith(to);
                    from.path = path;
                }
            }
        }

        int vidWidth, vidHeight;
        float vidScaleX, vidScaleY;
        float w, h;
        MediaPlayer player;
        VideoLayer layer;
        BitmapLayer vidLayer;
        int size = slots.size();
        for (int index = 0; index < size; index++) {
            Slot slot = slots.get(index);
            player = slot.player;
            player.setScreenOnWhilePlaying(true);
            vidWidth = player.getVideoWidth();
            vidHeight = player.getVideoHeight();
            layer = drawPadView.addVideoLayer(vidWidth, vidHeight, null);
            if (layer == null) {
                continue;
            }

            vidLayer = drawPadView.addBitmapLayer(vidBmap);
            slot.bitmapLayer = vidLayer;
            if (vidLayer != null) {
                vidLayer.setVisibility(Layer.INVISIBLE);
            }

            slot.videoLayer = layer;
            vidScaleX = slot.scale * vidWidth;
            vidScaleY = slot.scale * vidHeight;
            layer.setScale(slot.scale, slot.scale);
            slot.videoLayer.setScaledValue(vidScaleX, vidScaleY);
            // Recenters each video on its cell, so any earlier pan inside the cell is reset.
            slot.videoLayer.setPosition(slot.rect.centerX(), slot.rect.centerY());
            slot.centerX = slot.rect.centerX();
            slot.centerY = slot.rect.centerY();
            w = slot.rect.width() / vidScaleX / 2;
            h = slot.rect.height() / vidScaleY / 2;
            float l, r, t, b;
            l = 0.5f - w;
            r = 0.5f + w;
            t = 0.5f - h;
            b = 0.5f + h;
            slot.videoLayer.setVisibleRect(l, r, t, b);
            player.setOnPreparedListener(mp -> onPreparedSlot(slot, mp));
            player.setOnCompletionListener(mp -> DissolvePlayer.this.onSlotCompleted(slot, slot.path, mp));
            player.setSurface(new Surface(layer.getVideoTexture()));
            // Players other than the kept one are stopped, re-prepared and restarted as
            // STATE_NONE; the kept one becomes current and selected.
            if (currentPath == null || !currentPath.equals(slot.path)) {
                slot.state = Slot.STATE_NONE;
                try {
                    player.stop();
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                currentIndex = index;
                selected = slot;
            }
        }
        attachCanvasLayer();
    }

    /**
     * Returns the first slot with this path; an empty path or a missing list returns null.
     */
    public Slot findSlot(String path) {
        if (TextUtils.isEmpty(path) || this.slots == null) {
            return null;
        }
        for (Slot slot : this.slots) {
            if (path.equals(slot.path)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Accepts 0 to size - 1; with 3 slots, index 3 or -1 gives null.
     */
    public Slot getSlot(int index) {
        if (index < 0 || index > slots.size() - 1) {
            return null;
        }
        return slots.get(index);
    }

    /**
     * Seeks to a fraction of the duration, for example 0.5 of 8000 ms is 4000 ms.
     */
    public boolean seekAndStart(Slot slot, float progress) {
        if (slot != null && slot.player != null) {
            int durationMs = slot.player.getDuration();
            int seekPos = (int) (durationMs * progress);
            return startSlotAt(slot, seekPos);
        }
        return false;
    }

    /**
     * Selects the slot and makes it current before starting it. A negative seekPos skips the seek.
     * The slot is marked playing only if start and seek do not throw.
     */
    public boolean startSlotAt(Slot slot, int seekPos) {
        if (slot == null || slot.player == null) {
            return false;
        }
        selected = slot;
        updateCurrentIndex(slot);
        try {
            slot.player.start();
            if (seekPos >= 0) {
                slot.player.seekTo(seekPos);
            }
            slot.state = Slot.STATE_PLAYING;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Resets currentIndex to 0 without touching selected. A negative progress starts without
     * seeking, and every slot after the first is muted.
     */
    public void startAll(float progress) {
        currentIndex = 0;
        int i = 0;
        for (int size = slots.size(); i < size; i++) {
            Slot slot = slots.get(i);
            try {
                slot.state = Slot.STATE_PLAYING;
                slot.player.start();
                slot.player.setVolume(1, 1);
                if (progress >= 0) {
                    int durationMs = slot.player.getDuration();
                    int seekPos = (int) (durationMs * progress);
                    slot.player.seekTo(seekPos);
                }
                if (i != 0) {
                    slot.player.setVolume(0, 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each mask layer gets its own immutable copy plus a DissolveFilter. applyRect acts only when
     * getVisibility() returns 0, so the layer is made visible first.
     */
    public void setMaskBitmap(Bitmap bmp) {
        recycleBitmap();
        this.bitmap = bmp;
        for (Slot slot : slots) {
            if (slot.bitmapLayer != null) {
                slot.bitmapLayer.switchBitmap(bmp.copy(bmp.getConfig(), false));
                slot.bitmapLayer.switchFilterTo(new DissolveFilter());
                slot.bitmapLayer.setVisibility(Layer.VISIBLE);
                applyRect(slot.bitmapLayer, slot.rect);
            }
        }
    }

    /**
     * Example: density 3 gives padding 6, so a 500x400 clip gets a 506x406 mask centered on it.
     */
    private void applyRect(Layer layer, RectF rect) {
        if (layer != null && layer.getVisibility() == 0) {
            layer.setPosition(rect.centerX(), rect.centerY());
            layer.setScaledValue(rect.width() + padding, rect.height() + padding);
        }
    }

    /**
     * Draws an L-shaped mark at each clip corner. Each arm is handleLength, capped at half the
     * scaled video size, and inset by half the stroke. Example: density 2 gives arms of 32 and an
     * inset of 4.
     */
    private void drawBorder(CanvasLayer parent, Canvas canvas, long posUs) {
        if (selected == null || !borderVisible) {
            return;
        }
        Paint p = paint;
        Layer layer = selected.videoLayer;
        RectF rect = selected.rect;
        float left, top, right, bottom;
        int len = handleLength;
        int part = borderWidth / 2;
        float halfWidth = layer.getScaleWidth() / 2;
        float halfHeight = layer.getScaleHeight() / 2;
        left = rect.left;
        top = rect.top;
        // Draw top-left handle.
        canvas.drawLine(left, top + part, left + (len < halfWidth ? len : halfWidth), top + part, p);
        canvas.drawLine(left + part, top, left + part, top + (len < halfHeight ? len : halfHeight), p);
        // Draw top-right handle.
        right = rect.right;
        canvas.drawLine(right, top + part, right - (len < halfWidth ? len : halfWidth), top + part, p);
        canvas.drawLine(right - part, top, right - part, top + (len < halfHeight ? len : halfHeight), p);
        Drawable dragIc = dragIcon;
        float halfHandle = handleLength / 2;
        int iw = dragIc.getMinimumWidth();
        int ih = dragIc.getMinimumHeight();
        dragIc.setBounds((int) (right - halfHandle - iw), (int) (top + halfHandle), (int) (right - halfHandle), (int) (top + halfHandle + ih));
        dragIc.draw(canvas);
        // Draw bottom-right handle.
        bottom = rect.bottom;
        canvas.drawLine(right - part, bottom, right - part, bottom - (len < halfHeight ? len : halfHeight), p);
        canvas.drawLine(right, bottom - part, right - (len < halfWidth ? len : halfWidth), bottom - part, p);
        // Draw bottom-left handle.
        canvas.drawLine(left + part, bottom, left + part, bottom - (len < halfHeight ? len : halfHeight), p);
        canvas.drawLine(left, bottom - part, left + (len < halfHeight ? len : halfHeight), bottom - part, p);
    }

    /**
     * Callbacks: activation and deactivation come from touches, completion from the player, and
     * readiness from the prepared callbacks.
     */
    public interface Listener {
        void onSlotActivated(Slot slot);

        void onSlotDeactivated(Slot slot);

        void onSlotCompleted(Slot slot, String filePath);

        void onSlotPrepared(Slot slot);
    }

    public static class Slot {
        public static final int STATE_NONE = 0X00;
        public static final int STATE_PLAYING = 0X01;
        public static final int STATE_PAUSED = 0X02;

        String path; // 对应的视频文件路径
        MediaPlayer player; // 播放器实例
        int state; // 播放状态（如 STATE_PLAYING）
        VideoLayer videoLayer; // 视频的Layer
        BitmapLayer bitmapLayer; // Mask bitmap
        /**
         * In pad-view coordinates, the same space that toViewCoords maps touches into.
         */
        RectF rect; // 布局矩形区域（用于屏幕布局和定位）

        float centerX, centerY; // 布局矩形的中心位置

        float scale; // 当前缩放比例
        float lastScale; // 上次缩放比例

        public MediaPlayer getPlayer() {
            return player;
        }

        /**
         * Swaps path, player, state, center and scale with the target.
         *
         * @param target slot to swap with
         */
        public void swapWith(Slot target) {
            // Rect, layers and lastScale stay with each slot, so refreshSources can move players
            // between cells while each cell keeps its geometry.
            String s = path;
            path = target.path;
            target.path = s;
            MediaPlayer m = player;
            player = target.player;
            target.player = m;
            int t = state;
            state = target.state;
            target.state = t;
            float f = centerX;
            centerX = target.centerX;
            target.centerX = f;
            f = centerY;
            centerY = target.centerY;
            target.centerY = f;
            f = scale;
            scale = target.scale;
            target.scale = f;
        }
    }

}
