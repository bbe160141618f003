package com.dalmeren.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalmeren.common.FileManager;
import com.dalmeren.picture.view.CropImageView;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The picture-edit job: a picture picked from the launcher is cropped, gets a mosaic where the
 * finger goes and is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditJobTest extends PictureTestBase {

    @Test
    public void aPictureIsCroppedMosaickedAndSaved() throws Exception {
        File stripes = stripes("stripes.png", 200, 100);

        tapEntry("图片编辑");
        pick(main, stripes);
        PictureEditActivity edit = next(main, PictureEditActivity.class);
        CropImageView image = edit.findViewById(R.id.pictureImage);

        // the crop box starts a tenth inside each edge
        edit.findViewById(R.id.pictureCropButton).performClick();
        edit.findViewById(R.id.pictureDoneButton).performClick();

        edit.findViewById(R.id.pictureMosaicButton).performClick();
        touch(image, MotionEvent.ACTION_DOWN, 80, 40);
        touch(image, MotionEvent.ACTION_UP, 80, 40);
        edit.findViewById(R.id.pictureDoneButton).performClick();

        Bitmap saved = decode(save(edit.findViewById(R.id.rightText), "图片已保存："));
        assertEquals(160, saved.getWidth());
        assertEquals(80, saved.getHeight());
        assertTrue("the crop starts at column 20 of the picture, a white one", near(Color.WHITE, saved.getPixel(0, 0)));
        assertNotEquals("away from the finger the stripes stay", saved.getPixel(2, 70), saved.getPixel(3, 70));
        assertEquals("under the finger a block has one colour", saved.getPixel(80, 40), saved.getPixel(81, 40));
    }

    /** Vertical one-pixel stripes, white on even columns and black on odd ones. */
    static File stripes(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x % 2 == 0 ? Color.WHITE : Color.BLACK);
            }
        }
        File file = new File(FileManager.get().getTempRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Touches the view where this point of the shown picture is drawn. */
    static void touch(CropImageView view, int action, float pictureX, float pictureY) {
        float[] point = {pictureX, pictureY};
        Matrix matrix = view.getImageMatrix();
        matrix.mapPoints(point);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
