package com.lansosdk.box;

final class DrawPadConcatViewCancelRunnable implements Runnable
{
	 private DrawPadConcatViewRender render;
	
	 DrawPadConcatViewCancelRunnable(DrawPadConcatViewRender render){
	    	this.render=render;
	 }
	 
	@Override
	public final void run() {
		
		// Unlike ExportCancelTask, this releases the export layer before awaiting readiness.
		render.onReleaseExportLayer();
		DrawPadConcatViewRender.awaitReady();
		LSOLog.d("AeCompositionRunnable canceled ...");
	}

}
