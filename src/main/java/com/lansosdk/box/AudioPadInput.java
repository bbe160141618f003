/*
 * Writes every block of audio samples it receives straight into the session's wav file, ignoring
 * the timestamp.
 */
package com.lansosdk.box;

final  class AudioPadInput implements IAudioLayerInput {
   private AudioPadSession  session;

    AudioPadInput(AudioPadSession drawPad) {
        this.session = drawPad;
    }
    @Override
    public final void samplesInput(byte[] data, long pts) {
        session.wavFile.write(data);
    }
}
