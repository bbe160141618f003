package com.valnero.animation.interfaces;

/**
 * A play controller (progress bar, frame wall) that drives a DrawPadViewPlayer through an
 * IDragListener and is told when the player pauses.
 */
public interface IPlayerController {

    boolean isDragging();

    void pause();

    void setDragListener(IDragListener dragListener);

    /**
     * Takes the same 0 to 1 progress that IDragListener reports.
     */
    void setProgress(float progress);
}
