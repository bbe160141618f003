/*
 * Pushes a 4096-byte zero buffer per call with rising timestamps until startTime plus 30,000 us.
 */
package com.lansosdk.box;

/**
 * 补充静音声音.
 * @hide
 */
public final class SilenceAudioLayer extends AudioLayer
{
  private byte[] silenceBuffer = new byte[4096];
  private long startTime;

  protected SilenceAudioLayer(long startTime)
  {
    this.startTime = startTime;
  }

  @Override
  final boolean isReady() {
    return true;
  }

  @Override
  protected final void onStart()
  {
  }

  @Override
  public final void release() {
    super.release();
  }

  public final boolean fillSilence() {
    // frameIndex times 1024 over 44,100: index 1 gives about 23,219 us.
    long ptsUs = (long)((this.frameIndex++ << 10) * 1E06 / 44100.0);
    if (ptsUs < this.startTime + 30000L) {
      pushSamples(this.silenceBuffer, ptsUs);
      return true;
    }
    return false;
  }
}
