package com.lansosdk.box;

final class DrawPadConcatViewCancelRunnable implements Runnable
{
	 private DrawPadConcatViewRender render;
	
	 DrawPadConcatViewCancelRunnable(DrawPadConcatViewRender render){
	    	this.render=render;
	 }
	 
	@Override
	public final void run() {
		
		// Waits for the render thread to end; it releases its layers itself.
		render.waitForRenderDone();
		LSOLog.d("AeCompositionRunnable canceled ...");
	}

}
