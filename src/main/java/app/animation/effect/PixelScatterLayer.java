/*
 * Breaks a caption apart pixel by pixel. The constructor copies the built normal bitmap into an
 * OpenCV Mat and a flat RGBA byte buffer. For an instant-caption effect, drawFrame moves and
 * clears pixels in that buffer, converts it back to a bitmap and draws it in the rectangle the
 * effect gives. The buffer is kept across frames, so each frame scatters what the previous frames
 * left. CaptionLayout effects draw the unchanged normal bitmap, and any other running effect only
 * passes the transform along.
 */
package app.animation.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import app.anim.BoundsMatrix;
import app.anim.TimedEffect;
import caption.instant.InstantCaptionAnimation;

import com.valnero.animation.data.LineInfo;

import java.util.concurrent.ThreadLocalRandom;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class PixelScatterLayer extends CaptionTextLayer {
    /**
     * Four bytes per pixel in row-major order, copied once from mat. drawFrame edits it in place
     * and never refills it from the bitmap.
     */
    public byte[] pixelBuffer;
    /**
     * After the constructor, drawFrame uses this Mat only for its column and row counts.
     */
    public Mat mat;

    public PixelScatterLayer(LineInfo lineInfo, float scale) {
        super(lineInfo, scale);
        // Relies on the superclass constructor having run init, so normalBitmap must be non-null
        // here.
        mat = new Mat(normalBitmap.getHeight(), normalBitmap.getWidth(), CvType.CV_8UC4);
        // Sized as channels times columns times rows; for example, a 100x20 bitmap gives 8000
        // bytes.
        pixelBuffer = new byte[mat.channels() * mat.cols() * mat.rows()];
        Utils.bitmapToMat(normalBitmap, mat);
        mat.get(0, 0, pixelBuffer);


    }

    @Override
    public void drawFrame(Canvas canvas, long timeStamp) {
        if (effects == null || effects.isEmpty()) {
            return;
        }
        if (normalBitmap == null) {
            return;
        }
        long timeSec = timeStamp / 1000;
        BoundsMatrix newTransform = null;
        for (TimedEffect effect : effects) {
            if (effect.isRunning(timeSec)) {
                effect.prepare(transform);
                if (effect instanceof InstantCaptionAnimation) {
                    InstantCaptionAnimation instantCaption = ((InstantCaptionAnimation) effect);
                    Mat mat = this.mat;
                    byte[] buffer = this.pixelBuffer;
                    if (buffer != null && buffer.length != 0) {

                        int width = mat.cols();
                        int height = mat.rows();
                        float widthF = 1f * width;
                        float heightF = 1f * height;

                        // number of columns (or rows when vertical) already reached by the progress
                        int pixelWidth = (int) (instantCaption.mIsVertical ? instantCaption.getProgress(timeSec) * heightF : instantCaption.getProgress(timeSec) * widthF);
                        // A new bitmap and Mat are made every frame to turn the buffer back into
                        // an Android bitmap.
                        Bitmap value = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Mat mat1 = new Mat(height, width, CvType.CV_8UC4);
                        ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
                        // Pixels move only once per timestamp, so redrawing the same frame shows
                        // the same scatter instead of spreading further.
                        if (timeStamp != instantCaption.lastTime) {
                            // each visible pixel in the reached part jumps a few pixels at random and its old spot is cleared
                            if (!instantCaption.mIsVertical) {
                                for (int i = 0; i < pixelWidth; i++) {
                                    for (int j = 0; j < height; j++) {
                                        // Byte offset of pixel (i, j) in the row-major RGBA
                                        // buffer.
                                        int index = (i + j * width) * 4;
                                        if (index + 3 < buffer.length && (buffer[index] != 0 || buffer[index + 1] != 0 || buffer[index + 2] != 0 || buffer[index + 3] != 0)) {
                                            // dis is 0 to 4: the pixel moves dis columns left and
                                            // 2 - dis rows, from two down to two up. For example,
                                            // dis 3 at (10, 5) moves to (7, 4).
                                            int dis = threadLocalRandom.nextInt(5);
                                            int indexI = i - dis;
                                            int indexJ = 2 - dis + j;
                                            int nextIndex = (indexI + indexJ * width) * 4;
                                            // A move that lands outside the bitmap is dropped, but
                                            // the source pixel is still cleared, so those pixels
                                            // vanish.
                                            if (indexI >= 0 && indexI < width && indexJ >= 0 && indexJ < height) {
                                                buffer[nextIndex] = buffer[index];
                                                buffer[nextIndex + 1] = buffer[index + 1];
                                                buffer[nextIndex + 2] = buffer[index + 2];
                                                buffer[nextIndex + 3] = buffer[index + 3];
                                            }
                                            // The source is cleared after the copy. A pixel moved
                                            // to a spot not yet visited in this pass, such as two
                                            // rows down when dis is 0, is moved again.
                                            buffer[index + 0] = 0;
                                            buffer[index + 1] = 0;
                                            buffer[index + 2] = 0;
                                            buffer[index + 3] = 0;
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < width; i++) {
                                    for (int j = 0; j < pixelWidth; j++) {
                                        int index = (i + j * width) * 4;
                                        if (index + 3 < buffer.length && (buffer[index] != 0 || buffer[index + 1] != 0 || buffer[index + 2] != 0 || buffer[index + 3] != 0)) {
                                            int dis = threadLocalRandom.nextInt(5);
                                            // In vertical mode the roles swap: the pixel moves dis
                                            // rows up and 2 - dis columns sideways.
                                            int indexI = i + (2 - dis);
                                            int indexJ = j - dis;
                                            int nextIndex = (indexI + indexJ * width) * 4;
                                            if (indexI >= 0 && indexI < width && indexJ >= 0 && indexJ < height) {
                                                buffer[nextIndex] = buffer[index];
                                                buffer[nextIndex + 1] = buffer[index + 1];
                                                buffer[nextIndex + 2] = buffer[index + 2];
                                                buffer[nextIndex + 3] = buffer[index + 3];
                                            }
                                            buffer[index + 0] = 0;
                                            buffer[index + 1] = 0;
                                            buffer[index + 2] = 0;
                                            buffer[index + 3] = 0;
                                        }
                                    }
                                }
                            }
                        }
                        // Recorded even when no pixels moved, so the timestamp check compares
                        // against the last frame drawn.
                        instantCaption.lastTime = timeStamp;
                        mat1.put(0, 0, buffer);

                        // The true flag asks OpenCV to premultiply alpha when filling the Android
                        // bitmap.
                        Utils.matToBitmap(mat1, value, true);
                        // The effect chooses the target rectangle, and the whole source bitmap is
                        // stretched into it.
                        RectF matrix = instantCaption.getDrawRect(canvas, widthF, heightF);
                        Rect src = new Rect(0, 0, width, height);
                        canvas.drawBitmap(value, src, matrix, null);

                        // The new transform holds only this rectangle, so later effects and
                        // getDrawArea see these bounds.
                        newTransform = new BoundsMatrix(matrix, null);
                    }
                } else if (effect instanceof CaptionLayout) {
                    // Draws the unscattered normal bitmap; the karaoke bitmap is not passed to
                    // this kind of effect.
                    newTransform = ((CaptionLayout) effect).draw(canvas, timeStamp, normalBitmap);
                } else {
                    // other running effects keep the current transform
                    newTransform = transform;
                }


            }
            transform = newTransform;
        }
    }


}
