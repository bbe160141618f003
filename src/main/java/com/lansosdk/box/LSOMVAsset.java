/*
 * Opens a colour video together with a mask file and serves decoded frames from a FrameCache
 * started in the constructor. The constructor probes the video with BoxMediaInfo and records its
 * size, duration and frame interval. It extracts the audio to a separate file when there is an
 * audio track, then starts the cache; a failed probe or a missing mask file throws. Reads by index
 * or by time go through the cache and give nothing after release, which returns at once if the
 * asset is already released.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public class  LSOMVAsset extends  LSOAsset{
     private BoxMediaInfo mediaReader ;  
     private FrameCache  decoder;
     private AtomicBoolean  released=new AtomicBoolean(false);
     
     /**
      * Guards decoder in decodeFrame, checkFrameReady and release.
      */
     private TaggedResource lock = new TaggedResource();    //线程锁定对象
     protected String colorPath;
     protected String maskPath;
     
   
     private String audioPath;
 
      private long  durationUs;
      public int width;
      public int height;
 
      private long frameDurationUs=0;
    
      
	 /**
      * 解码失败或遮罩文件无效时抛出异常;
      * @param path
      * @param maskPathPathIn
      * @throws Exception
      */
	 public LSOMVAsset(String path,String maskPathPathIn) throws Exception{
          this.colorPath=path;
          this.maskPath=maskPathPathIn;
          
          mediaReader=new BoxMediaInfo(this.colorPath); 
          if(mediaReader.prepare() && FileUtils2.fileExist(maskPathPathIn) ){   
        	  width= mediaReader.getWidth();
	          height= mediaReader.getHeight();
	          durationUs=mediaReader.getDurationUs();
	          // Example: 25 fps gives 40,000 microseconds, and 30 fps gives 33,333 after
	          // truncation. A frame rate of 0 gives Long.MAX_VALUE, because float infinity casts
	          // to that value.
	          frameDurationUs=(long)(1000000f/mediaReader.vFrameRate);
	          
	       	  if(mediaReader.hasAudio()){
	       		   ExecutableVideoEditor util=new ExecutableVideoEditor();      		
		      		this.audioPath=util.extractAudio(this.colorPath);
	          }
	      	  decoder=new FrameCache(this.colorPath,this.maskPath,width,height,durationUs);
	      	  decoder.start();
          }else{
        	  throw new Exception("LSOMVAsset  file error.colorPath is : "+colorPath+" maskPath: "+ maskPath );  
          }
	 }

	 /**
	  * Returns null after release. Otherwise it returns a FrameResult whose timeUs and frameIndex
	  * are filled only when the cache decoded the frame; with no decoder, result.decoded is never
	  * assigned.
	  */
	 protected final  FrameResult decodeFrame(int frameIndex ,byte[] maskRGBA){
		 if(released.get()){
		     return null;	 
	     }
		 if(released.get()){
			 return null;	 
		 }
		 synchronized(lock){
		      FrameResult result=new FrameResult(); 
     	      if(decoder!=null)
     	      {
     	          result.decoded=decoder.readFrameByIndex(frameIndex,maskRGBA);	  
     	          if(result.decoded){
     	        	 result.timeUs=decoder.getLastReturnedUs();
     	        	 result.frameIndex=frameIndex;
     	          }
     	      }
     	    return result;
		 }
	 }
	 protected final  boolean hasAudioTrack(){
		 return mediaReader.hasAudio();
	 }
	 /**
	  * 判断传入的帧,是否已经到末尾;
	  * @param frameIndex
	  * @return
	  */
	 protected final  boolean checkFrameReady(int frameIndex){
		// Returns false once the asset is released and true when no decoder is left; otherwise it
		// returns the cache's isIndexPastEnd answer.
		if(released.get()){
			return false;
		}
		 synchronized(lock){
			 if(decoder!=null){
			 
			     return  decoder.isIndexPastEnd(frameIndex);
			  
			 }
		 }
		return true;
	}
     /**
	   	 * 读取指定时间的一帧数据;
	   	 * 
	   	 * @param  timeUs 帧时间戳;
	   	 * @return
	   	 */
	   	
	   	protected final synchronized boolean readFrameAt(long timeUs,byte[] rgbaData) {
	   		// Timestamps at or past the probed duration are rejected. The method holds this
	   		// object's monitor, which release also takes.
	   		if( timeUs>= durationUs){
	   		 	return false;
	   		}
	   		if(released.get()){
	   			return false;
	   		}
	   		if(decoder!=null){
		   		boolean ret=decoder.readFrameAtTime(timeUs,rgbaData);
	     		return ret;
	   		}else{
	 	   		return false;
	 	   	}
	   	} 
	   	
	   	
	    protected final String getColorPath(){
	        return colorPath;
	    } 
	    
	 	public int getHeight() {
			
			return height;
		}

		public int getWidth() {
			
			return width;
		}

		protected final long getMediaDurationUs(){
			return mediaReader.getDurationUs();
		}
		protected final long getFrameDurationUs(){
			return frameDurationUs;
		}
 		 
 	    protected final  String getAudioPath(){
          return audioPath;
      }
	    protected	final void waitUntilReady() {
	    	 int  value=0; //循环计数
	    	 // Polls every 10 ms, at most 100 times (about one second). It stops early when the
	    	 // cache is primed, gone, or the asset is released.
	    	 while(!isReleased() && value<100){
	    		 FrameCache d=decoder;
	    		 if(d==null || d.isPrimed()){
	    			 break;
	    		 }
	    		 EncodeUtil.sleepMillis(10);
	    		 value++;
	    	    }  
	    	}

	    @Override  
	    protected void finalize( ) throws Throwable
	    {
	    	super.finalize();
	        release();  
	    } 
	    @Override
	    public void release(){
	        if(released.get()){
	            return ;   
	        }	
	    	super.release();
	    	// Locks this first and then lock: readFrameAt (holding this) and decodeFrame or
	    	// checkFrameReady (holding lock) finish before the cache is stopped.
	    	synchronized(this){
	    		synchronized(lock){
	    			if(decoder!=null){
	    				decoder.stop();	       
	    				decoder=null;	 
	    			} 
	    		}
	    	}
	    	released.set(true);
	    	LSOLog.d("LSOMVAsset release...");
	    }
	    
}
