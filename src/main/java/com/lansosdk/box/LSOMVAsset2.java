/*
 * Built the same way as LSOMVAsset, but backed by FrameCache2 and offering only time-based reads.
 * The constructor probes the colour video, requires the mask file to exist, extracts the audio if
 * there is an audio track, then starts the cache; any failure throws. release stops the cache
 * under the object's monitor and marks the asset released.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public class  LSOMVAsset2 extends  LSOAsset{
     private BoxMediaInfo mediaReader ;  
     private FrameCache2  decoder;
     private AtomicBoolean  released=new AtomicBoolean(false);
     
     private TaggedResource lock = new TaggedResource();    //线程锁定对象
     private String colorPath;
     private String maskPath;
     
   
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
	 public LSOMVAsset2(String path,String maskPathPathIn) throws Exception{
          this.colorPath=path;
          this.maskPath=maskPathPathIn;
          
          mediaReader=new BoxMediaInfo(this.colorPath); 
          if(mediaReader.prepare() && FileUtils2.fileExist(maskPathPathIn) ){   
        	  width= mediaReader.getWidth();
	          height= mediaReader.getHeight();
	          durationUs=mediaReader.getDurationUs();
	          // The frame interval in microseconds; for example, 25 fps gives 40,000.
	          frameDurationUs=(long)(1000000f/mediaReader.vFrameRate);
	          
	       	  if(mediaReader.hasAudio()){
	       		   ExecutableVideoEditor util=new ExecutableVideoEditor();      		
		      		this.audioPath=util.extractAudio(this.colorPath);
	          }
              decoder=new FrameCache2(this.colorPath,this.maskPath,width,height,durationUs);
	      	  decoder.start();
          }else{
        	  throw new Exception("LSOMVAsset  file error.colorPath is :"+colorPath+" maskPath:"+ maskPath ); 
          }
	 }

	 protected final  boolean hasAudioTrack(){
		 return mediaReader.hasAudio();
	 }
	 /**
   	 * 读取指定时间的一帧数据;
   	 * 
   	 * @param  timeUs 帧时间戳;
   	 * @return
   	 */
   	protected final synchronized boolean readFrameAt(long timeUs,byte[] rgbaData) {
   		// Timestamps at or past the duration return false, and after release the decoder is null,
   		// so reads also return false.
   		if( timeUs>= durationUs){
   		 	return false;
   		}
   		 
   		if(decoder!=null){
	   		return decoder.getFrame(timeUs,rgbaData);
   		}else{
 	   		return false;
 	   	}
   	} 
 		 
 	    protected final  String getAudioPath(){
          return audioPath;
        }
		protected final long getMediaDurationUs(){
			return mediaReader.getDurationUs();
		}
		protected final long getFrameDurationUs(){
			return frameDurationUs;
		}


	    @Override  
	    protected void finalize( ) throws Throwable
	    {
	    	super.finalize();
	        release();  
	    } 
	    @Override
	    public void release(){
	    	super.release();
	    	// Uses the same monitor as readFrameAt, so a read in progress finishes before the
	    	// cache is stopped and set to null.
	    	synchronized(this){
	    	if(decoder!=null){
		    	 decoder.stop();	       
	        	 decoder=null;	 
	    	} 
	    	}
	    	released.set(true);
	    	LSOLog.d("LSOMVAsset release...");
	    }
	    
}
