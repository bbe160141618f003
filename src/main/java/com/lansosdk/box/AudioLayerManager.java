/*
 * Mixes one background media audio track with any number of audio file layers into a single
 * encoded output file. Layers form a chain through setSampleListener. The media layer feeds the
 * first added layer, and each layer feeds the next. The last one feeds an AudioSampleForwarder,
 * which reports timestamps to the TimeListener and passes mixed PCM to the BoxEncoder.
 * releaseResources starts an AudioMixTask thread only when a media layer exists; awaitOutputPath
 * then blocks on the ready flag under lock and returns the temp output path, or deletes it and
 * returns null when release stopped a running mix.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * 本类是音频多音轨混合层. 包括 背景媒体音频  和 若干音频层.
 *
 */
public final class AudioLayerManager extends TaggedResource
{
	TimeListener listener;  //时间侦听器; 收到音频样本时, 把时间戳通知给它.
	
	
	protected AudioFileLayer  mediaLayer;  //媒体的背景层

	
	/**
	 * Tail of the layer chain; addLayer moves it to each newly added layer, and
	 * attachInputAndStartLayers hangs the sample input on it.
	 */
	AudioLayerImpl lastLayer=null;  
	/**
	 * Head of the audio-layer chain, set once by the first addLayer; a media layer set later is
	 * linked to it.
	 */
	private AudioLayerImpl firstLayer=null;
	
	Thread  processThread    =null;
	/**
	 * running and processThread together tell whether a mix is in progress; release only acts
	 * while running is true.
	 */
	AtomicBoolean running    =new AtomicBoolean(false);
	private boolean hasMediaLayer=false; 
	private boolean forceReleased=false;   //是否强制退出的.
	private float volume=1.0f;     //媒体音轨的音量


	protected final Object lock =new Object();
	volatile protected boolean ready =false; 
	/**
	 * Blocks until ready is true. The one-second wait timeout makes the loop re-check the flag
	 * even without a notify on lock, and an interrupt is swallowed so the wait goes on; the method
	 * therefore only returns true.
	 */
	private final boolean waitReady()
	{
		synchronized (lock)
		{
			while(!ready)
			{
				try
				{
					lock.wait(1000);
				} catch (InterruptedException e)
				{
				}
			}
		}
		return ready;
	}
	
	
	
	/**
	 * The media layer is kept here too, so attachInputAndStartLayers starts it together with the
	 * audio layers.
	 */
	ArrayList<AudioLayer>  layers   =new ArrayList<AudioLayer>();  //媒体音频和文件音频都在
	/**
	 * 主要就是设置第一个和最后一个 
	 */
	private void addLayer(AudioLayerImpl layer) 
	{
		// For the first layer the media layer, if set, is pointed at it; later layers are hung on
		// the previous tail. Example: adding A then B gives media→A→B, with firstLayer A and
		// lastLayer B.
		if(lastLayer!=null){
			lastLayer.setSampleListener(layer);
		}else{   //第一个音频层接到媒体层上.
			if(mediaLayer!=null){
				mediaLayer.setSampleListener(layer);
			}
		
			if(firstLayer==null){
				firstLayer=layer;
			}
		}
		lastLayer=layer;
		layers.add(layer);
	}
	
	

    BoxEncoder    encoder;  //合成的PCM编码使用.
	
	String  outputPath;     //合成混音的结果输出路径.
	
    IAudioLayerInput   inputListener;
	
	/**
	 * Each manager gets its own forwarder, encoder and temp output path; the path exists before
	 * any mix runs, so awaitOutputPath returns it even when no thread was started.
	 */
	public AudioLayerManager()
	{
		super();
		
		inputListener =new AudioSampleForwarder(this);
		
		encoder =new   BoxEncoder();
		outputPath=FileUtils2.newTempFilePath();
		
	}
	

	/**
	 * 把样本输入接口挂到最后一个音频层上(没有音频层时挂到媒体层), 然后启动所有的层.
	 */
	static void attachInputAndStartLayers(AudioLayerManager manager)
	{
		IAudioLayerInput input=manager.inputListener;
		if(input!=null){
			// The input must sit at the end of the chain, so it goes on the last audio layer, or
			// on the media layer when no audio layer was added; with neither, nothing is attached.
			AudioLayer tail=manager.lastLayer;
			if(tail==null){
				tail=manager.mediaLayer;
				if(tail!=null){
					tail.setSampleListener(input);
				}
			}else{
				tail.setSampleListener(input);
			}
		}
		// Starts every layer in insertion order, the media layer included.
		for(AudioLayer layer : manager.layers){
			layer.start();
		}
	}
	
	/**
	 * Once the encoder is null the forwarder stops encoding samples; returns null in every case.
	 */
	static BoxEncoder clearEncoder(AudioLayerManager manager)
	{
		manager.encoder=null;
		return null;
	}
	
	static String clearOutputPath(AudioLayerManager manager)
	{
		manager.outputPath=null;
		return null;
	}
	
	/**
	 * Clears the thread reference, so isActive and awaitOutputPath no longer see a thread; returns
	 * null in every case.
	 */
	static Thread clearProcessThread(AudioLayerManager manager)
	{
		manager.processThread=null;
		return null;
	}
	

