package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Message;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.util.YuvUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders AE (Lottie) layers, MV layers, bitmap layers and an optional background video
 * on a background thread, encodes the result and muxes in the audio.
 */
public class AERenderRunnable implements Runnable {
    final Object lock = new Object();
    private final int messageProgress = 2;
    private final int messageCompleted = 3;
    private final int messageError = 4;
    private AERenderHandler handler;
    private Context context;
    /** Offscreen GL surface the layers are drawn on. */
    private EglSurface glRenderer;
    /** Reads the rendered frame into {@link #rgbaBuffer}. */
    private PixelReader frameReader;
    private IntBuffer readBuffer;
    private VideoEncoder encoder;
    /** Output width in pixels. */
    private int width = 0;
    /** Output height in pixels. */
    private int height = 0;
    /** Render layers, drawn in list order. */
    private ArrayList<Layer> layers = new ArrayList<Layer>();
    /** Optional logo layer drawn above all other layers. */
    private BitmapLayer logoLayer;
    private LSOLayerPosition logoPosition = LSOLayerPosition.LEFT_TOP;
    private int encodeBitrate = 0;
    /** Duration of the output in microseconds. */
    long durationUs;
    /** Timestamp of the last encoded frame in microseconds. */
    long progressUs = 0;
    /** fps = 1000000/frameDurationUs */
    private long frameDurationUs = 40000;
    /** Whether the main render loop is active. */
    volatile boolean running = false;
    boolean cancelled = false;
    private boolean started = false;
    /** Whether an extra audio layer was added, so the mixed audio must be muxed into the output. */
    private boolean hasAudioLayer;
    private AudioLayerManager audioMixer;
    private AudioLayer mainAudioLayer = null;
    /** Encoder output before the audio is muxed in. */
    private String tempPath;
    /** Final output file path, set when rendering completes. */
    String outputPath;
    /** Callback fired after an asynchronous cancel completes. */
    OnDrawPadCancelAsyncListener cancelListener;
    private ILSOHandleInterface frameCallback;
    /** RGBA bytes of the rendered frame. */
    private byte[] rgbaBuffer;
    /** UV plane for the YUV420 conversion. */
    private byte[] uvPlane;
    /** Y plane for the YUV420 conversion. */
    private byte[] yPlane;
    /** YUV420 frame (Y + UV planes) sent to the encoder. */
    private byte[] yuvFrame;
    private AEVideoLayer bgVideoLayer = null;
    /** Background clear color RGB components (0.0-1.0). */
    private float bgRed = 0.0f, bgGreen = 0.0f, bgBlue = 0.0f;
    /**
     * Set by {@link #notifySignal()}; {@link #waitForSignal()} blocks until it becomes true.
     */
    volatile boolean  frameSignaled = false;
    OnAERenderProgressListener progressListener = null;
    public com.lansosdk.box.OnAERenderCompletedListener mCompletedListener = null;
    public OnAERenderErrorListener mErrorListener = null;
    /** Number of failed frame reads. */
    private int readErrorCount=0;


        /**
         * The handler is bound to the caller's looper, or else the main looper, so listener events
         * arrive on that thread. With a null handler, events are only delivered through the
         * ILSOHandleInterface callback.
         */
        public AERenderRunnable(Context context) {
            this.context = context;
            if (android.os.Looper.myLooper() != null) {
                handler = new AERenderHandler(this, this, android.os.Looper.myLooper());
            } else if (android.os.Looper.getMainLooper() != null) {
                handler = new AERenderHandler(this, this, android.os.Looper.getMainLooper());
            } else {
                LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
                handler = null;
            }
        }

