/*
 * Shows four media files side by side in a stitched preview and exports them as one composed
 * result. setupLayout creates one zoomable PhotoView per entry of paths, updateLayout places them
 * in a ConstraintLayout according to layoutMode, and setLayoutMode first sets the split ratios
 * that the ratio-based grid uses. On export, composeInBackground reads each view's current display
 * rect and maps it into one cell of a previewWidth by previewHeight frame, using the same cell
 * arrangement as updateLayout. The four resulting items, each with its entry from volumes, go to
 * player.stitch, whose returned path is delivered to the caller.
 */
package com.dalmeren.stitch.layout;

import android.content.Context;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.dalmeren.stitch.model.StitchItem;
import com.dalmeren.ui.R;
import com.dalmeren.util.LogUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import static android.support.constraint.ConstraintLayout.LayoutParams.PARENT_ID;

/**
 * Modes 1 to 4 are fixed arrangements (one wide cell over three, three over one wide, one tall
 * cell beside three, three beside one tall), and every other mode is a two by two grid whose
 * splits come from the ratio fields.
 */
public class StitchFourLayout extends BaseStitchLayout {

    /**
     * Views 1 to 4 show paths 0 to 3 in order, and each view's index also picks its volume and its
     * StitchItem slot at export.
     */
    private PhotoView photoView1;
    private PhotoView photoView2;
    private PhotoView photoView3;
    private PhotoView photoView4;
    // 比例布局下各区域占预览宽高的比例，如 viewFullWidth1 = previewWidth * firstWidthRatio
    private float firstHeightRatio = 0.5f;
    private float firstWidthRatio = 0.5f;

    /**
     * Share of the preview width taken by the bottom-left cell; the bottom-right cell gets the
     * rest.
     */
    private float thirdWidthRatio = 0.5f;
    /**
     * Share of the preview height taken by the top-right cell; the bottom-right cell gets the
     * rest.
     */
    private float secondHeightRatio = 0.5f;

    public StitchFourLayout(Context context) {
        super(context);
    }

    public StitchFourLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StitchFourLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Four views are built and four paths are read, so paths needs at least four entries.
     */
    @Override
    protected int getLayoutCount() {
        return 4;
    }

    /**
     * Each view gets a fixed resource id so that updateLayout can constrain views against each
     * other with getId().
     */
    @Override
    protected void setupLayout(Context context) {
        photoView1 = new PhotoView(context);
        photoView1.setId(R.id.stitchLayoutView1);
        // Zooming lets the user pan and scale each image, and export later reads the resulting
        // display rect to size that item's output cell.
        photoView1.setZoomable(true);
        // Glide loads the file straight from its path, and paths.get throws if the list has fewer
        // than four entries.
        Glide.with(context).load(new File(paths.get(0))).into(photoView1);

        photoView2 = new PhotoView(context);
        photoView2.setId(R.id.stitchLayoutView2);
        photoView2.setZoomable(true);
        Glide.with(context).load(new File(paths.get(1))).into(photoView2);

        photoView3 = new PhotoView(context);
        photoView3.setId(R.id.stitchLayoutView3);
        photoView3.setZoomable(true);
        Glide.with(context).load(new File(paths.get(2))).into(photoView3);

        photoView4 = new PhotoView(context);
        photoView4.setId(R.id.stitchLayoutView4);
        photoView4.setZoomable(true);
        Glide.with(context).load(new File(paths.get(3))).into(photoView4);
    }

