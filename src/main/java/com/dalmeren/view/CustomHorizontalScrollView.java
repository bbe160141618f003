/*
 * Tracks a three-state scroll phase from touch events and scroll changes. A touch-down sets
 * touching, and the first scroll change while touching moves to TOUCH_SCROLL. Lifting the finger
 * turns that into FLING, after which idleCheck polls scrollX until it stops changing and reports
 * IDLE. Other scroll changes repeat the current state to the listener.
 */
package com.dalmeren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 能报告滚动状态的横向滚动：手指拖动、惯性滑动、停止；每次滚动位置变化也会按当前状态回调
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public enum ScrollState {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollStateListener {
        void onScrollStateChanged(ScrollState newScrollState);
    }

    /** 滚动位置这么久没变就认为停止 */
    private static final int IDLE_CHECK_DELAY = 50;

    private ScrollState scrollState = ScrollState.IDLE;
    private ScrollStateListener listener;
    private boolean touching;
    /**
     * The scrollX seen at the previous idle poll, compared with the current value.
     */
    private int lastCheckX;

    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            // A new touch takes over, so polling stops here; ACTION_UP starts it again.
            if (touching) {
                return;
            }
            if (getScrollX() == lastCheckX) {
                changeState(ScrollState.IDLE);
            } else {
                lastCheckX = getScrollX();
                postDelayed(this, IDLE_CHECK_DELAY);
            }
        }
    };

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStateChangedListener(ScrollStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Cancels a pending poll so that a fling caught by the finger is not reported as
                // IDLE.
                removeCallbacks(idleCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (scrollState == ScrollState.TOUCH_SCROLL) {
                    changeState(ScrollState.FLING);
                }
                // Even a tap without movement schedules a poll, which then reports IDLE after 50
                // ms.
                lastCheckX = getScrollX();
                postDelayed(idleCheck, IDLE_CHECK_DELAY);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (touching && scrollState != ScrollState.TOUCH_SCROLL) {
            changeState(ScrollState.TOUCH_SCROLL);
        } else if (scrollState != ScrollState.IDLE && listener != null) {
            listener.onScrollStateChanged(scrollState);
        }
    }

    private void changeState(ScrollState state) {
        scrollState = state;
        if (listener != null) {
            listener.onScrollStateChanged(state);
        }
    }
}
