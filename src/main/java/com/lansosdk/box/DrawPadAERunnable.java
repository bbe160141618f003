/*
 * Composes the added layers (a background video, MV clips with masks, AE JSON animations and
 * bitmaps) frame by frame on a worker thread, encodes them to a video file, and then muxes in
 * audio. The caller adds layers and optional audio, then calls startDrawPad, which starts run()
 * and blocks on the lock/signaled pair until run either fails setup or finishes initialising.
 * run() draws each frame in layer-list order, encodes it, and loops until the deciding layer ends
 * or running is cleared. The release and cancel methods clear running and wait for the final
 * signal from run(). Audio comes either from a single source file copied in, or from an
 * AudioLayerManager mix merged with the encoded video.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lansosdk.LanSongAe.AeAnimationSource;
import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.util.ArrayList;
import java.util.List;

public class DrawPadAERunnable extends DrawPad implements Runnable {
    private String outputPath;
    private int width = 0;
    private int height = 0;

    private String audioSourcePath;
    /**
     * Set by run() before it signals; startDrawPad returns it, so it is only meaningful after
     * waitforSignal returns.
     */
    private boolean ready = false;

    private int bitrate = 0;
    private int frameRate = 0;

    /**
     * Last positive encoded duration reported by the encoder, later overwritten by getNextPtsUs
     * when that is positive.
     */
    private long lastPtsUs = 0;

    private String videoPath;
    private AEVideoLayer videoLayer;

    // 是否运行。
    boolean running = false;

    // 是否取消。
    boolean cancelled = false;

    // 分析录制完的信息.
    private int frameCount, syncCount;

    // 线程间等待/通知用的锁.
    final Object lock = new Object();
    /**
     * Condition for the wait loop: each waiter clears it before waiting and sendSiganl sets it, so
     * a wakeup without a signal just waits again.
     */
    volatile boolean signaled = false;

    /**
     * 构造函数.
     * 
     * @param context
     * @param outputPath
     */
    public DrawPadAERunnable(Context context, String outputPath) {
        super(context);
        this.context2 = context;
        this.outputPath = outputPath;
        aeLayers = new ArrayList<Layer>();
    }

    /**
     * 构造函数, 以输入视频作为背景.
     * 
     * @param context
     * @param videoPath
     * @param outputPath
     */
    public DrawPadAERunnable(Context context, String videoPath, String outputPath) {
        super(context);
        this.context2 = context;
        this.outputPath = outputPath;
        aeLayers = new ArrayList<Layer>();

        // If prepare fails, width, height and videoLayer stay unset, and run() later derives the
        // canvas size from MV or JSON layers instead.
        BoxMediaInfo videoInfo = new BoxMediaInfo(videoPath);
        if (videoInfo.prepare()) {
            this.videoPath = videoPath;
            this.width = videoInfo.getWidth();
            this.height = videoInfo.getHeight();

            videoLayer = new AEVideoLayer(videoInfo, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
            aeLayers.add(videoLayer);

            if (videoInfo.hasAudio()) {
                // Using the video as audio source means the encoded output goes to a temp file and
                // the video's audio is copied in afterwards.
                audioSourcePath = videoPath;
            }
        } else {
            LSOLog.e("DrawPadAERunnable background  input file Error.");
        }
    }

    private long frameIndex = 0;
    private Context context2;
    private ArrayList<Layer> aeLayers;

    /**
     * 混合 音频和视频文件.
     * 
     * @param videoFile
     * @param audioFile
     * @param outFile
     * @return
     */
    private static int muxAudioVideo(String videoFile, String audioFile, String outFile) {
        // Builds command-line style arguments in which the audio file is input 0 and the video
        // file input 1, copies both streams without re-encoding, and overwrites outFile with -y.
        List<String> list = new ArrayList<String>();
        list.add("-i");
        list.add(audioFile);// 添加音频.
        list.add("-i");
        list.add(videoFile);// 添加视频

        // --------map----------//
        list.add("-map");
        // 0:a takes the audio stream of the first input (the audio file) and 1:v the video stream
        // of the second.
        list.add("0:a");
        list.add("-map");
        list.add("1:v");

        // --------只复制数据,不重新编码.----//
        list.add("-acodec");
        list.add("copy");
        list.add("-vcodec");
        list.add("copy");

        // --------------音频格式BSF处理-----------------------//
        list.add("-absf");
        // aac_adtstoasc rewrites ADTS-framed AAC into the form an MP4 container stores.
        list.add("aac_adtstoasc");

        list.add("-y");
        list.add(outFile);
        String[] cmdList = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            cmdList[i] = list.get(i);
        }

        BoxVideoEditor fmdl = new BoxVideoEditor();
        return fmdl.executeVideoEditor(cmdList);

    }

    /**
     * Only one layer decides the end: the video layer if present; otherwise the first JSON layer
     * in the list; otherwise the first MV layer. With only bitmap layers it returns false, so the
     * render loop runs until running is cleared.
     */
    private boolean isAllLayersEnd() {
        if (this.videoLayer != null) {
            return videoLayer.isFinished();
        }

        for (Layer layer : aeLayers) {
            if (layer instanceof AEJsonLayer) {
                return ((AEJsonLayer) layer).isAnimationFinished();
            }
        }

        for (Layer layer : aeLayers) {
            if (layer instanceof AEMVLayer) {
                return ((AEMVLayer) layer).isEndOfStream();
            }
        }

        return false;

    }

    private long durationCacheMs = -1;
    private long mvDurationMs = -1;
    private long jsonDurationMs = -1;

    /**
     * 获取总的时长, 最少为1000.
     */
    public long getDuration() {
        // Computed once and cached. A background video wins over MV, and MV over JSON; with none
        // of these the value is 1000.
        if (durationCacheMs == -1) {
            if (videoLayer != null) {
                // vDuration is scaled by 1,000,000; e.g. 4.5 becomes 4,500,000.
                durationCacheMs = (long) (videoLayer.mediaInfo.vDuration * 1000000.0f);
            } else {
                if (hasMvLayer) {
                    if (mvDurationMs == -1) {
                        for (Layer layer : aeLayers) {
                            if (layer instanceof AEMVLayer) {
                                mvDurationMs = ((AEMVLayer) layer).getDurationUs();
                                break;
                            }
                        }
                    }
                    durationCacheMs = mvDurationMs;
                } else if (hasJsonLayer) {
                    if (jsonDurationMs == -1) {
                        for (Layer layer : aeLayers) {
                            if (layer instanceof AEJsonLayer) {
                                AeAnimationSource mAeCompDrawable = ((AEJsonLayer) layer).getDrawable();
                                if (mAeCompDrawable != null) {
                                    // Converts the animation's milliseconds by 1000; e.g. 3000 ms
                                    // gives 3,000,000.
                                    jsonDurationMs = mAeCompDrawable.getDurationMs() * 1000L;
                                    break;
                                }
                            }
                        }
                    }
                    durationCacheMs = jsonDurationMs;
                } else {
                    durationCacheMs = 1000;
                }

            }
        }

        // The floor is applied on every call, so a cached 0 or -1 (no drawable found) is returned
        // as 1000.
        if (durationCacheMs < 1000) {
            durationCacheMs = 1000;
        }
        return durationCacheMs;
    }

    /**
     * 设置背景颜色.
     * 
     */

    private float bgRed = 0.0f;
    private float bgGreen = 0.0f;
    private float bgBlue = 0.0f;

    /**
     * Used by LayerShader.clear before each frame, always with alpha 0.
     */
    public void setBackGroundColor(float red, float green, float blue) {
        this.bgRed = red;
        this.bgGreen = green;
        this.bgBlue = blue;
    }

    /**
     * 在合成中,添加音频文件.
     */
    public AudioLayer addAudioLayer(String audioPath) {
        // The first audio call creates the mixer and fixes its main layer from the current
        // audioSourcePath or duration, so video and MV layers should be added before any audio
        // layer. hasAudioLayers is set only when the mixer returns a layer.
        updateLayerIndexes();
        AudioLayer audioLayer = null;
        if (audioMixer != null) {
            AudioLayerImpl ret = audioMixer.addAudioLayerFromPath(audioPath);

            if (ret != null) {
                hasAudioLayers = true;
            }
            return ret;
        }
        return audioLayer;
    }

    public AudioLayer addAudioLayer(String audioPath, long timeTrimStart, long timeTrimEnd) {
        updateLayerIndexes();
        AudioLayer audioLayer = null;

        if (audioMixer != null) {
            AudioLayerImpl ret = audioMixer.addAudioLayer(audioPath, timeTrimStart, 0, timeTrimEnd);

            if (ret != null) {
                hasAudioLayers = true;
            }

            return ret;
        }
        return audioLayer;
    }

    public AudioLayer addAudioLayer(String audioPath, long startTimeUs, long timeTrimStart, long timeTrimEnd) {
        updateLayerIndexes();
        AudioLayer audioLayer = null;

        if (audioMixer != null) {
            AudioLayerImpl ret = audioMixer.addAudioLayer(audioPath, startTimeUs, timeTrimStart, timeTrimEnd);

            if (ret != null) {
                hasAudioLayers = true;
            }
            return ret;
        }
        return audioLayer;
    }

    /**
     * 获取主音频图层.
     */
    public AudioLayer getMainAudioLayer() {
        return mainAudioLayer;
    }

    /**
     * Creates the mixer once. The main layer comes from audioSourcePath when set, otherwise from a
     * handle built from getDuration().
     */
    private void updateLayerIndexes() {

        if (audioMixer == null) {
            audioMixer = new AudioLayerManager();

            if (audioSourcePath != null) {
                mainAudioLayer = audioMixer.setMediaLayerByPath(audioSourcePath);

            } else {
                mainAudioLayer = audioMixer.setMediaLayerByHandle(getDuration());
            }
        }

    }

    /**
     * A reported value of -2 posts 1202 and clears running, which ends the render loop. A positive
     * value counts a sync and records it as lastPtsUs.
     */
    private void checkEncoderState() {
        EglEncoderSession encoder = eglSession;

        isAllLayersEnd();
        long currentPTS = encoder.getEncodedDurationUs();

        if (currentPTS == -2) {
            postCount(1202);
            running = false;

        }
        if (currentPTS > 0) {
            syncCount += 1;
            lastPtsUs = currentPTS;
        }
    }

    private EglEncoderSession eglSession;

    /**
     * 等待另一线程发出信号.
     */
    private void waitforSignal() {
        // InterruptedException is swallowed, so the caller keeps blocking until signaled is really
        // set.
        synchronized (lock) {
            while (!signaled) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * notify wakes a single waiter, which matches the one blocking caller each start or stop path
     * has.
     */
    private void sendSiganl() {

        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }

    /**
     * 添加视频图层, 并以视频的宽高作为画布尺寸.
     */
    public AEVideoLayer addVideoLayer(String path) {
        // Makes the video the canvas size and the main audio source, replacing any source chosen
        // earlier. Returns null and changes nothing if the file cannot be prepared.
        BoxMediaInfo videoInfo = new BoxMediaInfo(path);

        if (videoInfo.prepare()) {
            this.videoPath = path;
            this.width = videoInfo.getWidth();
            this.height = videoInfo.getHeight();

            videoLayer = new AEVideoLayer(videoInfo, width, height, null, DrawPadUpdateMode.AUTO_FLUSH);
            aeLayers.add(videoLayer);

            if (videoInfo.hasAudio()) {
                audioSourcePath = path;
            }

        } else {
            return null;
        }
        return videoLayer;
    }

    private boolean hasAudioLayers;
    private AudioLayerManager audioMixer = null;
    private AudioLayer mainAudioLayer = null;
    private String tempOutputPath;

    private boolean hasMvLayer = false;
    private boolean hasJsonLayer = false;

    /**
     * 添加MV图层.
     * 
     * @param movFile MV视频文件
     * @param maskFile mask文件
     * @return
     */
    public AEMVLayer addMVLayer(String movFile, String maskFile) {
        AEMVLayer mvLayer = null;
        BoxMediaInfo src = new BoxMediaInfo(movFile);
        BoxMediaInfo mask = new BoxMediaInfo(maskFile);
        // Rejected once running, because the render loop is iterating aeLayers on another thread.
        if (src.prepare() && mask.prepare() && !running) {
            mvLayer = new AEMVLayer(src, mask);
            aeLayers.add(mvLayer);
            hasMvLayer = true;

            // An MV file's audio is used only when no source is set yet, so a video's audio or an
            // earlier MV's audio is kept.
            if (src.hasAudio() && this.audioSourcePath == null) {
                this.audioSourcePath = movFile;
            }
        }
        return mvLayer;
    }

    public AEJsonLayer addAeLayer(LSOAeDrawable aeDrawable) {

        AEJsonLayer jsonLayer = null;
        // A drawable whose inner composition is null gives no layer; the layer's canvas takes the
        // composition's width and height.
        if (!running && aeDrawable != null && aeDrawable.getComposition().getComposition() != null) {

            jsonLayer = new AEJsonLayer(aeDrawable.getComposition(), aeDrawable.getComposition().getWidth(), aeDrawable.getComposition().getHeight());

            hasJsonLayer = true;
            aeLayers.add(jsonLayer);

        }
        return jsonLayer;
    }

    /**
     * 添加位图图层.
     * 
     * @param bmp 图片的位图
     * @return
     */
    public BitmapLayer addBitmapLayer(Bitmap bmp) {
        BitmapLayer bitmapLayer = null;
        // Null or zero-sized bitmaps are rejected and null is returned.
        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {

            bitmapLayer = new BitmapLayer(bmp);
            aeLayers.add(bitmapLayer);
        }
        return bitmapLayer;
    }

    /**
     * 
     * @param bmps PNG/JPG位图数组, 组成一个动画.
     * @param delayUs 每帧切换的时间间隔
     * @param loop 是否循环, false不循环,true循环
     */
    public BitmapLayer addBitmapLayer(ArrayList<Bitmap> bmps, long delayUs, boolean loop) {
        BitmapLayer bitmapLayer = null;
        if (bmps != null && bmps.size() > 0) {
            bitmapLayer = new BitmapLayer(bmps, delayUs, loop);
            aeLayers.add(bitmapLayer);
        }
        return bitmapLayer;
    }

    /**
     * 开始执行画笔工作.
     * 
     * @return
     */
    @Override
    public boolean startDrawPad() {
        // A null output path fails at once without starting a thread.
        if (this.outputPath == null) {
            return false;
        } else {
            // When already running, no second thread starts and the current ready value is
            // returned.
            if (!running) {
                signaled = false;
                new Thread(this).start();
                // Blocks until run() signals: after an early failure (ready false) or after layers
                // are initialised (ready true).
                this.waitforSignal();
            }
            return this.ready;
        }

    }

    @Override
    public void stopDrawPad() {
        // Blocks until the render thread finishes and signals.
        releaseDrawPad();
    }

    /**
     * 在新线程中执行绘制和编码.
     */
    @Override
    public void run() {

        // With no layers there is nothing to encode; ready stays false and the starter is
        // released.
        if (aeLayers.size() == 0) {
            ready = false;
            sendSiganl();
            return;
        }

        // Without a background video, the canvas takes the size of the last MV or JSON layer in
        // the list.
        if (this.width == 0 || this.height == 0) {
            for (Layer layer : aeLayers) {
                if (layer instanceof AEMVLayer) {
                    this.width = ((AEMVLayer) layer).layerWidth;
                    this.height = ((AEMVLayer) layer).layerHeight;
                }

                if (layer instanceof AEJsonLayer) {
                    this.width = ((AEJsonLayer) layer).canvasWidth;
                    this.height = ((AEJsonLayer) layer).canvasHeight;
                }
            }
        }

        if (width <= 0 || height <= 0) {
            ready = false;
            sendSiganl();
            return;
        }

        // Layers must know the pad size before initLayer is called further down.
        for (Layer layer : aeLayers) {
            layer.setPadSize(width, height);
        }

        try {
            cancelled = false;

            this.updateDrawPadSize(this.width, this.height);

            // Defaults to 1.5 times the source bitrate; e.g. 2,000,000 becomes 3,000,000.
            if (bitrate <= 0 && videoLayer != null) {
                this.bitrate = (int) (videoLayer.mediaInfo.vBitRate * 1.5f);
            }

            eglSession = new EglEncoderSession();
            eglSession.initEncoder();

            frameCount = 0;
            syncCount = 0;

            if (videoLayer != null) {
                if (this.bitrate == 0) {
                    this.bitrate = (int) (videoLayer.mediaInfo.vBitRate * 1.5f);
                }
                if (this.frameRate == 0) {
                    this.frameRate = (int) videoLayer.mediaInfo.vFrameRate;
                }
            } else if (hasJsonLayer) { // json 图层.

                for (Layer layer : aeLayers) {
                    if (layer instanceof AEJsonLayer) {
                        // Rounds the animation frame rate to the nearest integer; e.g. 29.97 + 0.5
                        // truncates to 30.
                        this.frameRate = (int) (((AEJsonLayer) layer).getDrawable().getComposition().getFrameRate() + 0.5f);
                        break;
                    }
                }

            }
            if (this.frameRate == 0) {
                LSOLog.w("enc frame rate is 0; setting to 25");
                this.frameRate = 25;
            }

            // 960x540 以外的尺寸, 或在hisi芯片上, 宽高做16对齐.
            if (this.width * this.height != 518400 || HardwareCheck.isHisiSftChip || HardwareCheck.isHisi6620Chip) {
                // alignTo16Round snaps both sides to a multiple of 16, changing the encoded size
                // from the layers' pad size.
                this.width = EncodeUtil.alignTo16Round(width);
                this.height = EncodeUtil.alignTo16Round(height);
            }

            // When bitRateCheck is set, the pixel-based value replaces any bitrate chosen above.
            if (bitrate == 0 || bitRateCheck) {

                this.bitrate = EncodeUtil.bufferSizeForPixels(this.width * this.height);
            }

            // Video is encoded straight to outputPath only when no audio is involved; otherwise it
            // goes to a temp file that is muxed into outputPath and later deleted.
            this.tempOutputPath = this.outputPath;

            if (audioSourcePath != null || hasAudioLayers) {
                tempOutputPath = FileUtils2.newTempFilePath();
                tempFiles.add(tempOutputPath);
            }

            // A mixer that holds only the main layer is dropped here, so the single audio source
            // is copied in by muxAudioVideo instead of being mixed.
            if (!hasAudioLayers && this.audioMixer != null) {
                this.audioMixer.release();
                this.audioMixer = null;
            }

            // Encoder setup failure releases the session and mixer and returns through the signal,
            // so startDrawPad returns false.
            this.ready = this.eglSession.prepareEncoder(this.width, this.height, this.bitrate, this.frameRate, this.tempOutputPath);

            if (!this.ready) {
                this.eglSession.release();

                if (this.audioMixer != null) {
                    this.audioMixer.release();
                    this.audioMixer = null;
                }

                sendSiganl();
                return;
            }

            // Draws and clears one transparent frame before the viewport and shader are set up.
            this.eglSession.drawFrame();
            GlApi.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GlApi.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            GlViewport.setViewport(width, height);
            GlViewport.apply();

            LayerShader.init();
            this.lastPtsUs = 0;

            eglSession.drain();

            if (audioMixer != null) {
                audioMixer.releaseResources();
            }

            for (Layer layer : aeLayers) {
                layer.initLayer();
            }

            // Signalling only after every layer is initialised lets startDrawPad return true once
            // the pad can render.
            this.running = true;
            this.ready = true;

            sendSiganl();

            while (!this.isAllLayersEnd() && running) {
                if (!this.isAllLayersEnd()) {

                    for (Layer layer : aeLayers) {
                        // MV layers decode their next frame before the texture update.
                        if (layer instanceof AEMVLayer) {
                            ((AEMVLayer) layer).decodeFrame();
                        }
                        layer.prepareTransform();
                        layer.updateTexture();
                    }

                    // A background video supplies its own frame time. Otherwise time is
                    // synthesized from the frame counter; e.g. at 25 fps, frame 3 is 3 * 1,000,000
                    // / 25 = 120,000 us.
                    long presentationTimeUs = videoLayer == null ? -1 : videoLayer.getFramePtsUs();
                    if (presentationTimeUs == -1) {
                        if (frameRate <= 0) {
                            presentationTimeUs = frameIndex * 1000000 / 25;
                        } else {
                            presentationTimeUs = frameIndex * 1000000 / frameRate;
                        }
                        frameIndex++;
                    }

                    // Checked before drawing so an encoder error can stop the loop; it is checked
                    // again after each pass.
                    checkEncoderState();
                    // 清除颜色信息.
                    if (!LayerShader.clear(bgRed, bgGreen, bgBlue, 0.0f, 3)) {
                        postCount(1204);
                    }

                    for (Layer layer : aeLayers) {
                        // Every layer gets the same frame time and is drawn in the order it was
                        // added.
                        layer.setCurrentTime(presentationTimeUs);
                        layer.drawFrame();

                    }
                    LayerShader.endFrame();
                    frameCount += 1;

                    // Only positive encoder times are reported through postRunTime.
                    long time = eglSession.encodeFrame(presentationTimeUs);
                    if (time > 0) {
                        this.postRunTime(time);
                    }
                }
                checkEncoderState();

            }

            for (Layer layer : aeLayers) {
                layer.onStop();
            }
            videoLayer = null;

            // A positive next-PTS value replaces lastPtsUs.
            long ptsMs = this.eglSession.getNextPtsUs();
            if (ptsMs > 0) {
                lastPtsUs = ptsMs;
            }

            if (eglSession != null) {
                eglSession.release();
                eglSession = null;
            }

            // On cancel the mixer is dropped and no audio is merged.
            if (audioMixer != null) {
                if (cancelled) {
                    audioMixer.release();
                    audioMixer = null;
                } else {
                    // The mixed audio file is merged with the temp video, both streams copied, and
                    // then deleted.
                    String audioPath = audioMixer.awaitOutputPath();

                    // 视频和混合后的音频直接复制合并.
                    List<String> list = new ArrayList<String>();
                    list.add("-i");
                    list.add(tempOutputPath);
                    list.add("-i");
                    list.add(audioPath);
                    list.add("-vcodec");
                    list.add("copy");
                    list.add("-acodec");
                    list.add("copy");
                    list.add("-y");
                    list.add(outputPath);
                    String[] cmdList = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        cmdList[i] = list.get(i);
                    }
                    new BoxVideoEditor().executeVideoEditor(cmdList);

                    FileUtils2.deleteFile(audioPath);
                }
            } else if (this.audioSourcePath != null && !cancelled) {

                // Single-source case: the original file's audio is copied into the final output.
                muxAudioVideo(tempOutputPath, audioSourcePath, outputPath);
            }

            if (this.audioMixer != null) {
                this.audioMixer.release();
                this.audioMixer = null;
                this.mainAudioLayer = null;
            }

            // 结束所有的音视频编码操作.

            this.running = false;
            // Removes the temp video file registered earlier in tempFiles.
            deleteTempFiles();

            // A cancelled run deletes the output file and skips postStop.
            if (cancelled) {
                FileUtils2.deleteFile(outputPath);
            } else {
                postStop();
            }

            // This final signal releases a thread blocked in release, releaseDrawPad or
            // cancelDrawPad.
            sendSiganl();
        } catch (Exception e) {
            // Any failure posts 1200, frees the shader, encoder and mixer, deletes temp files, and
            // signals so no waiter stays blocked.
            LSOLog.e("DrawPad run is error!!!", e);
            postCount(1200);
            LayerShader.release();

            try {
                if (eglSession != null) {
                    eglSession.release();
                    eglSession = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                LSOLog.e("DrawPad run is error!!!", e2);
            }

            if (audioMixer != null) {
                audioMixer.release();
                audioMixer = null;
                mainAudioLayer = null;
            }
            deleteTempFiles();

            running = false;
            ready = false;
            e.printStackTrace();
            sendSiganl();
        }

    }

    @Override
    public void finalize() {
        // Stops the render thread if it is still running.
        this.release();
    }

    /**
     * 停止线程并等待其结束.
     */
    @Override
    public void release() {
        // Clearing running ends the render loop; the caller then blocks until run() finishes and
        // signals.
        if (running) {
            signaled = false;
            running = false;
            waitforSignal();
        }
        running = false;
    }

    @Override
    public void releaseDrawPad() {
        if (running) {
            signaled = false;
            running = false;
            waitforSignal();
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Like release, but marks the run cancelled so the output is deleted and postStop is not
     * called.
     */
    public void cancelDrawPad() {
        if (running) {
            signaled = false;
            running = false;
            cancelled = true;
            waitforSignal();
        }
        running = false;
    }

    OnDrawPadCancelAsyncListener cancelListener;

    /**
     * 异步取消.<br/>
     * 
     * @param listener: 取消执行完成后的回调接口.
     */
    public void cancelWithAsync(OnDrawPadCancelAsyncListener listener) {
        // The work runs on a new thread so the caller does not block; when the pad is not running,
        // no thread starts and the listener is not called.
        cancelListener = listener;
        if (running) {
            signaled = false;
            new Thread(new DrawPadAeCancelRunnable(this)).start();
        }

    }

    /**
     * Performs the blocking cancel on its own thread and calls the listener once run() has
     * signalled.
     */
    private class DrawPadAeCancelRunnable implements Runnable {

        DrawPadAERunnable runable;

        public DrawPadAeCancelRunnable(DrawPadAERunnable cls) {
            runable = cls;
        }

        @Override
        public void run() {
            if (runable.running) {
                runable.running = false;
                runable.cancelled = true;
                runable.waitforSignal();
            }
            // The listener is read from the outer instance's field when cancellation completes,
            // not when the thread is created.
            if (cancelListener != null) {
                cancelListener.onCancelAsyncCompleted();
            }
        }

    }

}
