/*
 * Delivers DrawPad events, posted as Messages, on this handler's Looper thread, choosing the
 * action by msg.what. The target pad is held weakly, so events that arrive after it is collected
 * are logged and dropped. The second pad is used only for the out-frame listener check. Snapshot
 * and out-frame messages carry pixel buffers that are copied into new ARGB_8888 bitmaps before
 * delivery.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * 把DrawPad的事件转到指定Looper所在的线程中处理。
 */
public final class PadHandler extends Handler
{
   private final WeakReference padRef;
   private DrawPad pad;
	
   public PadHandler(DrawPad pad,DrawPad target, Looper looper )
   {
	   super(looper);
       padRef = new WeakReference( target );
       this.pad=pad;
   }

    @Override
    public final void handleMessage(Message msg)
    {
    	DrawPad padView = (DrawPad)padRef.get();
    	if( padView == null ){
    		LSOLog.e(" unhandled events. error");  
    		return;
    	}
    	obtainMessage();
    	switch (msg.what)
    	{
    		case 312:		
		       padView.notifyError(msg.arg1);
    			break;
    			
    		case 302:		
    			// A 64-bit timestamp arrives split across the two int args: arg1 holds the high 32
    			// bits and arg2 the low 32 bits. arg2 is masked so its sign does not spread, so
    			// arg1=1, arg2=-1 gives 0x1FFFFFFFF.
    			long ptsUs=((long)msg.arg1 <<32) | msg.arg2 & 0xFFFFFFFFL;
    			padView.doOnProgress(ptsUs);
    			break;
    			
    		case 304:
    			padView.doOnCompletedListener();
    			break;
   			
    		case 305:
				ByteBuffer buffer=(ByteBuffer)msg.obj;
				//这里必须使用ARGB_8888格式,因为java中为RGBA
				Bitmap b = Bitmap.createBitmap(msg.arg1,msg.arg2,Bitmap.Config.ARGB_8888);
				b.copyPixelsFromBuffer(buffer);
				padView.notifySnapShot(b);
				break;		
				
			case 310:
			      ptsUs=((long)msg.arg1 <<32) | msg.arg2 & 0xFFFFFFFFL;
					padView.doOnVideoPlay(ptsUs);
				break;
			case 311:
				padView.doOnRecordCompletedListener((String)msg.obj);
				break;
				
			case 309:
				IntBuffer intBuffer=(IntBuffer)msg.obj;
				Bitmap bitmap = Bitmap.createBitmap(msg.arg1,msg.arg2,Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(intBuffer);
				padView.notifySnapShot(bitmap);
				break;
			case 308:
				// Frames are converted only while a listener is set and output is active;
				// otherwise the message is ignored.
				if(this.pad.outFrameListener!=null &&  this.pad.outFrameActive ){
					FrameData fd=(FrameData)msg.obj;
					
					if(fd !=null){
						if(fd.byteBuffer!=null){
							bitmap = Bitmap.createBitmap(fd.width,fd.height,Bitmap.Config.ARGB_8888);
							bitmap.copyPixelsFromBuffer(fd.byteBuffer);
							padView.notifyOutFrame(bitmap,fd.timestamp);
						}else if(fd.intBuffer != null){
							bitmap = Bitmap.createBitmap(fd.width,fd.height,Bitmap.Config.ARGB_8888);
							bitmap.copyPixelsFromBuffer(fd.intBuffer);
							padView.notifyOutFrame(bitmap,fd.timestamp);
						}	
					}
				}
				break;
    	}
    
    }
}