    /**
     * Views are removed and added again with new parameters on every call, so this can run again
     * after a mode change without leaving old constraints behind.
     */
    @Override
    protected void updateLayout() {
        removeAllViews();
        // A width and height of 0 mean match constraints, so each view's size comes only from the
        // anchors set below.
        ConstraintLayout.LayoutParams params1 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams params2 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams params3 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams params4 = new Constraints.LayoutParams(0, 0);
        switch (layoutMode) {
            // One view spans the top edge and views 2, 3 and 4 form a horizontal chain along the
            // bottom, each chained to its neighbours' ids.
            case 1:
                params1.topToTop = PARENT_ID;
                params1.leftToLeft = PARENT_ID;
                params1.rightToRight = PARENT_ID;
                params1.bottomToTop = photoView2.getId();

                params2.leftToLeft = PARENT_ID;
                params2.bottomToBottom = PARENT_ID;
                params2.topToBottom = photoView1.getId();
                params2.rightToLeft = photoView3.getId();

                params3.bottomToBottom = PARENT_ID;
                params3.topToBottom = photoView1.getId();
                params3.leftToRight = photoView2.getId();
                params3.rightToLeft = photoView4.getId();

                params4.rightToRight = PARENT_ID;
                params4.bottomToBottom = PARENT_ID;
                params4.topToBottom = photoView1.getId();
                params4.leftToRight = photoView3.getId();
                break;
            // Mirror of mode 1: views 1, 2 and 3 form a chain across the top and view 4 spans the
            // full width below view 1.
            case 2:
                params1.topToTop = PARENT_ID;
                params1.leftToLeft = PARENT_ID;
                params1.rightToLeft = photoView2.getId();
                params1.bottomToTop = photoView4.getId();

                params2.topToTop = PARENT_ID;
                params2.leftToRight = photoView1.getId();
                params2.rightToLeft = photoView3.getId();
                params2.bottomToTop = photoView4.getId();

                params3.topToTop = PARENT_ID;
                params3.rightToRight = PARENT_ID;
                params3.leftToRight = photoView2.getId();
                params3.bottomToTop = photoView4.getId();

                params4.bottomToBottom = PARENT_ID;
                params4.leftToLeft = PARENT_ID;
                params4.rightToRight = PARENT_ID;
                params4.topToBottom = photoView1.getId();
                break;
            // View 1 fills the left side from top to bottom, and views 2, 3 and 4 are stacked in a
            // vertical chain on the right.
            case 3:
                params1.leftToLeft = PARENT_ID;
                params1.topToTop = PARENT_ID;
                params1.bottomToBottom = PARENT_ID;
                params1.rightToLeft = photoView2.getId();

                params2.topToTop = PARENT_ID;
                params2.rightToRight = PARENT_ID;
                params2.leftToRight = photoView1.getId();
                params2.bottomToTop = photoView3.getId();

                params3.rightToRight = PARENT_ID;
                params3.leftToRight = photoView1.getId();
                params3.topToBottom = photoView2.getId();
                params3.bottomToTop = photoView4.getId();

                params4.rightToRight = PARENT_ID;
                params4.bottomToBottom = PARENT_ID;
                params4.leftToRight = photoView1.getId();
                params4.topToBottom = photoView3.getId();
                break;
            // Views 1, 2 and 3 are stacked in a vertical chain on the left, and view 4 fills the
            // right side from top to bottom.
            case 4:
                params1.topToTop = PARENT_ID;
                params1.leftToLeft = PARENT_ID;
                params1.rightToLeft = photoView4.getId();
                params1.bottomToTop = photoView2.getId();

                params2.leftToLeft = PARENT_ID;
                params2.topToBottom = photoView1.getId();
                params2.bottomToTop = photoView3.getId();
                params2.rightToLeft = photoView4.getId();

                params3.leftToLeft = PARENT_ID;
                params3.bottomToBottom = PARENT_ID;
                params3.topToBottom = photoView2.getId();
                params3.rightToLeft = photoView4.getId();

                params4.topToTop = PARENT_ID;
                params4.rightToRight = PARENT_ID;
                params4.bottomToBottom = PARENT_ID;
                params4.leftToRight = photoView1.getId();
                break;
            // This two by two grid is used for mode 0, modes 5 to 9 and any other value. It sizes
            // views 1, 2 and 3 by percentage from the ratio fields, and view 4 takes the space its
            // anchors leave.
            default:
                params1.leftToLeft = PARENT_ID;
                params1.topToTop = PARENT_ID;
                params1.rightToLeft = photoView2.getId();
                params1.bottomToTop = photoView3.getId();
                params1.matchConstraintPercentWidth = firstWidthRatio;
                params1.matchConstraintPercentHeight = firstHeightRatio;

                params2.topToTop = PARENT_ID;
                params2.rightToRight = PARENT_ID;
                params2.leftToRight = photoView1.getId();
                params2.bottomToTop = photoView4.getId();
                params2.matchConstraintPercentHeight = secondHeightRatio;

                params3.leftToLeft = PARENT_ID;
                params3.bottomToBottom = PARENT_ID;
                params3.topToBottom = photoView1.getId();
                params3.rightToLeft = photoView4.getId();
                params3.matchConstraintPercentWidth = thirdWidthRatio;

                params4.rightToRight = PARENT_ID;
                params4.bottomToBottom = PARENT_ID;
                params4.topToBottom = photoView2.getId();
                params4.leftToRight = photoView3.getId();
                break;
        }
        // Views are added in index order, and the params built above reference each other's ids.
        addView(photoView1, params1);
        addView(photoView2, params2);
        addView(photoView3, params3);
        addView(photoView4, params4);
    }

