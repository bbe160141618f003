/*
 * Arranges three clips in a ConstraintLayout preview and turns that arrangement into canvas
 * geometry for a three-clip stitch. setupLayout builds one zoomable PhotoView per entry of paths,
 * and updateLayout places those views by layoutMode: five fixed arrangements, with every other
 * value falling back to three columns. export runs composeStitch off the main thread.
 * composeStitch reads each view's current display rectangle, turns it into a size and position on
 * a previewWidth by previewHeight canvas using the compute method that matches the same
 * layoutMode, adds volumes, and passes the three results to player.stitch. The two switches on
 * layoutMode must keep the same numbering, and the views must exist and be measured before export,
 * because their ids, widths and heights are read.
 */
package com.dalmeren.stitch.layout;

import android.content.Context;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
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

/**
 * 三个视频拼接的布局
 */
public class StitchThreeLayout extends BaseStitchLayout {
    public StitchThreeLayout(Context context) {
        super(context);

    }

    public StitchThreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public StitchThreeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * One view per clip, indexed like paths and volumes. setupLayout creates them, updateLayout
     * re-parents them, and the compute methods read their display rects and measured sizes.
     */
    private PhotoView photoView1;
    private PhotoView photoView2;
    private PhotoView photoView3;

    @Override
    protected int getLayoutCount() {
        // The count stays at three because setupLayout, composeStitch and every compute method
        // read paths and volumes at indices 0, 1 and 2.
        return 3;
    }


    @Override
    protected void setupLayout(Context context) {
        // Each view gets a fixed id and zooming turned on, and Glide loads the file at the
        // matching paths index into it asynchronously. Whatever zoom or pan the user then applies
        // shows up later in getDisplayRect.
        photoView1 = new PhotoView(context);
        // The ids matter: updateLayout uses getId() as a constraint anchor, and a view without an
        // id could not be referenced by the other two.
        photoView1.setId(R.id.stitchLayoutView1);
        photoView1.setZoomable(true);
        Glide.with(context).load(new File(paths.get(0))).into(photoView1);

        photoView2 = new PhotoView(context);
        photoView2.setId(R.id.stitchLayoutView2);
        photoView2.setZoomable(true);

        Glide.with(context).load(new File(paths.get(1))).into(photoView2);

        photoView3 = new PhotoView(context);
        photoView3.setId(R.id.stitchLayoutView3);
        photoView3.setZoomable(true);

        Glide.with(context).load(new File(paths.get(2))).into(photoView3);

    }

