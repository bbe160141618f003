/*
 * Re-encodes a video up to about 20 ms past startUs into a temporary file at reduced size, then
 * serves frames from that file by time. compress decodes through a DecodeDrawPad, draws each newly
 * timed frame with LayerShader into an EncoderSession at 25 fps and 5,242,880 bits per second, and
 * records the last timestamp. readFrameAt works only after compress has set finished. release
 * stops the loop, hands the reader handle to fox3 and deletes the file.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.decoder.FrameDecoder;
import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SliceCompressor extends SliceTask {
    private int bitrate = 5*1024*1024;
    private int scaledWidth;
    private int scaledHeight;
    private LanSongFilter filter=null;
    private String tempPath;
    private long pendingPts=0;
    private AtomicBoolean running=new AtomicBoolean(false);
    private long  decodePtsUs=-1;
    private long lastDecodePtsUs =0;
    private TimestampFilter timestampFilter=new TimestampFilter(" ");
    private DecodeDrawPad drawPad;
    private BoxMediaInfo info;
    private int srcWidth;
    private int srcHeight;
    private long startUs;
    public SliceCompressor(BoxMediaInfo inputSource, long startUs){
        this.info=inputSource;
        this.startUs=startUs;

        // Fits the source within 1280x720 keeping its ratio, then applies
        // EncodeUtil.alignTo16Round to each side.
        ScaledSize size=EncodeUtil.fitSizeKeepRatio(inputSource.getWidth(),inputSource.getHeight(),1280,720);

        scaledWidth=size.pointX;
        scaledHeight=size.pointY;
        scaledWidth=EncodeUtil.alignTo16Round(scaledWidth);
        scaledHeight=EncodeUtil.alignTo16Round(scaledHeight);

        setTotalDuration(startUs);
    }

    public final int getScaledWidth() {
        return scaledWidth;
    }

    public final int getScaledHeight() {
        return scaledHeight;
    }

    private long lastEmittedPts;

    public final void compress(EglCore sharedContext) throws Exception {
        if (finished.get() == true) {
            return;   // 已就绪时直接返回
        }

        lastEmittedPts = -1;

        EncoderSession encoder = new EncoderSession();
        encoder.initEncoder();

        tempPath= FileUtils2.newTempFilePath();

        encoder.prepareEncoder(sharedContext, scaledWidth, scaledHeight, bitrate, 25, tempPath);
        encoder.drain();
        encoder.drawFrame();

        srcWidth=info.getWidth();
        srcHeight=info.getHeight();

        drawPad = new DecodeDrawPad(info.filePath,srcWidth, srcHeight, scaledWidth, scaledHeight,DrawPadUpdateMode.AUTO_FLUSH);

        drawPad.start();
        drawPad.setScaledValue(scaledWidth,scaledHeight);

        running.set(true);

        GlViewport.setViewport(scaledWidth, scaledHeight);
        GlViewport.apply();

        GlApi.setClearColor(0f, 0f, 0f, 0f);
        GlApi.bindFramebuffer(16384);

        LayerShader.init();

        while (drawPad.isEnd() == false && running.get()) {
            drawPad.decodeNextFrame();
            drawPad.isEnd();

            // An encoded duration of -2 clears running, which ends the loop after this pass.
            if (encoder.getEncodedDurationUs() == -2) {
                running.set(false);
            }
            decodePtsUs =drawPad.getPtsUs();

            if(decodePtsUs >startUs+20*1000){ //多提取20ms的数据后结束.
                break;
            }

            boolean isValid=false;
            if (drawPad != null) {
                isValid=drawPad.isFrameAvailable();
                drawPad.updateTexImage();
            }

            if (isValid) {
                // Only timestamps newer than every one accepted before are drawn and encoded, so a
                // repeated timestamp does not yield a second encoded frame.
                if (timestampFilter.acceptIfNewer(decodePtsUs)) {
                    GlViewport.setViewport(scaledWidth, scaledHeight);
                    GlViewport.apply();

                    GlApi.setClearColor(0f, 0f, 0f, 0f);
                    GlApi.bindFramebuffer(16384);

                    long targetPts = decodePtsUs ;
                    drawPad.drawAt(targetPts);

                    // When LayerShader.render returns false the loop stops and this frame is not
                    // encoded.
                    if (LayerShader.render(0f, 0f, 0f, 0f, 2) == false) {
                        running.set(false);
                    }else{
                        drawPad.render();
                        drawPad.releaseFrame();

                        LayerShader.present();

                        encoder.encodeFrame(targetPts);
                    }
                }

                long decodePts = decodePtsUs;
                // Progress is reported only for non-negative timestamps that move forward.
                if (decodePts > lastEmittedPts && decodePts >= 0) {
                    reportProgress(decodePtsUs);
                    lastEmittedPts = decodePtsUs;
                }
            } else {
                // No frame is ready yet, so the loop waits 5 ms before polling again.
                EncodeUtil.sleepMillis(5);
            }
        }

        LayerShader.release();
        long nextPtsUs = encoder.getNextPtsUs();
        /**
         *  如果没有编码成功frame,则直接赋值为chunk本地的最后一笔时间.
         */
        this.lastDecodePtsUs =nextPtsUs<=0?decodePtsUs :nextPtsUs;

        drawPad.release();
        encoder.release();

        finished.set(true);
        running.set(false);
        LSOLog.d("compress slice hw lastDecodePtsUs:"+ lastDecodePtsUs);
    }

    @Override
    public final synchronized void release() {
        running.set(false);
        if(readerHandler!=0){
            LayerShader.fox3(readerHandler);
            readerHandler=0;
        }
        FileUtils2.deleteFile(tempPath);
    }

    private  long readPts=-1;

    private long readerHandler=0;

    public final synchronized int readFrameAt(byte[] buffer, long t){

        // t is clamped to [0, lastDecodePtsUs], so with lastDecodePtsUs at 2,000,000 a request for
        // 2,500,000 reads at 2,000,000.
        if(t>=lastDecodePtsUs){
            t= lastDecodePtsUs;
        }
        if(t<0){
            t=0;
        }
        
        if(finished.get()==false || tempPath==null){
            return 0;
        }
        if(readerHandler==0){
            readerHandler= LayerShader.fox1(tempPath);
        }
        // A request within 40 ms of the last decoded timestamp reads nothing: last 1,000,000 and t
        // 1,030,000 differ by 30,000.
        if(readPts !=-1 && EncodeUtil.absLong(t-readPts)<(40*1000) ){
            return 0;
        }

        // The first read passes t and later reads pass -1; looping continues until a frame lands
        // within 40 ms of t or fox4 reports true for the handle.
        long currentUs = FrameDecoder.readFrame(readerHandler,t,buffer);

        while ((currentUs < 0 || EncodeUtil.absLong(currentUs -t)>=(40*1000)) && LayerShader.fox4(readerHandler)==false){
            currentUs = FrameDecoder.readFrame(readerHandler,-1,buffer);
            if(currentUs <0){
                continue;
            }
            if(EncodeUtil.absLong(currentUs -t)<(40*1000)){
                break;
            }
        }
        readPts =currentUs;

        EncodeUtil.absLong(currentUs-t);
        return 0;
    }
}