	/**
	 * 通过媒体句柄设置背景媒体层.
	 * @param mediaHandle
	 * @return null表示没有找到
	 */
	public final AudioFileLayer setMediaLayerByHandle(long mediaHandle )
	{	
		// The old media layer is removed from layers and released before the new one is built, so
		// the list holds one media layer at a time.
		if(this.mediaLayer!=null){
			if(layers.contains(mediaLayer)){
				layers.remove(this.mediaLayer);
			}
			
			this.mediaLayer.release();
			this.hasMediaLayer=false;
			this.mediaLayer=null;
		}
		
		AudioFileLayer newLayer=new AudioFileLayer(mediaHandle );
		// Only a layer whose prepare succeeds becomes the media layer; on failure the field stays
		// null and the old layer is already released.
		if(newLayer.prepare()){
			this.mediaLayer=newLayer;
			
			layers.add(newLayer);
			// Setting the media layer after adding audio layers still links media→first.
			if(this.firstLayer!=null){
				mediaLayer.setSampleListener(this.firstLayer);
			}
			this.hasMediaLayer=true;
			
			return newLayer;
		}else{
			this.mediaLayer=null;
			return null;
		}
	}
	
	/**
	 * 通过文件路径设置背景媒体层.
	 * @param videoPath
	 * @return  null表示没有找到;或者错误
	 */
	public final AudioFileLayer setMediaLayerByPath(String videoPath)
	{	
		if(this.mediaLayer!=null){
			if(layers.contains(mediaLayer)){
				layers.remove(mediaLayer);
			}
			
			this.mediaLayer.release();
			this.mediaLayer=null;
		}
		
		AudioFileLayer newLayer=new AudioFileLayer(videoPath);
		if(newLayer.prepare()){
			this.mediaLayer=newLayer;
	
			if(this.firstLayer!=null){
				mediaLayer.setSampleListener(this.firstLayer);
			}
			layers.add(newLayer);
			return newLayer;
		}else{
			this.mediaLayer=null;
			LSOLog.e("audio process error. code is A8001");
			return null;
		}
	}
	
	public final AudioFileLayer setTrimmedMediaLayer(String videoPath,long cutStartUs,long cutDurUs )
	{	
		if(this.mediaLayer!=null){
			if(layers.contains(mediaLayer)){
				layers.remove(mediaLayer);
			}
			
			this.mediaLayer.release();
			this.mediaLayer=null;
		}
		
		AudioFileLayer newLayer=new AudioFileLayer(videoPath);
		if(newLayer.prepare()){
			// The cut range is applied only after prepare succeeds.
			newLayer.setCutRange(cutStartUs, cutDurUs);
			this.mediaLayer=newLayer;

			if(this.firstLayer!=null){
				mediaLayer.setSampleListener(this.firstLayer);
			}
			layers.add(newLayer);
			return newLayer;
		}else{
			this.mediaLayer=null;
			LSOLog.e("audio process error. code is A8001");
			return null;
		}
	}
	
	
	/*
	 * 设置时间侦听器.
	 */
	protected final void setListener(TimeListener  l)
	{
		this.listener=l;
	}
	
	/**
	 * 启动混音处理线程; 已经在运行时直接返回true, 没有媒体层时返回false.
	 */
	public final  boolean releaseResources()
	{
		
		// A second call while mixing reports success without starting another thread.
		if(running.get())  //已经在运行中
			return true;
		
		// processThread stays set until clearProcessThread, so at most one thread is created per
		// manager until then.
		if(this.mediaLayer!=null && processThread==null)
		{
			processThread=new Thread(new  AudioMixTask(this));
			processThread.start();
			return true;
		}else{
			return false;
		}
	}
	
	
	
	
	
	/** True from the start of the mix until its output is written (or the mix is stopped). */
	public final boolean isActive()
	{
		// Example: thread created, mix not yet running and output not ready gives running=false,
		// processThread set, ready=false, forceReleased=false, so true.
		return running.get() || (processThread!=null && !ready && !forceReleased);
	}

	public final AudioLayerImpl  addAudioLayerFromPath(String wavPath)
	{
		if(wavPath==null)
			return null;
		
		AudioLayerImpl layer=new AudioLayerImpl(wavPath);
	
		// A layer that fails prepare is dropped and never enters the chain.
		if(layer.prepare()){
			addLayer(layer);
			return layer;
		}
		else return null;
	}
	

	public final AudioLayerImpl addAudioLayer(String wavPath,long  startDelay,long  cutStart,long  cutEnd)
	{
		if(wavPath==null)
			return null;
		
		AudioLayerImpl layer=new AudioLayerImpl(wavPath);
		if(layer.prepare()){
			// Delay and cut range are set before the layer joins the chain.
			layer.setStartDelay(startDelay);
			layer.setCutRange(cutStart, cutEnd);
			addLayer(layer);
			return layer;
		}
		else{
			LSOLog.e("addAudioLayer error"+wavPath);
			return null;
		}
	}
	
	/**
	 * 等待混音完成, 返回结果输出路径.
	 * 
	 * 如果发生强制退出情况，会删除合成结果文件,并返回null;防止使用不完整的文件<br>
	 * 
	 */
	public final String  awaitOutputPath()
	{
		// With no thread ever created and no mix running it returns at once without waiting.
		if(processThread!=null || running.get()){     //线程已创建或正在运行;
			waitReady();
		}
		
		// forceReleased is only set by release while running, so a normal finish keeps the file.
		if(forceReleased){
			FileUtils2.deleteFile(outputPath);
			return null;
		}else{
			return outputPath;
		}
	}
	
	/**
	 * 强制退出处理线程;  
	 * 
	 * 之后awaitOutputPath会返回null
	 * 
	 */
	@Override
	public final void release() {
		if (running.get()) {
			// forceReleased is written before running is cleared, so a thread that reads running
			// as false after this call also sees the flag.
			forceReleased=true;
			running.set(false);
			LSOLog.d("pcm  to wav thread  force release....");
		}
	}
	
	

	
}
