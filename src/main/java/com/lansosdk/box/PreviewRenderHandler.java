/*
 * Same message bridge as DrawPadRenderHandler, aimed at a DrawPadThread. onFrame writes the
 * rebased main video time into the strongly held target and posts a render. handleMessage
 * dispatches on the looper thread to the weakly held target, and does nothing once that target is
 * collected. Both frame time (4) and flush (13) call renderFrame directly. Message 22 detaches a
 * layer just as 11 does.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class PreviewRenderHandler extends Handler implements FrameListener
{
private final int msgRelease;
private final int msgFrameTime;
private final int msgAddLayer;
private final int msgRemoveLayer;//删除该图层
private final int msgFlush;

private final int msgBringToFront;//置顶该图层
private final int msgBringToBack;//置底该图层
private final int msgChangePosition;//改变图层顺序

private final int msgSegmentStart;
private final int msgSegmentStop;

private final int msgPreviewStart;

private final int msgRemoveAll;//清除所有图层
private final int msgDetachLayer;

private long lastFrameTime=-1;

//弱引用
private WeakReference<DrawPadThread> targetRef;
private DrawPadThread renderTarget;


/**
 * target receives the onFrame time writes, and outSurfaceView receives the dispatched messages.
 */
public PreviewRenderHandler(DrawPadThread target, DrawPadThread outSurfaceView){
	this.renderTarget=target;
	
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
    msgPreviewStart=20;
   msgRemoveAll=21;
    msgDetachLayer=22;
	
	targetRef=new WeakReference<DrawPadThread>(outSurfaceView);
	}

public final void postAddLayer(Layer layer)
{
	sendMessage(obtainMessage(10, layer));
}


@Override
public final void onFrame(Layer layer, long ts){
	// Same rebasing as DrawPadRenderHandler: the first positive ts becomes zero unless it is under
	// 0.1 s, e.g. a first ts of 3 s makes a later 3.02 s report 20,000,000 ns.
	if (ts >= 0) {
		if( lastFrameTime == -1 && ts > 0)
		{
			lastFrameTime=ts;
			if((float)ts/1000000000 < 0.1 )
			{
				lastFrameTime=0;
			}
		}
		ts-=lastFrameTime;

        renderTarget.mainVideoPtsNs = ts;
	}
    sendMessage(obtainMessage(4,layer));
}

public final void postLayerOrder(LayerMove order)
{
    sendMessage(obtainMessage(17,order));
}

@Override
public final void handleMessage(Message msg) {
    int what = msg.what;
    DrawPadThread target = targetRef.get();
    if (target == null) {
        LSOLog.w("RenderHandler.handleMessage: weak ref is null");
        return;
    }
    switch (what) {
        case 3: // msgRelease
            android.os.Looper.myLooper().quit();
            break;
        case 4: // msgFrameTime
        	target.renderFrame();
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
        	target.renderFrame();
            break;
        // Unlike DrawPadRenderHandler, this handler passes the layer through without a null check.
        case 15: // msgBringToFront
        	target.raiseLayer((Layer)msg.obj);
            break;
        case 16: // msgBringToBack
        	target.sendLayerToBack((Layer)msg.obj);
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
       case 22: // msgDetachLayer
           target.detachLayer((Layer) msg.obj);
            break;	
            
        default:
            LSOLog.e("unknown message " + what);
            break;
    }
}
}
