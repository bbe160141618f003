/*
 * Runs an AudioDecoder's decode loop on its own thread. run marks the decoder running and calls
 * pump until it reports the end of the stream. It then releases the decoder's extractor and codec
 * and clears its running flag and thread reference. Each pump feeds one compressed sample from
 * readSample into a MediaCodec input buffer and drains at most one output buffer into the
 * decoder's PCM store through writePcm.
 */
package com.lansosdk.box;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

final class AudioDecodeRunnable implements Runnable {

	private AudioDecoder decoder;


	 AudioDecodeRunnable(AudioDecoder adecoder) {
		decoder=adecoder;
	}


	@Override
	final public void run() {

		decoder.running.set(true);
        while(decoder.running.get()){
        	
            int result=pump();
            if(result== 1){
  				// decodeFinished is set only on this path. If stop() clears running, the loop
  				// exits without it, and readSegment then treats a short read as an error rather
  				// than as the end.
  				decoder.decodeFinished.set(true);
            	break;
             }
        	}

			// Cleanup runs however the loop ends. stop() joins this thread, so it returns only
			// after the codec and extractor are released.
			if(decoder.extractor!=null){
				decoder.extractor.release();
				decoder.extractor=null;
			}
			
			if(decoder.codec !=null){
				

	        	decoder.codec.stop();
	        	decoder.codec.release();
	        	decoder.codec=null;
			}

		decoder.running.set(false);
		decoder.thread=null;
		

		}
	
	/**
	 * 解码,一次循环.
	 * @return 0不是结尾, 1是结尾
	 */
	private int pump(){
		 int result=0;
		 ByteBuffer[] codecInputBuffers  = decoder.codec.getInputBuffers();
	     ByteBuffer[] codecOutputBuffers = decoder.codec.getOutputBuffers();
			     
		 MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	  
    	 long TIMEOUT_USEC=100;	  
		    
 		//输入 ByteBuffer
		int inputBufIndex = decoder.codec.dequeueInputBuffer(TIMEOUT_USEC);
		
		if (inputBufIndex >= 0) {
		ByteBuffer inputBuf = codecInputBuffers[inputBufIndex];
		
		long sampleTimeUs =decoder. readSample(inputBuf);
	
		if (sampleTimeUs < 0) {
		 	// A negative time from readSample (-1 or -2) is queued as an empty end-of-stream
		 	// buffer.
		 	decoder.codec.queueInputBuffer(inputBufIndex, 0, 0,-1 ,MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		 	}else{
		 	decoder.codec.queueInputBuffer(inputBufIndex, 0, inputBuf.limit(), sampleTimeUs, 0);
		 	}
		}//end 输入buffer
		  
		int outputBufIndex = decoder.codec.dequeueOutputBuffer(info, TIMEOUT_USEC);

		if (outputBufIndex >= 0) {
			  
		ByteBuffer buffer = codecOutputBuffers[outputBufIndex];
		int size=info.size;
		if(size>0){
			
			boolean ret=decoder.writePcm(buffer, size);
			   buffer.clear();
				       	
			decoder.codec.releaseOutputBuffer(outputBufIndex, false);
		 	
			// A false writePcm means the PCM store had no room. The output buffer is already
			// released before 1 ends decoding.
			if(ret==false){ 
		 	return 1;
			}
		}
		}else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
		codecOutputBuffers = decoder.codec.getOutputBuffers();
		}
		
		if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
			 return 1;
		}
		return result;
	}
}
