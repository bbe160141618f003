/*
 * Keeps the AudioPreviewLayer list for audio preview; adds and removals are queued from any thread
 * and applied by flushPending. Each list is locked on its own monitor, and the pendingRemovals
 * monitor also guards releaseRequested; resetAll, processTime and releaseAll use the lists without
 * locking. Newly flushed layers go to the front of the list.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LayerManager2
{
  private ArrayList layers = new ArrayList();
  private ArrayList pendingAdds = new ArrayList();
  private ArrayList pendingRemovals = new ArrayList();
  private AtomicBoolean releaseRequested = new AtomicBoolean(false);

  public final void resetAll() { Iterator itor = this.layers.iterator();
    while (itor.hasNext()) ((AudioPreviewLayer)itor.next()).resetValue();  }

  protected final void updateTime(long timeUs) {
      synchronized (this.layers) {
        Iterator itor = this.layers.iterator();
        while (itor.hasNext()) {
          ((AudioPreviewLayer)itor.next()).updateTime(timeUs);
        }
      }
  }

  public final void addLayer(AudioPreviewLayer audioLayer) {
      synchronized (this.pendingAdds) {
        this.pendingAdds.add(audioLayer);
      }
  }

  public final void setPaused(boolean paused)
  {
      synchronized (this.layers) {
        Iterator itor = this.layers.iterator();
        while (itor.hasNext()) {
          AudioPreviewLayer layer = (AudioPreviewLayer)itor.next();
          // Only pausing is passed on; false leaves every layer as it is, unlike applyPaused,
          // which hands both values to setPaused.
          if (paused)
            layer.pause();
        }
      }
  }

  public final void flushPending()
  {
    synchronized (this.pendingRemovals) {
      // A pending release releases and drops every current layer and discards queued removals;
      // queued adds are still applied later in the same call.
      if (this.releaseRequested.get()) {
        synchronized (this.layers) {
          for (int i = this.layers.size() - 1; i >= 0; i--) {
            ((AudioPreviewLayer)this.layers.get(i)).release();
            this.layers.remove(i);
          }
          this.layers.clear();
        }
        this.pendingRemovals.clear();
        this.releaseRequested.set(false);
      }

      if (this.pendingRemovals.size() > 0) {
        for (int i = -1 + this.pendingRemovals.size(); i >= 0; i--) {
          AudioPreviewLayer layer = (AudioPreviewLayer)this.pendingRemovals.get(i);
          synchronized (this.layers) {
            if (this.layers.contains(layer))
            {
              this.layers.remove(layer);
            }
          }
          // A queued layer is released even if it was no longer in the list.
          layer.release();
          this.pendingRemovals.remove(i);
        }
        this.pendingRemovals.clear();
      }
    }
    synchronized (this.pendingAdds) {
      if (this.pendingAdds.size() > 0) {
        for (int i = 0; i < this.pendingAdds.size(); i++) {
          AudioPreviewLayer layer = (AudioPreviewLayer)this.pendingAdds.get(i);
          synchronized (this.layers) {
            // Each layer is inserted at index 0, so with A then B queued the list becomes B, A,
            // then the earlier layers; a layer already listed is skipped.
            if (!this.layers.contains(layer))
              this.layers.add(0, layer);
          }
        }
        this.pendingAdds.clear();
      }
    }
  }

  public final void processTime(long timeUs) {
      Iterator itor = this.layers.iterator();
      while (itor.hasNext())
        ((AudioPreviewLayer)itor.next()).processTime(timeUs);
  }

  public final void removeLayer(AudioPreviewLayer audioPreviewLayer) {
    if (audioPreviewLayer != null) {
      synchronized (this.pendingRemovals) {
        this.pendingRemovals.add(audioPreviewLayer);
      }
    }
  }

  protected final void applyPaused(boolean paused)
  {
      synchronized (this.layers) {
        Iterator itor = this.layers.iterator();
        while (itor.hasNext()) {
          AudioPreviewLayer layer = (AudioPreviewLayer)itor.next();
          layer.setPaused(paused);
        }
      }
  }

  protected final void releaseAll()
  {
    // Releases queued and current layers at once, back to front, with no locks and no flush;
    // pendingRemovals is not touched.
    if (this.pendingAdds.size() > 0) {
      for (int i = -1 + this.pendingAdds.size(); i >= 0; i--) {
        AudioPreviewLayer layer = (AudioPreviewLayer)this.pendingAdds.get(i);
        layer.release();
        this.pendingAdds.remove(i);
      }
      this.pendingAdds.clear();
    }

    if (this.layers.size() > 0) {
      for (int i = -1 + this.layers.size(); i >= 0; i--) {
        AudioPreviewLayer layer = (AudioPreviewLayer)this.layers.get(i);
        layer.release();
        this.layers.remove(i);
      }
      this.layers.clear();
    }
  }

  public final void requestRelease() {
    synchronized (this.pendingRemovals) {
      // Only sets the flag; the layers are released at the next flushPending.
      this.releaseRequested.set(true);
    }
  }
}
