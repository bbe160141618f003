/*
 * Encodes frames from an AECompositionRunnable's aeRenderEngine into a temporary video file, then
 * merges audio into it. After the encoder is configured and its muxer started, the task signals
 * the waiting caller. Each frame is read into spareBuffer, converted from semi-planar to planar
 * when only color format 19 is reported, and queued with a timestamp that grows by
 * frameIntervalUs. Once encoding ends it joins the audio thread, merges the audio and sets
 * finalPath, or deletes the temp file when cancelled. onEncodeThreadExit is called on each way
 * out.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.util.YuvUtil;

import java.io.IOException;

final class CompositionTask implements Runnable {

	private AECompositionRunnable myComposition;

	CompositionTask(AECompositionRunnable c) {
		myComposition = c;
	}

	@Override
	public void run() {
		try {
			
			myComposition.spareBuffer = new byte[myComposition.videoWidth * myComposition.videoHeight * 3 / 2];
			
			// Planar conversion is used only when format 21 is not supported and format 19 is.
			boolean hasColorFormat21=HardwareCheck.hasColorFormat21Support();
			boolean hasYuvColor19=HardwareCheck.hasYuvColorFormat19();

			VideoEncoder yuvEncoder = new VideoEncoder();
			myComposition.exportPath=FileUtils2.newTempFilePath();

			try {
				yuvEncoder.configure(myComposition.videoWidth,myComposition.videoHeight,
						myComposition.frameRate,myComposition.resolveBitrate(),myComposition.exportPath);
			} catch (IOException e) {
				e.printStackTrace();
				myComposition.onEncodeThreadExit();
				
				return;
			}

			yuvEncoder.startMuxer();

			// Static signal, sent only after configure succeeded and the muxer started.
			AECompositionRunnable.notifySignal();

			byte[] planarFrame = EncodeUtil.allocByteArray(myComposition.videoWidth * myComposition.videoHeight * 3 / 2);
			long curPtsUs = 0;
			boolean sended = false;
			byte[] frameToEncode = myComposition.frameBuffer;

			if (myComposition.aeRenderEngine != null) {
				myComposition.aeRenderEngine.start();
			}

			while (myComposition.aeRenderEngine != null && !myComposition.aeRenderEngine.isQueueEmpty() && !myComposition.cancelled.get()) {
				// A frame is read once and kept while the encoder has no free input. sended stays
				// true across retries so the same frame is not read again.
				if (sended == false) {
					sended = myComposition.aeRenderEngine.readNextFrame(myComposition.spareBuffer);
					
					frameToEncode = myComposition.spareBuffer;
					
					if(!hasColorFormat21 && hasYuvColor19){
						
						if(planarFrame!=null){
							 YuvUtil.semiPlanarToPlanar(myComposition.spareBuffer,
									 myComposition.videoWidth, 
									 planarFrame, 
									 myComposition.videoWidth,
									 myComposition.videoWidth, myComposition.videoHeight);
							frameToEncode = planarFrame;
						}
					}
				}

				if (sended && yuvEncoder.dequeueInput()) {

					yuvEncoder.drainOutput();
					myComposition.yuvReady = true;
					// Once exportFinished is set, lastPtsUs stops moving and progress is reported
					// relative to it. With lastPtsUs 2000000 and curPtsUs 2500000,
					// onEncodeProgress gets 500000.
					if (myComposition.exportFinished) {
						myComposition.offsetUs = myComposition.aeDurationUs - myComposition.lastPtsUs;
						long targetPtsUs = curPtsUs - myComposition.lastPtsUs;
						myComposition.onEncodeProgress(targetPtsUs);
					}else {
						myComposition.lastPtsUs = curPtsUs;
					}
					
					yuvEncoder.queueFrame(frameToEncode,curPtsUs);
					
					// Timestamps start at 0 and grow by frameIntervalUs per accepted frame.
					curPtsUs += myComposition.frameIntervalUs;
					sended = false;

				} else {
					EncodeUtil.sleepMillis(1);
				}
			}
			if (!myComposition.cancelled.get()) {
				// Remaining output is drained only when not cancelled.
				yuvEncoder.drainAll();
			}
			yuvEncoder.close();
	
			if (myComposition.audioThread != null) {
				// On cancel, the pending audio task is cancelled before the join.
				if (myComposition.cancelled.get() && myComposition.pendingTask != null) {
					myComposition.pendingTask.cancel();
				}
				myComposition.audioThread.join();
				myComposition.mergedPaths.add(myComposition.mergedPath);
			}

			if (!myComposition.cancelled.get()) {
				myComposition.finalPath = myComposition.mergeAudio(myComposition.exportPath, myComposition.mergedPath);
				// A null merge result keeps the video-only file as the result. Otherwise the temp
				// video is deleted.
				if (myComposition.finalPath == null) {
					
					myComposition.finalPath = myComposition.exportPath;
					
				} else {
					FileUtils2.deleteFile(myComposition.exportPath);
				}
				LSOLog.d("ae composition async fast mode finish....");
				myComposition.useFallbackAudio.set(true);

			} else {
				FileUtils2.deleteFile(myComposition.exportPath);
				myComposition.exportPath =null;
				
			
			}
			myComposition.onEncodeThreadExit();
		} catch (Exception ex) {
			ex.printStackTrace();
			myComposition.onEncodeThreadExit();
			FileUtils2.deleteFile(myComposition.exportPath);
			myComposition.exportPath =null;
		}
	}
}
