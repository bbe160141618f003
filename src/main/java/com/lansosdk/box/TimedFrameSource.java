/*
 * Wraps a MaskRenderer that draws a MaskAnimation over frames. processFrame draws through it only
 * while enabled, which configure sets only for a start above 0. Otherwise it frees the renderer's
 * framebuffers and returns the input texture. release nulls the renderer, so processFrame and
 * configure must not follow it.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TimedFrameSource extends TaggedResource {
	private MaskRenderer processor;
	private AtomicBoolean enabled=new AtomicBoolean(false);
	
	protected long startTime;

	public final int processFrame(int texId, int width, int height, long duration) {
		int retId=texId;
		if(enabled.get()){
			retId =processor.drawMask(texId, width, height, duration);
		}else{
			processor.releaseFramebuffers();
		}
		
		return retId;
	}

	protected final void releaseResources() {
		// Only disables drawing; the renderer itself is destroyed in release.
		enabled.set(false);
	}

	public final void setTimestamp(long duration) {
		if (duration >= 0 && processor!=null) {
			processor.setDuration(duration);
		}
	}

	public final void configure(MaskAnimation mask , long start) {
		this.startTime=start;
		processor.setDuration(start);
		processor.setMask(mask);
		// A start of 0 or less leaves the mask disabled.
		enabled.set((start>0));
	}

	public TimedFrameSource() {
		enabled.set(false);
		processor = new MaskRenderer();
	}

	@Override
	public final void release() {
		if(processor!=null){
			processor.destroy();
			processor=null;
		}
	}
}
