/*
 * Runs layer callbacks on the given Looper's thread, looking the layer up through a weak
 * reference. Message 805 calls the available listener, 804 calls the end listener if one is set,
 * and 7804 passes a 64-bit time rebuilt from arg1 and arg2 to onLayerUpdate.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * a .为什么要用handler? 
 * 因为我们很多控制函数,比如setCrop等,都是可以随时控制的,但可能当前我们的主线程还没有执行完.用handler,可以放到合适的时间去执行;
 * b.用弱引用:
 * 主要是我们不能直接用对象的 强引用; 如果强引用使用handler , 则很可能因为handler中的元素没有释放,而编辑对象也没有释放,导致内存泄漏.
 
 * ,1.尽量使用静态类封装Handler类 。
 * 2.尽量使用Application的Context 而不是Activity的Conetxt。
 * 3.适时释放 。
 *
 */
public final      class LayerHandler extends Handler
{
    private Layer layer;
    private final WeakReference weakLayer;

    @Override
	public final void handleMessage(Message msg)
    {
    	Layer  target=(Layer)weakLayer.get();
    	
        // Messages that arrive after the layer has been collected are logged and dropped.
        if (target == null)
        {
            Log.e("LAY", "mWeakLayer=null");
            return;
        }
        switch (msg.what)
        {
        case 805:
            target.availableListener.onAvailable(target);
            break;
        case 804:
            if (target.endListener != null) {
                target.endListener.onEnd(target);
            }
            break;
        case 7804:
            // arg1 holds the high 32 bits and arg2 the low 32. Masking arg2 stops its sign from
            // filling the high half, so arg1 = 1 and arg2 = -1 give 0x1FFFFFFFF.
            long time = (long)msg.arg1 << 32 | (long)msg.arg2 & 0xFFFFFFFFL;
            target.onLayerUpdate(target,time);
            break;
        }
    }

    public LayerHandler(Layer base, final Layer layer, Looper looper)
    {
        super(looper);
        // The strong field is only stored; handleMessage reads the weak reference alone.
        this.layer=base;
        weakLayer = new WeakReference(layer);
    }
}
