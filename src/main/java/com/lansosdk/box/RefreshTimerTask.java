/*
 * On each timer tick while the pad runs, replaces any pending refresh message (13) with a single
 * new one, so ticks never pile up.
 */
package com.lansosdk.box;

import android.os.Handler;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask{
	private DrawPadThread drawPad;
	
	RefreshTimerTask(DrawPadThread pad) {
		super();
		drawPad=pad;
	}
    @Override
    public final void run() {
		if(drawPad.drawHandler!=null && drawPad.running){//如果没有停止运行。
			Handler handler=drawPad.drawHandler;
			handler.removeMessages(13);//移除还没有处理的刷新消息。
			handler.sendMessage(handler.obtainMessage(13));
		}
    }
}