    @Override
    protected void updateLayout() {
        // The same three view objects are added again on every call. Removing them first lets this
        // run repeatedly when layoutMode changes, because Android rejects addView for a view that
        // already has a parent.
        this.removeAllViews();
        //初始化布局参数
        ConstraintLayout.LayoutParams layoutParams1 = new Constraints.LayoutParams(0, 0);
        // Width and height of 0 mean MATCH_CONSTRAINT, so each view's size comes only from the
        // constraints set below. Views linked in a chain share the chain's length equally.
        ConstraintLayout.LayoutParams layoutParams2 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams layoutParams3 = new Constraints.LayoutParams(0, 0);

        // Values 1 to 5 pick a fixed arrangement, and anything else falls to the default three
        // columns. composeStitch switches on the same numbers to choose the matching compute
        // method.
        switch (layoutMode) {
            case 1: {
				/*
				三个上下排列，各占高度的1/3；
				  ---------------
				 |       1       |
				 |---------------|
				 |       2       |
				 |---------------|
				 |       3       |
				  ---------------
				 */
                layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // Pinning both left and right to the parent with a zero width makes each row span
                // the full width.
                layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;

                // This link and view2's topToBottom of view1 point at each other, and view2 and
                // view3 are linked the same way. Together they form a vertical chain from parent
                // top to parent bottom that splits the height into three equal rows.
                layoutParams1.bottomToTop = photoView2.getId();

                layoutParams2.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.topToBottom = photoView1.getId();
                layoutParams2.bottomToTop = photoView3.getId();

                layoutParams3.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.topToBottom = photoView2.getId();
            }
            break;

            case 2: {
				/*
				第一个占上部50%，第二个占左下部25%，第三个占右下部25%；
				  ---------------
				 |       1       |
				 |---------------|
				 |       |       |
				 |   2   |   3   |
				 |       |       |
				  ---------------
				 */

                layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // View 1 spans the full width. Its bottom and view2's top are linked both ways, so
                // views 1 and 2 form a vertical chain that halves the height.
                layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.bottomToTop = photoView2.getId();

                layoutParams2.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                // View 2's right edge and view 3's left edge point at each other, forming a
                // horizontal chain that halves the bottom row.
                layoutParams2.rightToLeft = photoView3.getId();
                layoutParams2.topToBottom = photoView1.getId();


                layoutParams3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                // Aligning view 3's top with view 2's top, with its bottom on the parent, gives it
                // view 2's vertical span without joining the vertical chain.
                layoutParams3.topToTop = photoView2.getId();
                layoutParams3.leftToRight = photoView2.getId();

            }
            break;
            case 3: {
				/*
				第一个占左上部25%，第二个占右上部25%，第三个占下部50%；
				  ___________________
				 |         |         |
				 |    1    |    2    |
				 |_________|_________|
				 |         3         |
				 |___________________|
				 */
                layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                // Views 1 and 2 link to each other's sides and form a horizontal chain that halves
                // the top row.
                layoutParams1.rightToLeft = photoView2.getId();
                // Views 1 and 2 both sit above view 3, and view3's topToBottom points back at view
                // 1. Views 1 and 3 therefore form the vertical chain, and view 2 simply copies
                // view 1's top and bottom.
                layoutParams1.bottomToTop = photoView3.getId();

                layoutParams2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.leftToRight = photoView1.getId();
                layoutParams2.bottomToTop = photoView3.getId();

                layoutParams3.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.topToBottom = photoView1.getId();

            }
            break;
            case 4: {
				/*
				第一个占左边50%，第二个占右上部25%，第三个占右下部25%；
				  ___________________
				 |       |           |
				 |   1   |     2     |
				 |       |___________|
				 |       |           |
				 |       |     3     |
				 |___________________|
				 */
                layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // View 1 runs top to bottom of the parent. Its right edge and view2's leftToRight
                // form the horizontal chain that halves the width.
                layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.rightToLeft = photoView2.getId();

                layoutParams2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.leftToRight = photoView1.getId();
                // View 2 and view 3 point at each other vertically and split the right column's
                // height. View 3's leftToRight of view 1 gives it the same horizontal span as view
                // 2.
                layoutParams2.bottomToTop = photoView3.getId();

                layoutParams3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.leftToRight = photoView1.getId();
                layoutParams3.topToBottom = photoView2.getId();
            }
            break;
            case 5: {
				 /*
				第一个占左上部25%，第二个占左下部25%，第三个占右边50%；
				  ___________________
				 |           |       |
				 |     1     |       |
				 |___________|   3   |
				 |           |       |
				 |     2     |       |
				 |___________|_______|
				 */

                layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                // View 1 and view 3 link sideways into a horizontal chain. View 2's rightToLeft of
                // view 3 gives it the same left column span as view 1.
                layoutParams1.rightToLeft = photoView3.getId();
                // View 1's bottom and view 2's topToBottom link into the vertical chain that
                // halves the left column.
                layoutParams1.bottomToTop = photoView2.getId();

                layoutParams2.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.topToBottom = photoView1.getId();
                layoutParams2.rightToLeft = photoView3.getId();

                layoutParams3.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // View 3 is pinned to both parent edges vertically, so it fills the full height of
                // the right column.
                layoutParams3.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.leftToRight = photoView1.getId();

            }
            break;
            default: {
				/*
				三个左右排列，各占宽度的1/3；
				  -----------------
				 |  1  |  2  |  3  |
				  -----------------
				 */
                layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                // The three views link left to right and form one horizontal chain, which splits
                // the width into equal thirds. Each view is pinned to the parent's top and bottom.
                layoutParams1.rightToLeft = photoView2.getId();

                layoutParams2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams2.leftToRight = photoView1.getId();
                layoutParams2.rightToLeft = photoView3.getId();

                layoutParams3.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams3.leftToRight = photoView2.getId();
            }
            break;

        }//end switch

        // Constraints refer to siblings only by id, and ConstraintLayout resolves them at measure
        // time. Adding view 1 before the views it references is therefore fine.
        this.addView(photoView1, layoutParams1);
        this.addView(photoView2, layoutParams2);
        this.addView(photoView3, layoutParams3);
    }

