package com.dalmeren.handdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        List<HandDrawObject> board = hand.playerView.mShouHuiView.mHandDrawObjects;
        assertEquals(2, board.size());
        assertEquals("从前有座山", ((TextHandDrawInfo) board.get(0).getHandDrawInfo()).getStr());
        assertNotNull("the sentence is written by a hand", board.get(0).mHandGesture);

        hand.findViewById(R.id.menuElement).performClick();
        Intent pick = shadowOf(hand).getNextStartedActivityForResult().intent;
        ElementSelectActivity select = start(ElementSelectActivity.class, pick);
        RecyclerView grid = select.findViewById(R.id.listView);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(select::isFinishing);
        shadowOf(hand).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        assertEquals(3, board.size());
        PicHandDrawInfo element = (PicHandDrawInfo) board.get(1).getHandDrawInfo();
        assertTrue("the element was downloaded", new File(element.getPath()).length() > 0);

        hand.findViewById(R.id.rightText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveText).performClick();
        waitFor(() -> shadowOf(hand).peekNextStartedActivity() != null);
        Intent preview = shadowOf(hand).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File video = new File(preview.getStringExtra("path"));
        assertTrue(video.length() > 0);

        // at 1.9 s the first sentence and the element stand on the white board in dark strokes
        File frame = new File(video.getParentFile(), "frame.gray");
        run("ffmpeg", "-y", "-v", "error", "-ss", "1.9", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "gray", frame.getPath());
        byte[] pixels = java.nio.file.Files.readAllBytes(frame.toPath());
        int dark = 0;
        int white = 0;
        for (byte pixel : pixels) {
            if ((pixel & 0xff) < 96) {
                dark++;
            } else if ((pixel & 0xff) > 224) {
                white++;
            }
        }
        assertTrue("the board is white", white > pixels.length / 2);
        assertTrue("strokes are drawn on it", dark > 100);
    }
}
