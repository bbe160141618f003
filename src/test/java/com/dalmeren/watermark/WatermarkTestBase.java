package com.dalmeren.watermark;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.dalmeren.prev.JobTestBase;
import com.dalmeren.ui.R;
import com.dalmeren.view.ZVideoView;

import java.io.File;

/**
 * Opens the watermark screen from the launcher on a made video and lets its video view report the
 * video ready, as the platform player does once it has read the file.
 */
abstract class WatermarkTestBase extends JobTestBase {

    /** A 320x240 grey video with a white logo at 8,8 of 64x32 pixels. */
    protected File videoWithLogo() throws Exception {
        // The plain video is made only for its folder; logo.mp4 is written beside it.
        File file = new File(video("plain.mp4", "gray", 2, 0).getParentFile(), "logo.mp4");
        // The filled white box runs 8..72 by 8..40 in the 320x240 grey picture.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=gray:s=320x240:r=25:d=2",
                "-vf", "drawbox=x=8:y=8:w=64:h=32:color=white:t=fill",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", file.getPath());
        return playable(file);
    }

    protected RemoveWatermarkActivity open(File video) {
        tapEntry("去水印");
        pick(main, video);
        RemoveWatermarkActivity screen = next(main, RemoveWatermarkActivity.class);
        // The player reports 320x240, the size the tests convert box positions from.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 320;
            }

            @Override
            public int getVideoHeight() {
                return 240;
            }
        };
        ZVideoView videoView = screen.findViewById(R.id.video_view);
        // The prepared listener the screen set on its video view is called by hand with that
        // player. Idling then runs what it posts.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        shadowOf(screen.getMainLooper()).idle();
        return screen;
    }
}
