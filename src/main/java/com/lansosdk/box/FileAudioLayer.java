/*
 * Audio layer that, once the incoming timestamp passes startTime, reads the file at filePath in
 * 4096-byte blocks and passes each block, the incoming samples and the volume to
 * LanSongAudio.sampleLS3, pushing its output instead of the input. Before startTime, after EOF, or
 * when nothing is read, the input samples are pushed unchanged. The layer deletes its file on
 * release.
 */
package com.lansosdk.box;

public final class FileAudioLayer extends AudioLayer
  implements IAudioLayerInput
{
  private long startTime = 0L;
  private byte[] readBuffer = new byte[4096];
  private byte[] outputBuffer = new byte[4096];
  private byte[] inputData = null;
  private int readOffset = 0;
  private String filePath;

  protected FileAudioLayer(String path)
  {
    this.filePath = path;
  }
  public final void setStartTime(long startTimeUs) {
    this.startTime = startTimeUs;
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
  public final void release()
  {
    super.release();
    FileUtils2.deleteFile(this.filePath);
  }

  @Override
  public final void samplesInput(byte[] samples, long ptsUs) {
    this.inputData = samples;

     if (this.isEof)//已经EOF了, 仅仅传来口数据,
     {
        pushSamples(this.inputData, ptsUs);
     }
    else if (ptsUs > this.startTime)  //没有EOF,已到图层的开始时间,
    {
      boolean readOk = false;
      int nextIndex = EncodeUtil.indexOfBytes(this.filePath, this.readBuffer, this.readOffset);
      // A return equal to the block size moves readOffset on by 4096; any other count rewinds to 0
      // and reads again when looping, or otherwise falls back to the input; -1 also falls back.
      if (nextIndex != -1) {
        readOk = true;
        if (nextIndex == this.readBuffer.length) {
          this.readOffset += this.readBuffer.length;
        } else if (this.isLooping) {
          this.readOffset = 0;
          EncodeUtil.indexOfBytes(this.filePath, this.readBuffer, this.readOffset);
        } else {
          readOk = false;
        }
      }

      if (readOk) {//从输入的媒体数据中读取.
        synchronized (this.volumeLock) {
          LanSongAudio.sampleLS3(this.readBuffer, samples, this.volume, this.outputBuffer);
        }
        pushSamples(this.outputBuffer, ptsUs);
      }
      else
      {
        pushSamples(this.inputData, ptsUs);
      }
    } else { //字面意思,时间没到.
      pushSamples(this.inputData, ptsUs);
    }
  }
}
