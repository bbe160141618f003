/*
 * Collects audio layers, chains them so each layer's samples feed the next, and renders the result
 * into a temporary WAV file on a worker thread. Layers are added first: chained layers register as
 * the sample listener of the previous latest layer, and startLayers attaches the pad input to the
 * last one, so the chain ends in this session. startProcessing needs a main layer from
 * addLayerFromPath or addLayerWithDuration and launches the worker once. convertToWav then waits
 * for the worker and writes the WAV header, and release cancels a running worker or deletes
 * everything if processing was never started.
 */
package com.lansosdk.box;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AudioPad, 可以多个音频合成在一起.
 */
public final class AudioPadSession extends TaggedResource {

    /**
     * Reports true whenever a main file layer is set; it frees nothing itself.
     */
    protected final boolean releaseResources() {
        if (this.currentLayer != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Main layer set by addLayerFromPath or addLayerWithDuration; at most one is kept, and
     * startProcessing refuses to run without it.
     */
    protected AudioFileLayer currentLayer;
    /**
     * Tail of the sample chain: each new chained layer is hooked as this layer's listener and then
     * replaces it.
     */
    AudioLayer latestLayer = null;
    private SessionCompletionListener completionListener = null;
    Thread workerThread = null;
    /**
     * Set before the worker starts and cleared by release; startProcessing returns early while it
     * is true.
     */
    AtomicBoolean workerRunning = new AtomicBoolean(false);
    private boolean singleLayerAdded = false;
    /**
     * Set only by release while the worker runs; convertToWav then deletes the WAV instead of
     * finishing it.
     */
    private boolean cancelled = false;
    /**
     * Set by any startProcessing call, even one that returns false; once set, release leaves the
     * layers and the WAV file in place.
     */
    private boolean started = false;

    ArrayList<AudioLayer> layers = new ArrayList<AudioLayer>();
    /**
     * Temporary WAV path fixed at construction; the writer below targets it and convertToWav
     * returns it.
     */
    private String wavPath = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".wav");
    SegmentWriter wavFile = new SegmentWriter(wavPath);

    IAudioLayerInput inputSource = new AudioPadInput(this);

    /** 把输入设置给最新的音频层, 并启动所有音频层 */
    static void startLayers(AudioPadSession session) {
        // The input is attached to latestLayer, so a layer must have been added first; with
        // chained layers, samples pass through every layer before reaching the pad input.
        IAudioLayerInput input = session.inputSource;
        if (input != null) {
            session.latestLayer.setSampleListener(input);
        }
        // Every layer, including the main one, is started only after the chain is wired.
        for (AudioLayer layer : (ArrayList<AudioLayer>) session.layers) {
            layer.start();
        }
    }

    /**
     * Drops the session's writer reference and returns null; the writer itself is not closed here.
     */
    static SegmentWriter clearWavFile(AudioPadSession session) {
        session.wavFile = null;
        return null;
    }

    /**
     * Drops the session's worker thread reference and returns null.
     */
    static Thread clearWorkerThread(AudioPadSession session) {
        session.workerThread = null;
        return null;
    }

    /** 在最新的音频后追加音频 */
    public final AudioLayerImpl appendAudioLayer(String path) {
        // A null path, or a layer that fails prepare, adds nothing and returns null, leaving the
        // chain unchanged.
        if (path == null) {
            return null;
        }
        AudioLayerImpl nextLayer = new AudioLayerImpl(path);
        if (nextLayer.prepare()) {
            if (this.latestLayer != null) {
                // Links the new layer after the current tail so its samples follow in the chain.
                this.latestLayer.setSampleListener(nextLayer);
            }
            this.latestLayer = nextLayer;
            layers.add(latestLayer);
            return nextLayer;
        }
        return null;
    }

    public final AudioLayer addLayerFromPath(String audioPath) {
        if (this.currentLayer != null) {
            // An existing main layer is removed and released first, so layers holds at most one
            // AudioFileLayer. Chained layers stay.
            if (layers.contains(this.currentLayer)) {
                layers.remove(this.currentLayer);
            }
            this.currentLayer.release();
            this.currentLayer = null;
        }

        // Unlike the chaining adders, the previous tail is not linked to this layer; it only
        // becomes the new tail.
        AudioFileLayer layer = new AudioFileLayer(audioPath);
        if (layer.prepare()) {
            currentLayer = layer;

            this.latestLayer = layer; // 当前使用的最新的音频层
            layers.add(latestLayer); // 当前的音频层增加到列表
            return layer; // 返回参数
        } else {
            currentLayer = null;
            LSOLog.e("audio process error. code is A8001");
            return null;
        }
    }

    public final AudioLayer addLayerWithDuration(float durationSeconds) {
        if (this.currentLayer != null) {
            if (layers.contains(this.currentLayer)) {
                layers.remove(this.currentLayer);
            }

            this.currentLayer.release();
            this.singleLayerAdded = false;
            this.currentLayer = null;
        }

        // Seconds are scaled before the cast, so 2.7 s becomes 2,700,000 µs.
        AudioFileLayer layer = new AudioFileLayer((long) (durationSeconds * 1000L * 1000L));
        if (layer.prepare()) {
            this.currentLayer = layer;
            this.latestLayer = layer;
            this.layers.add(layer);
            this.singleLayerAdded = true;
            return layer;
        } else {
            this.currentLayer = null;
            return null;
        }
    }


    /** 用音频资源增加音频层 */
    public final AudioLayerImpl addAssetLayer(LSOAudioAsset asset) {
        // Builds the layer from the asset's audio path and chains it the same way as
        // appendAudioLayer.
        if (asset == null) {
            return null;
        }
        AudioLayerImpl layer = new AudioLayerImpl(asset.getAudioPath());
        if (layer.prepare()) {
            if (this.latestLayer != null) {
                this.latestLayer.setSampleListener(layer);
            }
            this.latestLayer = layer;
            layers.add(latestLayer);
            return layer;
        }
        return null;
    }

    /** 增加截取一段的音频层 */
    public final AudioLayerImpl addTrimmedLayer(String audioPath, long startTime, long curPts, long duration) {
        if (audioPath == null) {
            return null;
        }
        AudioLayerImpl layer = new AudioLayerImpl(audioPath);
        if (layer.prepare()) {
            // The cut range and start delay are set before the layer joins the chain, so the chain
            // only ever sees the trimmed layer.
            layer.setCutRange(curPts, duration);
            layer.setStartDelay(startTime);
            if (latestLayer != null) {
                latestLayer.setSampleListener(layer);
            }
            latestLayer = layer;
            layers.add(latestLayer);
            return layer;
        } else {
            LSOLog.e("addAudioLayer error" + audioPath);
            return null;
        }
    }


    public final boolean startProcessing() {
        // Repeated calls while the worker runs succeed without starting another thread.
        if (workerRunning.get()) {
            return true;
        }

        started = true;
        if (this.currentLayer != null && inputSource != null) {

            // A thread reference left from an earlier start blocks a second worker, yet the call
            // still returns true.
            if (this.workerThread == null) {
                workerRunning.set(true);
                workerThread = new Thread(new AudioPadWorker(this));
                workerThread.start();
            }
            return true;
        } else {
            return false;
        }
    }

    public final String convertToWav() {
        // Waits at most 10 seconds for the worker before touching the file.
        if (workerThread != null || workerRunning.get()) {
            try {
                workerThread.join(10 * 1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        if (cancelled) {
            FileUtils2.deleteFile(wavPath);
            return null;
        } else if (FileUtils2.fileExist(wavPath)) {
            // The header is built from the whole file length, cast to int, and written over the
            // first bytes of the file rather than inserted in front of them.
            int len = (int) (new File(wavPath).length());
            byte[] header = ExportTask.createWavHeader(len);
            RandomAccessFile rw = null;
            try {
                rw = new RandomAccessFile(wavPath, "rw");
                rw.seek(0);
                rw.write(header);
                rw.close();
            } catch (IOException e) {
                e.printStackTrace();
                LSOLog.e("AudioPadSaveWav::convert to audio wav file is error.");
            }
            // An I/O error while writing the header is only logged; the path is still returned.
            return wavPath;
        }
        return wavPath;
    }

    @Override
    public final void release() {
        // Cancelling a running worker clears the run flag, then convertToWav waits for it and,
        // seeing cancelled, deletes the WAV.
        if (workerRunning.get()) {
            workerRunning.set(false);
            cancelled = true;
            convertToWav();
        }

        if (!started) { // 如果startProcessing 没有调用, 则也会删除
            for (AudioLayer layer : layers) {
                layer.release();
            }
            layers.clear();
            if (wavFile != null) {
                wavFile.close();
                wavFile = null;
            }
            FileUtils2.deleteFile(wavPath);
        }
    }

}
