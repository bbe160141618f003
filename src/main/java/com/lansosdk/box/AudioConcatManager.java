/*
 * Collects paths that have an audio track, then builds one FFmpeg-style argument list that
 * resamples every input to 44100 Hz stereo, joins them in the order added, and encodes AAC into a
 * new temporary file. The editor that is running is kept in a field so release can cancel it;
 * after release the manager accepts no more input and returns null.
 */
package com.lansosdk.box;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several sound files one after the other into one AAC file.
 */
public class AudioConcatManager {

    private final List<String> inputs = new ArrayList<String>();
    private BoxVideoEditor editor;
    private boolean released;

    public AudioConcatManager(Context context) {
    }

    /** Adds a file with sound; false when it has none. */
    public boolean addAudio(String path) {
        if (released || path == null) {
            return false;
        }
        BoxMediaInfo info = new BoxMediaInfo(path);
        // Probes the file, so only paths that open and contain audio are kept.
        if (!info.prepare() || !info.hasAudio()) {
            LSOLog.e("AudioConcatManager: no audio in " + path);
            return false;
        }
        inputs.add(path);
        return true;
    }

    /** Joins the added sounds (44100 Hz stereo); returns the new file, null on failure. */
    public String executeConcat() {
        if (released || inputs.isEmpty()) {
            return null;
        }
        List<String> cmd = new ArrayList<String>();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < inputs.size(); i++) {
            cmd.add("-i");
            cmd.add(inputs.get(i));
            // Bringing every input to the same rate and layout lets concat join them; with two
            // inputs the graph reads [0:a]...[a0];[1:a]...[a1];[a0][a1]concat=n=2:v=0:a=1[out].
            filter.append('[').append(i).append(":a]aresample=44100,aformat=channel_layouts=stereo[a").append(i).append("];");
        }
        for (int i = 0; i < inputs.size(); i++) {
            filter.append("[a").append(i).append(']');
        }
        // v=0:a=1 asks for no video and one audio stream per segment.
        filter.append("concat=n=").append(inputs.size()).append(":v=0:a=1[out]");
        String dst = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".m4a");
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add("[out]");
        cmd.add("-c:a");
        cmd.add("aac");
        // -y overwrites dst, a file name that createTempFile has already made.
        cmd.add("-y");
        cmd.add(dst);
        editor = new BoxVideoEditor();
        int ret = editor.executeVideoEditor(cmd.toArray(new String[0]));
        // Cleared after the run, so release only cancels a command that is still running.
        editor = null;
        if (ret != 0) {
            // A nonzero result deletes the partial output and reports null.
            FileUtils2.deleteFile(dst);
            return null;
        }
        return dst;
    }

    public void release() {
        // The flag is set first so later calls return early; cancel is used only if a concat is in
        // progress at that moment.
        released = true;
        BoxVideoEditor e = editor;
        if (e != null) {
            e.cancel();
        }
        inputs.clear();
    }
}
