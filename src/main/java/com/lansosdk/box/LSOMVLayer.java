/*
 * Renders an MV asset as a looping layer: each frame is read from the asset into an RGBA byte
 * buffer, uploaded to a reused texture and passed on as the render state, while an optional
 * AudioPlayer follows the same looped time. render() waits for the asset, sets crop-fill scaling
 * and looping, then wakes canRender(), which waits up to 500 ms for that signal. The suspended and
 * paused flags decide when applyEffects may start audio; onEnter and onDisplayEnd pause it, and
 * resetRendering releases it.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MV专用的一个图层
 */
public class LSOMVLayer extends LSOLayer {
    private LSOMVAsset asset;

    /**
     * Holds one RGBA frame at 4 bytes per pixel, sized once from the asset; for example, a
     * 720x1280 asset needs 3,686,400 bytes.
     */
    private byte[] frameBuffer;
    private AudioPlayer audioPlayer;
    private String videoPath;

    /**
     * Set only by onLayerReady, and nothing in this class clears it; while it is true,
     * applyEffects never starts audio.
     */
    private AtomicBoolean suspended;
    /**
     * True from onEnter until onExit; while it is set, applyEffects also leaves audio stopped.
     */
    private AtomicBoolean paused;


    private float audioVolume = 1f;

    private volatile boolean ready = false;
    private final Object readyLock = new Object();


    /**
     * Stays -1 until the first upload; after that, loadBufferTexture gets the previous id back
     * each frame.
     */
    private int textureId = -1;
    public LSOMVLayer(LSOMVAsset mv) {
        super(5);
        this.suspended = new AtomicBoolean(false);
        this.paused = new AtomicBoolean(false);
        this.asset = mv;

        this.setAsset(asset.getColorPath(), mv.getWidth(), mv.getHeight(), mv.getMediaDurationUs());
        this.frameBuffer = new byte[(mv.width * mv.height) * 4];

        // Without an audio track, audioPlayer stays null and every audio call below is skipped;
        // videoPath also stays null, so getExtraInfo returns null.
        if(mv.hasAudioTrack()){
            videoPath=asset.getAudioPath();
            audioPlayer=new AudioPlayer(asset.getAudioPath(),assetDurationUs);
            audioPlayer.prepare();
        }else{
            audioPlayer=null;
        }
    }


    @Override
    protected final int render() {
        super.render();

        asset.waitUntilReady();

        this.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
        this.setLooping(true);

        // Sets the flag under the same lock that canRender waits on, so the waiting thread reads
        // this value when it wakes.
        synchronized (readyLock) {
            ready = true;
            readyLock.notify();
        }
        return 0;
    }


    @Override
    protected final boolean canRender() {
        boolean isReady;
        synchronized (readyLock) {
            // Clears the flag first, so only a render() that runs during this wait counts; if
            // nothing notifies within 500 ms, the method returns false.
            ready = false;
            try {
                readyLock.wait(500);
            }catch(Exception e){
                LSOLog.e("mv layer  init timeout...");
            }
            isReady = this.ready;
        }
        return isReady;
    }

    @Override
    protected final void applyEffects() {
        super.applyEffects();

        // Wraps elapsed time into the asset's length: with a duration of 3,000,000 us, 7,500,000
        // becomes 4,500,000 and then 1,500,000. A time exactly equal to the duration is not
        // wrapped.
        long timeUs = this.currentTimeUs - this.startTimeOfComp;
        if (timeUs > this.assetDurationUs) {
            do {
                timeUs -= this.assetDurationUs;
            } while(timeUs > this.assetDurationUs);
        }
        if (!suspended.get() && !paused.get()) {
            // Starts audio only when it is not already playing, and seeks first so the sound lines
            // up with the looped frame time.
            if(audioPlayer!=null && !audioPlayer.isPlaying()){
                audioPlayer.seekTo(timeUs);
                audioPlayer.play();
            }
        }
        asset.readFrameAt(timeUs, frameBuffer);
        textureId = GlHelper.loadBufferTexture(ByteBuffer.wrap(frameBuffer), assetWidth, assetHeight, textureId);
        setRenderState(textureId);
    }

    @Override
    protected final void onDisplayEnd() {
        super.onDisplayEnd();
        if(audioPlayer!=null){
            audioPlayer.pause();
        }
    }

    @Override
    protected final void resetRendering() {
        super.resetRendering();
        // Pauses the player before releasing it; nulling it afterwards makes every later audio
        // call skip.
        onDisplayEnd();
        if(audioPlayer!=null){
            audioPlayer.release();
            audioPlayer=null;
        }
    }

    @Override
    protected final void onLayerReady() {
        suspended.set(true);
    }

    @Override
    public float getAudioVolume() {
        return audioVolume;
    }

    @Override
    protected final void onEnter() {
        paused.set(true);
        if(audioPlayer!=null){
            audioPlayer.pause();
        }
    }

    @Override
    protected final void onExit() {
        paused.set(false);
    }


    @Override
    protected final String getExtraInfo() {
        return videoPath;
    }

    @Override
    protected final boolean needsMosaic() {
        if (layerDurationUs == Long.MAX_VALUE) {
            return true;
        }
        return false;
    }

    @Override
    public void setAudioVolume(float vor) {
        this.audioVolume = vor;
        if(audioPlayer !=null){
            audioPlayer.setVolume(audioVolume);
        }
    }
}
