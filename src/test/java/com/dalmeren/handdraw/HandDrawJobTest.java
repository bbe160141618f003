/*
 * Opens the hand-draw screen with a two-sentence narration and checks that each sentence becomes a
 * text object drawn by a hand. It picks the first element in the element screen and relays the
 * result, then checks that the downloaded picture joins the board after the first sentence.
 * Finally, it exports through the save dialog, finds the preview intent, checks the video's length
 * and sound, and renders the board at two times to check what the export draws.
 */
package com.dalmeren.handdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.handdraw.HandDrawObject;
import com.valnero.animation.widget.handdraw.PicHandDrawInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The hand-drawn video job: a narration's subtitles written by hand on the board, an element
 * picked from the server's first category added, the video exported and handed to the preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandDrawJobTest extends HandDrawTestBase {

    @Test
    public void subtitlesAndAPickedElementAreDrawnExportedAndPreviewed() throws Exception {
        HandDrawActivity hand = openHandDraw(narration());
        // This is the view's live list, so the size checks after the element pick read the updated
        // board.
        List<HandDrawObject> board = hand.playerView.mShouHuiView.mHandDrawObjects;
        // The narration gives one text object per sentence.
        assertEquals(2, board.size());
        assertEquals("从前有座山", ((TextHandDrawInfo) board.get(0).getHandDrawInfo()).getStr());
        assertNotNull("the sentence is written by a hand", board.get(0).mHandGesture);

        hand.findViewById(R.id.menuElement).performClick();
        // The element screen is started for a result, and the test starts it itself with that
        // intent.
        Intent pick = shadowOf(hand).getNextStartedActivityForResult().intent;
        ElementSelectActivity select = start(ElementSelectActivity.class, pick);
        RecyclerView grid = select.findViewById(R.id.listView);
        // The first tile exists only once the category's items have loaded and been bound.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a tile sets the result and finishes the screen, and that result is then relayed
        // to the hand-draw screen.
        waitFor(select::isFinishing);
        shadowOf(hand).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        assertEquals(3, board.size());
        // The element takes index 1, after the first sentence, instead of going at the end of the
        // board.
        PicHandDrawInfo element = (PicHandDrawInfo) board.get(1).getHandDrawInfo();
        assertTrue("the element was downloaded", new File(element.getPath()).length() > 0);

        hand.findViewById(R.id.rightText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] preview = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(hand).getNextStartedActivity();
            // Other activities may be started before the preview, and each call takes the next
            // intent off the queue, so only the preview's intent is kept.
            if (next != null && next.getComponent().getClassName().equals(VideoPreviewActivity.class.getName())) {
                preview[0] = next;
            }
            return preview[0] != null;
        });
        String video = preview[0].getStringExtra("path");
        // Two sentences of 2 s each give the 4.0 s narration length.
        assertEquals("the video lasts as long as the narration", 4.0, duration(new File(video)), 0.2);
        assertTrue("with the narration's sound", streams(new File(video)).contains("audio"));

        // what the export draws over the white board: nothing at the start, at 1.9 s the sentence
        // and the element in dark strokes
        assertEquals(0, darkPixels(hand, 0));
        // At 1.9 s, more than 100 dark pixels show that strokes were drawn.
        assertTrue(darkPixels(hand, 1_900_000) > 100);
    }

    /**
     * This renders the board at timeUs onto a white 600×1066 bitmap and counts the pixels that are
     * dark in all three channels.
     */
    private static int darkPixels(HandDrawActivity hand, long timeUs) {
        Bitmap frame = Bitmap.createBitmap(600, 1066, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        hand.playerView.mShouHuiView.compose(new Canvas(frame), timeUs);
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int dark = 0;
        for (int pixel : pixels) {
            // A pixel counts as dark only when red, green and blue are each below 96, so grey
            // anti-aliasing at the stroke edges mostly falls outside the count.
            if (Color.red(pixel) < 96 && Color.green(pixel) < 96 && Color.blue(pixel) < 96) {
                dark++;
            }
        }
        return dark;
    }
}
