/*
 * Shows a rectangle with corner handles, borders and grid lines, inflated from a layout, that the
 * user can drag or resize over its parent to mark a region. On ACTION_DOWN, hitTestCorner picks a
 * corner handle or the interior, and the view's current left, top, width and height are saved.
 * Each ACTION_MOVE then rebuilds the parent's RelativeLayout params from that saved geometry plus
 * the total raw drag. The result is clamped to a minimum size and to the parent's top-left.
 * setBounds supplies the right and bottom limits used while moving, and the two style methods
 * recolor the frame.
 */
package com.dalmeren.watermark.subviews;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalmeren.ui.R;
import com.dalmeren.util.ScreenUtils;

/**
 * 去水印控件
 */
public class WatermarkGridView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Corner handle views from the inflated layout; their left, top, width and height are the hit
     * areas that start a resize.
     */
    private ImageView leftTopCorner;
    private ImageView leftBottomCorner;
    private ImageView rightTopCorner;
    private ImageView rightBottomCorner;

    /**
     * Smallest width and height a resize may leave, in pixels from ScreenUtils.dpToPx(24).
     */
    private int minWidth;
    private int minHeight;
    /**
     * Right and bottom limits for dragging the whole box; only the move branch reads them.
     */
    private int boundWidth;
    private int boundHeight;

    private View borderLeft, borderTop, borderRight, borderBottom, gridLine1, gridLine2, gridLine3, gridLine4;

    /**
     * Raw screen coordinates of the ACTION_DOWN, subtracted from each move's raw coordinates to
     * get the total drag.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Geometry snapshot taken at ACTION_DOWN; every move recomputes from it rather than from the
     * last move, so int truncation does not accumulate over many small moves.
     */
    private int startLeft;
    private int startTop;
    private int startWidth, startHeight;
    private int touchedCorner = -1; //点击到的区域, -1:未命中 0:左上角 1:左下角 2:右上角 3:右下角 4:区域内(移动)

    public WatermarkGridView(Context context) {
        super(context);
        initViews();
    }

    public WatermarkGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WatermarkGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        minWidth = ScreenUtils.dpToPx(getContext(), 24.0F);
        minHeight = ScreenUtils.dpToPx(getContext(), 24.0F);

        // The constructor runs before any layout pass, so these read 0; setBounds must supply the
        // real limits before the box is dragged.
        boundWidth = getWidth();
        boundHeight = getHeight();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null root, so the layout's own root params are dropped; addView gives it
        // MATCH_PARENT params so the content fills this view.
        View view = inflater.inflate(R.layout.layout_remove_watermark_edit, null, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        leftTopCorner = (ImageView) (view.findViewById(R.id.left_top_corner));
        leftBottomCorner = (ImageView) (view.findViewById(R.id.left_bottom_corner));
        rightTopCorner = (ImageView) (view.findViewById(R.id.right_top_corner));
        rightBottomCorner = (ImageView) (view.findViewById(R.id.right_bottom_corner));

        borderLeft = view.findViewById(R.id.border_left);
        borderTop = view.findViewById(R.id.border_top);
        borderRight = view.findViewById(R.id.border_right);
        borderBottom = view.findViewById(R.id.border_bottom);

        gridLine1 = view.findViewById(R.id.line_1);
        gridLine2 = view.findViewById(R.id.line_2);
        gridLine3 = view.findViewById(R.id.line_3);
        gridLine4 = view.findViewById(R.id.line_4);

        // The view listens to its own touches, so event.getX/getY in hitTestCorner are relative to
        // this view.
        setOnTouchListener(this);
    }

    /**
     * 紫色
     */
    public void setPurpleStyle() {
        // Sets the purple corner drawables and one shared color on all four borders and all four
        // grid lines.
        leftTopCorner.setImageDrawable(getResources().getDrawable(R.drawable.line_zise_left_top));
        leftBottomCorner.setImageDrawable(getResources().getDrawable(R.drawable.line_zise_left_bottom));
        rightTopCorner.setImageDrawable(getResources().getDrawable(R.drawable.line_zise_right_top));
        rightBottomCorner.setImageDrawable(getResources().getDrawable(R.drawable.line_zise_right_bottom));

        borderLeft.setBackgroundColor(Color.parseColor("#8849FF"));
        borderTop.setBackgroundColor(Color.parseColor("#8849FF"));
        borderRight.setBackgroundColor(Color.parseColor("#8849FF"));
        borderBottom.setBackgroundColor(Color.parseColor("#8849FF"));
        gridLine1.setBackgroundColor(Color.parseColor("#8849FF"));
        gridLine2.setBackgroundColor(Color.parseColor("#8849FF"));
        gridLine3.setBackgroundColor(Color.parseColor("#8849FF"));
        gridLine4.setBackgroundColor(Color.parseColor("#8849FF"));
    }

    /**
     * 红色
     */
    public void setRedStyle() {
        // Same steps as setPurpleStyle; only the drawables and the color differ.
        leftTopCorner.setImageDrawable(getResources().getDrawable(R.drawable.line_red_left_top));
        leftBottomCorner.setImageDrawable(getResources().getDrawable(R.drawable.line_red_left_bottom));
        rightTopCorner.setImageDrawable(getResources().getDrawable(R.drawable.line_red_right_top));
        rightBottomCorner.setImageDrawable(getResources().getDrawable(R.drawable.line_red_right_bottom));

        borderLeft.setBackgroundColor(Color.parseColor("#FD4274"));
        borderTop.setBackgroundColor(Color.parseColor("#FD4274"));
        borderRight.setBackgroundColor(Color.parseColor("#FD4274"));
        borderBottom.setBackgroundColor(Color.parseColor("#FD4274"));
        gridLine1.setBackgroundColor(Color.parseColor("#FD4274"));
        gridLine2.setBackgroundColor(Color.parseColor("#FD4274"));
        gridLine3.setBackgroundColor(Color.parseColor("#FD4274"));
        gridLine4.setBackgroundColor(Color.parseColor("#FD4274"));
    }

    /**
     * Stores the limits that keep the box inside while it is moved; the resize branches do not
     * check them.
     */
    public void setBounds(int width, int height) {
        boundWidth = width;
        boundHeight = height;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;

        final int action = event.getAction();

        // Raw screen coordinates are used because this view itself moves during the drag, and
        // view-relative coordinates would shift with it and distort the delta.
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = rawX;
                touchDownY = rawY;
                touchedCorner = hitTestCorner(event);
                // Only a DOWN on a handle or inside the view returns true, so a miss does not
                // claim the gesture.
                handled = touchedCorner > -1;

                if (handled) {
                    startLeft = getLeft();
                    startTop = getTop();
                    startWidth = getWidth();
                    startHeight = getHeight();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Total drag since DOWN in pixels; each branch clamps x and y, then writes margins
                // and size from the snapshot.
                float x = rawX - touchDownX;
                float y = rawY - touchDownY;

                if (touchedCorner == 0) { //左上角
                    //LayoutParams
                    RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

                    // Top-left: left and top edges follow the drag while right and bottom stay
                    // fixed. Example: startLeft 100, startWidth 200, minWidth 48, x = +180 gives
                    // width 20 < 48, so x becomes 152: leftMargin 252, width 48, right edge still
                    // 300.
                    if ((int)(startLeft + x) < 0) {
                        x = 0 - startLeft;
                    }

                    if ((int)(startTop + y) < 0) {
                        y = 0 - startTop;
                    }

                    if ((int)(startWidth - x) < minWidth) {
                        x = startWidth - minWidth;
                    }

                    if ((int)(startHeight - y) < minHeight) {
                        y = startHeight - minHeight;
                    }

                    params.leftMargin = (int) (startLeft + x);
                    params.topMargin = (int) (startTop + y);
                    params.width = (int) (startWidth - x);
                    params.height = (int) (startHeight - y);

                    setLayoutParams(params);
                } else if (touchedCorner == 1) { //左下角
                    //LayoutParams
                    RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

                    // Bottom-left: the left edge and the height change, the top stays at startTop,
                    // and the bottom is held only to the minimum height.
                    if ((int)(startLeft + x) < 0) {
                        x = 0 - startLeft;
                    }

                    //minWidth
                    if ((int)(startWidth - x) < minWidth) {
                        x = startWidth - minWidth;
                    }

                    //minHeight
                    if ((int)(startHeight + y) < minHeight) {
                        y = minHeight - startHeight;
                    }

                    params.leftMargin = (int) (startLeft + x);
                    params.topMargin = startTop;
                    params.width = (int) (startWidth - x);
                    params.height = (int) (startHeight + y);
                    setLayoutParams(params);
                } else if (touchedCorner == 2) { //右上角
                    // Top-right: width grows with x and the top edge moves with y, while the left
                    // stays at startLeft.
                    LayoutParams params = (LayoutParams) getLayoutParams();
                    //top边不能超出范围
                    if ((int)(startTop + y) < 0) {
                        y = 0 - startTop;
                    }

                    if ((int)(startWidth + x) < minWidth) {
                        x = minWidth - startWidth;
                    }

                    if ((int)(startHeight - y) < minHeight) {
                        y = startHeight - minHeight;
                    }

                    params.leftMargin = startLeft;
                    params.topMargin = (int) (startTop + y);
                    params.width = (int) (startWidth + x);
                    params.height = (int) (startHeight - y);
                    setLayoutParams(params);
                } else if (touchedCorner == 3) { //右下角
                    // Bottom-right: only width and height change, each held to its minimum.
                    // Example: startWidth 200, x = -180 gives 20 < 48, so x = -152 and width is
                    // 48.
                    RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

                    //minWidth
                    if ((int)(startWidth + x) < minWidth) {
                        x = minWidth - startWidth;
                    }

                    //minHeight
                    if ((int)(startHeight + y) < minHeight) {
                        y = minHeight - startHeight;
                    }

                    params.leftMargin = startLeft;
                    params.topMargin = startTop;
                    params.width = (int) (startWidth + x);
                    params.height = (int) (startHeight + y);
                    setLayoutParams(params);
                } else if (touchedCorner == 4) { //移动
                    // Move: the size is kept, and the position is clamped to 0 first and then to
                    // the bounds. Example: startLeft 50, startWidth 200, boundWidth 300, x = +100
                    // gives 350 > 300, so x = 50 and leftMargin is 100. The bounds clamp runs
                    // last, so it wins when the box is larger than the bounds.
                    RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();

                    if ((int)(startLeft + x) < 0) {
                        x = 0 - startLeft;
                    }

                    if ((int)(startTop + y) < 0) {
                        y = 0 - startTop;
                    }

                    //x + width has't be greater than boundWidth
                    if ((int)(startLeft + x) + startWidth > boundWidth) {
                        x = boundWidth - startLeft - startWidth;
                    }

                    if ((int)(startTop + y) + startHeight > boundHeight) {
                        y = boundHeight - startTop - startHeight;
                    }

                    params.leftMargin = (int)(startLeft + x);
                    params.topMargin = (int)(startTop + y);
                    params.width = startWidth;
                    params.height = startHeight;
                    setLayoutParams(params);
                }

                break;
        }

        return handled;
    }

    /**
     * 点击测试，看是否和四个角有关
     */
    private int hitTestCorner(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Corners are tested first in a fixed order, so a touch on a handle resizes rather than
        // moves; edges are inclusive, any other point inside this view returns 4, and a point
        // outside returns -1.
        if (x >= leftTopCorner.getLeft() && x <= leftTopCorner.getLeft() + leftTopCorner.getWidth()
                && y >= leftTopCorner.getTop() && y <= leftTopCorner.getTop() + leftTopCorner.getHeight())
            return 0;

        if (x >= leftBottomCorner.getLeft() && x <= leftBottomCorner.getLeft() + leftBottomCorner.getWidth()
                && y >= leftBottomCorner.getTop() && y <= leftBottomCorner.getTop() + leftBottomCorner.getHeight())
            return 1;

        if (x >= rightTopCorner.getLeft() && x <= rightTopCorner.getLeft() + rightTopCorner.getWidth()
                && y >= rightTopCorner.getTop() && y <= rightTopCorner.getTop() + rightTopCorner.getHeight())
            return 2;

        if (x >= rightBottomCorner.getLeft() && x <= rightBottomCorner.getLeft() + rightBottomCorner.getWidth()
                && y >= rightBottomCorner.getTop() && y <= rightBottomCorner.getTop() + rightBottomCorner.getHeight())
            return 3;

        if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight())
            return 4;

        return -1;
    }

}
