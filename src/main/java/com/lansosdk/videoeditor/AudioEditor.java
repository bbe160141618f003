/*
 * Builds command-line argument arrays for audio cutting and conversion and hands each to one
 * shared VideoEditor through run, along with the output path. The progress listener is wrapped so
 * that callers see this AudioEditor, not the inner editor, as the source.
 */
package com.lansosdk.videoeditor;

import java.util.Locale;

/**
 * 音频编辑: 裁剪和转换格式. 命令由VideoEditor执行; 方法阻塞到完成, 成功返回输出路径, 失败返回null.
 */
public class AudioEditor {

    /**
     * 执行时的进度, percent为0..100, 在主线程回调.
     */
    public interface onAudioEditorProgressListener {
        void onProgress(AudioEditor v, int percent);
    }

    private final VideoEditor editor = new VideoEditor();

    public void setOnAudioEditorProgressListener(final onAudioEditorProgressListener listener) {
        // A null listener clears the editor's listener; otherwise an adapter forwards each percent
        // with AudioEditor.this as the source.
        editor.setOnProgressListener(listener == null ? null : new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                listener.onProgress(AudioEditor.this, percent);
            }
        });
    }

    /**
     * 从startS秒起裁出durationS秒, 直接复制音频数据, 不重新编码.
     */
    public String executeCutAudioFast(String srcPath, String dstPath, float startS, float durationS) {
        // -vn drops any video stream, and -acodec copy keeps the audio packets as they are. The
        // times come from seconds(), so startS 2.5 is written as "2.500".
        return editor.run(new String[]{"-ss", seconds(startS), "-t", seconds(durationS),
                "-i", srcPath, "-vn", "-acodec", "copy", "-y", dstPath}, dstPath);
    }

    /**
     * 从startS秒起裁出durationS秒, 按输出文件的后缀重新编码.
     */
    public String executeCutAudioNormal(String srcPath, String dstPath, float startS, float durationS) {
        return editor.run(new String[]{"-ss", seconds(startS), "-t", seconds(durationS),
                "-i", srcPath, "-vn", "-y", dstPath}, dstPath);
    }

    /**
     * 转成采样率为sampleRate的mp3, 输出在临时目录里.
     */
    public String executeConvertToMp3(String srcPath, int sampleRate) {
        // The caller does not choose the output name; it comes from LanSongFileUtil with an mp3
        // suffix and is also what run is given as the result path.
        String dst = LanSongFileUtil.createFile("mp3");
        return editor.run(new String[]{"-i", srcPath, "-vn", "-ar", String.valueOf(sampleRate),
                "-acodec", "libmp3lame", "-y", dst}, dst);
    }

    private static String seconds(float s) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 2.5f
        // always becomes "2.500" and never "2,500".
        return String.format(Locale.US, "%.3f", s);
    }
}
