/*
 * Stacks a FrameWallBgView strip and a FrameWallRangeBar, both centred vertically, and passes most
 * public calls straight to the range bar. Each offset change reported by the range bar scrolls the
 * strip by the same number of pixels, so the frames move with the bar. Neither child is attached
 * until layoutBars runs. Its first call adds them and later calls resize them in place.
 */
package com.dalmeren.view.framewall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.List;

public class FrameWallLayout extends FrameLayout {

    private FrameWallRangeBar rangeBar;
    private FrameWallBgView bgView;

    public FrameWallLayout(Context context) {
        this(context, null);
    }

    public List<FrameWallRangeBar.Snippet> getAllSnippets() {
        return rangeBar.getAllSnippets();
    }

    public List<FrameWallRangeBar.Snippet> getCenterSnippets() {
        return rangeBar.getCenterSnippets();
    }

    public FrameWallRangeBar.Snippet getSelectedSnippet() {
        return rangeBar.refreshSelectedSnippet();
    }

    public void setCenterSnippetListener(FrameWallRangeBar.CenterSnippetListener centerSnippetListener) {
        rangeBar.setCenterSnippetListener(centerSnippetListener);
    }

    public void setCenterValueChangeListener(FrameWallRangeBar.CenterValueListener centerValueChangeListener) {
        rangeBar.setCenterValueChangeListener(centerValueChangeListener);
    }

    public void setDuration(long duration) {
        // The clip duration becomes the range bar's maximum value.
        this.rangeBar.setMaxValue(duration);
    }

    public void setNeedOccupyChecker(boolean need) {
        this.rangeBar.setNeedOccupyChecker(need);
    }

    public void setSlideListener(FrameWallRangeBar.SlideListener slideListener) {
        rangeBar.setSlideListener(slideListener);
    }

    public void setSnippetSeekBarCenterValue(long milliseconds) {
        this.rangeBar.setCenterNeedleValue(milliseconds);
    }

    public FrameWallLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The mask height sets both the strip height and the bar's mask. imageWidth becomes the fixed
     * frame width, and paddingValue is the side padding used for the spacers.
     */
    public void layoutBars(int rangeBarHeight, int maskHeight, int imageWidth, int paddingValue) {
        rangeBar.setMaskHeight(maskHeight);
        bgView.updateLayout(imageWidth, paddingValue);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, maskHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        // A null parent means the first call, so the view is added rather than updated.
        if (bgView.getParent() == null) {
            this.addView(bgView, params);
        } else {
            this.updateViewLayout(bgView, params);
        }

        // The range bar is added after the strip, so the FrameLayout draws it on top.
        params = new LayoutParams(
                LayoutParams.MATCH_PARENT, rangeBarHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        if (rangeBar.getParent() == null) {
            this.addView(rangeBar, params);
        } else {
            this.updateViewLayout(rangeBar, params);
        }
    }

    public FrameWallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both children are built with this layout's attrs and default style.
        rangeBar = new FrameWallRangeBar(context, attrs, defStyleAttr);
        bgView = new FrameWallBgView(context, attrs, defStyleAttr);

        rangeBar.setOnOffsetChangeListener(new FrameWallRangeBar.OffsetListener() {
            @Override
            public void onOffsetChanged(int offset) {
                // Horizontal scroll only; a positive offset moves the strip's content left.
                bgView.scrollBy(offset, 0);
            }
        });
    }
}
