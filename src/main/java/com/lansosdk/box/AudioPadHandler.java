/*
 * Handles AudioPad messages on the given Looper, reaching the pad through a weak reference so a
 * collected pad is skipped with a log. Message 601 carries a 64-bit timestamp split into arg1
 * (high half) and arg2 (low half) and passes it to handleTimestamp. Message 603 calls handleStop.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

// 弱引用持有AudioPad, 避免未处理的消息使其无法释放
public final class AudioPadHandler extends Handler {
	 private AudioPad pad;
	    private final WeakReference padRef;

	    public AudioPadHandler(AudioPad encoderpad, AudioPad pad,Looper looper) {
	    	super(looper);
	    	this.pad=encoderpad;
	        padRef=new WeakReference(pad);
	    }

	    @Override
	    public final void  handleMessage(Message msg) {
	        AudioPad padtemp = (AudioPad) padRef.get();
	        if (padtemp == null) {
	        	Log.e("AudioPad", "unhandled events");
	        	return;
	        }

		    switch (msg.what) {
		    case 601: // 时间戳
		    	// arg2 is masked to 32 bits so a negative int does not sign-extend into the high
		    	// half.
		    	long timestamp = (((long) msg.arg1) << 32)| (((long) msg.arg2) & 0xffffffffL);
		    	AudioPad.handleTimestamp(padtemp,timestamp);
		    	break;
		    case 603: // 停止
		    	AudioPad.handleStop(padtemp);
		    	break;
		    }
	    }
}
