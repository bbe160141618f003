/*
 * Renders a list of AeLayer objects frame by frame on its own thread and hands each frame's pixels
 * to an AeSliceRenderer, stamped with a time. The constructor takes size and frame duration from
 * the first layer's composition. start launches run once. run builds an EGL surface, draws each
 * layer in turn until it finishes or the frame limit is hit, then releases the layers and the
 * surface. readAudio later fetches a stored frame by time as a file path and reads it into the
 * caller's buffer. The started flag, shared by stop and the end of run, decides which of them
 * stops the slice renderer.
 */
package com.lansosdk.box;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AeConcatRenderer
  implements Runnable
{
  private EglSurface eglSurface;
  private List<AeLayer> layers;
  private AeSliceRenderer sliceRenderer;
  private PixelReader pixelReader;
  private byte[] readBuffer;
  private long currentTime;
  private int width;
  private int height;
  private final Object lock = new Object();
  private volatile boolean notified = false;

  private AtomicBoolean started = new AtomicBoolean(false);
  private int frameLimit;
  private boolean ready;
  private long frameDuration;
  private AtomicBoolean finishedFlag;
  private AtomicBoolean doneFlag;
  private int errorCount;

public AeConcatRenderer(List<AeLayer> layerList,int limit){
  this.pixelReader = null;
  this.readBuffer = null;
  this.width = 0;
  this.height = 0;
  this.frameLimit = 0;
  this.ready = false;

  this.finishedFlag = new AtomicBoolean(false);
  this.doneFlag = new AtomicBoolean(false);
  this.errorCount = 0;

  this.layers =layerList;
  this.frameLimit =limit;

  // A null list leaves width, height and frameDuration at zero, while an empty list throws from
  // get(0).
  if (layerList != null) {
    AeLayer firstLayer =(AeLayer)layerList.get(0);
    if(firstLayer!=null){
      this.width =firstLayer.getComposition().getWidth();
      this.height =firstLayer.getComposition().getHeight();
      this.frameDuration =firstLayer.getComposition().getFrameDurationUs();
    }
  }
}

private void readFrame()
{
  if (this.pixelReader.readPixels(this.readBuffer))
  {
    if (this.sliceRenderer != null)
      this.sliceRenderer.feedFrame(this.readBuffer, this.currentTime);
  }
  else
  {
    // Each failed read raises errorCount, and logging starts only from the fourth failure, since
    // the first three see counts 0, 1 and 2.
    if (this.errorCount > 2) {
      LSOLog.e("AERender read data error....");
    }
    this.errorCount += 1;
  }
}

private void notifyWaiter() {
  synchronized (this.lock) {
    // The flag is set under the lock before notify, so a thread that checks notified while holding
    // lock sees the signal even if it came before that thread began waiting.
    this.notified = true;
    this.lock.notify();
  }
}

public final boolean start(){
    if ((!this.started.get()) && (!this.finishedFlag.get()))
    {
      this.started.set(true);
      new Thread(this).start();
    }
    // ready is read at once, not after run has set it, so this can return false even though
    // rendering then succeeds.
    return this.ready;
  }


  public final synchronized boolean readAudio(byte[] dest, long timeUs)
  {
    String framePath = null;
    if (this.sliceRenderer != null)
      framePath = this.sliceRenderer.takeFrameAt(timeUs);
    if (framePath != null) {
      try
      {
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(framePath));
        // One read call fills at most dest.length bytes, and true is returned whatever count it
        // read.
        input.read(dest);
        FileUtils2.closeQuietly(input);
        return true;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }return false;
  }

  public final void stop()
  {
    // While running, stop only clears started, and run stops the slice renderer itself at its end;
    // otherwise the slice renderer is stopped and dropped here.
    if (this.started.get())
    {
      this.started.set(false);
    } else {
      if (this.sliceRenderer != null) {
        this.sliceRenderer.stop();
        this.sliceRenderer = null;
      }
    }
    this.started.set(false);
  }

  @Override
  public final void run(){
    try{

    this.eglSurface = new EglSurface();
    this.eglSurface.createSurface(this.width, this.height);
    this.eglSurface.makeCurrent();
    this.ready = true;
    this.started.set(true);
    CompositionBridge.shaderStep3(this.width, this.height);
    CompositionBridge.shaderStep4();

     this.pixelReader = new PixelReader(this.width, this.height);
     // readBuffer is sized as the reader's row stride times height, so one readPixels call fills
     // one whole frame.
     this.readBuffer = new byte[this.pixelReader.getRowStride() * this.height];

    this.sliceRenderer = new AeSliceRenderer(this.width, this.height, this.pixelReader.getRowStride());
    this.sliceRenderer.setStopped(true);

    this.sliceRenderer.start();
    Iterator it = this.layers.iterator();

    while (it.hasNext())
    {
        ((AeLayer)it.next()).initLayer();
    }

    this.started.set(true);
    this.ready = true;
    this.errorCount = 0;
    notifyWaiter();
     int curIndex = 0;
    it = this.layers.iterator();
    while (it.hasNext())
    {
      AeLayer layer = (AeLayer)it.next();
      while (true) {

        if (layer.isFinished())
        {
            break;
        }
        if(this.sliceRenderer ==null){
            continue;
        }

        // Frame times keep rising across layers: with frameDuration 40,000 us, curIndex 25 is
        // stamped 1,000,000 us, whichever layer draws it.
        this.currentTime = (this.frameDuration * curIndex);

        if (!LayerShader.clearFrame(0.0F, 0.0F, 0.0F, 0.0F, 3))
        {
          // Thrown here, it skips all the cleanup below and lands in the catch at the end of run.
          throw new IOException("AE build layer error. maybe not Permission");
        }

        layer.onStop();
        layer.drawFrame();
        layer.prepareTransform();
        layer.setCurrentTime(0L);
        layer.onDraw();

        LayerShader.finishFrame();

        readFrame();
        curIndex++;

        // The inner loop stops once curIndex passes frameLimit, and the outer check then stops
        // too: with frameLimit 2, frames 0, 1 and 2 are drawn and curIndex ends at 3.
        if (curIndex > this.frameLimit) {
            break;
        }
      }//end while

      if (curIndex >= this.frameLimit) {
        break;
      }
    }//end while

    this.currentTime = (this.frameDuration * curIndex);
    // Reads the surface once more without drawing, stamped one frame later (3 times frameDuration
    // in that example).
    readFrame();

    this.doneFlag.set(true);
    if (this.pixelReader != null) {
      this.pixelReader = null;
    }

    it = this.layers.iterator();
    while (it.hasNext()) {
      ((AeLayer)it.next()).release();
    }

    if (this.sliceRenderer != null) {
      this.sliceRenderer.requestFinish();
    }

    // started is false here only if stop was called during rendering, so only then is the slice
    // renderer stopped; otherwise it is left running after requestFinish.
    if (!this.started.get()) {
      this.sliceRenderer.stop();
    }

    if (this.eglSurface != null) {
      this.eglSurface.release();
      this.eglSurface = null;
    }

    this.started.set(false);
    // finishedFlag keeps start() from starting a second run.
    this.finishedFlag.set(true);

    notifyWaiter();
    }catch(Exception ex){

      // On error finishedFlag stays false, so start() can start another run.
      this.started.set(false);
      ex.printStackTrace();
      LSOLog.e("ConcatRender run is error:", ex);
      notifyWaiter();
    }

    }
}
