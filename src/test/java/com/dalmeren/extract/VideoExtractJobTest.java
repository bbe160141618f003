package com.dalmeren.extract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.dalmeren.data.UsageLimiter;
import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The video extract job: a share link pasted on the extract screen is resolved by the API server,
 * the video behind it is downloaded and handed to the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExtractJobTest extends JobTestBase {

    @Test
    public void aSharedLinkGivesTheVideoBehindIt() throws Exception {
        tapEntry("视频提取");
        VideoExtractActivity extract = next(main, VideoExtractActivity.class);
        ((EditText) extract.findViewById(R.id.searchEdit)).setText("好看的视频 https://v.douyin.com/Jx7abc/ 复制此链接");
        TextView button = extract.findViewById(R.id.extractText);
        button.performClick();
        // The button's label changes once the server has resolved the link; the second click
        // downloads the video.
        waitFor(() -> "预览保存".equals(button.getText().toString()));

        button.performClick();
        File video = awaitPreview(extract);
        assertEquals("video,audio", streams(video));
        assertArrayEquals(new int[]{360, 640}, size(video));
        assertEquals(3.0, duration(video), 0.2);
        // Only the download, not the resolving, spends a free use.
        assertEquals("one free use was spent", UsageLimiter.FREE_COUNT - 1, UsageLimiter.getInstance().getRemaining("videoExtract"));
    }
}
