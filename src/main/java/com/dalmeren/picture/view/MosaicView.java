/*
 * Paints mosaic blocks into an editable copy of a picture as the user touches it. The constructor
 * copies the picture into a mutable ARGB_8888 bitmap, wraps it in a canvas and puts it in the
 * image view. The original picture stays as the color source. Each down or move event is mapped
 * through the inverse image matrix to picture pixels, and a 5 by 5 neighbourhood of blocks around
 * that point is filled.
 */
package com.dalmeren.picture.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 马赛克画笔：图片视图把触摸转给它，手指经过的地方按方格涂成格子左上角的颜色，直接改图片视图显示的图。
 */
public class MosaicView {

    private final ImageView imageView;
    private final Bitmap source;
    private final Bitmap bitmap;
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final int blockSize;

    /**
     * @param blockSize 方格边长，图片像素；画笔半径为两个方格
     */
    public MosaicView(ImageView imageView, Bitmap picture, int blockSize) {
        this.imageView = imageView;
        this.source = picture;
        // Colors are always read from source and never from this copy, so painting the same spot
        // twice gives the same blocks.
        this.bitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        this.canvas = new Canvas(bitmap);
        this.blockSize = blockSize;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 涂过马赛克的图
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            Matrix inverse = new Matrix();
            // The inverted image matrix turns view coordinates into picture pixels.
            imageView.getImageMatrix().invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            paint((int) point[0], (int) point[1]);
            imageView.invalidate();
        }
        return true;
    }

    /**
     * 涂以(x, y)为中心、两个方格半径内的方格
     */
    private void paint(int x, int y) {
        // The block grid is anchored at the picture origin. With blockSize 20, x = 57 falls in
        // column 2, whose left edge is pixel 40.
        int column = x / blockSize;
        int row = y / blockSize;
        for (int c = column - 2; c <= column + 2; c++) {
            for (int r = row - 2; r <= row + 2; r++) {
                int left = c * blockSize;
                int top = r * blockSize;
                // A block is skipped only when its top-left corner lies outside the picture. A
                // partial block at the right or bottom edge is still drawn, and the bitmap clips
                // it.
                if (left < 0 || top < 0 || left >= source.getWidth() || top >= source.getHeight()) {
                    continue;
                }
                paint.setColor(source.getPixel(left, top));
                canvas.drawRect(left, top, left + blockSize, top + blockSize, paint);
            }
        }
    }
}