    /**
     * Modes 5 to 9 pick preset ratios for the grid. With previewWidth 1000 and mode 5, the top row
     * splits 350/650 and the bottom row splits 650/350. Modes 6, 8 and 9 change the row heights of
     * the left and right columns instead. Any other mode, including 1 to 4, resets all four ratios
     * to 0.5.
     */
    @Override
    public void setLayoutMode(int layoutMode) {
        switch (layoutMode) {
            case 5:
                firstHeightRatio = 0.50f;
                firstWidthRatio = 0.35f;
                secondHeightRatio = 0.50f;
                thirdWidthRatio = 0.65f;
                break;
            case 6:
                firstHeightRatio = 0.35f;
                firstWidthRatio = 0.50f;
                secondHeightRatio = 0.65f;
                thirdWidthRatio = 0.50f;
                break;
            case 7:
                firstHeightRatio = 0.50f;
                firstWidthRatio = 0.35f;
                secondHeightRatio = 0.50f;
                thirdWidthRatio = 0.35f;
                break;
            case 8:
                firstHeightRatio = 0.65f;
                firstWidthRatio = 0.50f;
                secondHeightRatio = 0.65f;
                thirdWidthRatio = 0.50f;
                break;
            case 9:
                firstHeightRatio = 0.35f;
                firstWidthRatio = 0.50f;
                secondHeightRatio = 0.35f;
                thirdWidthRatio = 0.50f;
                break;
            default:
                firstHeightRatio = 0.50f;
                firstWidthRatio = 0.50f;
                secondHeightRatio = 0.50f;
                thirdWidthRatio = 0.50f;
                break;
        }
        // Ratios are assigned before the base call, so updateLayout and computeRectsByRatio read
        // the new mode's values whenever they next run.
        super.setLayoutMode(layoutMode);
    }