    @Override
    public void export(Action1<String> funcExport) {
        // composeStitch runs on the io scheduler, and results and errors are delivered on the main
        // thread because of observeOn. funcExport therefore always runs on the main thread.
        Observable.<String>create(subscriber -> composeStitch(subscriber))
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(funcExport, throwable -> {
                    // After an exception, funcExport still receives exactly one call, with an
                    // empty string. This is the same value composeStitch emits when a MediaInfo
                    // fails to prepare.
                    logError(throwable);
                    funcExport.call("");
                });
    }





    /**
     * Emits exactly one value and then completes when nothing throws. The value is the path
     * returned by player.stitch, or an empty string when any clip's MediaInfo fails to prepare.
     */
    private void composeStitch(Subscriber<? super String> subscriber) {
        //三个视频
        MediaInfo info1 = new MediaInfo(paths.get(0));
        MediaInfo info2 = new MediaInfo(paths.get(1));
        MediaInfo info3 = new MediaInfo(paths.get(2));
        // Because && short-circuits, a failure in info1 means info2 and info3 are never prepared.
        if (info1.prepare() && info2.prepare() && info3.prepare()) {
            // Every branch of the switch below, including default, assigns a fresh three-element
            // array, so the array is never null at the loop.
            BackgroundParam[] array = null;
            //将在预览控件中计算的rect去计算每个视频在画布中的真实位置
            //StitchThreeLayout有5种摆放方式，其余情况为左右平分
            switch (layoutMode) {
                case 1: {
					/*
					三个上下排列，各占高度的1/3；
					 */
                    array = computeStackedThirds(info1, info2, info3);

                }
                break;

                case 2: {
					/*
					第一个占上部50%，第二个占左下部25%，第三个占右下部25%；
					 */
                    array = computeHalfGrid(info1, info2, info3);
                }
                break;
                case 3: {
					/*
					第一个占左上部25%，第二个占右上部25%，第三个占下部50%；
					 */
                    array = computeCornerLayout(info1, info2, info3);
                }
                break;
                case 4: {
					/*
					第一个占左边50%，第二个占右上部25%，第三个占右下部25%；
					*/
                    array = computeTopRowLayout(info1, info2, info3);
                }
                break;
                case 5: {
					 /*
					第一个占左上部25%，第二个占左下部25%，第三个占右边50%；
					*/
                    array = computeBottomRowLayout(info1, info2, info3);
                }
                break;
                default: {
					/*
					三个左右排列，各占宽度的1/3；
					*/
                    array = computeSideBySideLayout(info1, info2, info3);
                }
                break;
            }//end switch

            // Volumes are set only after the compute methods return, since those methods build new
            // BackgroundParam objects. volumes needs at least three entries.
            for (int i=0; i< array.length; i++) {
                array[i].volume = volumes[i];
            }
            // The output canvas has the preview dimensions, and the three params carry each clip's
            // size and offset in that canvas.
            String filePath = player.stitch(previewWidth, previewHeight, getBackgroundParam(), array[0], array[1], array[2]);
            subscriber.onNext(filePath);
        } else {
            // Preparation failure is reported as a value rather than an error, so the error
            // handler in export is not used for it.
            subscriber.onNext("");
        }
        // Both branches reach this line, so the subscriber completes after a single onNext.
        subscriber.onCompleted();
    }

	/*
    三个上下排列，各占高度的1/3；
	 */

