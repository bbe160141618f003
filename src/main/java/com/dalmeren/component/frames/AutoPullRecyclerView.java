/*
 * A RecyclerView that scrolls itself 2 pixels per step, one step every periodMs / speedFactor. A
 * touch down stops it, and lifting the finger restarts it once startAutoPull has enabled it.
 * setProgress jumps to a position and shifts the schedule so stepping continues from there.
 * ScrollTask reposts itself while scrolling and enabled, timing each step from startTime so that
 * delays don't add up.
 */
package com.dalmeren.component.frames;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class AutoPullRecyclerView extends RecyclerView {
    private boolean scrolling;
    private int speedFactor = 1;
    private long startTime;
    private int steps;
    private long periodMs;
    /**
     * Set by startAutoPull and not cleared by stopAutoPull, so after the first start every finger
     * lift resumes scrolling.
     */
    private boolean enabled;
    private ScrollTask scrollTask = new ScrollTask(this);

    public AutoPullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (enabled) {
                    startAutoPull();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (scrolling) {
                    stopAutoPull();
                }
                break;

            default:
        }
        return super.onTouchEvent(e);
    }

    public void setProgress(float progress) {
        // With progress 5.0 and speedFactor 2, position is 10. The list scrolls to item 20, and
        // startTime moves back by 10 × periodMs / 2 so the next step lands on schedule.
        int position = (int) (progress * speedFactor);
        this.scrollToPosition(position * 2);
        this.steps = position;
        this.startTime = System.currentTimeMillis() - steps * periodMs / speedFactor;
    }

    public void setSpeed(int speedFactor, long periodMs) {
        this.speedFactor = speedFactor;
        this.periodMs = periodMs;
    }

    public void stopAutoPull() {
        this.scrolling = false;
        this.removeCallbacks(scrollTask);
    }

    public void startAutoPull() {
        if (this.scrolling) {
            stopAutoPull();
        }
        this.steps = 0;
        this.startTime = System.currentTimeMillis();
        this.enabled = true;
        this.scrolling = true;
        // Guards the division below against a zero factor.
        if (0 == speedFactor) {
            speedFactor = 1;
        }
        long delayMillis = periodMs / speedFactor;
        postDelayed(scrollTask, delayMillis);
    }

    static class ScrollTask implements Runnable {
        /**
         * Held weakly, so a queued task does not keep a discarded view alive; run simply ends if
         * the view was collected.
         */
        private final WeakReference<AutoPullRecyclerView> owner;

        public ScrollTask(AutoPullRecyclerView host) {
            this.owner = new WeakReference<AutoPullRecyclerView>(host);
        }

        @Override
        public void run() {
            AutoPullRecyclerView view = owner.get();
            if (null == view) {
                return;
            }

            if (view.scrolling && view.enabled) {
                view.scrollBy(2, 0);
                view.steps++;
                // The target comes from startTime, not from the last run. With periodMs 100 and
                // speedFactor 2, the next step after steps reaches 3 is due at startTime + 200,
                // and a late run is followed by an immediate catch-up post.
                long targetTime = view.startTime
                        + view.periodMs * (view.steps + 1) / view.speedFactor;
                long delay = targetTime - System.currentTimeMillis();
                if (delay <= 0) {
                    view.post(ScrollTask.this);
                } else {
                    view.postDelayed(ScrollTask.this, delay);
                }
            }
        }
    }
}
