/*
 * Hands work from other threads to the pad's render thread. Callers and video layers post
 * messages, and handleMessage runs each one on the looper thread by calling the matching
 * EncodeDrawPad method. The first pad is held strongly so onFrame can write the rebased main video
 * time into it. The second is held through a WeakReference, and messages are dropped once it has
 * been collected. Both render triggers, a video frame time and a timer flush, end in
 * renderAndCleanup.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 *  分配任务到渲染线程的Handler. 
 */
public final class DrawPadRenderHandler extends Handler implements FrameListener{
	
private final int msgRelease;
private final int msgFrameTime;
private final int msgAddLayer;
private final int msgRemoveLayer;//删除该图层
private final int msgFlush;

private final int msgBringToFront;//置顶该图层
private final int msgBringToBack;//置底该图层
private final int msgChangePosition;//改变图层顺序

//录制分段操作
private final int msgSegmentStart;
private final int msgSegmentStop;

private final int msgRemoveAll;//清除所有图层


private long lastFrameTime=-1;

//弱引用
private WeakReference<EncodeDrawPad> targetRef;

private EncodeDrawPad drawPad;

/**
 * In EncodeDrawPad.run both arguments are the pad itself.
 */
public DrawPadRenderHandler (EncodeDrawPad pad, EncodeDrawPad target)
{
	this.drawPad=pad;
	
    msgRelease=3;
    msgFrameTime=4;
    msgAddLayer=10;
    msgRemoveLayer=11;
    msgFlush=13;
    msgBringToFront=15;
    msgBringToBack=16;
        msgChangePosition=17;
    msgSegmentStart=18;
    msgSegmentStop=19;
   msgRemoveAll=21;
	
	targetRef=new WeakReference<EncodeDrawPad>(target);
	}

public final void postAddLayer(Layer layer)
{
	sendMessage(obtainMessage(msgAddLayer, layer));
}


	/**
	 * Rebases timestamps to the first positive one. Example: a first ts of 5,000,000,000 ns sets
	 * the offset to 5 s, so a later 5,040,000,000 becomes 40,000,000. A first ts under 0.1 s keeps
	 * offset 0, so times pass through unchanged. A negative ts skips the write, but a render is
	 * still posted.
	 */
	@Override
	public final void onFrame(Layer layer, long ts){
			if (ts >= 0) {
				if( lastFrameTime == -1 && ts > 0) {
					lastFrameTime=ts;
					if((float)ts/1000000000 < 0.1 ) { //如果小于0.1秒, 则当0对待.
						lastFrameTime=0;
					}
				}
				ts-=lastFrameTime;
                drawPad.mainVideoPtsNs = ts;
			}
		      sendMessage(obtainMessage(msgFrameTime,layer));
	}

public final void postLayerOrder(LayerMove order)
{
    sendMessage(obtainMessage(msgChangePosition,order));
}


@Override
public final void handleMessage(Message msg) {
    int what = msg.what;
    EncodeDrawPad target = targetRef.get();
    if (target == null) {
        LSOLog.w("RenderHandler.handleMessage: weak ref is null");
        return;
    }
    // The cases compare against the same literal numbers the constructor assigns to the fields, so
    // a new message kind must change both places.
    switch (what) {
        case 3: // msgRelease
         // Quitting this thread's Looper lets EncodeDrawPad.run return from Looper.loop and
         // continue into its teardown.
         Looper.myLooper().quit();
            break;
        case 4: // msgFrameTime
        	target.renderAndCleanup();
            break;
        case 10: // msgAddLayer
        	target.attachLayer((Layer) msg.obj);
            break;
        case 11: // msgRemoveLayer
            target.detachLayer((Layer)msg.obj);
            break;
        case 21: // msgRemoveAll
        	target.clearLayers();
            break;
        case 13: // msgFlush
        	target.renderAndCleanup();
            break;
        case 15: // msgBringToFront
        {Layer raiseLayer=(Layer)msg.obj;
        if(raiseLayer!=null)target.raiseLayer(raiseLayer);}
            break;
        case 16: // msgBringToBack
        {Layer backLayer=(Layer)msg.obj;
        if(backLayer!=null)target.sendLayerToBack(backLayer);}
            break;
        case 17: // msgChangePosition
        	target.moveLayer((LayerMove) msg.obj);
            break;
        case 18: // msgSegmentStart
        	target.startEncoder();
            break;
        case 19: // msgSegmentStop
        	target.stopEncoder();
            break;
            
        default:
            LSOLog.e("unknown message " + what);
            break;
    }
}

}
