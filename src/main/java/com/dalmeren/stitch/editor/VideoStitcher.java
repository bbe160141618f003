/*
 * Builds one ffmpeg-style argument list and runs it through the inherited executeVideoEditor.
 * Input 0 is the background, cropped, scaled to the output size and set to 25 fps. Each clip
 * becomes input i + 1 and is cropped, scaled and overlaid on the previous result in order, so
 * later clips cover earlier ones. Clip audio is volume-adjusted, and mixed when there are two or
 * more tracks. The -t limit is the largest vDuration that MediaInfo reports for any clip.
 */
package com.dalmeren.stitch.editor;

import android.graphics.Color;
import android.text.TextUtils;

import com.dalmeren.stitch.model.StitchItem;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 视频拼接：把几个视频各自裁剪、缩放后放到背景(颜色、图片、GIF或视频)上的指定位置，合成一个视频。
 * 时长取最长的视频，短的视频停在最后一帧；各视频的声音按各自的音量混合，背景的声音不要。
 */
public class VideoStitcher extends VideoEditor {

    private static final List<String> IMAGE_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "webp", "bmp");

    /**
     * 阻塞到合成结束；返回输出视频的路径，有视频读不出或合成失败时返回null。
     * 输出的宽高取不大于width、height的偶数。
     */
    public String stitch(int width, int height, BackgroundParam background, StitchItem... items) {
        // Clearing the lowest bit rounds down to an even number, which yuv420p output requires;
        // 721 becomes 720.
        int outWidth = width & ~1;
        int outHeight = height & ~1;
        List<String> cmd = new ArrayList<>();
        StringBuilder filter = new StringBuilder();

        addBackgroundInput(cmd, background, outWidth, outHeight);
        filter.append("[0:v]").append(crop(background))
                .append("scale=").append(outWidth).append(':').append(outHeight).append(",setsar=1,fps=25[bg];");

        float duration = 0;
        List<String> sounds = new ArrayList<>();
        // Label of the latest composited stream. After the loop it names the final video stream to
        // map.
        String last = "bg";
        for (int i = 0; i < items.length; i++) {
            StitchItem item = items[i];
            MediaInfo info = new MediaInfo(item.path);
            // Any clip that cannot be probed, or has no video stream, aborts the whole stitch
            // before anything runs.
            if (!info.prepare() || !info.isHaveVideo()) {
                return null;
            }
            duration = Math.max(duration, info.vDuration);
            int input = i + 1;
            cmd.addAll(Arrays.asList("-i", item.path));
            // Width and height are floored at 2, so a zero or negative size becomes 2.
            filter.append('[').append(input).append(":v]").append(crop(item))
                    .append("scale=").append(Math.max(item.width, 2)).append(':').append(Math.max(item.height, 2))
                    .append(",setsar=1[v").append(input).append("];");
            // The overlays form a chain: [bg][v1] gives [o1], then [o1][v2] gives [o2]. With two
            // clips, last ends as o2.
            filter.append('[').append(last).append("][v").append(input).append("]overlay=")
                    .append(item.x).append(':').append(item.y).append("[o").append(input).append("];");
            last = "o" + input;
            if (info.isHaveAudio()) {
                // Locale.US keeps a dot as the decimal separator; a volume of 0.5 is written 0.50.
                filter.append('[').append(input).append(":a]volume=")
                        .append(String.format(Locale.US, "%.2f", item.volume)).append("[a").append(input).append("];");
                sounds.add("[a" + input + "]");
            }
        }
        // A single track is mapped directly. amix is built only for two or more tracks, and
        // normalize=0 keeps each volume instead of scaling it down by the input count.
        if (sounds.size() > 1) {
            filter.append(TextUtils.join("", sounds)).append("amix=inputs=").append(sounds.size())
                    .append(":duration=longest:normalize=0[mix];");
        }
        // Removes the trailing ';' left by the last filter chain.
        filter.setLength(filter.length() - 1);

        String dst = LanSongFileUtil.createFile("mp4");
        cmd.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[" + last + "]"));
        if (sounds.size() == 1) {
            cmd.addAll(Arrays.asList("-map", sounds.get(0), "-c:a", "aac"));
        } else if (sounds.size() > 1) {
            cmd.addAll(Arrays.asList("-map", "[mix]", "-c:a", "aac"));
        }
        // -t cuts the output to the longest clip's duration, and -y overwrites the file that
        // createFile made.
        cmd.addAll(Arrays.asList("-t", String.format(Locale.US, "%.3f", duration),
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-y", dst));
        File out = new File(dst);
        // Success needs both a zero return code and a non-empty output file.
        if (executeVideoEditor(cmd.toArray(new String[0])) == 0 && out.length() > 0) {
            return dst;
        }
        // A failed output file is deleted before null is returned.
        out.delete();
        return null;
    }

    /**
     * 背景输入：颜色用lavfi的color源，图片和视频循环播放，GIF按它自己的循环。
     */
    private static void addBackgroundInput(List<String> cmd, BackgroundParam background, int width, int height) {
        String bg = background.background;
        if (TextUtils.isEmpty(bg) || bg.startsWith("#")) {
            // Only the RGB bits go into the color source, so alpha is dropped. An empty value
            // falls back to black.
            int color = TextUtils.isEmpty(bg) ? Color.BLACK : Color.parseColor(bg);
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i",
                    String.format(Locale.US, "color=c=0x%06x:s=%dx%d:r=25", color & 0xffffff, width, height)));
        } else {
            String suffix = LanSongFileUtil.getFileSuffix(bg).toLowerCase(Locale.US);
            if ("gif".equals(suffix)) {
                // -ignore_loop 0 makes the GIF demuxer follow the file's own loop setting.
                cmd.addAll(Arrays.asList("-ignore_loop", "0", "-i", bg));
            } else if (IMAGE_SUFFIXES.contains(suffix)) {
                // -loop 1 turns a still image into a repeating video stream. -stream_loop -1
                // repeats any other file without end, so the -t option bounds the output.
                cmd.addAll(Arrays.asList("-loop", "1", "-i", bg));
            } else {
                cmd.addAll(Arrays.asList("-stream_loop", "-1", "-i", bg));
            }
        }
    }

    /**
     * 裁剪滤镜(后面接逗号)；裁剪宽或高为0时不裁剪。
     */
    private static String crop(StitchItem item) {
        // For cropX 10, cropY 20, cropWidth 400 and cropHeight 300, this returns
        // crop=400:300:10:20, with the comma so the scale filter can follow directly.
        if (item.cropWidth <= 0 || item.cropHeight <= 0) {
            return "";
        }
        return "crop=" + item.cropWidth + ":" + item.cropHeight + ":" + item.cropX + ":" + item.cropY + ",";
    }
}
