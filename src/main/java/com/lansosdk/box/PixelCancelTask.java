/*
 * For the pixel concat render, blocks until the render reports ready, then clears its running flag
 * and drops its cancelThread reference.
 */
package com.lansosdk.box;

/**
 * 调用了cancel取消后执行: 等待渲染就绪, 停止运行, 并清空取消线程。<br>
 */
final class PixelCancelTask implements Runnable
{
	 private DrawPadConcatExePixelRender render;


	 PixelCancelTask(DrawPadConcatExePixelRender render){
	    	this.render=render;
	    }	
	@Override
	public final void run() {
		render.awaitReady();
		render.running.set(false);
		render.cancelThread = null;
		LSOLog.d("concatPixel canceled ...");
	}
}
