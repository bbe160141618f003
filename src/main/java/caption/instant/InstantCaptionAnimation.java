/*
 * A caption layout that carries only a line's timing, built with zero scales, and whose lastTime
 * starts at -1.
 */
package caption.instant;

import app.animation.effect.CaptionLayout;

public class InstantCaptionAnimation extends CaptionLayout {
    public long lastTime = -1;

    public InstantCaptionAnimation(long beginTimeMs, long endTimeMs, boolean isVertical) {
        super(beginTimeMs, endTimeMs, isVertical, 0, 0);
    }
}