    private BackgroundParam[] computeStackedThirds(MediaInfo info1, MediaInfo info2, MediaInfo info3) {
        // Each clip gets one of three full-width rows of height previewHeight / 3. Its size is
        // scaled by how much of its view the displayed image fills, clamped to the row, and then
        // centred in the row.
        RectF srcRect1 = photoView1.getDisplayRect();
        RectF srcRect2 = photoView2.getDisplayRect();
        RectF srcRect3 = photoView3.getDisplayRect();

        BackgroundParam param1 = createBackgroundParam(info1, photoView1);
        param1.path = paths.get(0);
        // Example: a display rect 540 wide in a view 1080 wide, with previewWidth 720, gives 540 /
        // 1080 * 720 = 360. The clamp leaves 360, and x comes out at (720 - 360) / 2 = 180.
        param1.width = (int)(srcRect1.width() / photoView1.getWidth() * previewWidth);
        param1.width = Math.min(param1.width, previewWidth);

        // Example: a rect 800 high in a view 600 high, with previewHeight 1280, gives 800 / 600 *
        // 1280 / 3 = 568 after truncation. The clamp to 1280 / 3 = 426 lowers it to 426, and y
        // becomes 0.
        param1.height = (int)(srcRect1.height() / photoView1.getHeight() *  previewHeight / 3.0f) ;
        param1.height = Math.min(param1.height, previewHeight / 3);
        param1.x = Math.max((previewWidth - param1.width) / 2, 0);
        // After the clamp the height is never more than the row, so the difference is at least
        // zero. Halving it centres the clip vertically in the top row.
        param1.y = Math.max((previewHeight / 3 - param1.height) / 2, 0);

        BackgroundParam param2 = createBackgroundParam(info2, photoView2);
        param2.path = paths.get(1);
        param2.width = (int)(srcRect2.width() / photoView2.getWidth() * previewWidth);
        param2.width = Math.min(param2.width, previewWidth);
        param2.height = (int)(srcRect2.height() / photoView2.getHeight() *  previewHeight / 3.0f) ;
        param2.height = Math.min(param2.height, previewHeight / 3);
        param2.x = Math.max((previewWidth - param2.width) / 2, 0);
        // The row offset is added to the centring offset, so row 2 starts at previewHeight / 3.
        // With 1280 that is 426.
        param2.y = previewHeight / 3 + Math.max((previewHeight / 3 - param2.height) / 2, 0);

        BackgroundParam param3 = createBackgroundParam(info3, photoView3);
        param3.path = paths.get(2);
        param3.width = (int)(srcRect3.width() / photoView3.getWidth() * previewWidth);
        param3.width = Math.min(param3.width, previewWidth);

        param3.height = (int)(srcRect3.height() / photoView3.getHeight() *  previewHeight / 3.0f) ;
        param3.height = Math.min(param3.height, previewHeight / 3);
        param3.x = Math.max((previewWidth - param3.width) / 2, 0);
        // Multiplying before dividing gives 2560 / 3 = 853 for a height of 1280. Dividing first
        // would give 426 * 2 = 852.
        param3.y = previewHeight * 2 / 3 + Math.max((previewHeight / 3 - param3.height) / 2, 0);

        return new BackgroundParam[]{param1, param2, param3};
    }

	/*
	第一个占上部50%，第二个占左下部25%，第三个占右下部25%；
	*/

