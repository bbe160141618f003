/*
 * Cancels whichever renderer the given task holds (f4Renderer first, otherwise gpuRenderer), then
 * calls the task's wakeWaiter; does nothing when neither is set.
 */
package com.lansosdk.box;

final class RenderRunnable implements Runnable {
	private VideoOneDoRunnable target;
	
	RenderRunnable(VideoOneDoRunnable me) {
	  target = me;
	}
	
	@Override
	public final void run() {
		if (target.f4Renderer != null) {
		  target.f4Renderer.cancel();
		  target.wakeWaiter();
		}else if(target.gpuRenderer != null){
			target.gpuRenderer.cancelInternal();
			target.wakeWaiter();
		}
	}
}
