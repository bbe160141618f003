/*
 * Encodes a list of LSOVideoBody clips one after another into a single video on a worker thread.
 * startDrawPad starts run() and blocks until the encoder is set up. run() first lays each clip's
 * audio on a mixer at a running offset. It then prepares the encoder, which writes to a temp file
 * when audio is kept. For each clip it builds a VideoLayer, and renderVideoFrames draws the
 * background, the video and the overlay bitmap into each encoded frame. After the last clip the
 * mixed audio is muxed with the temp video, and completion or an error code is posted.
 * cancelDrawPad and release clear running, which ends the loops, and wait for the worker's final
 * signal.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 顺序合成多个有音频或无音频的视频.
 */
public class DrawPadConcatVideoRunnable extends DrawPad implements Runnable {
	/**
	 * monitor and signaled are the handshake between the caller and the worker thread.
	 * The caller clears the flag before it starts or stops the worker, then waitUntilSignaled
	 * blocks until the worker calls signal(), which it does once after encoder setup and again
	 * when the run ends.
	 */
	private final Object monitor = new Object();
	private Thread workerThread; 
	
	private BitmapLayer backgroundLayer=null;
	private BitmapLayer bitmapLayer=null;

	private VideoLayer  videoLayer=null;//当前合成的视频
	private AudioLayerManager audioMixer=null;//只跟音频有关.
	
	
	private TimestampFilter tag = new TimestampFilter("");
	private List videoList;
	private final String outputPath;
	private String tempVideoPath=null;//临时文件.
	/**
	 * Returned by startDrawPad; the worker sets it before its first signal, so the caller reads
	 * the setup result.
	 */
	private boolean encoderReady=false;
	private boolean ignoreAudio=false;
	private DrawPadUpdateMode updateMode=DrawPadUpdateMode.ALL_VIDEO_READY;
		
	/**
	 * Zero means "choose from the pad's pixel count" when run() prepares the encoder.
	 */
	private int encoderBitrate=0;
	private volatile boolean signaled=false;