    /**
     * 合成
     */
    @Override
    public void export(Action1<String> resultPath) {
        // Composition runs on the io scheduler and the result is delivered on the main thread.
        // Errors are logged and reported as an empty path, as a failed prepare is.
        Observable.create((Observable.OnSubscribe<String>) subscriber -> composeInBackground(subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultPath, throwable -> {
                    // The callback is still called on failure, so callers must treat an empty
                    // string as meaning no output.
                    LogUtils.logThrowable(throwable);
                    resultPath.call("");
                });
    }

    /**
     * Runs on the io scheduler and emits exactly one path and then completes on each return path,
     * so export always calls resultPath once unless an exception reaches the error handler.
     */
    private void composeInBackground(Subscriber subscriber) {
        MediaInfo mediaInfo1 = new MediaInfo(paths.get(0));
        MediaInfo mediaInfo2 = new MediaInfo(paths.get(1));
        MediaInfo mediaInfo3 = new MediaInfo(paths.get(2));
        MediaInfo mediaInfo4 = new MediaInfo(paths.get(3));
        // The check short-circuits, so files after the first one that fails to prepare are never
        // prepared, and the caller receives an empty string.
        if (!mediaInfo1.prepare() || !mediaInfo2.prepare()
                || !mediaInfo3.prepare() || !mediaInfo4.prepare()
                ) {
            subscriber.onNext("");
            subscriber.onCompleted();
            return;
        }
        StitchItem[] rects;
        // The branch must match updateLayout's switch, or the exported cells would not line up
        // with what the user arranged in the preview.
        switch (layoutMode) {
            case 1:
                rects = computeRectsMode1(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                break;
            case 2:
                rects = computeRectsMode2(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                break;
            case 3:
                rects = computeRectsMode3(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                break;
            case 4:
                rects = computeRectsMode4(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                break;
            default:
                rects = computeRectsByRatio(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                break;
        }
        // Volumes are copied by index, so volumes must have at least four entries. Item i gets
        // volumes[i], matching paths.get(i).
        for (int i = 0; i < rects.length; i++) {
            StitchItem stitch = rects[i];
            stitch.volume = volumes[i];
        }
        // player.stitch receives the full frame size, the background parameters and the four items
        // in view order, and its return value becomes the emitted result path.
        String result = player.stitch(previewWidth, previewHeight, getBackgroundParam(), rects[0], rects[1], rects[2], rects[3]);
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    /**
     * 布局： [   1    ][   2    ]
     * [   3    ][   4    ]
     */
    private StitchItem[] computeRectsByRatio(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // Each display rect is the image's on-screen bounds after the user's zoom and pan. Only
        // its width and height are used here, as a fraction of the view size.
        RectF r1 = photoView1.getDisplayRect();
        RectF r2 = photoView2.getDisplayRect();
        RectF r3 = photoView3.getDisplayRect();
        RectF r4 = photoView4.getDisplayRect();

        // With previewWidth 1000, previewHeight 800 and mode 5 ratios (width 0.35, height 0.5),
        // cell 1 is 350 by 400 at the origin.
        float viewFullWidth1 = previewWidth * firstWidthRatio;
        float viewFullHeight1 = previewHeight * firstHeightRatio;
        StitchItem stitch1 = createBackgroundParam(mediaInfo1, photoView1);
        stitch1.path = paths.get(0);
        // The displayed fraction is scaled to the cell and capped at the cell size. If the view is
        // 350 wide and the image shows 280 wide, the width is 280 and x is (350 - 280) / 2 = 35. A
        // zoomed image showing 700 wide is capped to 350.
        stitch1.width = (int) Math.min((int) (r1.width() / photoView1.getWidth() * viewFullWidth1), viewFullWidth1);
        stitch1.height = (int) Math.min((int) (r1.height() / photoView1.getHeight() * viewFullHeight1), viewFullHeight1);
        stitch1.x = (int) (((viewFullWidth1 - stitch1.width) / 2.0f));
        stitch1.y = (int) (((viewFullHeight1 - stitch1.height) / 2.0f));

        // Cell 2 takes the rest of the width to the right of cell 1, for example 1000 - 350 = 650,
        // so its x is offset by viewFullWidth1.
        float viewFullWidth2 = previewWidth - viewFullWidth1;
        float viewFullHeight2 = previewHeight * secondHeightRatio;
        StitchItem stitch2 = createBackgroundParam(mediaInfo2, photoView2);
        stitch2.path = paths.get(1);
        stitch2.width = (int) Math.min((int) (r2.width() / photoView2.getWidth() * viewFullWidth2), viewFullWidth2);
        stitch2.height = (int) Math.min((int) (r2.height() / photoView2.getHeight() * viewFullHeight2), viewFullHeight2);
        stitch2.x = (int) (viewFullWidth1 + (viewFullWidth2 - stitch2.width) / 2.0f);
        stitch2.y = (int) (((viewFullHeight2 - stitch2.height) / 2.0f));

        // Cell 3 uses its own width ratio, so the bottom row can split differently from the top.
        // With mode 5 it is 650 wide, and it sits below cell 1 with height previewHeight -
        // viewFullHeight1.
        float viewFullWidth3 = previewWidth * thirdWidthRatio;
        float viewFullHeight3 = previewHeight - viewFullHeight1;
        StitchItem stitch3 = createBackgroundParam(mediaInfo3, photoView3);
        stitch3.path = paths.get(2);
        stitch3.width = (int) Math.min((int) (r3.width() / photoView3.getWidth() * viewFullWidth3), viewFullWidth3);
        stitch3.height = (int) Math.min((int) (r3.height() / photoView3.getHeight() * viewFullHeight3), viewFullHeight3);
        stitch3.x = (int) (((viewFullWidth3 - stitch3.width) / 2.0f));
        stitch3.y = (int) (viewFullHeight1 + (viewFullHeight3 - stitch3.height) / 2.0f);

        // Cell 4 fills what cells 2 and 3 leave, so it starts at x = viewFullWidth3 and y =
        // viewFullHeight2. With mode 5 that is a 350 by 400 cell at (650, 400).
        float viewFullWidth4 = previewWidth - viewFullWidth3;
        float viewFullHeight4 = previewHeight - viewFullHeight2;
        StitchItem stitch4 = createBackgroundParam(mediaInfo4, photoView4);
        stitch4.path = paths.get(3);
        stitch4.width = (int) Math.min((int) (r4.width() / photoView4.getWidth() * viewFullWidth4), viewFullWidth4);
        stitch4.height = (int) Math.min((int) (r4.height() / photoView4.getHeight() * viewFullHeight4), viewFullHeight4);
        stitch4.x = (int) (viewFullWidth3 + (viewFullWidth4 - stitch4.width) / 2.0f);
        stitch4.y = (int) (viewFullHeight2 + (viewFullHeight4 - stitch4.height) / 2.0f);
        return new StitchItem[]{stitch1, stitch2, stitch3, stitch4};
    }

    /**
     * 布局：
     * [      1      ]
     * [ 2 ][ 3 ][ 4 ]
     */
    private StitchItem[] computeRectsMode1(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // Same capping as the grid, but the cells are fixed: the top half is one full-width cell
        // and the bottom half is three cells of previewWidth / 3, using integer division.
        RectF r1 = photoView1.getDisplayRect();
        RectF r2 = photoView2.getDisplayRect();
        RectF r3 = photoView3.getDisplayRect();
        RectF r4 = photoView4.getDisplayRect();

        StitchItem stitch1 = createBackgroundParam(mediaInfo1, photoView1);
        stitch1.path = paths.get(0);
        // The float product is cast to int before the cap. With previewWidth 900 and previewHeight
        // 600, cell 1 is 900 by 300, and an image displayed at 80% of the view width becomes 720
        // wide at x = 90.
        stitch1.width = Math.min((int) (r1.width() / photoView1.getWidth() * previewWidth), previewWidth);
        stitch1.height = Math.min((int) (r1.height() / photoView1.getHeight() * previewHeight / 2.0f), previewHeight / 2);
        stitch1.x = (previewWidth - stitch1.width) / 2;
        stitch1.y = (previewHeight / 2 - stitch1.height) / 2;

        StitchItem stitch2 = createBackgroundParam(mediaInfo2, photoView2);
        stitch2.path = paths.get(1);
        stitch2.width = Math.min((int) (r2.width() / photoView2.getWidth() * previewWidth / 3.0f), previewWidth / 3);
        stitch2.height = Math.min((int) (r2.height() / photoView2.getHeight() * previewHeight / 2.0f), previewHeight / 2);
        stitch2.x = (previewWidth / 3 - stitch2.width) / 2;
        stitch2.y = previewHeight / 2 + (previewHeight / 2 - stitch2.height) / 2;

        StitchItem stitch3 = createBackgroundParam(mediaInfo3, photoView3);
        stitch3.path = paths.get(2);
        stitch3.width = Math.min((int) (r3.width() / photoView3.getWidth() * previewWidth / 3.0f), previewWidth / 3);
        stitch3.height = Math.min((int) (r3.height() / photoView3.getHeight() * previewHeight / 2.0f), previewHeight / 2);
        // With previewWidth 900, the bottom cells start at x = 0, 300 and 600, and each item is
        // centred inside its 300-pixel cell.
        stitch3.x = previewWidth / 3 + (previewWidth / 3 - stitch3.width) / 2;
        stitch3.y = previewHeight / 2 + (previewHeight / 2 - stitch3.height) / 2;

        StitchItem stitch4 = createBackgroundParam(mediaInfo4, photoView4);
        stitch4.path = paths.get(3);
        stitch4.width = Math.min((int) (r4.width() / photoView4.getWidth() * previewWidth / 3.0f), previewWidth / 3);
        stitch4.height = Math.min((int) (r4.height() / photoView4.getHeight() * previewHeight / 2.0f), previewHeight / 2);
        // Multiplying before dividing gives 2 * 900 / 3 = 600. With previewWidth 1000 the cells
        // start at 0, 333 and 666 and are each 333 wide.
        stitch4.x = previewWidth * 2 / 3 + (previewWidth / 3 - stitch4.width) / 2;
        stitch4.y = previewHeight / 2 + (previewHeight / 2 - stitch4.height) / 2;
        return new StitchItem[]{stitch1, stitch2, stitch3, stitch4};
    }

    /**
     * 布局：
     * [ 1 ][ 2 ][ 3 ]
     * [      4      ]
     */
    private StitchItem[] computeRectsMode2(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // Mirror of computeRectsMode1: three cells of previewWidth / 3 share the top half, and
        // item 4 gets the full-width bottom half.
        RectF r1 = photoView1.getDisplayRect();
        RectF r2 = photoView2.getDisplayRect();
        RectF r3 = photoView3.getDisplayRect();
        RectF r4 = photoView4.getDisplayRect();

        StitchItem stitch1 = createBackgroundParam(mediaInfo1, photoView1);
        stitch1.path = paths.get(0);
        stitch1.width = Math.min((int) (r1.width() / photoView1.getWidth() * previewWidth / 3.0f), previewWidth / 3);
        stitch1.height = Math.min((int) (r1.height() / photoView1.getHeight() * previewHeight / 2.0f), previewHeight / 2);
        stitch1.x = (previewWidth / 3 - stitch1.width) / 2;
        stitch1.y = (previewHeight / 2 - stitch1.height) / 2;

        StitchItem stitch2 = createBackgroundParam(mediaInfo2, photoView2);
        stitch2.path = paths.get(1);
        stitch2.width = Math.min((int) (r2.width() / photoView2.getWidth() * previewWidth / 3.0f), previewWidth / 3);
        stitch2.height = Math.min((int) (r2.height() / photoView2.getHeight() * previewHeight / 2.0f), previewHeight / 2);
        stitch2.x = previewWidth / 3 + (previewWidth / 3 - stitch2.width) / 2;
        stitch2.y = (previewHeight / 2 - stitch2.height) / 2;

        StitchItem stitch3 = createBackgroundParam(mediaInfo3, photoView3);
        stitch3.path = paths.get(2);
        stitch3.width = Math.min((int) (r3.width() / photoView3.getWidth() * previewWidth / 3.0f), previewWidth / 3);
        stitch3.height = Math.min((int) (r3.height() / photoView3.getHeight() * previewHeight / 2.0f), previewHeight / 2);
        stitch3.x = previewWidth * 2 / 3 + (previewWidth / 3 - stitch3.width) / 2;
        stitch3.y = (previewHeight / 2 - stitch3.height) / 2;

        StitchItem stitch4 = createBackgroundParam(mediaInfo4, photoView4);
        stitch4.path = paths.get(3);
        // Item 4 scales against the whole preview width, because its cell spans the full width of
        // the lower half.
        stitch4.width = Math.min((int) (r4.width() / photoView4.getWidth() * previewWidth), previewWidth);
        stitch4.height = Math.min((int) (r4.height() / photoView4.getHeight() * previewHeight / 2.0f), previewHeight / 2);
        stitch4.x = (previewWidth - stitch4.width) / 2;
        stitch4.y = previewHeight / 2 + (previewHeight / 2 - stitch4.height) / 2;
        return new StitchItem[]{stitch1, stitch2, stitch3, stitch4};
    }


    /**
     * 布局：
     * [    ][ ]
     * [    ][ ]
     * [    ][ ]
     */
    private StitchItem[] computeRectsMode3(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // Item 1 gets the left half at full height, and items 2 to 4 share the right half in
        // thirds of previewHeight, stacked at y offsets 0, previewHeight / 3 and previewHeight * 2
        // / 3.
        RectF r1 = photoView1.getDisplayRect();
        RectF r2 = photoView2.getDisplayRect();
        RectF r3 = photoView3.getDisplayRect();
        RectF r4 = photoView4.getDisplayRect();
        StitchItem stitch1 = createBackgroundParam(mediaInfo1, photoView1);
        stitch1.path = paths.get(0);
        stitch1.width = Math.min((int) (r1.width() / photoView1.getWidth() * previewWidth / 2.0f), previewWidth / 2);
        // Item 1's height is capped at the full previewHeight rather than a third, and it is
        // centred vertically in the whole frame.
        stitch1.height = Math.min((int) (r1.height() / photoView1.getHeight() * previewHeight), previewHeight);
        stitch1.x = (previewWidth / 2 - stitch1.width) / 2;
        stitch1.y = (previewHeight - stitch1.height) / 2;

        StitchItem stitch2 = createBackgroundParam(mediaInfo2, photoView2);
        stitch2.path = paths.get(1);
        stitch2.width = Math.min((int) (r2.width() / photoView2.getWidth() * previewWidth / 2.0f), previewWidth / 2);
        stitch2.height = Math.min((int) (r2.height() / photoView2.getHeight() * previewHeight / 3.0f), previewHeight / 3);
        stitch2.x = previewWidth / 2 + (previewWidth / 2 - stitch2.width) / 2;
        stitch2.y = (previewHeight / 3 - stitch2.height) / 2;

        StitchItem stitch3 = createBackgroundParam(mediaInfo3, photoView3);
        stitch3.path = paths.get(2);
        stitch3.width = Math.min((int) (r3.width() / photoView3.getWidth() * previewWidth / 2.0f), previewWidth / 2);
        stitch3.height = Math.min((int) (r3.height() / photoView3.getHeight() * previewHeight / 3.0f), previewHeight / 3);
        stitch3.x = previewWidth / 2 + (previewWidth / 2 - stitch3.width) / 2;
        stitch3.y = previewHeight / 3 + (previewHeight / 3 - stitch3.height) / 2;

        StitchItem stitch4 = createBackgroundParam(mediaInfo4, photoView4);
        stitch4.path = paths.get(3);
        stitch4.width = Math.min((int) (r4.width() / photoView4.getWidth() * previewWidth / 2.0f), previewWidth / 2);
        stitch4.height = Math.min((int) (r4.height() / photoView4.getHeight() * previewHeight / 3.0f), previewHeight / 3);
        stitch4.x = previewWidth / 2 + (previewWidth / 2 - stitch4.width) / 2;
        stitch4.y = previewHeight * 2 / 3 + (previewHeight / 3 - stitch4.height) / 2;
        return new StitchItem[]{stitch1, stitch2, stitch3, stitch4};
    }

    /**
     * 布局：
     * [ 1 ][   ]
     * [ 2 ][ 4 ]
     * [ 3 ][   ]
     */
    private StitchItem[] computeRectsMode4(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // Mirror of computeRectsMode3: items 1 to 3 stack in thirds down the left half, and item 4
        // fills the right half at full height.
        RectF r1 = photoView1.getDisplayRect();
        RectF r2 = photoView2.getDisplayRect();
        RectF r3 = photoView3.getDisplayRect();
        RectF r4 = photoView4.getDisplayRect();
        StitchItem stitch1 = createBackgroundParam(mediaInfo1, photoView1);
        stitch1.path = paths.get(0);
        stitch1.width = Math.min((int) (r1.width() / photoView1.getWidth() * previewWidth / 2.0f), previewWidth / 2);
        stitch1.height = Math.min((int) (r1.height() / photoView1.getHeight() * previewHeight / 3.0f), previewHeight / 3);
        stitch1.x = (previewWidth / 2 - stitch1.width) / 2;
        stitch1.y = (previewHeight / 3 - stitch1.height) / 2;

        StitchItem stitch2 = createBackgroundParam(mediaInfo2, photoView2);
        stitch2.path = paths.get(1);
        stitch2.width = Math.min((int) (r2.width() / photoView2.getWidth() * previewWidth / 2.0f), previewWidth / 2);
        stitch2.height = Math.min((int) (r2.height() / photoView2.getHeight() * previewHeight / 3.0f), previewHeight / 3);
        stitch2.x = (previewWidth / 2 - stitch2.width) / 2;
        // With previewHeight 600, the left cells start at y = 0, 200 and 400, and each item is
        // centred inside its 200-pixel band.
        stitch2.y = previewHeight / 3 + (previewHeight / 3 - stitch2.height) / 2;

        StitchItem stitch3 = createBackgroundParam(mediaInfo3, photoView3);
        stitch3.path = paths.get(2);
        stitch3.width = Math.min((int) (r3.width() / photoView3.getWidth() * previewWidth / 2.0f), previewWidth / 2);
        stitch3.height = Math.min((int) (r3.height() / photoView3.getHeight() * previewHeight / 3.0f), previewHeight / 3);
        stitch3.x = (previewWidth / 2 - stitch3.width) / 2;
        stitch3.y = previewHeight * 2 / 3 + (previewHeight / 3 - stitch3.height) / 2;

        StitchItem stitch4 = createBackgroundParam(mediaInfo4, photoView4);
        stitch4.path = paths.get(3);
        stitch4.width = Math.min((int) (r4.width() / photoView4.getWidth() * previewWidth / 2.0f), previewWidth / 2);
        // Item 4 scales against the whole preview height, because its cell runs from top to
        // bottom.
        stitch4.height = Math.min((int) (r4.height() / photoView4.getHeight() * previewHeight), previewHeight);
        stitch4.x = previewWidth / 2 + (previewWidth / 2 - stitch4.width) / 2;
        stitch4.y = (previewHeight - stitch4.height) / 2;
        return new StitchItem[]{stitch1, stitch2, stitch3, stitch4};
    }

}
