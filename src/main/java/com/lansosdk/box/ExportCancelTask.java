package com.lansosdk.box;

/**
 * 此RunNable用来在导出层中接收到 取消命令后，执行的代码。 <br>
 */
final class ExportCancelTask implements Runnable
{
	private DrawPadConcatExeRender render;

	ExportCancelTask(DrawPadConcatExeRender render) {
		this.render = render;
	}
	
	@Override
	public final void run() {
		// Waits for the render to be ready before releasing the export layer.
		render.awaitReady();
		// the render thread has released its layers as it ended
		render.cancelThread = null;
		
		LSOLog.d("DrawPadConcatExecuteRender canceled ...");
	}
}
