package com.valnero.animation.interfaces;

/**
 * Progress-bar events sent to the player. Progress values run from 0 (start of the media) to 1
 * (end).
 */
public interface IDragListener {

    void onDragBegin();

    /**
     * Progress under the finger during a drag; onDragEnd carries the final value.
     */
    void onDragging(float progress);

    void onDragEnd(float progress);

    void onStart();

    void onPause();
}