    private BackgroundParam[] computeHalfGrid(MediaInfo info1, MediaInfo info2, MediaInfo info3) {
        // View 1 fills the top half at full width. Views 2 and 3 share the bottom half as two
        // half-width cells. Each size is scaled from its display rect, clamped to its cell and
        // centred in it.
        RectF srcRect1 = photoView1.getDisplayRect();
        RectF srcRect2 = photoView2.getDisplayRect();
        RectF srcRect3 = photoView3.getDisplayRect();

        BackgroundParam param1 = createBackgroundParam(info1, photoView1);
        param1.path = paths.get(0);
        // Only view 1 scales against the full previewWidth. The bottom cells use previewWidth / 2.
        param1.width = (int)(srcRect1.width() / photoView1.getWidth() * previewWidth);
        param1.width = Math.min(param1.width, previewWidth);

        param1.height = (int)(srcRect1.height() / photoView1.getHeight() *  previewHeight / 2.0f) ;
        param1.height = Math.min(param1.height, previewHeight / 2);
        param1.x = Math.max((previewWidth - param1.width) / 2, 0);
        param1.y = Math.max((previewHeight / 2 - param1.height) / 2, 0);

        BackgroundParam param2 = createBackgroundParam(info2, photoView2);
        param2.path = paths.get(1);
        param2.width = (int)(srcRect2.width() / photoView2.getWidth() * previewWidth / 2.0f);
        param2.width = Math.min(param2.width, previewWidth / 2);

        param2.height = (int)(srcRect2.height() / photoView2.getHeight() *  previewHeight / 2.0f) ;
        param2.height = Math.min(param2.height, previewHeight / 2);
        param2.x = Math.max((previewWidth / 2 - param2.width) / 2, 0);
        param2.y = previewHeight / 2 + Math.max((previewHeight / 2 - param2.height) / 2, 0);

        BackgroundParam param3 = createBackgroundParam(info3, photoView3);
        param3.path = paths.get(2);
        param3.width = (int)(srcRect3.width() / photoView3.getWidth() * previewWidth / 2.0f);
        param3.width = Math.min(param3.width, previewWidth / 2);

        param3.height = (int)(srcRect3.height() / photoView3.getHeight() *  previewHeight / 2.0f) ;
        param3.height = Math.min(param3.height, previewHeight / 2);
        // The right-hand cell starts at previewWidth / 2, and the centring offset inside that cell
        // is added to it.
        param3.x = previewWidth / 2 + Math.max((previewWidth / 2 - param3.width) / 2, 0);
        param3.y = previewHeight / 2 + Math.max((previewHeight / 2 - param3.height) / 2, 0);

        return new BackgroundParam[]{param1, param2, param3};
    }

	/*
	第一个占左上部25%，第二个占右上部25%，第三个占下部50%；
	*/

    private BackgroundParam[] computeCornerLayout(MediaInfo info1, MediaInfo info2, MediaInfo info3) {
        // Views 1 and 2 take the top-left and top-right quarters, and view 3 takes the full-width
        // bottom half. The scaling, clamping and centring follow the same rule as the other
        // compute methods.
        RectF srcRect1 = photoView1.getDisplayRect();
        RectF srcRect2 = photoView2.getDisplayRect();
        RectF srcRect3 = photoView3.getDisplayRect();

        BackgroundParam param1 = createBackgroundParam(info1, photoView1);
        param1.path = paths.get(0);
        param1.width = (int)(srcRect1.width() / photoView1.getWidth() * previewWidth / 2.0f);
        param1.width = Math.min(param1.width, previewWidth / 2);

        param1.height = (int)(srcRect1.height() / photoView1.getHeight() *  previewHeight / 2.0f) ;
        param1.height = Math.min(param1.height, previewHeight / 2);
        param1.x = Math.max((previewWidth / 2 - param1.width) / 2, 0);
        param1.y = Math.max((previewHeight / 2 - param1.height) / 2, 0);

        BackgroundParam param2 = createBackgroundParam(info2, photoView2);
        param2.path = paths.get(1);
        param2.width = (int)(srcRect2.width() / photoView2.getWidth() * previewWidth / 2.0f);
        param2.width = Math.min(param2.width, previewWidth / 2);
        param2.height = (int)(srcRect2.height() / photoView2.getHeight() *  previewHeight / 2.0f) ;
        param2.height = Math.min(param2.height, previewHeight / 2);
        param2.x = previewWidth / 2 + Math.max((previewWidth / 2 - param2.width) / 2, 0);
        param2.y = Math.max((previewHeight / 2 - param2.height) / 2, 0);

        BackgroundParam param3 = createBackgroundParam(info3, photoView3);
        param3.path = paths.get(2);
        // View 3 alone scales against the full previewWidth, matching the full-width bottom half
        // set up in updateLayout.
        param3.width = (int)(srcRect3.width() / photoView3.getWidth() * previewWidth);
        param3.width = Math.min(param3.width, previewWidth);
        param3.height = (int)(srcRect3.height() / photoView3.getHeight() *  previewHeight / 2.0f) ;
        param3.height = Math.min(param3.height, previewHeight / 2);
        param3.x = Math.max((previewWidth - param3.width) / 2, 0);
        param3.y = previewHeight / 2 + Math.max((previewHeight / 2 - param3.height) / 2, 0);

        return new BackgroundParam[]{param1, param2, param3};
    }
	/*
	第一个占左边50%，第二个占右上部25%，第三个占右下部25%；
	*/