    /**
     * Muxes the mixed audio file into the rendered video.
     * The output is cut to the encoded video duration when it is longer than one second.
     */
    private String muxAudioTrack(String videopath,String audioPath){
        String vpath= FileUtils2.newTempFilePath();

        List<String> cmdListString=new ArrayList<String>();
        cmdListString.add("-i");
        cmdListString.add(videopath);

        cmdListString.add("-i");
        cmdListString.add(audioPath);

        // audioDurationUs is set by finishEncoding from the encoded video's last time. For
        // example, 2500000 us adds "-t 2.5". Durations of one second or less leave the output
        // uncut.
        if (audioDurationUs > 0) {
            float vS = (float) audioDurationUs / 1000000f;

            if (vS > 1.0f) {
                cmdListString.add("-t");
                cmdListString.add(String.valueOf(vS));
            }

        }

        // Both streams are copied without re-encoding. On failure the partial file is deleted and
        // null is returned, so the caller keeps the video without the mixed audio.
        cmdListString.add("-vcodec");
        cmdListString.add("copy");
        cmdListString.add("-acodec");
        cmdListString.add("copy");
        cmdListString.add("-y");
        cmdListString.add(vpath);

        String[] command = new String[cmdListString.size()];

        for (int i = 0; i < cmdListString.size(); i++) {
            command[i] = (String) cmdListString.get(i);
        }

        BoxVideoEditor ve = new BoxVideoEditor();
        int ret = ve.executeVideoEditor(command);
        if (ret != 0) {
            LSOLog.e("AeRenderExecute add audio Error.");
            FileUtils2.deleteFile(vpath);
            return null;
        }

        return vpath;

    }

    /** Forwards the current progress to the progress listener. */
    void dispatchProgress() {
        OnAERenderProgressListener listener = progressListener;
        if (listener != null) {
            if (durationUs > 0) {
                // Multiplying by 100L keeps the product in long before dividing. For example,
                // 2000000 of 8000000 us gives 25. Nothing is sent while the duration is 0.
                listener.onProgress(progressUs, (int) (100L * progressUs / durationUs));
            }
        }
    }

    /** Forwards the output path to the completed listener. */
    void dispatchCompleted() {
        OnAERenderCompletedListener listener = mCompletedListener;
        if (listener != null) {
            listener.onCompleted(outputPath);
        }
    }

    /** Notifies the error listener. */
    void dispatchError() {
        OnAERenderErrorListener listener = mErrorListener;
        if (listener != null) {
            listener.onError(null);
        }
    }

    /**
     * Adds an AE layer. Returns null while running, or if the drawable or its layer data is missing.
     * The first AE layer sets the duration and frame rate if none is set yet.
     */
    public AEJsonLayer addAeLayer(LSOAeDrawable aeDrawable) {
		if(running){
			return null;
		}if(aeDrawable==null){
			return null;
		}
		
		if(aeDrawable.getComposition().getComposition()==null)
		{
			return null;
		}
		// Only the first timing source sets duration and frame length. For example, 5000 ms
		// becomes 5000000 us, and 25 fps becomes 40000 us per frame.
		if(durationUs==0)
		{
			durationUs =aeDrawable.getComposition().getDurationMs()*1000L;
			frameDurationUs=(long)(1000000f / aeDrawable.getFrameRate());
		}
		
		AEJsonLayer layer=new AEJsonLayer(aeDrawable.getComposition(),aeDrawable.getComposition().getWidth(),aeDrawable.getComposition().getHeight());
		layers.add(layer);
		return layer;
	}

    /**
     * Adds an audio layer from a file.
     *
     * @param AudioPath audio file path
     * @return the audio layer, or null on failure
     */
    public AudioLayer addAudioLayer(String AudioPath) {
        initAudioMixer();

        if (audioMixer != null) {
            AudioLayerImpl baseLayer = audioMixer.addAudioLayerFromPath(AudioPath);

            if (baseLayer != null) {
                hasAudioLayer = true;
            }
            return baseLayer;
        }

        return null;
    }

    public AudioLayer addAudioLayer(String AudioPath, long startUs, long durationUs) {

        // The encode start is passed as 0.
        return addAudioLayer(AudioPath, startUs, 0L, durationUs);
    }

    /**
     * Adds an audio layer from a file.
     *
     * @param AudioPath audio file path
     * @return the audio layer, or null on failure
     */
    public AudioLayer addAudioLayer(String AudioPath, long startDurationUs, long startEncodeUs, long encodeMaxDuration) {
        initAudioMixer();

        if (audioMixer != null) {
            AudioLayerImpl baseLayer = audioMixer.addAudioLayer(AudioPath, startDurationUs, startEncodeUs, encodeMaxDuration);

            if (baseLayer != null) {
                hasAudioLayer = true;
            }

            return baseLayer;
        }

        return null;
    }


