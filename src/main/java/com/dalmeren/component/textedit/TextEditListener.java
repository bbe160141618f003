/*
 * Defines the callbacks that the timeline view uses to report word taps, scroll progress and word
 * drags, and throttles tap delivery.
 */
package com.dalmeren.component.textedit;

import com.dalmeren.subtitles.entity.Subtitle;

public abstract class TextEditListener {
    /**
     * Time in milliseconds of the last tap passed on. It starts at zero, so the first tap always
     * goes through.
     */
    private long lastEventTime;

    protected abstract void onWordClicked(int part, int index, Subtitle word);

    protected abstract void onProgressChanged(float progress);

    protected abstract void onWordMoved(boolean finished, float currentTime, int index, Subtitle word);

    /**
     * Drops any tap that arrives within 500 ms of the last delivered one. Only onWordClicked is
     * throttled; the progress and move callbacks go straight through.
     */
    public void notifyThrottled(int part, int index, Subtitle word) {
        if (System.currentTimeMillis() < lastEventTime + 500) {
            return;
        }
        lastEventTime = System.currentTimeMillis();
        onWordClicked(part, index, word);
    }
}
