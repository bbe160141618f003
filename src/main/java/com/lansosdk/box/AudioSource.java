/*
 * Describes one audio input and turns it into a raw PCM file. An instance is built in one of two
 * ways. From a media path, probeSource reads the format and duration, and convertToPcm turns the
 * file into 16-bit stereo 44100 Hz PCM in temp files, optionally trimmed. From an existing PCM
 * file, the caller supplies the format. Each conversion step writes a new temp file, deletes the
 * previous one and repoints pcmPath, and release removes the generated files.
 */
package com.lansosdk.box;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AudioSource {

    protected int sampleRate; // 采样率
    private int channels; // 输出通道数
    public String pcmPath = null;

    private boolean deleteOnRelease; // 释放时是否删除
    private boolean tempFileCreated;

    protected String codecName;
    private long durationMs; // 总时长
    protected String fileSuffix;

    /**
     * Trim bounds in ms, applied by convertToPcm; while trimEndMs stays 0 no trimming happens.
     */
    public long trimStartMs = 0;
    public long trimEndMs = 0;

    protected String sourcePath;

    public AudioSource(String srcPath) {
        this.sourcePath = srcPath;
        this.deleteOnRelease = false;
        this.pcmPath = null;
    }

    /**
     * Wraps existing PCM and leaves sourcePath null, so probeSource takes the PCM branch and
     * convertToPcm does nothing because pcmPath is already set.
     */
    public AudioSource(String pcmPath, int sampleRate, int channelCount, long pcmDurationMs, boolean deleteOnRelease) {
        this.pcmPath = pcmPath;
        this.sampleRate = sampleRate;
        this.channels = channelCount;
        this.durationMs = pcmDurationMs;
        this.deleteOnRelease = deleteOnRelease;
    }

    /**
     * For a media path, this succeeds only with a codec name, a positive rate, mono or stereo
     * audio and a positive duration.
     */
    public final boolean probeSource() {
        if (sourcePath != null) {
            BoxMediaInfo info = new BoxMediaInfo(sourcePath);
            if (info.prepare()) {// prepare就返回真,否则非真.
                sampleRate = info.aSampleRate;
                channels = info.aChannels;
                codecName = info.aCodecName;
                durationMs = (long) (info.aDuration * 1000);
                fileSuffix = info.fileSuffix;
                return codecName != null
                        && sampleRate > 0
                        && (channels == 1 || channels == 2)
                        && durationMs > 0;
            } else {
                LSOLog.e("Audio file insert error, info:" + info);
            }
        } else if (pcmPath != null) {
            File pcmFile = new File(pcmPath);
            long pcmLength = pcmFile.length();
            if (pcmLength > 0) {
                // Duration comes from the file length at 2 bytes per sample: 176400 bytes at 44100
                // Hz stereo gives 176400 / 44100 / 2 / 2 * 1000 = 1000 ms.
                durationMs =
                        (long) (pcmLength / (float) sampleRate / (float) channels / 2 * 1000);
                return true;
            }
        }
        return false;
    }


    /**
     * Runs only while no PCM path exists, so it converts once per source-built instance. It should
     * follow a successful probeSource, which supplies sampleRate and channels.
     */
    protected final void convertToPcm() {
        if (pcmPath == null) {
            pcmPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(),".pcm");
            PcmCopier.copy(sourcePath, pcmPath);
            tempFileCreated = true;
            // Mono input is widened to two channels by the external command, so every later step,
            // including the trim offsets, can count 4 bytes per frame.
            if (channels == 1) {
                String newPcmPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(),".pcm");
                ExportTask runtime = new ExportTask();
                // Convert mono s16le PCM to stereo at the same sample rate.
                List<String> cmdList = new ArrayList<>();
                cmdList.add("-f");
                cmdList.add("s16le");
                cmdList.add("-ac");
                cmdList.add("1");
                cmdList.add("-ar");
                cmdList.add(String.valueOf(sampleRate));
                cmdList.add("-i");
                cmdList.add(pcmPath);
                cmdList.add("-y");
                cmdList.add("-f");
                cmdList.add("s16le");
                cmdList.add("-ac");
                cmdList.add("2");
                cmdList.add("-ar");
                cmdList.add(String.valueOf(sampleRate));
                cmdList.add(newPcmPath);
                String[] params = new String[cmdList.size()];
                for (int i = 0; i < cmdList.size(); i++) {
                    params[i] = cmdList.get(i);
                }
                runtime.executeVideoEditor(params);
                FileUtils2.deleteFile(pcmPath);
                pcmPath = newPcmPath;
                channels = 2;
            }
            // Resamples to 44100 Hz and updates sampleRate so the trim offsets below use the new
            // rate.
            if (sampleRate != 44100) {// 采样率采用的是CD音频
                String newPcmPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(),".pcm");
                ExportTask runtime = new ExportTask();
                runtime.resample(pcmPath, sampleRate, newPcmPath);
                FileUtils2.deleteFile(pcmPath);
                pcmPath = newPcmPath;
                sampleRate = 44100;
            }
            // Trimming runs when the end is positive, the start is not negative and start < end.
            // The offsets use the post-conversion rate and channels.
            if (trimEndMs > 0 && trimStartMs >= 0 && trimStartMs < trimEndMs) {
                new File(pcmPath);
                long startOffset;
                long endOffset;
                String trimmedPcmPath =
                        FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(),".pcm");
                // The millisecond bound is converted to sample frames before it becomes bytes. For
                // example, 2500 ms gives 2500 * 44100 / 1000 * 2 * 2 = 441000 bytes.
                endOffset =
                        CompositionBridge.alignToFourBytes(
                                (trimEndMs * sampleRate / 1000) * channels * 2);
                startOffset =
                        CompositionBridge.alignToFourBytes(
                                (trimStartMs * sampleRate / 1000) * channels * 2);
                // Copies only the bytes between the two offsets into the new file, which then
                // replaces the untrimmed one.
                CompositionBridge.copyFile(pcmPath, startOffset, endOffset, trimmedPcmPath);
                FileUtils2.deleteFile(pcmPath);
                pcmPath = trimmedPcmPath;
            }
        }
    }

    /**
     * A PCM-backed instance deletes its file only when deleteOnRelease was set. A source-backed
     * instance deletes the PCM it generated and clears pcmPath.
     */
    public final void release() {
        if (deleteOnRelease && FileUtils2.fileExist(pcmPath)) {
            FileUtils2.deleteFile(pcmPath);
            pcmPath = null;
        }
        if (sourcePath != null) {
            FileUtils2.deleteFile(pcmPath);
            pcmPath = null;
        }
        if (tempFileCreated) {
            FileUtils2.deleteFile(pcmPath);
        }
    }
}