    /**
     * The main audio source is chosen only when the mixer is first created. A background or MV
     * video must be added before any audio layer, or the main layer becomes a silent track of the
     * current durationUs, which may still be 0.
     */
    private void initAudioMixer() {
        if (audioMixer == null) {
            audioMixer = new AudioLayerManager();
            // use the audio of the source video if there is one, otherwise a silent track of the render duration
            if(audioSourcePath!=null){
                mainAudioLayer=audioMixer.setMediaLayerByPath(audioSourcePath);
            }else{
                mainAudioLayer = audioMixer.setMediaLayerByHandle(getDurationUS());
            }
        }
    }

    private String audioSourcePath = null;

    /**
     * Adds a background video layer; its size, duration and frame rate become the output's,
     * and rendering ends when this video ends.
     *
     * @param videoPath video file path
     * @return the layer, or null if the video cannot be read
     */
    public AEVideoLayer addBgVideoLayer(String videoPath) {

        // Output size, duration and frame length are taken from this video even if earlier layers
        // set them. Layers draw in list order, so add this first if it must stay behind the
        // others.
        BoxMediaInfo info=new BoxMediaInfo(videoPath);
        if(info.prepare()){
            width =info.getWidth();
            height=info.getHeight();
            durationUs = (long) (1000000f * info.vDuration);
            frameDurationUs=(long)(1000000f / info.vFrameRate);
            bgVideoLayer=new AEVideoLayer(info, width, height, null,  DrawPadUpdateMode.AUTO_FLUSH);
            layers.add(bgVideoLayer);

            // Only the first video with an audio track becomes the audio source.
            if(info.hasAudio() && audioSourcePath==null){
                audioSourcePath=videoPath;
            }
            return bgVideoLayer;
        }
        return null;
    }
    /**
     * Adds a bitmap layer.
     *
     * @param bmp the bitmap
     * @return the layer, or null if the bitmap is null or empty
     */
    public BitmapLayer addBitmapLayer(Bitmap bmp) {
        if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
            BitmapLayer layer = new BitmapLayer(bmp);
            layer.autoRelease = true;
            layers.add(layer);
            return layer;
        }
        return null;
    }

    public BitmapLayer addBitmapLayer(ArrayList<Bitmap> bitmaps, long timeInterval, boolean inverse) {
        if (bitmaps != null && bitmaps.size() > 0) {
            BitmapLayer layer = new BitmapLayer(bitmaps, timeInterval, inverse);
            layer.autoRelease = true;
            layers.add(layer);
            return layer;
        }

        return null;
    }

    /**
     * Adds a logo drawn above all other layers.
     *
     * @param bitmap   the logo bitmap
     * @param position display position
     * @return BitmapLayer, or null while running or if the bitmap is null or empty
     */
    public BitmapLayer addLogo(Bitmap bitmap, LSOLayerPosition position) {
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            if (!running) {
                // A second call replaces the logo. The logo is kept outside the layer list, so it
                // is always uploaded and drawn after every layer.
                logoLayer = new BitmapLayer(bitmap);
                logoPosition=position;
                logoLayer.autoRelease = true;
                return logoLayer;
            }
        }
        return null;
    }

    /**
     * Adds an MV layer made of a color video and an alpha video.
     *
     * @param mvRgbPath   color video path
     * @param mvAlphaPath alpha (mask) video path
     * @return the layer, or null if a path is null, a video cannot be read, or rendering is running
     */
    public AEMVLayer addMVLayer(String mvRgbPath, String mvAlphaPath) {

        if (mvRgbPath != null && mvAlphaPath != null) {
            BoxMediaInfo mediaInfo = new BoxMediaInfo(mvRgbPath);
            BoxMediaInfo maskInfo = new BoxMediaInfo(mvAlphaPath);

            if (mediaInfo.prepare() && maskInfo.prepare()) {
                if(!running){
                    AEMVLayer layer= new AEMVLayer(mediaInfo, maskInfo);
                    if (durationUs == 0) {
                        durationUs = (long) (1000000f * mediaInfo.vDuration);
                        frameDurationUs=(long)(1000000f / mediaInfo.vFrameRate);
                    }

                    layers.add(layer);

                    if(mediaInfo.hasAudio() && audioSourcePath==null){
                        audioSourcePath=mvRgbPath;
                    }
                    return layer;
                }
            }
        }
        return null;
    }

    public long getDurationUS() {
        return durationUs;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the main audio layer, created when the first audio layer is added.
     */
    public AudioLayer getMainAudioLayer() {
        return mainAudioLayer;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Whether the render loop is running.
     */
    public boolean isRunning() {
        return running;
    }
    /**
     * Same as {@link #stop()}.
     */
    public void release() {
        stop();
    }
    /** Real duration of the encoded video, used to cut the muxed audio. */
    private long audioDurationUs=0;

    @Override

    public void run() {
        try {
            // The EGL surface must be current on this thread before the shader and pixel-reader
            // setup. Buffer sizes for 1280x720: Y plane 921600 bytes, UV 460800, YUV420 frame
            // 1382400.
            glRenderer = new EglSurface();
            glRenderer.createSurface(width, height);
            glRenderer.makeCurrent();
            started = true;
            running = true;
            CompositionBridge.shaderStep3(width, height);
            CompositionBridge.shaderStep4();
            frameReader=new PixelReader(width, height);
            readBuffer = IntBuffer.allocate(width * height);
            rgbaBuffer = new byte[frameReader.getRowStride() * height];
            yPlane = new byte[width * height];
            uvPlane = new byte[(width * height) / 2];
            yuvFrame = new byte[(width * height * 3) / 2];

            for (Layer mLayer : layers) {
                mLayer.initLayer();
            }

            if (logoLayer != null) {
                logoLayer.initLayer();
                logoLayer.setPosition(logoPosition);
            }

            encoder = new VideoEncoder();
            // Without an added audio layer the mixer is dropped. The source video's audio, if any,
            // is then remuxed at the end instead.
            if (!hasAudioLayer) {
                if (audioMixer != null) {
                    audioMixer.release();
                    audioMixer = null;
                }
            }
            tempPath = FileUtils2.newTempFilePath();
            // The rate passed here is fixed at 25. Frame timestamps come from progressUs, which
            // advances by frameDurationUs.
            encoder.configure(width, height,
                    25,
                   EncodeUtil.bufferSizeForPixels(width * height)
                    , tempPath);
            encoder.startMuxer();
            if(audioMixer!=null){
                audioMixer.releaseResources();
            }
            running = true;
            started = true;
            readErrorCount =0;

            // This releases start(), which is blocked in waitForSignal until setup is done.
            notifySignal();
            while (true) {
                if(!running)
                    break;
                // without a background video, the first AE layer (or else the first MV layer) decides the end
                boolean isEnd = false;
                // A background video, when present, alone decides the end.
                if(bgVideoLayer==null) {
                    boolean hasJsonLayer = false;
                    for (Layer layer : layers) {
                        if (layer instanceof  AEJsonLayer){
                            isEnd = ((AEJsonLayer) layer).isAnimationFinished();
                            hasJsonLayer = true;
                            break;
                        }
                    }
                    if (!hasJsonLayer) {
                        for (Layer layer : layers) {
                            if (layer instanceof AEMVLayer){
                                isEnd = ((AEMVLayer) layer).isEndOfStream();
                                break;
                            }
                        }
                    }
                }else{
                    isEnd = bgVideoLayer.isFinished();
                }
                if (isEnd) {
                    break;
                }

                // Rendering waits for a free encoder input, so frames are never drawn ahead of the
                // encoder.
                if (encoder.dequeueInput()) {
                    // The frame is cleared to the background color with alpha 0.
                    if(!LayerShader.buildLayer(bgRed, bgGreen, bgBlue, 0.0f, 3)){
                        throw new IOException("AE build layer error. maybe not Permission");
                    }
                    // MV layers decode their frame before any layer draws; drawLayer below takes
                    // each layer's frame once per pass.
                    for (Layer mLayer : layers) {
                        if (mLayer instanceof AEMVLayer) {
                            AEMVLayer mMVLayer = (AEMVLayer) mLayer;
                            mMVLayer.decodeFrame();
                        }
                        mLayer.onReset();
                    }

                    for (Layer mLayer : layers) {
                        mLayer.prepareTransform();
                        // Layers are timed with the timestamp of the previous frame, so the first
                        // frame is drawn at 0.
                        mLayer.setCurrentTime(progressUs);
                        mLayer.drawLayer();
                    }
                    if (logoLayer != null) {
                        logoLayer.prepareTransform();
                        logoLayer.drawLayer();
                    }
                    LayerShader.finishLayer();
                    if( HardwareCheck.canUseHardwareDecode()){
                        this.encodeFrame();
                        continue;
                    }else{  // read the frame back with glReadPixels

                        readBuffer.position(0);
                        GLES20.glReadPixels(0,0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
                        ByteBuffer byteBuffer = ByteBuffer.allocate( width * height << 2 );
                        readBuffer.position(0);
                        byteBuffer.asIntBuffer().put( readBuffer );
                        YuvUtil.copyRgba(byteBuffer.array(),  width * 4, rgbaBuffer,  width * 4,  width,  height );
                        YuvUtil.rgbaToYuv(rgbaBuffer, width*4, width, height, yPlane, uvPlane );
                        System.arraycopy(yPlane, 0, yuvFrame, 0, width * height);
                        System.arraycopy(uvPlane, 0, yuvFrame, width * height, (width * height) / 2);

                        // progressUs is advanced before queueing, so the first frame gets
                        // timestamp frameDurationUs, for example 40000, not 0.
                        progressUs = progressUs + frameDurationUs;
                        encoder.drainOutput();
                        LSOLog.w("AERender read data  will  very slow....");
                        if (frameCallback != null) {
                            int currentPGS = (int) (progressUs * 100 / durationUs);
                            frameCallback.onLSOProgress(progressUs, currentPGS);
                        } else if (handler != null) {
                            Message msg = handler.obtainMessage(messageProgress);
                            handler.sendMessage(msg);

                            long pts = progressUs;
                            // The 64-bit timestamp is split into its high 32 bits (arg1) and low
                            // 32 bits (arg2).
                            msg.arg1 = (int) (pts >> 32);
                            msg.arg2 = (int) (pts & 0xFFFFFFFF);
                        }
                        encoder.queueFrame(yuvFrame, progressUs);
                    }

                } else {
                    // no free encoder input yet
                    EncodeUtil.sleepMillis(1);
                }
            }

            // encode the last rendered frame
            if( HardwareCheck.canUseHardwareDecode()){
                // The frame rendered in the last pass is encoded before shutdown.
                if (encoder.dequeueInput()) {
                    this.encodeFrame();
                }
            }

            for (Layer mLayer : layers) {
                mLayer.finishTransform();
            }
            // Draining records the real video duration in audioDurationUs, which muxAudioTrack
            // needs, so this must precede the mux.
            finishEncoding(true);
            bgVideoLayer=null;

            // A cancelled render deletes its output and sends no completion event; outputPath
            // stays null.
            if (cancelled) {
                if (audioMixer != null) {
                    audioMixer.release();
                    audioMixer = null;
                }
                FileUtils2.deleteFile(tempPath);
            } else {
                // Mixed audio takes precedence over the source video's audio. If muxing fails or
                // there is no audio, the silent encoder output becomes the result.
                if (audioMixer != null) {
                    String audioOutputPath = audioMixer.awaitOutputPath();
                    outputPath=muxAudioTrack(tempPath,audioOutputPath);
                    FileUtils2.deleteFile(audioOutputPath);
                } else if (this.audioSourcePath != null) {
                    outputPath = remuxAacAudio(tempPath, this.audioSourcePath);
                }
                if (outputPath == null) {
                    outputPath = tempPath;
                } else {
                    FileUtils2.deleteFile(tempPath);
                }
                if (frameCallback != null) {
                    frameCallback.onLSOCompleted(outputPath);
                } else if (handler != null) {
                    Message message = handler.obtainMessage(messageCompleted);
                    handler.sendMessage(message);
                }
            }
            // Clearing running and signalling wakes a caller blocked in stop() or cancel().
            running = false;
            notifySignal();

        }catch (Exception e) {
            try {
                // With false, the encoder is not drained, so audioDurationUs keeps its earlier
                // value.
                finishEncoding(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (frameCallback != null) {
                frameCallback.onLSOError(messageError);
            } else if (handler != null) {
                Message message = handler.obtainMessage(messageError);
                handler.sendMessage(message);
            }
            running = false;
            notifySignal();
            e.printStackTrace();
            LSOLog.e("AERenderRunnable run is error:",e);
        }
    }


    /**
     * Copies the audio track of {@code m4aPath} and the video track of {@code mp4Path} into a new file.
     *
     * @param mp4Path video source
     * @param m4aPath audio source
     * @return the new file path, or null on failure
     */
    private static String remuxAacAudio(String mp4Path, String m4aPath) {

        // The audio stream comes from the first input and the video from the second. aac_adtstoasc
        // rewrites ADTS AAC headers into the form the MP4 container stores.
        String outputPath= FileUtils2.newTempFilePath();

        List<String> cmdListString=new ArrayList<String>();
        cmdListString.add("-i");
        cmdListString.add(m4aPath);
        cmdListString.add("-i");
        cmdListString.add(mp4Path);
        cmdListString.add("-map");
        cmdListString.add("0:a");
        cmdListString.add("-map");
        cmdListString.add("1:v");
        cmdListString.add("-acodec");
        cmdListString.add("copy");
        cmdListString.add("-vcodec");
        cmdListString.add("copy");
        cmdListString.add("-absf");
        cmdListString.add("aac_adtstoasc");
        cmdListString.add("-y");
        cmdListString.add(outputPath);

        String[] command = new String[cmdListString.size()];

        for (int i = 0; i < cmdListString.size(); i++) {
            command[i] = (String) cmdListString.get(i);
        }

        BoxVideoEditor ve = new BoxVideoEditor();
        int ret = ve.executeVideoEditor(command);
        if (ret != 0) {
            LSOLog.e("AeRenderExecute add audio Error.");
            FileUtils2.deleteFile(outputPath);
            return null;
        }
        return outputPath;
    }

    /**
     * Only a positive drained time replaces audioDurationUs. The EGL surface is also released, so
     * this runs on the render thread that made it current.
     */
    private void finishEncoding(boolean needCheckEndTime) {
        if (this.encoder != null) {
            if (needCheckEndTime) {
                long vTime = encoder.drainAll();
                if (vTime > 0) {
                    audioDurationUs = vTime;
                }
            }
            encoder.releaseCodec();
            encoder.close();
            encoder = null;
        }
        if(this.glRenderer!=null){
            glRenderer.release();
            glRenderer=null;
        }
    }

    /**
     * Blocks until {@link #notifySignal()} is called.
     */
    private void waitForSignal() {

        // Interrupts are swallowed; the loop only exits once the flag is true.
        synchronized (lock) {
            while (!frameSignaled) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Wakes up a thread blocked in {@link #waitForSignal()}.
     */
    private void notifySignal() {
        synchronized (lock) {
            frameSignaled = true;
            // notify wakes a single waiting thread.
            lock.notify();
        }
    }

    /**
     * Reads the rendered frame, converts it to YUV420 and sends it to the encoder.
     * After more than 10 failed reads an error is reported.
     */
    private void encodeFrame() {
        // A failed read does not advance progressUs, so that frame is dropped. Failures are logged
        // from the fourth on, and every failure after the tenth sends an error event.
        if (frameReader.readPixels(rgbaBuffer)) {
            progressUs +=frameDurationUs;
            YuvUtil.rgbaToYuv(rgbaBuffer, width << 2, width, height, yPlane, uvPlane);

            // join the Y and UV planes into one YUV420 frame
            EncodeUtil.safeArrayCopy(yPlane, 0, yuvFrame, 0, width * height);
            EncodeUtil.safeArrayCopy(uvPlane, 0, yuvFrame, width * height, (width * height) / 2);
            encoder.drainOutput();
            if (frameCallback != null) {
                // The percent uses long math before the int cast. For example, 4000000 of 8000000
                // us gives 50.
                frameCallback.onLSOProgress(progressUs, (int) (progressUs * 100 / durationUs));
            } else if (handler != null) {
                Message msg = handler.obtainMessage(messageProgress);
                handler.sendMessage(msg);
                long pts = progressUs;
                msg.arg1 = (int) (pts >> 32);
                msg.arg2 = (int) (pts & 0xFFFFFFFF);
            }
            encoder.queueFrame(yuvFrame, progressUs);
        } else {
            if (readErrorCount > 2) {
                LSOLog.e("AERender read data error....");
            }
            readErrorCount++;
            if(frameCallback!=null && readErrorCount>10){
                frameCallback.onLSOError(messageError);
            }else{
                if (handler != null && readErrorCount>10) {
                    Message message = handler.obtainMessage(messageError);
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * add a listener to listen the process
     */
    public void setOnAERenderProgressListener(OnAERenderProgressListener listener) {
        this.progressListener=listener;
    }

    /**
     * add a listener for check complete.
     */
    public void setOnAERenderCompletedListener(com.lansosdk.box.OnAERenderCompletedListener l) {
        this.mCompletedListener=l;
    }

    /**
     * add a listener to listen the error.
     */
    public void setOnAERenderErrorListener(OnAERenderErrorListener l) {
        this.mErrorListener=l;
    }

    /**
     * Cancels the running render and blocks until the render thread has finished;
     * the output file is deleted.
     */
    public void cancel() {
        // This blocks until the render thread exits. When not running it returns at once.
        synchronized (lock) {
            if (running) {
                frameSignaled = false;
                this.running = false;
                this.cancelled = true;
                waitForSignal();
            }
        }
        running = false;
    }
    /**
     * Cancels the running render on a separate thread without blocking the caller.
     *
     * @param cancelAsyncListener called after the render has been cancelled
     */

    public void cancelWithAsync(OnDrawPadCancelAsyncListener cancelAsyncListener) {
        cancelListener = cancelAsyncListener;
        synchronized (lock) {
            if (running) {
                // When not running, no thread is started, so the listener is stored but not called
                // here.
                frameSignaled = false;
                Thread drawpadThread = new Thread(new AERenderCancelRunnable(this)
                );
                drawpadThread.start();
            }
        }
    }

    /**
     * Sets the background color; each component ranges from 0.0 to 1.0.
     *
     * @param r Red component (0.0-1.0)
     * @param g Green component (0.0-1.0)
     * @param b blue component (0.0-1.0)
     * */

    public void setbackgroundColor(float r, float g, float b) {
        this.bgRed = r;
        this.bgGreen = g;
        this.bgBlue = b;
    }

    /**
     * Sets the encode bitrate in bits per second.
     * @param bitrate
     */
    public void setEncodeBitrate(int bitrate) {
        encodeBitrate = bitrate;
    }

    /**
     * Sets a callback for progress, completion and error events.
     * When set, it is used instead of the listeners.
     *
     * @param handler the callback interface for progress, completion, and error events
     */
    public void setILSOHandleInterface(ILSOHandleInterface handler) {
        this.frameCallback = handler;
    }

    /**
     * Determines the output size, lays out all layers and starts the render thread
     * if it is not running yet.
     *
     * @return false if there are no layers or the size is zero, otherwise whether the render thread started
     */
    public boolean start() {
        boolean ok = false;
        // The size comes from the last AE layer in the list, or failing that the last MV layer. A
        // background video has already set it, so both loops are skipped.
        if (layers.size() == 0) {
            started = false;
        } else {
            if (width == 0 || height == 0) {
                for (Layer mLayer : layers) {
                    if (mLayer instanceof AEJsonLayer) {
                        AEJsonLayer jsonlayer=((AEJsonLayer) mLayer);
                       width  =jsonlayer.canvasWidth;
                       height =jsonlayer.canvasHeight;
                    }
                }
            }
            if (width == 0 || height == 0) {
                for (Layer mLayer : layers) {
                    if (mLayer instanceof AEMVLayer) {
                        AEMVLayer mvLayer=((AEMVLayer) mLayer);
                        width  =mvLayer.mediaInfo.getWidth();
                        height =mvLayer.mediaInfo.getHeight();
                    }
                }
            }

            // Both sides are rounded to a multiple of 16 unless the area is exactly 518400 on a
            // chip not listed here.
            if( (width*height)!=518400 || HardwareCheck.isHisiSftChip ||
                    HardwareCheck.isHisi6620Chip ){

                width= EncodeUtil.alignTo16Round(width);
                height=EncodeUtil.alignTo16Round(height);
            }

            if (width <= 0 || height <= 0) {
                started = false;
                LSOLog.e("AE add error. width or height is zero");
            } else {
                for (Layer mLayer : layers) {
                    mLayer.setCanvasSize(width, height);
                }
                if (logoLayer != null) {
                    logoLayer.setCanvasSize(width, height);
                }
                ok = true;
            }
        }

        if (!ok) {
            return false;
        }
        // The render thread starts only when not running. This call blocks until run() signals,
        // either after setup or on error, and then reports whether setup got that far.
        if (!running) {
            frameSignaled = false;
            new Thread(this).start();
            waitForSignal();
        }
        return started;
    }

    /**
     * Stops the render and blocks until the render thread has finished; the output is kept.
     * Use {@link #cancel()} or {@link #cancelWithAsync(OnDrawPadCancelAsyncListener)} to discard it.
     */
    public void stop() {
    // The loop exits and the completion path still runs, so the output is kept and the completed
    // event is sent.
    synchronized (lock) {
        if (running) {
            frameSignaled = false;
            running = false;
            waitForSignal();
        }
    }
    running = false;
}

}
