/*
 * Runnable that waits on AECompositionRunnable's signal, joins its cancel thread, then logs.
 */
package com.lansosdk.box;

final class  CancelAeTask implements  Runnable{
	
	@Override
	public final void run(){
		AECompositionRunnable.waitSignal();
		AECompositionRunnable.joinCancelThread();
		LSOLog.d("AeCompositionRunnable canceled ...");
	}
	
}
