/*
 * Decodes a file from its start and stores thinned frames with their timestamps in a
 * TimedByteCache, so callers can later fetch a frame near a time through extractFrame.
 * extractFrames loops until about 20 ms past startUs, until the progress callback returns true, or
 * until LayerShader.fox4 reports true for the handle; the handle is then passed to fox3.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PreviewFrameExtractor extends SliceTask {

    private long startUs;
    private TimedByteCache cache;
    private String filePath;
    private byte[] buffer=null;
    /**
     * Frames closer than 40 ms to the last stored one are skipped: with frames at 0, 33,333 and
     * 66,667 us, only 0 and 66,667 are kept.
     */
    private long minIntervalUs =40*1000;
    private long lastWrittenUs =-1;
    private AtomicBoolean released=new AtomicBoolean(false);
    public PreviewFrameExtractor(BoxMediaInfo inputSource, long startUs){
        this.startUs=startUs;

        int videoWidth=inputSource.vWidth;
        int videoHeight=inputSource.vHeight;
        filePath=inputSource.filePath;

        cache=new TimedByteCache(videoWidth,videoHeight);

        buffer= EncodeUtil.allocByteArray(videoWidth*videoHeight*3/2);

        setTotalDuration(startUs);
    }

    public final synchronized  int extractFrame(byte[] out, long targetUs){
        // Returns 0 once release has cleared the cache.
        if(cache!=null){
            return cache.readFrame(out,targetUs);
        }else{
            return 0;
        }
    }

    protected final void extractFrames() {

        if(finished.get()==true){ //已就绪时,直接返回.
            return;
        }

        boolean isFinish=false;

        long decoderHandler= LayerShader.fox1(filePath);

        while (LayerShader.fox4(decoderHandler)==false && isFinish==false){

            long currentUs =FrameDecoder.readFrame(decoderHandler,-1,buffer);
            if(currentUs <0){
                continue;
            }

            if(currentUs >startUs +20*1000){
                break;
            }
            if(lastWrittenUs !=-1 && (currentUs < lastWrittenUs +minIntervalUs)){
                continue;
            }

            isFinish=reportProgress(currentUs);

            cache.append(buffer,currentUs);

            lastWrittenUs =currentUs;
        }

        LayerShader.fox3(decoderHandler);

        if(isFinish==true){
            finished.set(false);
            cache.scheduleSave();
        }else{
            finished.set(true);
            cache.release();
        }
    }

    @Override
    public final void release() {
        finished.set(false);
        if(cache!=null){
            cache.scheduleSave();
            cache=null;
        }

        released.set(true);
        buffer=null;
    }
}
