package com.dalmeren.picture;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.common.FileManager;
import com.dalmeren.picture.view.CropImageView;
import com.dalmeren.prev.JobTestBase;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What the picture, GIF, stitch and AE-template tests share besides the launcher and the server:
 * pictures drawn with Canvas and the file that a screen names in its "saved" toast.
 */
public abstract class PictureTestBase extends JobTestBase {

    /** A PNG of this size split into horizontal bands of these colours, top to bottom. */
    protected static File picture(String name, int width, int height, int... colors) throws Exception {
        // With no colours, nothing is drawn and the bitmap stays blank.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Band i runs from height*i/n to height*(i+1)/n in integer maths. For example, two
            // colours on 100 rows give 0-50 and 50-100, and the last band always ends at height.
            canvas.drawRect(0, height * i / colors.length, width, height * (i + 1) / colors.length, paint);
        }
        return write(name, bitmap);
    }

    /** The bitmap as a PNG of this name in the temp folder. */
    protected static File write(String name, Bitmap bitmap) throws Exception {
        // A file of the same name in the temp folder is overwritten.
        File file = new File(FileManager.get().getTempRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Touches the view where this point of the shown picture is drawn. */
    protected static void touch(CropImageView view, int action, float pictureX, float pictureY) {
        float[] point = {pictureX, pictureY};
        // The image matrix maps picture pixels to the view's pixels, so callers can give points on
        // the picture whatever its scale.
        Matrix matrix = view.getImageMatrix();
        matrix.mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are the same, so every event stands on its own.
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps the button that saves a result, waits for the toast that starts with this text and
     * returns the file it names after it.
     */
    protected static File save(View button, String prefix) {
        // Clearing the toasts first keeps a toast from an earlier save with the same prefix from
        // ending the wait at once.
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
        // The path is whatever follows the prefix in the toast text.
        File file = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        assertNotNull(file);
        return file;
    }

    protected static Bitmap decode(File file) {
        // The decoder returns null when the file is missing or is not a picture.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertNotNull("a picture was written to " + file, bitmap);
        return bitmap;
    }

    /** True when the two colours differ by at most 8 in each channel. */
    protected static boolean near(int expected, int actual) {
        // Alpha is not compared.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8;
    }
}