    private BackgroundParam[] computeTopRowLayout(MediaInfo info1, MediaInfo info2, MediaInfo info3) {
        // View 1 takes the whole left half at full height. Views 2 and 3 take the top-right and
        // bottom-right quarters. This matches layoutMode 4 in updateLayout.
        RectF srcRect1 = photoView1.getDisplayRect();
        RectF srcRect2 = photoView2.getDisplayRect();
        RectF srcRect3 = photoView3.getDisplayRect();

        BackgroundParam param1 = createBackgroundParam(info1, photoView1);
        param1.path = paths.get(0);
        param1.width = (int)(srcRect1.width() / photoView1.getWidth() * previewWidth / 2.0f);
        param1.width = Math.min(param1.width, previewWidth / 2);

        // The height scales against the full previewHeight with no division, because the left cell
        // is as tall as the canvas.
        param1.height = (int)(srcRect1.height() / photoView1.getHeight() *  previewHeight) ;
        param1.height = Math.min(param1.height, previewHeight);
        // View 1 is centred both horizontally within its left half and vertically.
        param1.x = Math.max((previewWidth / 2 - param1.width) / 2, 0);
        param1.y = Math.max((previewHeight - param1.height) / 2, 0);

        BackgroundParam param2 = createBackgroundParam(info2, photoView2);
        param2.path = paths.get(1);
        param2.width = (int)(srcRect2.width() / photoView2.getWidth() * previewWidth / 2.0f);
        param2.width = Math.min(param2.width, previewWidth / 2);
        param2.height = (int)(srcRect2.height() / photoView2.getHeight() *  previewHeight / 2.0f) ;
        param2.height = Math.min(param2.height, previewHeight / 2);
        // Views 2 and 3 share the right column's offset of previewWidth / 2 and differ only in
        // their y cell.
        param2.x = previewWidth / 2 + Math.max((previewWidth / 2 - param2.width) / 2, 0);
        param2.y = Math.max((previewHeight / 2 - param2.height) / 2, 0);

        BackgroundParam param3 = createBackgroundParam(info3, photoView3);
        param3.path = paths.get(2);
        param3.width = (int)(srcRect3.width() / photoView3.getWidth() * previewWidth / 2.0f);
        param3.width = Math.min(param3.width, previewWidth / 2);
        param3.height = (int)(srcRect3.height() / photoView3.getHeight() *  previewHeight / 2.0f) ;
        param3.height = Math.min(param3.height, previewHeight / 2);
        param3.x = previewWidth / 2 + Math.max((previewWidth / 2 - param3.width) / 2, 0);
        param3.y = previewHeight / 2 + Math.max((previewHeight / 2 - param3.height) / 2, 0);

        return new BackgroundParam[]{param1, param2, param3};
    }

	/*
	第一个占左上部25%，第二个占左下部25%，第三个占右边50%；
	*/

