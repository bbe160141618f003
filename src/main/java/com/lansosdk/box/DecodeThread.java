/*
 * Decodes the owner's file into PCM chunks and pushes them into the shared ring buffer. It stops
 * when the stream ends, when a decode returns nothing or when playing is cleared, and then
 * releases the decoder.
 */
package com.lansosdk.box;

final class DecodeThread extends Thread
{

   private AudioPlayer3 owner;

   DecodeThread(AudioPlayer3 outer) {
        super();
        owner=outer;
   }
    
	@Override
	public final void run() {
		       
		        int res=0;
		        
		        byte[] audioOut =new byte[4096+512];
		     
		        
		        BoxAVDecoder.audioInit(owner.path);
		       
		        while(owner.playing){
		        	
		        	res = BoxAVDecoder.audioDecode(0,0,audioOut);
				    if (BoxAVDecoder.audioIsEnd(0)){  
				    	 break;
					}
				
					if(res >0){
						// A full ring buffer is retried every 10 ms, and checking playing here
						// lets stop() end the wait.
						while(owner.playing){ //如果满了,则阻塞在这里.
							if(owner.ringBuffer.write(audioOut)){                     
								break;
							}else{
								EncodeUtil.sleepMillis(10);
							}
						}
					}
					if (res <= 0){
				    	 break; 
				     }
		        }  
		        BoxAVDecoder.audioRelease(0);
				
	}

}
