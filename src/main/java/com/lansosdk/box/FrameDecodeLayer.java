/*
 * Shows a video file as a layer by pulling decoded YUV frames from a FrameDecoder and uploading
 * them through an OffscreenTarget2 on each draw. onDraw starts the decoder lazily, reads up to
 * three frames to keep the last decoded timestamp near the layer-local time, and hands the texture
 * to BaseLayer for filters and the transform. prepare applies the video scale type, and onDestroy
 * releases the target and decoder and passes the path to AssetRecycler.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameDecodeLayer extends BaseLayer {

	private  Object frameLock = new Object();
	private volatile boolean frameReady=false;
	private OffscreenTarget2 frameBuffer=null;
	
	private com.lansosdk.LanSongAe.decoder.FrameDecoder decoder;

	private String sourcePath;
	private BoxMediaInfo config;
	private byte[] yuvBuffer;

	private int rotation;

	
	private float alpha =1.0f;

	private int frameIndex=0;
	
	private long frameIntervalUs=0;
	private long lastFrameTimeUs=-1;
	
	private AtomicBoolean hasFrame=new AtomicBoolean(false);
	
	public FrameDecodeLayer(BoxMediaInfo src)
	{
		super(1);
		
		decoder=new com.lansosdk.LanSongAe.decoder.FrameDecoder(src);
		
		// Frame spacing in microseconds; at 25 fps this is 40,000.
		frameIntervalUs=(long)(1000000.0f/ src.vFrameRate);
		
		sourcePath=src.filePath;
		this.config=src;
		
		yuvBuffer=new byte[decoder.getWidth()*decoder.getHeight()*3/2];
		
		rotation=decoder.rotation;
		
		super.setAsset(sourcePath, decoder.getWidth(),decoder.getHeight(), src.getDurationUs());
		
		this.durationUs=src.getDurationUs(); 
	}
	 
	@Override
	protected final int prepare() {
		super.prepare();

		applyScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
		
		synchronized (frameLock) {
			frameReady=true;
			frameLock.notify();
			return 0;
		}
	}
	
	@Override
	protected final void onRelease() {
		super.onRelease();
	}
	
	@Override
	public final float getAlpha() {
		return alpha;
	}
	//===========================================
	
	@Override
	protected final void onDraw() {

		if(frameBuffer==null){//若为NULL, 表示是第一次调用.
			
			int videoWidth=decoder.getWidth();
			int videoHeight=decoder.getHeight();
			
			frameBuffer=new OffscreenTarget2(videoWidth,videoHeight,decoder.rotation);

			yuvBuffer=EncodeUtil.allocByteArray(videoWidth*videoHeight*3/2);
			EncodeUtil.fillNeutralChroma(yuvBuffer, videoWidth, videoHeight);
		}

		long localPts=ptsUs-startTimeUs;
		byte[] yuv=yuvBuffer;

		if(decoder!=null && !decoder.started){
			decoder.start();
		}

		//读取新帧; 落后超过一帧时, 最多连续读取三帧来追赶.
		if(localPts>lastFrameTimeUs-frameIntervalUs/3){
			readFrame(yuv);
			// With a spacing of 40,000, last 40,000 and local 130,000: the first read moves last
			// to 80,000, the second runs because 130,000 > 120,000 and moves it to 120,000, and
			// the third is skipped.
			if(localPts>lastFrameTimeUs+frameIntervalUs){
				readFrame(yuv);
			}
			if(localPts>lastFrameTimeUs+frameIntervalUs){
				readFrame(yuv);
			}
		}
		 
		frameBuffer.feedData(yuvBuffer,360-rotation,true);
		frameBuffer.render();

		setTextureId(frameBuffer.getTextureId());

		hasFrame.set(true);
		super.onDraw();
	}
	
	private void readFrame(byte[] yuv){
        int time=0;
        
        // Polls up to 11 times with a 2 ms sleep after each empty poll and stops early at decoder
        // end. A polled slot is always released, but only a slot with data updates
        // lastFrameTimeUs.
        while (time<=10 && decoder.isEnd()==false)
		{
			FrameSlot bb=decoder.pollFrame();
			
			if(bb==null){
				EncodeUtil.sleepMillis(2);
				time++;
				continue;
			}
			
			if(bb.data!=null){
				EncodeUtil.safeArrayCopy(bb.data, 0, yuv, 0, yuv.length);
		        lastFrameTimeUs=bb.timestamp;
			}

			decoder.releaseFrame();
			break;
		}

		if(time>10){
			LSOLog.e("video cannot get one frame maybe finish. check time: "+time);
		}
	}

	

	@Override
	protected final String getAudioPath()
	{
		// Audio is extracted with ExecutableVideoEditor only when the source reports audio;
		// otherwise null means the layer has no audio path.
		if(config.hasAudio()){
			ExecutableVideoEditor vc=new ExecutableVideoEditor();
			return vc.extractAudio(config.filePath);
		}else{
			return null;
		}
	}

	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		
		if(frameBuffer!=null){
			frameBuffer.release();
			frameBuffer=null;
		}
		if(decoder!=null){
			decoder.release();
			decoder=null;
		}
		
		AssetRecycler.getInstance().recycle(sourcePath);
	}
}
