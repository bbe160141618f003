/*
 * Timer task that queues a flush render on a running pad; it removes any flush still pending
 * first, so a slow render thread holds at most one.
 */
package com.lansosdk.box;

import java.util.TimerTask;

final class FlushTimerTask extends TimerTask{
	
		private EncodeDrawPad drawPad;
		FlushTimerTask(EncodeDrawPad pad) 
		{
			  drawPad=pad;
		}
		@Override
		public final void run() {
			
			 if( ( drawPad.renderHandler!=null) && (drawPad.running==true))
			 {
				final DrawPadRenderHandler rhandler=drawPad.renderHandler;
				rhandler.removeMessages(13);
				rhandler.sendMessage(rhandler.obtainMessage(13));
			 }
		}
	}
