/*
 * Runs one audio session to completion. It starts the session's layers, then pulls frames from the
 * current layer until the shared running flag drops or a frame fails. Afterwards it releases and
 * clears all layers, finishes and drops the wav file, and clears the running flag and the
 * session's worker thread.
 */
package com.lansosdk.box;

final class AudioPadWorker implements Runnable {
    
    private AudioPadSession session ;
    AudioPadWorker(AudioPadSession Pad)
    {
        this.session = Pad;
    }

    @Override
    public final void run() {
    	AudioPadSession.startLayers(session);

        while (session.workerRunning.get()) {
           if(! session.currentLayer.processNextFrame()){

        	   break;
           }
        }

        for (AudioLayer layer : session.layers) {
           layer.release();
        }
        session.layers.clear();

        if (session.currentLayer != null) {
           session.currentLayer.release();
           session.currentLayer = null;
        }

        if(session.wavFile!=null)	{
        	 session.wavFile.finish();

        	 session.wavFile.finish();
             session.wavFile=null;
        }

        // Cleared here too, because the loop can also end on a failed frame while the flag is
        // still set.
        session.workerRunning.set(false);
        AudioPadSession.clearWorkerThread(session);
    }
}
