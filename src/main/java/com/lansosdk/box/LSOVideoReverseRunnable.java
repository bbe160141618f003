/*
 * Runs once on its own thread; a second start() returns false. run() starts the audio task when
 * there is sound, reverses the picture into a temporary file and waits for the audio. It then
 * muxes the two, or keeps the silent file, deletes the paths in tempPathList, and reports an error
 * or completion unless cancelled.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a reversed copy of a video: the picture is reversed here, the sound by
 * {@link AudioReverseTask} on its own thread, then both are joined into the result file.
 */
public class LSOVideoReverseRunnable extends ListenerFeedback implements Runnable {

    final BoxMediaInfo inputVideo;
    volatile BoxVideoEditor videoEditor;
    private volatile BoxVideoEditor reverseEditor;
    volatile String reversedAudioPath;
    final List<String> tempPathList = new ArrayList<String>();
    /**
     * audioLock guards audioDone, which notifyAudioReversed sets and run waits on.
     */
    private final Object audioLock = new Object();
    private boolean audioDone;
    private volatile boolean cancelled;
    private Thread thread;

    public LSOVideoReverseRunnable(String videoPath) throws Exception {
        inputVideo = new BoxMediaInfo(videoPath);
        if (!inputVideo.prepare() || !inputVideo.hasVideo()) {
            throw new LSOFileNotSupportException("not a video file: " + videoPath);
        }
        durationUs = inputVideo.getDurationUs();
    }

    public synchronized boolean start() {
        if (thread != null) {
            return false;
        }
        thread = new Thread(this, "LSOVideoReverse");
        thread.start();
        return true;
    }

    public void cancel() {
        // The flag is set first, so run skips the result and posts nothing. Each volatile editor
        // is read into a local before its null check, because another thread can change the field.
        cancelled = true;
        BoxVideoEditor e = videoEditor;
        if (e != null) {
            e.cancel();
        }
        e = reverseEditor;
        if (e != null) {
            e.cancel();
        }
    }

    /** Called by the audio task when the reversed sound is ready (or failed). */
    static void notifyAudioReversed(LSOVideoReverseRunnable r) {
        synchronized (r.audioLock) {
            r.audioDone = true;
            r.audioLock.notifyAll();
        }
    }

    @Override
    public void run() {
        Thread audio = null;
        if (inputVideo.hasAudio()) {
            audio = new Thread(new AudioReverseTask(this), "AudioReverse");
            audio.start();
        }
        String videoOnly = FileUtils2.newTempFilePath();
        tempPathList.add(videoOnly);
        postProgress(0);
        reverseEditor = new BoxVideoEditor();
        int ret = reverseEditor.executeVideoEditor(new String[] {"-i", inputVideo.filePath, "-an",
                "-vf", "reverse", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-y", videoOnly});
        if (audio != null) {
            synchronized (audioLock) {
                // The wait uses 100 ms steps, so a cancel, which never notifies the lock, still
                // ends it within about 100 ms; an interrupt counts as a cancel.
                while (!audioDone && !cancelled) {
                    try {
                        audioLock.wait(100);
                    } catch (InterruptedException e) {
                        cancelled = true;
                    }
                }
            }
        }
        String result = null;
        if (!cancelled && ret == 0) {
            // With no reversed audio path, the silent video becomes the result and is taken off
            // the list, so the cleanup below does not delete it.
            if (reversedAudioPath != null) {
                result = FileUtils2.newTempFilePath();
                if (!ExportTask.mergeAudioVideo(videoOnly, reversedAudioPath, result)) {
                    // A failed mux deletes the partial output and leads to error 1202.
                    FileUtils2.deleteFile(result);
                    result = null;
                }
            } else {
                result = videoOnly;
                tempPathList.remove(videoOnly);
            }
        }
        for (String p : tempPathList) {
            FileUtils2.deleteFile(p);
        }
        tempPathList.clear();
        // The cleanup runs before this check, so a cancelled run still removes its temporary
        // files.
        if (cancelled) {
            return;
        }
        if (result == null) {
            postError(1202);
        } else {
            postProgress(durationUs);
            postCompleted(result);
        }
    }
}
