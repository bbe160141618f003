package com.lansosdk.box;

/**
 * An effect on a layer's frame from a start time for a duration: each frame {@link #draw} takes
 * the layer's texture and returns the texture to show.
 */
public abstract class LSOAnimation {

    protected long startTimeUs = 0;
    /** Long.MAX_VALUE: to the end of the layer */
    protected long durationUs = Long.MAX_VALUE;
    private boolean added;

    /** Whether the animation acts at a layer time. */
    protected boolean isInRange(long timeUs) {
        // The end is inclusive. The MAX_VALUE test comes first so that startTimeUs + durationUs
        // cannot overflow. For example, a start of 1 s with 2 s duration acts from 1,000,000 to
        // 3,000,000 µs.
        return timeUs >= startTimeUs && (durationUs == Long.MAX_VALUE || timeUs <= startTimeUs + durationUs);
    }

    final boolean isAdded() {
        return added;
    }

    final void setStartTimeUs(long timeUs) {
        // A negative start is clamped to 0.
        startTimeUs = Math.max(0, timeUs);
    }

    /** Called when added: marks the animation as in use by a layer. */
    final void prepare() {
        added = true;
    }

    /** The layer's size and the pad's size, given when the animation is added. */
    protected void setDrawSize(int width, int height, int padWidth, int padHeight) {
    }

    /** Frees the animation's GPU resources; it can be added again afterwards. */
    protected void release() {
        // Clearing the flag lets the same animation be added to a layer again.
        added = false;
    }

    /** Draws the animation over the layer's texture; returns the texture to show. */
    public abstract int draw(int textureId, Layer layer, long currentTimeUs);
}