	@Override
	public void release() {
		// Clearing running ends both the clip loop and the frame loop; the worker then signals at
		// the end of run(), which frees this wait.
		if (running) {
			signaled=false;
			running=false;
			waitUntilSignaled();
		}
		this.running=false;
	}
	/**
	 * 等待线程段任务结束.
	 */
	private void waitUntilSignaled() {
		synchronized (monitor) {
			while (!signaled) {
				try {
					// Interrupts are swallowed and signaled is checked again, so the caller keeps
					// waiting until signal() really runs.
					monitor.wait();
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	private void signal() {
		synchronized (monitor) {
			signaled = true;
			monitor.notify();
		}
	}

	public DrawPadConcatVideoRunnable(Context context,int width,int height,String outPath) {
		super(context,width,height);
		videoList=new ArrayList();
		this.outputPath=outPath;
	}
	/**
	 * The pad size comes from the first clip. totalDurationUs sums every clip's length in
	 * microseconds, so a 2.5 s clip adds 2,500,000. Elements are cast to LSOVideoBody, so any
	 * other type throws ClassCastException.
	 */
	public DrawPadConcatVideoRunnable(Context context,List videos ,String outPath) {
		super(context,0,0);
		this.outputPath=outPath;
		if(videos!=null && videos.size()>0){
			this.padWidth= ((LSOVideoBody)videos.get(0)).width;
			this.padHeight=((LSOVideoBody)videos.get(0)).height;
			videoList=videos;
		}else{
			videoList=new ArrayList();
		}
		for (Object video : videoList) {
			totalDurationUs += (long) (((LSOVideoBody) video).getDurationS() * 1000000F);
		}
	}

	/**
	 * Input 0 is the audio file and input 1 the video. The maps take audio from 0 and video from
	 * 1, both streams are copied without re-encoding, the aac_adtstoasc filter is applied to the
	 * audio, and -y overwrites outputPath. run() treats any nonzero result as a failed mux.
	 */
	private static int muxAudioVideo(String videoPath, String audioPath, String outputPath){
		List<String> cmdList=new ArrayList<>();
		cmdList.add("-i");
		cmdList.add(audioPath);
		cmdList.add("-i");
		cmdList.add(videoPath);
		cmdList.add("-map");
		cmdList.add("0:a");
		cmdList.add("-map");
		cmdList.add("1:v");
		cmdList.add("-acodec");
		cmdList.add("copy");
		cmdList.add("-vcodec");
		cmdList.add("copy");
		cmdList.add("-absf");
		cmdList.add("aac_adtstoasc");
		cmdList.add("-y");
		cmdList.add(outputPath);
		String[] cmds=new String[cmdList.size()];
		for (int i = 0; i < cmdList.size(); i++) {
			cmds[i]=cmdList.get(i);
		}
		return new BoxVideoEditor().executeVideoEditor(cmds);

	}

	
	/**
	 * 设置背景图片层.
	 */
	public BitmapLayer addBackGroundBitmapLayer(Bitmap bitmap) {
		// Layers can only be set before the worker starts. The pad size given here is applied
		// again in run() after any 16-pixel alignment.
		if(!running){
			backgroundLayer=new BitmapLayer(bitmap, this.padWidth, padHeight,null,this.updateMode);
			return backgroundLayer;
		}else{
			LSOLog.e("setBackGroundBitmapLayer   pad is running.");
		}
		return null;
	}
	/**
	 * 添加贴图层
	 */
	public BitmapLayer addBitmapLayer(Bitmap bitmap) {
		if(!running){
			bitmapLayer=new BitmapLayer(bitmap, this.padWidth, padHeight,null,this.updateMode);
			return bitmapLayer;
		}else{
			LSOLog.e("addBitmapLayer   pad is running.");
		}
		return null;
	}

	@Override
	public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
		return null;
	}
	/**
	 * 要合成的时候, 添加待合成的视频.
	 */
	public void addVideo(LSOVideoBody video) {
		// Keeps totalDurationUs in step with the list; clips added while running are refused and
		// only logged.
		if(!running){
			videoList.add(video);
			totalDurationUs += (long) (video.getDurationS() * 1000000F);
		}else{
			LSOLog.e("add video ERROR   pad is running.");
		}
	}
	/**
	 * 是否合成线程正在运行;
	 */
	public boolean isRunning(){
		return running;
	}
	public	void setEncoderBitrate(int rate){
		this.encoderBitrate=rate;
	}
	/**
	 * 设置为禁音, 不合成声音. 如果该函数不调用, 则默认为合成声音
	 */
	public void setIngoreAudio(){
		this.ignoreAudio=true;
	}
	
	@Override
	public void setUpdateMode(DrawPadUpdateMode mode, int fps){
		synchronized (this) {
			// 拼接时不修改刷新模式.
		}
	}

	/**
	 * 开始合成视频.
	 * 在开启线程前, 需要用addVideo添加待合成的视频.
	 */
	@Override
	public boolean startDrawPad() {
		// The empty check also protects run(), which divides the summed frame rate by the list
		// size.
		if(videoList.size()==0){
			LSOLog.e("no video added.concat video error.");
			return false;
		}
		if(!running){
			encoderReady=false;
			signaled=false;
			// Blocks until the worker's first signal. That comes after the blank frame is drained
			// (encoderReady true), on encoder setup failure (false), or from the exception path
			// (false).
			new Thread(this).start();
			waitUntilSignaled();
		}
		
		return encoderReady;
	}
	
	
	
	private int encodedFrames = 0;

	private boolean running = false;
	private boolean cancelled = false;
	private boolean hasFrame = false;
	
	private long timeOffsetUs = 0;
	private long totalDurationUs = 0;
	
	public long getTotalDurationUs() {
		return totalDurationUs;
	}

	/**
	 * cancelled makes the worker drop the audio mix and skip postStop; busy is the inherited flag.
	 */
	public void cancelDrawPad(){
		if(running){
			signaled=false;
			running=false;
			cancelled=true;
			waitUntilSignaled();
		}
		busy=false;
		running=false;
	}
	
	private int frameRate=0;

	private EglEncoderSession  yuvEncoder;
	private int readyFrameCount=0;
	
	@Override
	protected final void onDraw() {

	}
	@Override
	public void removeAllLayer(){
		
	}
	@Override
	public void removeLayer(Layer layer){

	}
	
	/**
	 * 此函数留空
	 */
	@Override
	public void releaseDrawPad(){
		
	}
	/**
	 * 留空
	 */
	@Override
	public void stopDrawPad(){
		
	}
	
	@Override
	public void run() {
			  
		// Sums frame rates for an average. For the audio mix length, a clip with audio counts its
		// audio duration and one without counts its video duration.
		int totalFrameRate=0;
		float totalDraDuration=0;
		for (int i = 0; i < videoList.size(); i++) {
			LSOVideoBody body= (LSOVideoBody) videoList.get(i);
			totalFrameRate+=body.frameRate;
			totalDraDuration+= (body.hasAudio)?body.aDurationS:body.vDurationS;
		}
		
		
		try {
		if(!this.ignoreAudio){
			audioMixer=new AudioLayerManager();
			// Mix length in microseconds. Clips of 3.0 s with audio and 2.0 s without give
			// 5,000,000.
			audioMixer.setMediaLayerByHandle((long) (totalDraDuration*1000*1000));		
			long  offset=0;
			for (int i = 0; i < videoList.size(); i++) {
				LSOVideoBody videoBody= (LSOVideoBody) videoList.get(i);
				if (videoBody.hasAudio){
					// Each audio track starts at the end of the clips before it. With a first clip
					// of 3.0 s audio, the second clip's audio starts at 3,000,000 µs; clips
					// without audio still push the offset by their video length.
					audioMixer.addAudioLayer(videoBody.videoPath, offset, 0,  Long.MAX_VALUE);
					offset+=(long) (videoBody.aDurationS*1000*1000);
				}else{
					offset+=(long) (videoBody.vDurationS*1000*1000);
				}
			}
		}
		// Integer average with a floor of 15. Clips at 24 and 30 fps give 27; clips at 10 and 12
		// give 11, which is raised to 15.
		this.frameRate=totalFrameRate/videoList.size();
		if (frameRate < 15) {
			frameRate = 15;
		}
			// sizeCheck is inherited; alignTo16Round rounds both sides to multiples of 16 before
			// the encoder and layers use them.
			if (this.sizeCheck) {
				this.padWidth = EncodeUtil.alignTo16Round(padWidth);
				this.padHeight = EncodeUtil.alignTo16Round(padHeight);
			}
		
			
			if(bitmapLayer!=null){
				bitmapLayer.setPadSize(padWidth, padHeight);
			}
			if(backgroundLayer!=null){
				backgroundLayer.setPadSize(padWidth, padHeight);
			}
			workerThread = Thread.currentThread();
			
			if(encoderBitrate==0){
				encoderBitrate=EncodeUtil.pickBufferSize(padWidth * padHeight, encoderBitrate);
			}

			yuvEncoder = new EglEncoderSession();
			yuvEncoder.initEncoder();
			// Without audio the encoder writes straight to outputPath. Otherwise it writes a temp
			// file listed in tempFiles, so deleteTempFiles removes it after the mux.
			if(this.ignoreAudio){
				encoderReady=yuvEncoder.prepareEncoder(padWidth, padHeight, encoderBitrate,this.frameRate,this.outputPath);
			}else{
				this.tempVideoPath= FileUtils2.newTempFilePath();
				tempFiles.add(this.tempVideoPath);
				encoderReady=yuvEncoder.prepareEncoder(padWidth, padHeight, encoderBitrate,this.frameRate,this.tempVideoPath);
			}

		
			// Signals so startDrawPad returns false instead of blocking.
			if(!encoderReady){
				LSOLog.e("startPreview setup yuvEncoder error.XDrawPadConcatVideo.");
				signal();
				return;
			}
			
			//进行混合,进行拼接.
			
			if(audioMixer!=null){
				audioMixer.releaseResources();
			}
			
			/**
			 * 画一个空白的底色帧
			 */
			yuvEncoder.drawFrame();
			GlApi.setClearColor(this.backgroundRed, this.backgroundGreen, this.backgroundBlue, this.backgroundAlpha);
			GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);
			yuvEncoder.drain();
			running=true;
			
			encoderReady=true;
			cancelled=false;
			signal();
			
			// GL state and shaders for layer drawing are set up only after the caller has been
			// released, still on this thread.
			CompositionBridge.shaderStep3(padWidth,padHeight);
			GlApi.setClearColor(this.backgroundRed, this.backgroundGreen, this.backgroundBlue, this.backgroundAlpha);
			GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);
			LayerShader.setupShaders();			
			// timeOffsetUs is where the next clip's frames start on the output timeline;
			// renderVideoFrames advances it.
			timeOffsetUs=0;
			
			if(bitmapLayer!=null){
				bitmapLayer.initLayer();
			}
			if(backgroundLayer!=null){
				backgroundLayer.initLayer();
				backgroundLayer.setScaledValue(padWidth, padHeight);
			}

			// Each clip gets a fresh VideoLayer and the previous one is released first; clearing
			// running stops before the next clip.
			for (int i = 0; i < videoList.size(); i++) {
				LSOVideoBody vb= (LSOVideoBody) videoList.get(i);
				if(!running){
					break;
				}
				
				if(videoLayer!=null){
					videoLayer.release();
					videoLayer=null;
				}
				videoLayer=new VideoLayer(context,vb,this.padWidth,this.padHeight,this.updateMode);
				videoLayer.initLayer();
				
				 /**
				  * 旋转90或270度的视频, 在API 21以下需要手动旋转.
				  */
				if( vb.rotateAngle==90 || vb.rotateAngle==270){
					if(Build.VERSION.SDK_INT<21){
						videoLayer.setRotate(360-vb.rotateAngle);
					}
				}				
				
				float vl=((float)videoLayer.layerWidth)/videoLayer.layerHeight;
				float vp=((float)videoLayer.padWidth)/videoLayer.padHeight;
				/**
				 * 如果宽高比相差小于0.35表示 几乎相同;
				 */
				if(EncodeUtil.absFloat(vl-vp)<=0.35){ //缩放视频至铺满整个画布pad
						videoLayer.setScaledValue(videoLayer.padWidth,videoLayer.padHeight);
				}else{
					LSOLog.e("layRatio: "+vl+" padRatio:"+vp);
				}
				
				renderVideoFrames();// 进行视频帧的渲染: 把一个layer的内容渲染完毕.
			}
			if(videoLayer!=null){
				videoLayer.release();
				videoLayer=null;
			}
			
			if(bitmapLayer!=null){
				bitmapLayer.release();
				bitmapLayer=null;
			}
			if(backgroundLayer!=null){
				backgroundLayer.release();
				backgroundLayer=null;
			}
			
			LayerShader.releaseShaders();
			
			
			if(yuvEncoder!=null){
				long availableTimeUs=yuvEncoder.getNextPtsUs();
				if(availableTimeUs>0){
					timeOffsetUs=availableTimeUs;
				}
			}
			
			
			if(yuvEncoder!=null){
				yuvEncoder.release();//所有视频解码完毕,停止.
				yuvEncoder=null;
			}
			
			// On cancel the audio mix is discarded. Otherwise awaitOutputPath waits for the mix,
			// which is then muxed with the temp video, and the mix file is deleted. A failed mux is
			// reported as error 1200 instead of completion.
			boolean muxFailed=false;
			if(audioMixer!=null){
				if(cancelled){
					audioMixer.release();
					audioMixer=null;
				}else{
					String audioPath=audioMixer.awaitOutputPath();
					muxFailed=muxAudioVideo(tempVideoPath, audioPath, this.outputPath)!=0;
					FileUtils2.deleteFile(audioPath);
				}
			}
			
			if(audioMixer!=null){
				audioMixer.release();
				audioMixer=null;
			}
			
			// Temp files are deleted only after muxing. Completion is posted only when not
			// cancelled and not failed. signal() releases a waiting cancelDrawPad or release.
			this.running = false;
			deleteTempFiles();
			if(muxFailed){
				super.postCount(1200);
			}else if(!cancelled){
				super.postStop(); // 发送完成通知;
			}
			cancelled=false;
			signal();
		} catch (Exception e1) {
				// On any exception the layers and encoder are freed, temp files are deleted, error
				// 1200 is posted, and signal() frees a waiting startDrawPad (which returns false),
				// cancelDrawPad or release.
				LSOLog.e("DrawPadConcatVideoRunnable run is error!!!" + e1);
				LayerShader.releaseShaders();

				try{
					if(videoLayer!=null){
						videoLayer.release();
						videoLayer=null;
					}
					if (yuvEncoder != null) {
						yuvEncoder.release();
						yuvEncoder = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				deleteTempFiles();
				this.running = false;
				e1.printStackTrace();
				this.encoderReady=false;
				super.postCount(1200);
				signal();
			}

	}
	
	
	/**
	 * 单次只渲染一个视频的数据内容.
	 */
	private void renderVideoFrames() {
		// layerStartTimeUs holds the pts of the last frame fetched in this clip. It decides how
		// far timeOffsetUs moves when the clip ends.
		long layerStartTimeUs=0;
		long currentFrame=0; //当前的不是当前的总的时间轴的时间,而是单个 VideoLayer的时间.
		
		while (!videoLayer.checkEndOfStream() && running) {
			while(videoLayer.hasMoreFrames()){	
				// 空循环, 直到没有更多待处理的帧.
			}
			// hasFrame is a field, so a fetched pts is kept across loop passes until that frame is
			// encoded. A negative pts means no frame yet.
			if(!hasFrame){
				currentFrame=videoLayer.nextFramePts(); 
				if(currentFrame>=0){
					hasFrame=true;
					layerStartTimeUs= currentFrame;
				}
			}
			
			if(hasFrame){
				boolean editFrame=false;
				if(videoLayer!=null ){
					editFrame=videoLayer.waitFrameAvailable();
					videoLayer.updateFrameIfAvailable();
				}
				if(editFrame){
					checkEncoderStatus();
					// Output time is the clip offset plus the layer time: offset 5,000,000 and
					// layer pts 40,000 give 5,040,000.
					final long frameTimeUs = timeOffsetUs+ currentFrame;
					videoLayer.setCurrentTime(frameTimeUs);
					postRunTime(frameTimeUs);
					if (!LayerShader
							.beginFrame(backgroundRed, backgroundGreen,
									backgroundBlue, backgroundAlpha,
									2)) {
						// A failed beginFrame posts 1204, but the frame is still handed to the
						// encoder below.
						super.postCount(1204);
					} else {
						synchronized (this) {
							if(backgroundLayer!=null){
								backgroundLayer.drawFrame();
								backgroundLayer.onDraw();
							}
							if(yuvEncoder!=null){
								videoLayer.drawFrame(); 
								videoLayer.onDraw();
							}
							if(bitmapLayer!=null){
								bitmapLayer.drawFrame();
								bitmapLayer.onDraw();
							}
						}
						LayerShader.endFrame();
					}
					encodedFrames++;
					long encodedPts=yuvEncoder.encodeFrame(frameTimeUs);
					// -1 from encodeFrame means no frame was counted, so the increment is undone.
					if(encodedPts==-1){
						encodedFrames--;
					}
					hasFrame=false;
				continue;
				}
			}				
			checkEncoderStatus();
		}  
		
		// The next clip starts 30,000 µs after this clip's last frame. A clip ending at 4,960,000
		// from offset 0 moves the offset to 4,990,000. A clip with no frame past pts 0 leaves the
		// offset unchanged.
		if(layerStartTimeUs>0){
			timeOffsetUs+=layerStartTimeUs+30000;
		}
	}
	
	private void checkEncoderStatus(){
		// -2 is treated as a fatal encoder error: 1203 is posted and running is cleared, which
		// ends both the frame loop and the clip loop. Non-negative values count toward
		// readyFrameCount.
		long  availableTimeUs=yuvEncoder.getEncodedDurationUs();
			
		if(availableTimeUs==-2){
			super.postCount(1203);
			running=false; // 编码器出错, 无法恢复, 停止合成.
		}
		if(availableTimeUs>=0){
			readyFrameCount++;
		}
	}
	 
}
