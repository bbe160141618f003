/*
 * Joins several video files into one MP4 by copying their compressed samples through a MediaMuxer,
 * without re-encoding. concatVideo opens the muxer and feeds each path to appendSource in list
 * order, passing along a running time offset that shifts every sample of the next file. Tracks
 * come from the first file that has each kind: the first video and first audio formats are added
 * once, and the muxer starts when both exist, or when a video-only file arrives after the video
 * track was added. Samples of later files go into those same tracks, written with the first file's
 * formats.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

public class VideoConcat {

    /**
     * Muxer track indexes, fixed by the first file with each kind of track and reused for all
     * later files.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private MediaMuxer muxer;
    private MediaFormat trackFormat;
    /**
     * Prevents the muxer from being started or stopped twice.
     */
    private boolean muxerStarted = false;
    private String outputPath = null;
    private String mimeType = null;

    public VideoConcat() {

    }

    /**
     * Resets the track state so one instance can be reused; an existing output file is deleted
     * first.
     */
    public boolean concatVideo(List inFiles, String outFile) {
        muxerStarted = false;
        videoTrackIndex = -1;
        audioTrackIndex = -1;

        if (outFile == null)
            return false;
        
        FileUtils2.deleteFile(outFile);
        outputPath = outFile;
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        // Running offset in microseconds: each appendSource returns the end time from which the
        // next file starts.
        long pts = 0;
        Iterator it = inFiles.iterator();
        while (it.hasNext()) {
            String path = (String) it.next();
            pts = appendSource(path, pts);
        }

        // Stops the muxer only if it was started, then always releases it; the result is true even
        // if some inputs failed to read.
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
                muxerStarted = false;
            }
            muxer.release();
            muxer = null;
        }
        return true;
    }

    /**
     * Copies the file's video samples, then its audio samples, shifted by pts, and returns the new
     * offset; a file without a video track adds nothing and returns pts unchanged.
     */
    private long appendSource(String videoPath, long pts) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
        } catch (Exception e) {
            LSOLog.e("error videoPath", e);
        }
        int videoTrackIndexTemp = -1;
        int audioTrackIndexTemp = -1;
        int trackCount = extractor.getTrackCount();
        int bufferSize = 0;
        for (int i = 0; i < trackCount; i++) {
            try {
                trackFormat = extractor.getTrackFormat(i);
                mimeType = (String) trackFormat.getString("mime");
                if (mimeType.startsWith("video/")) {
                    videoTrackIndexTemp = i;
                    // The video track's max-input-size sizes the sample buffer, which audio shares
                    // too; without a video track it stays 0.
                    bufferSize = (int) trackFormat.getInteger("max-input-size");
                    addTrack(trackFormat, true);
                    
                    
                } else if (mimeType.startsWith("audio/")) {
                    audioTrackIndexTemp = i;
                    addTrack(trackFormat, false);
                }
                
                
            } catch (Exception e) {
                LSOLog.e(" read error ", e);
            }
        }
        // A video-only file starts the muxer once the video track exists, since addTrack waits for
        // both tracks before starting it.
        if (audioTrackIndexTemp == -1 && videoTrackIndexTemp >= 0 && videoTrackIndex >= 0 
        		&& !muxerStarted) {
        	muxer.start();
            muxerStarted = true; 
        }
        
        ByteBuffer inputBuffer = ByteBuffer.allocate(bufferSize);
        if (videoTrackIndexTemp >= 0) {
            extractor.selectTrack(videoTrackIndexTemp);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.presentationTimeUs = 0;
            long videoPts = 0;
            long videoNowPts = 0;
            long videoLastPts = -1;

            long audioPts = 0;
            long audioNowPts = 0;
            while (true) {
                int sampleSize = extractor.readSampleData(inputBuffer, 0);
                if (sampleSize < 0) {
                    break;
                }
                videoNowPts = extractor.getSampleTime();
                // Samples whose time does not rise above the last written one are dropped, keeping
                // timestamps increasing within each file.
                if(videoNowPts > videoLastPts){
                	// With pts 10,000,000, a sample at 33,333 µs is written at 10,033,333 µs.
                	videoPts = videoNowPts +pts;
                    //video frames no need retimestamp.
                    int flags = extractor.getSampleFlags();
                    info.offset = 0;
                    
                    info.size = sampleSize;
                    info.flags = flags;
                    info.presentationTimeUs = videoPts;
                    muxer.writeSampleData(videoTrackIndex, inputBuffer, info);
                    videoLastPts= videoNowPts;
                }else{
                	LSOLog.e("current presentation time < last presentation time. drop this video frame");
                }
                extractor.advance();
            }
            extractor.unselectTrack(videoTrackIndexTemp);

            if (audioTrackIndexTemp != -1) {
                extractor.selectTrack(audioTrackIndexTemp);
                MediaCodec.BufferInfo infoAudio = new MediaCodec.BufferInfo();
                infoAudio.presentationTimeUs = 0;
                boolean firstReadSeek=true;
                long singleAudioLastPresentationTime = -1;
                while (true) {
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    
                    // 跳过开头只有2个字节的音频数据
                    if(firstReadSeek){
                    	if(sampleSize == 2){
                    		firstReadSeek=false;
                        	extractor.advance();
                            continue;
                        }
                    }
                    
                    if (sampleSize < 0) {
                        break;
                    }
                    audioNowPts = extractor.getSampleTime();
                    if(audioNowPts>singleAudioLastPresentationTime){
                        infoAudio.offset = 0;
                        infoAudio.size = sampleSize;
                        audioPts = audioNowPts +pts;
                        infoAudio.presentationTimeUs = audioPts;
                        muxer.writeSampleData(audioTrackIndex, inputBuffer, infoAudio);
                        singleAudioLastPresentationTime = audioNowPts;
                    }else{
                    	LSOLog.w("last frame presentation > current frame presentation.drop this audio frame");
                    }
                    extractor.advance();
                }
                extractor.unselectTrack(audioTrackIndexTemp);
            }
            extractor.release();
            // The larger of the last shifted video and audio times becomes the next offset:
            // 9,960,000 and 9,980,000 give 9,980,000.
            return Math.max(videoPts, audioPts);
        } else {
            return pts;
        }
    }

    private void addTrack(MediaFormat format, boolean isVideo) {
    	if(format == null){
    		return;
    	}
        if (isVideo && videoTrackIndex == -1) {
            // Only the first video and the first audio format reach the muxer; later calls for a
            // kind already added add nothing.
            videoTrackIndex = muxer.addTrack(trackFormat);
        } else if (!isVideo && audioTrackIndex == -1) {
            audioTrackIndex = muxer.addTrack(trackFormat);
        }
        // The muxer starts as soon as both kinds are added, because MediaMuxer accepts no new
        // tracks after start.
        if (videoTrackIndex >= 0 && audioTrackIndex >= 0) { //已经增加好了所有的轨道.
            if (!muxerStarted) {
                muxer.start();
                muxerStarted = true;
            }
        }

    }

    /**
     * 检查视频的第一帧是否是关键帧(I帧)
     * @param videoPath  本地视频
     * @return true: 第一帧是关键帧; false: 不是关键帧或没有视频轨道.
     */
    public static boolean checkFirstFrameIsKey(String videoPath) {
        boolean isSetFirst=false;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
        } catch (Exception e) {
            LSOLog.e("error videoPath", e);
        }

        int videoTrackIndexTemp = -1;
        int trackCount = extractor.getTrackCount();
        int bufferSize = 0;
        for (int i = 0; i < trackCount; i++) {
            try {
                MediaFormat format = extractor.getTrackFormat(i);
                String mimeType = (String) format.getString("mime");
                if (mimeType.startsWith("video/")) {
                    videoTrackIndexTemp = i;
                    bufferSize = (int) format.getInteger("max-input-size");
                }
            } catch (Exception e) {
                LSOLog.e(" read error ", e);
            }
        }
        // Without a video track the result stays false.
        if (videoTrackIndexTemp != -1) {
            final ByteBuffer inputBuffer = ByteBuffer.allocate(bufferSize);
            extractor.selectTrack(videoTrackIndexTemp);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.presentationTimeUs = 0;
            extractor.readSampleData(inputBuffer, 0);
            // Flag value 1 is MediaExtractor.SAMPLE_FLAG_SYNC, so the result is true only when the
            // first sample's flags equal exactly that value.
            isSetFirst = (extractor.getSampleFlags() == 1);
            extractor.release();
        }else{
            LSOLog.e("not found video track. get frist frame key  error");
        }
        return isSetFirst;
    }

}
