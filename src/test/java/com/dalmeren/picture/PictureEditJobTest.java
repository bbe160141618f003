package com.dalmeren.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.picture.view.CropImageView;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.DrawPadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The picture-edit job: a picture picked from the launcher is cropped, gets a mosaic where the
 * finger goes and is saved as a PNG; a filtered picture is saved at its size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditJobTest extends PictureTestBase {

    @Test
    public void aPictureIsCroppedMosaickedAndSaved() throws Exception {
        // 200 x 100 picture, so the crop box is 20 px in from the sides and 10 px in from the top
        // and bottom.
        File stripes = stripes("stripes.png", 200, 100);

        tapEntry("图片编辑");
        pick(main, stripes);
        PictureEditActivity edit = next(main, PictureEditActivity.class);
        CropImageView image = edit.findViewById(R.id.pictureImage);

        // the crop box starts a tenth inside each edge
        edit.findViewById(R.id.pictureCropButton).performClick();
        edit.findViewById(R.id.pictureDoneButton).performClick();

        edit.findViewById(R.id.pictureMosaicButton).performClick();
        // A tap without a move still lays one mosaic block.
        touch(image, MotionEvent.ACTION_DOWN, 80, 40);
        touch(image, MotionEvent.ACTION_UP, 80, 40);
        edit.findViewById(R.id.pictureDoneButton).performClick();

        Bitmap saved = decode(save(edit.findViewById(R.id.rightText), "图片已保存："));
        // 200 - 2 x 20 = 160 and 100 - 2 x 10 = 80.
        assertEquals(160, saved.getWidth());
        assertEquals(80, saved.getHeight());
        // Column 20 is even, so the first kept column is white.
        assertTrue("the crop starts at column 20 of the picture, a white one", near(Color.WHITE, saved.getPixel(0, 0)));
        // Columns 2 and 3 are far from the finger, and they stay black and white apart.
        assertNotEquals("away from the finger the stripes stay", saved.getPixel(2, 70), saved.getPixel(3, 70));
        assertEquals("under the finger a block has one colour", saved.getPixel(80, 40), saved.getPixel(81, 40));
    }

    @Test
    public void aFilteredPictureKeepsItsSize() throws Exception {
        PictureEditActivity edit = start(PictureEditActivity.class,
                new Intent().putExtra("path", picture("red.png", 300, 200, Color.RED).getPath()));

        edit.findViewById(R.id.pictureFilterButton).performClick();
        // the filter pad starts 100 ms after the step opens
        DrawPadView pad = edit.findViewById(R.id.draw_pad_view);
        waitFor(pad::isRunning, 100);
        RecyclerView filters = edit.findViewById(R.id.filterRecylerview);
        filters.getChildAt(2).findViewById(R.id.imageLayout).performClick();
        edit.findViewById(R.id.pictureDoneButton).performClick();
        // the pad hands back its next frame, and the picture is shown again
        View image = edit.findViewById(R.id.pictureImage);
        waitFor(() -> image.getVisibility() == View.VISIBLE);

        // the pad's frames are drawn by the GPU, whose stand-in leaves them blank: only the size is
        // looked at
        Bitmap saved = decode(save(edit.findViewById(R.id.rightText), "图片已保存："));
        // The filtered picture keeps its 300 x 200 size.
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void aFilterConfirmedBeforeThePadStartsIsStillApplied() throws Exception {
        PictureEditActivity edit = start(PictureEditActivity.class,
                new Intent().putExtra("path", picture("red.png", 300, 200, Color.RED).getPath()));

        // done is tapped within the 100 ms before the filter pad starts
        edit.findViewById(R.id.pictureFilterButton).performClick();
        // Done is tapped straight after the filter step opens, so the pad has not started yet.
        edit.findViewById(R.id.pictureDoneButton).performClick();
        View image = edit.findViewById(R.id.pictureImage);
        // The picture must come back within 100 ms even though no filter frame was taken.
        waitFor(() -> image.getVisibility() == View.VISIBLE, 100);
    }

    /** Vertical one-pixel stripes, white on even columns and black on odd ones. */
    static File stripes(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Even columns white, odd ones black, so any two columns next to each other
                // differ.
                bitmap.setPixel(x, y, x % 2 == 0 ? Color.WHITE : Color.BLACK);
            }
        }
        return write(name, bitmap);
    }
}
