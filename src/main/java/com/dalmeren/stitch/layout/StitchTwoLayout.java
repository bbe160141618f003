/*
 * Shows two media files as zoomable PhotoViews, either stacked or side by side, and exports them
 * as one stitched output through the inherited player. setLayoutMode turns the mode into height
 * and width ratios, and updateLayout rebuilds the ConstraintLayout children from those ratios.
 * export runs processImages on an IO thread. processImages maps each PhotoView's current display
 * rectangle, which follows the user's zoom, onto the matching slot of a previewWidth by
 * previewHeight canvas and passes both slots to player.stitch. The output path, or an empty string
 * on failure, is delivered on the main thread.
 */
package com.dalmeren.stitch.layout;

import android.content.Context;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Constraints;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.dalmeren.stitch.editor.BackgroundParam;
import com.dalmeren.ui.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StitchTwoLayout extends BaseStitchLayout
{
    private PhotoView leftView;
    private PhotoView rightView;
    /**
     * heightRatio is the top view's share of the height in modes 1 to 3. widthRatio is the left
     * view's share of the width in every other mode. For any given mode, only one of the two is
     * read.
     */
    private float heightRatio = 0.5f;
    private float widthRatio = 0.5f;

    public StitchTwoLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void setupLayout(Context context)
    {
        // Fixed ids are needed because the constraints in updateLayout refer to each view by id.
        // paths must hold at least two entries.
        leftView = new PhotoView(context);
        leftView.setId(R.id.stitchLayoutView1);
        leftView.setZoomable(true);
        Glide.with(context).load(new File(paths.get(0))).into(leftView);

        rightView = new PhotoView(context);
        rightView.setId(R.id.stitchLayoutView2);
        rightView.setZoomable(true);
        Glide.with(context).load(new File(paths.get(1))).into(rightView);
    }

    @Override
    public void setLayoutMode(int layoutMode)
    {
        switch (layoutMode)
        {
            case 1: // 上下各占50%
                heightRatio = 0.5f;
                widthRatio = 0.5f;
                break;
            case 2: // 上65%，下35%
                heightRatio = 0.65f;
                widthRatio = 0.5f;
                break;
            case 3: // 上35%，下65%
                heightRatio = 0.35f;
                widthRatio = 0.5f;
                break;
            case 4: // 左35%，右65%
                heightRatio = 0.5f;
                widthRatio = 0.35f;
                break;
            case 5: // 左65%，右35%
                heightRatio = 0.5f;
                widthRatio = 0.65f;
                break;
            default: // 左右各占50%
                heightRatio = 0.5f;
                widthRatio = 0.5f;
                break;
        }
        // The ratios are set before delegating, so they already hold the new mode's values when
        // the base class receives it.
        super.setLayoutMode(layoutMode);
    }

    @Override
    protected void updateLayout()
    {
        // Old children are removed first, so each call adds the two views back exactly once with
        // fresh params.
        removeAllViews();
        // A size of 0 means match-constraint, so each view's size comes from its constraints and
        // its percent value.
        ConstraintLayout.LayoutParams layoutParams1 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams layoutParams2 = new Constraints.LayoutParams(0, 0);

        // The top view is pinned between the parent top and the bottom view and takes heightRatio
        // of the height; the bottom view fills the rest. For a 1000 px parent in mode 2 that gives
        // 650 and 350 px.
        if (layoutMode == 1 || layoutMode == 2 || layoutMode == 3)
        {
            layoutParams1.topToTop = ConstraintSet.PARENT_ID;
            layoutParams1.bottomToTop = rightView.getId();
            layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
            layoutParams1.rightToRight = ConstraintSet.PARENT_ID;
            layoutParams1.matchConstraintPercentHeight = heightRatio;

            layoutParams2.topToBottom = leftView.getId();
            layoutParams2.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams2.leftToLeft = ConstraintSet.PARENT_ID;
            layoutParams2.rightToRight = ConstraintSet.PARENT_ID;
        }
        else
        {
            // Used for modes 4, 5 and any other value. The left view takes widthRatio of the
            // width, and the right view fills the remainder.
            layoutParams1.topToTop = ConstraintSet.PARENT_ID;
            layoutParams1.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
            layoutParams1.rightToLeft = rightView.getId();
            layoutParams1.matchConstraintPercentWidth = widthRatio;

            layoutParams2.topToTop = ConstraintSet.PARENT_ID;
            layoutParams2.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams2.leftToRight = leftView.getId();
            layoutParams2.rightToRight = ConstraintSet.PARENT_ID;
        }

        addView(leftView, layoutParams1);
        addView(rightView, layoutParams2);
    }

    @Override
    public void export(Action1<String> outputPathAction)
    {
        // processImages runs on the IO scheduler, and its result reaches outputPathAction on the
        // main thread. An exception is printed and reported as an empty path, the same value
        // emitted when a file cannot be prepared.
        Observable.create((Observable.OnSubscribe<String>) subscriber -> processImages(subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(outputPathAction, throwable ->
                {
                    throwable.printStackTrace();
                    outputPathAction.call("");
                });
    }

    private void processImages(Subscriber subscriber)
    {
        MediaInfo leftMediaInfo = new MediaInfo(paths.get(0));
        MediaInfo rightMediaInfo = new MediaInfo(paths.get(1));
        // The && short-circuits, so the right file is not prepared when the left one fails.
        if (leftMediaInfo.prepare() && rightMediaInfo.prepare())
        {
            BackgroundParam[] params;
            if (layoutMode == 1 || layoutMode == 2 || layoutMode == 3)
            {
                params = computeStackedRects(leftMediaInfo, rightMediaInfo);
            }
            else
            {
                params = computeSideBySideRects(leftMediaInfo, rightMediaInfo);
            }

            // Volumes follow the order of paths: index 0 for the top or left slot, index 1 for the
            // bottom or right slot.
            for (int i = 0; i < params.length; i++)
            {
                params[i].volume = volumes[i];
            }

            // This runs on the IO thread, and whatever path it returns is emitted unchanged.
            String outputVideoPath = player.stitch(previewWidth, previewHeight, getBackgroundParam(), params[0], params[1]);

            subscriber.onNext(outputVideoPath);
        }
        else
        {
            subscriber.onNext("");
        }
        subscriber.onCompleted();
    }

    private BackgroundParam[] computeStackedRects(MediaInfo leftMedia, MediaInfo rightMedia)
    {
        // Only the width and height of each display rect are used, and its offset is ignored, so a
        // panned picture is still centred in its slot. Example: previewWidth 720, previewHeight
        // 1280 and heightRatio 0.65 give an 832 px top slot. A view 1000 px high showing a 500 px
        // high rect yields height 416 and y=208. A rect twice the view's width is clamped to 720,
        // with x=0.
        RectF rect1 = leftView.getDisplayRect();
        RectF rect2 = rightView.getDisplayRect();

        float topHeight = previewHeight * heightRatio;
        BackgroundParam leftParam = createBackgroundParam(leftMedia, leftView);
        leftParam.path = paths.get(0);
        leftParam.width = (int) Math.min((int) (rect1.width() / leftView.getWidth() * previewWidth), previewWidth);
        leftParam.height = (int) Math.min((int) (rect1.height() / leftView.getHeight() * topHeight), topHeight);
        leftParam.x = (previewWidth - leftParam.width) / 2;
        leftParam.y = (int) ((topHeight - leftParam.height) / 2f);

        float bottomHeight = previewHeight - topHeight;
        BackgroundParam rightParam = createBackgroundParam(rightMedia, rightView);
        rightParam.path = paths.get(1);
        rightParam.width = (int) Math.min((int) (rect2.width() / rightView.getWidth() * previewWidth), previewWidth);
        rightParam.height = (int) Math.min((int) (rect2.height() / rightView.getHeight() * bottomHeight), bottomHeight);
        rightParam.x = (previewWidth - rightParam.width) / 2;
        // The bottom slot starts at topHeight. With the figures above it is 448 px high, and a
        // full-height picture gets y=832.
        rightParam.y = (int) (topHeight + (bottomHeight - rightParam.height) / 2f);
        return new BackgroundParam[]{leftParam, rightParam};
    }

    private BackgroundParam[] computeSideBySideRects(MediaInfo leftMedia, MediaInfo rightMedia)
    {
        // The same mapping turned sideways: widths are scaled into leftWidth or rightWidth, and
        // heights into the full previewHeight. With previewWidth 720 and widthRatio 0.35, the
        // slots are 252 and 468 px wide, and the right slot's x starts at 252.
        RectF rect1 = leftView.getDisplayRect();
        RectF rect2 = rightView.getDisplayRect();

        float leftWidth = previewWidth * widthRatio;
        BackgroundParam leftParam = createBackgroundParam(leftMedia, leftView);
        leftParam.path = paths.get(0);
        leftParam.width = (int) Math.min((int) (rect1.width() / leftView.getWidth() * leftWidth), leftWidth);
        leftParam.height = (int) Math.min((int) (rect1.height() / leftView.getHeight() * previewHeight), previewHeight);
        leftParam.x = (int) ((leftWidth - leftParam.width) / 2f);
        leftParam.y = (previewHeight - leftParam.height) / 2;

        float rightWidth = previewWidth - leftWidth;
        BackgroundParam rightParam = createBackgroundParam(rightMedia, rightView);
        rightParam.path = paths.get(1);
        rightParam.width = (int) Math.min((int) (rect2.width() / rightView.getWidth() * rightWidth), rightWidth);
        rightParam.height = (int) Math.min((int) (rect2.height() / rightView.getHeight() * previewHeight), previewHeight);
        rightParam.x = (int) (leftWidth + (rightWidth - rightParam.width) / 2f);
        rightParam.y = (previewHeight - rightParam.height) / 2;
        return new BackgroundParam[]{leftParam, rightParam};
    }

    @Override
    protected int getLayoutCount()
    {
        return 2;
    }

    public StitchTwoLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StitchTwoLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

}
