package com.dalmeren.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.dalmeren.picture.view.CropImageView;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the picture jobs: a long picture of pictures of several sizes, and a crop box that
 * leaves the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureRulesTest extends PictureTestBase {

    @Test
    public void picturesOfSeveralSizesAreStitchedAtTheWidestWidth() throws Exception {
        // The widest picture is 200 px, so the red one is scaled up to 200x80 and the green one to
        // 200x200, while the blue one keeps its 200x20.
        List<String> paths = new ArrayList<>();
        paths.add(picture("red.png", 100, 40, Color.RED).getPath());
        paths.add(picture("green.png", 50, 50, Color.GREEN).getPath());
        paths.add(picture("blue.png", 200, 20, Color.BLUE).getPath());

        PictureStitchActivity stitch = start(PictureStitchActivity.class,
                new android.content.Intent().putStringArrayListExtra("paths", new ArrayList<>(paths)));
        Bitmap joined = decode(save(stitch.findViewById(R.id.rightText), "长图已保存："));

        assertEquals(200, joined.getWidth());
        assertEquals("each picture keeps its shape: 80 + 200 + 20 rows", 300, joined.getHeight());
        // These four pixels sit on either side of each seam: red ends at row 79, green runs from
        // row 80 to 279, and blue starts at row 280.
        assertTrue(near(Color.RED, joined.getPixel(199, 79)));
        assertTrue(near(Color.GREEN, joined.getPixel(0, 80)));
        assertTrue(near(Color.GREEN, joined.getPixel(199, 279)));
        assertTrue(near(Color.BLUE, joined.getPixel(100, 280)));
    }

    @Test
    public void aCropBoxStaysOnThePictureOrKeepsOnlyThePartOnIt() throws Exception {
        PictureEditActivity edit = start(PictureEditActivity.class,
                new android.content.Intent().putExtra("path", picture("bands.png", 200, 100, Color.RED, Color.BLUE).getPath()));
        CropImageView image = edit.findViewById(R.id.pictureImage);

        // dragged 100 px to the left, the box (20,10)-(180,90) stops at the left edge
        edit.findViewById(R.id.pictureCropButton).performClick();
        // The drag starts at (100,50), the centre of the 200x100 picture. The drag helper takes
        // picture pixels and maps them onto the view.
        drag(image, 100, 50, -100);
        edit.findViewById(R.id.pictureDoneButton).performClick();
        Bitmap limited = decode(save(edit.findViewById(R.id.rightText), "图片已保存："));
        // The box keeps its 160x80 size and is only stopped from moving, so the whole box is
        // cropped.
        assertEquals(160, limited.getWidth());
        assertEquals(80, limited.getHeight());

        // without the limit the box (16,8)-(144,72) goes half off the picture: only the part on it is kept
        edit.findViewById(R.id.pictureCropButton).performClick();
        // The limit is turned off after the crop button is tapped, and the third box does the
        // same.
        image.setLimitSize(false);
        drag(image, 80, 40, -80);
        edit.findViewById(R.id.pictureDoneButton).performClick();
        Bitmap half = decode(save(edit.findViewById(R.id.rightText), "图片已保存："));
        // The 128x64 box moved 80 px left spans x -64 to 64, so 64 of its columns lie on the
        // 160x80 picture.
        assertEquals(64, half.getWidth());
        assertEquals(64, half.getHeight());

        // a box wholly off the picture crops nothing
        edit.findViewById(R.id.pictureCropButton).performClick();
        image.setLimitSize(false);
        // On the 64x64 picture, a box moved 500 px right lies wholly past the right edge.
        drag(image, 32, 32, 500);
        edit.findViewById(R.id.pictureDoneButton).performClick();
        assertEquals("裁剪框不在图片上", ShadowToast.getTextOfLatestToast());
        // Saving still works and writes the picture left by the second crop.
        Bitmap unchanged = decode(save(edit.findViewById(R.id.rightText), "图片已保存："));
        assertEquals(64, unchanged.getWidth());
    }

    /** Drags the crop box from this point of the picture by dx picture pixels. */
    private static void drag(CropImageView image, float x, float y, float dx) {
        // The move and the up both land on the moved point, so the release adds no further shift.
        touch(image, MotionEvent.ACTION_DOWN, x, y);
        touch(image, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(image, MotionEvent.ACTION_UP, x + dx, y);
    }
}
