/*
 * Checks the full save-and-share path for a member on the preview screen. The test starts the
 * preview on a freshly made result file, names it through the share dialog and waits for the
 * screen to finish. It then checks three things: the file moved unchanged into the output folder,
 * one media-scan broadcast points at the saved path, and an mp4 send intent is started afterwards.
 */
package com.dalmeren.prev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalmeren.common.FileManager;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The preview job: a member names a result, it is saved to the output folder, the gallery is told
 * and the share sheet is opened for it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewJobTest extends JobTestBase {

    @Test
    public void aMemberSavesAndSharesTheResult() throws Exception {
        becomeMember("wx-preview-member");
        File result = video("result.mp4", "blue", 1, 440);
        // The length is read now because the result is moved away from this path; the saved copy
        // is later compared against this number.
        long length = result.length();
        VideoPreviewActivity.start(main, result.getPath(), "", 4, true);
        VideoPreviewActivity preview = next(main, VideoPreviewActivity.class);

        preview.findViewById(R.id.shareText).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).setText("我的作品");
        ShadowDialog.getLatestDialog().findViewById(R.id.single).performClick();
        // The file checks below are only made once the preview has finished, so this wait comes
        // first.
        waitFor(preview::isFinishing);

        File saved = new File(FileManager.get().getOutVideoPath("我的作品.mp4"));
        assertEquals(length, saved.length());
        assertFalse("the result left the temp folder", result.exists());
        // Only the first broadcast is read: the scan request for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());

        // The share activity may start after the screen finishes, so the test polls until one is
        // queued.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
    }
}