    private BackgroundParam[] computeBottomRowLayout(MediaInfo info1, MediaInfo info2, MediaInfo info3) {
        // Views 1 and 2 take the top-left and bottom-left quarters, and view 3 takes the
        // full-height right half. This matches layoutMode 5 in updateLayout.
        RectF srcRect1 = photoView1.getDisplayRect();
        RectF srcRect2 = photoView2.getDisplayRect();
        RectF srcRect3 = photoView3.getDisplayRect();

        BackgroundParam param1 = createBackgroundParam(info1, photoView1);
        param1.path = paths.get(0);
        param1.width = (int)(srcRect1.width() / photoView1.getWidth() * previewWidth / 2.0f);
        param1.width = Math.min(param1.width, previewWidth / 2);

        param1.height = (int)(srcRect1.height() / photoView1.getHeight() *  previewHeight / 2.0f) ;
        param1.height = Math.min(param1.height, previewHeight / 2);
        param1.x = Math.max((previewWidth / 2 - param1.width) / 2, 0);
        param1.y = Math.max((previewHeight / 2 - param1.height) / 2, 0);

        BackgroundParam param2 = createBackgroundParam(info2, photoView2);
        param2.path = paths.get(1);
        param2.width = (int)(srcRect2.width() / photoView2.getWidth() * previewWidth / 2.0f);
        param2.width = Math.min(param2.width, previewWidth / 2);
        param2.height = (int)(srcRect2.height() / photoView2.getHeight() *  previewHeight / 2.0f) ;
        param2.height = Math.min(param2.height, previewHeight / 2);
        param2.x = Math.max((previewWidth / 2 - param2.width) / 2, 0);
        param2.y = previewHeight / 2 + Math.max((previewHeight / 2 - param2.height) / 2, 0);

        BackgroundParam param3 = createBackgroundParam(info3, photoView3);
        param3.path = paths.get(2);
        param3.width = (int)(srcRect3.width() / photoView3.getWidth() * previewWidth / 2.0f);
        param3.width = Math.min(param3.width, previewWidth / 2);
        // View 3's cell is as tall as the canvas, so its height clamps to previewHeight rather
        // than half of it.
        param3.height = (int)(srcRect3.height() / photoView3.getHeight() *  previewHeight) ;
        param3.height = Math.min(param3.height, previewHeight);
        param3.x = previewWidth / 2 + Math.max((previewWidth / 2 - param3.width) / 2, 0);
        // The height was just clamped to previewHeight, so this difference cannot be negative even
        // without a Math.max guard.
        param3.y = (previewHeight - param3.height) / 2;

        return new BackgroundParam[]{param1, param2, param3};
    }




    private static void logError(Throwable throwable) {

    }

    /**
     * Three equal columns. Unlike the other methods, each width is fixed to a full column, and
     * only the height follows the view's display rect.
     */
    private BackgroundParam[] computeSideBySideLayout(MediaInfo info1, MediaInfo info2, MediaInfo info3) {
		/*
			-----------------
		   |  1  |  2  |  3  |
			-----------------
		  */
        //在预览画布的位置
        RectF srcRect1 = photoView1.getDisplayRect();
        RectF srcRect2 = photoView2.getDisplayRect();
        RectF srcRect3 = photoView3.getDisplayRect();


        BackgroundParam param1 = createBackgroundParam(info1, photoView1);
        param1.path = paths.get(0);
        // Zooming changes only the height here. The width is always previewWidth / 3, so with
        // previewWidth 1000 each clip is 333 wide.
        param1.width = previewWidth / 3;
        // Example: a rect 900 high in a view 1200 high, with previewHeight 1280, gives 960. The
        // clamp keeps 960, and y becomes (1280 - 960) / 2 = 160.
        param1.height = (int)(srcRect1.height() / photoView1.getHeight() *  previewHeight) ;
        param1.height = Math.min(param1.height, previewHeight);
        param1.x = 0;
        param1.y = Math.max((previewHeight - param1.height) / 2, 0);

        BackgroundParam param2 = createBackgroundParam(info2, photoView2);
        param2.path = paths.get(1);
        param2.width = previewWidth / 3;
        param2.height = (int)(srcRect2.height() / photoView2.getHeight() *  previewHeight) ;
        param2.height = Math.min(param2.height, previewHeight);
        // Column starts come from integer division. With previewWidth 1000 the x offsets are 0,
        // 333 and 666.
        param2.x = previewWidth / 3;
        param2.y = Math.max((previewHeight - param2.height) / 2, 0);


        BackgroundParam param3 = createBackgroundParam(info3, photoView3);
        param3.path = paths.get(2);
        param3.width = previewWidth / 3;
        param3.height = (int)(srcRect3.height() / photoView3.getHeight() *  previewHeight) ;
        param3.height = Math.min(param3.height, previewHeight);
        // Multiplying before dividing keeps the third column at 2000 / 3 = 666 for a width of
        // 1000.
        param3.x = previewWidth * 2 / 3;
        param3.y = Math.max((previewHeight - param3.height) / 2, 0);

        return new BackgroundParam[] {param1, param2, param3};
    }
}
