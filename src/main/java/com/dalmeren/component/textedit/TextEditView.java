/*
 * Draws a vertical timeline editor for subtitles: a time ruler, a pill-shaped box for each
 * subtitle placed by its start time, and an add button. TimelineMetrics holds the scale, and both
 * TimeRuler and every TextWordItem share it. A vertical drag scrolls the timeline and reports
 * progress. A long press followed by a drag moves the touched word in time instead. A tap on a
 * word part or on the add icon is sent through TextEditListener.notifyThrottled. setTotalDuration
 * must be called before setTextWords, replaceWords or setMusicProgress, because they all read
 * metrics.
 */
package com.dalmeren.component.textedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.dalmeren.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TextEditView extends View {
    private List<TextWordItem> words;
    private TimeRuler ruler;
    private TimelineMetrics metrics;
    private TextEditListener listener;

    private Paint linePaint;
    private Bitmap addIcon;
    private RectF addIconBounds;
    private Context context;
    private int addIconSize;

    /**
     * Vertical scroll in pixels, kept in the range [-totalPixels, 0]. Zero shows time 0, and
     * -totalPixels shows the end of the duration.
     */
    private float scrollOffset = 0;
    private TextWordItem selectedWord;
    private int selectedPart;
    private int selectedIndex;
    private int topOffset;
    private int rightMargin;
    private boolean ready = false;

    /**
     * Touch state 1 means the finger has not yet moved past the touch slop, so the gesture is
     * still a tap or long-press candidate. State 2 means a drag is under way.
     */
    private int touchState = 1;
    private float touchSlop;
    private float lastTouchY = 0;
    private boolean longPressed = false;
    private Vibrator vibrator;

    private Handler handler = new Handler();
    /**
     * Fires after the system long-press timeout unless movement past the slop or a lift cancels it
     * first. Only when this has fired does a following drag move the selected word rather than
     * scroll.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(100);
            }
        }
    };

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        words = new ArrayList<>();

        addIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.text_add_edit);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);
        rightMargin = DisplayUtils.dpToPx(48);
        addIconSize = DisplayUtils.dpToPx(22);
        int iconCenterY = DisplayUtils.dpToPx(100);
        // The add icon is a square of addIconSize whose right edge is 48dp in from the screen edge
        // and whose center is 100dp down. These coordinates are relative to the topOffset
        // translation, but the icon does not scroll.
        addIconBounds = new RectF(getScreenWidth() - rightMargin - addIconSize, iconCenterY - addIconSize / 2.0f, getScreenWidth() - rightMargin, iconCenterY + addIconSize / 2.0f);
        topOffset = DisplayUtils.dpToPx(20);
    }

    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setListener(TextEditListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setTotalDuration has created the metrics and the ruler.
        if (!ready) return;
        canvas.save();
        canvas.translate(0, topOffset);
        canvas.drawColor(Color.parseColor("#222222"));
        // Draws a baseline at the metrics top offset (time 0), from just left of the word boxes up
        // to the add icon.
        canvas.drawLine(metrics.getLabelOffset() * 3 - 30, metrics.getTopOffset(),
                getWidth() - rightMargin - addIconSize, metrics.getTopOffset(), linePaint);
        // The add icon is drawn before the scroll translation is applied to anything, so it stays
        // fixed on screen.
        canvas.drawBitmap(addIcon, null, addIconBounds, linePaint);
        if (ruler != null) {
            ruler.draw(canvas, scrollOffset);
        }
        drawConnectors(canvas);
        // Words are drawn in list order, so later words paint over earlier ones. Each word after
        // the first also draws the merge icon between itself and the previous word.
        for (int i = 0; i < words.size(); i++) {
            TextWordItem word = words.get(i);
            word.draw(canvas, scrollOffset);
            if (i > 0) {
                word.drawLink(canvas, words.get(i - 1), scrollOffset);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getMeasuredHeight();
    }

    /**
     * Rebuilds every item from the subtitles, and a null list leaves the view empty. bindMetrics
     * places each item, so metrics must already exist.
     */
    public void setTextWords(List<Subtitle> ws) {
        words.clear();
        if (ws != null) {
            for (Subtitle w : ws) {
                TextWordItem word = new TextWordItem(context, w);
                word.bindMetrics(metrics);
                words.add(word);
            }
        }
        invalidate();
    }

    /**
     * Builds new metrics and a new ruler for the duration in seconds, and enables drawing.
     */
    public void setTotalDuration(float duration) {
        metrics = new TimelineMetrics(duration);
        ruler = new TimeRuler();
        ruler.setMetrics(metrics);
        ready = true;
    }

    public void setMusicProgress(float timeMs) {
        float mTotalTimeLength = metrics.getDuration();
        float mTotalDistanceLength = metrics.getTotalPixels();
        // Converts a position into a scroll offset as a fraction of the duration. For example,
        // with duration 10 and totalPixels 1800, a value of 2.5 gives scrollOffset -450.
        scrollOffset = -(timeMs / mTotalTimeLength) * mTotalDistanceLength;
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (metrics == null) return false;
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Searches from the last word back, so the topmost drawn word wins when boxes
                // overlap. A part greater than zero means a box, handle, link or delete area was
                // hit.
                for (int i = words.size() - 1; i >= 0; i--) {
                    TextWordItem word = words.get(i);
                    // Word bounds are stored in content coordinates, so the hit test subtracts
                    // both the scroll and the topOffset that onDraw applies.
                    int part = word.hitTest(event.getX(), event.getY(), scrollOffset + topOffset);
                    if (part > 0) {
                        selectedPart = part;
                        selectedWord = word;
                        selectedIndex = i;
                        break;
                    }
                }
                lastTouchY = y;
                longPressed = false;
                // Returning true for the down event keeps the rest of the gesture coming to this
                // view.
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = y - lastTouchY;
                switch (touchState) {
                    case 1:
                        // Once movement passes the slop, the pending long press is cancelled. If
                        // it has not fired yet, this gesture scrolls and does not move a word.
                        if (Math.abs(offset) >= touchSlop) {
                            handler.removeCallbacksAndMessages(null);
                            touchState = 2;
                            lastTouchY = y;
                        }
                        break;
                    case 2:
                        // Each move passes only the delta since the last event, so word moves and
                        // scrolling build up step by step.
                        moveBy(offset, false);
                        lastTouchY = y;
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacksAndMessages(null);
                if (touchState == 2) {
                    float finalOffset = y - lastTouchY;
                    moveBy(finalOffset, true);
                }
                lastTouchY = 0;
                // Only a gesture that never moved past the slop and was not long-pressed counts as
                // a tap. It reports the touched word part, or else a hit on the add icon.
                if (!longPressed && touchState == 1 && listener != null) {
                    if (selectedWord != null) {
                        listener.notifyThrottled(selectedPart, selectedIndex, selectedWord.getWord());
                    } else if (addIconBounds.contains(event.getX(), event.getY() - topOffset)) {
                        // Part 3 with index -1 asks for a new subtitle at the current playhead.
                        // For example, 2.5 seconds becomes a start of 2500 ms.
                        listener.notifyThrottled(3, -1, Subtitle.create((long) (getCurrentTime() * 1000)));
                    }
                }
                // Selection is reset after every gesture, but selectedPart keeps its old value
                // until the next hit.
                touchState = 1;
                selectedWord = null;
                selectedIndex = -1;
                longPressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    private float getCurrentTime() {
        // Maps the scroll back to seconds. For example, scrollOffset -450 with totalPixels 1800
        // and duration 10 gives 2.5.
        return Math.abs(scrollOffset) * 1.0f / metrics.getTotalPixels() * metrics.getDuration();
    }

    public void replaceWords(List<Subtitle> words) {
        this.words.clear();
        for (Subtitle word : words) {
            TextWordItem item = new TextWordItem(context, word);
            item.bindMetrics(metrics);
            this.words.add(item);
        }
        invalidate();
    }

    public void drawConnectors(Canvas canvas) {
        // Needs at least three words, because the line runs from the midpoint of the first two
        // centers to the midpoint of the last two.
        if (words.size() < 3) return;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#666666"));
        TextWordItem firstWord = words.get(0);
        canvas.save();
        canvas.translate(0, scrollOffset);
        float top = (words.get(0).getBounds().centerY() + words.get(1).getBounds().centerY()) / 2;
        float bottom = (words.get(words.size() - 1).getBounds().centerY() + words.get(words.size() - 2).getBounds().centerY()) / 2;
        // The vertical connector sits 30px to the right of the first box, which lines up with
        // where drawLink centers the merge icons.
        canvas.drawLine(firstWord.getBounds().right + 30, top, firstWord.getBounds().right + 30, bottom, paint);
        canvas.restore();
    }

    private void moveBy(float offset, boolean finished) {
        // Moves the word only when a long press fired before dragging began. Otherwise the drag
        // scrolls the timeline.
        if (longPressed && selectedWord != null) {
            float toTime = clampTime(offset);
            selectedWord.moveTo(toTime);
            if (listener != null) {
                listener.onWordMoved(finished, toTime, selectedIndex, selectedWord.getWord());
            }
        } else {
            // Dragging down raises scrollOffset toward zero. For example, -10 with a +20 delta
            // gives 0, not +10.
            if (offset > 0) {
                if (scrollOffset + offset < 0) {
                    scrollOffset += offset;
                } else {
                    scrollOffset = 0;
                }
            } else {
                scrollOffset += offset;
                // Dragging up is limited at -totalPixels. For example, -1790 with a -30 delta
                // stops at -1800, which reports progress 1.0.
                if (scrollOffset <= -metrics.getTotalPixels()) {
                    scrollOffset = -metrics.getTotalPixels();
                }
            }
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
            if (listener != null) {
                listener.onProgressChanged(Math.abs(scrollOffset) * 1.0f / metrics.getTotalPixels());
            }
        }
        invalidate();
    }

    /**
     * Turns the drag delta into a new start time and keeps it within [0, duration] seconds.
     */
    private float clampTime(float offset) {
        float toTime = selectedWord.timeAt(offset);
        if (toTime < 0) {
            toTime = 0;
        }
        if (toTime>= metrics.getDuration()) {
            toTime = metrics.getDuration();
        }
        if (selectedIndex <= 0) {
            if (toTime < 0) {
                toTime = 0;
            }
        }
        if (selectedIndex == words.size() - 1) {
            if (toTime >= metrics.getDuration()) {
                toTime = metrics.getDuration();
            }
        }
        return toTime;
    }
}
