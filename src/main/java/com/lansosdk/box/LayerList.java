/*
 * Holds the ordered LSOLayer list that a renderer draws; other threads queue adds and removals,
 * and flushPending applies them in one place. lock guards the list and the queues in most methods,
 * but updateSize, updateTime, setPaused, updateLayers, releaseLayers and clearAll use layers
 * without it. Concat mode refuses to drop the last layer, walks the list back to front in
 * releaseLayers and ignores requestRelease.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @hide
 * LSOLayer列表
 * <p>
 * 采用队列的方式, queueAdd/queueRemove
 *
 */
public final class LayerList
{
  protected ArrayList<LSOLayer> layers = new ArrayList<LSOLayer>();
  private ArrayList pendingAdds = new ArrayList();
  private ArrayList pendingRemovals = new ArrayList();
  private Object lock = new Object();
  private AtomicBoolean releaseRequested = new AtomicBoolean(false);
  private boolean concatMode =false;


public LayerList(boolean value){
  this.concatMode =value;
}
  private boolean removeLayer(LSOLayer layer)
  {
    // flushPending calls this while it already holds lock; Java monitors are reentrant, so the
    // nested synchronized does not block.
    synchronized (this.lock) {
      if (this.layers.contains(layer)) {
        this.layers.remove(layer);
        return true;
      }
      return false;
    }
  }

  public final LSOLayer findLayerAt(float fingerX, float fingerY) {

    boolean isMatch;
    synchronized (this.lock) {
      for (LSOLayer layer : layers) {
        if (layer != null) {
          LSORect layerRect = layer.getCurrentRectInView();
          // The hit test includes the edges: a rect at x 100 with width 200 accepts x from 100 to
          // 300. Layers are checked in list order, so the earliest displayed, touch-enabled layer
          // under the point wins.
          isMatch=(fingerX >= layerRect.x && fingerX <= layerRect.x + layerRect.width &&
              fingerY >= layerRect.y && fingerY <= layerRect.y + layerRect.height
              && layer.checkDisplay() && layer.getTouchEnable());
        }else{
          isMatch =false;
        }
        if(isMatch){
          return  layer;
        }
      }
    }
    return null;
  }

  public final void clearSelection() {
    synchronized (lock) {
      Iterator itor = layers.iterator();
      while (itor.hasNext()) {
        LSOLayer layer = (LSOLayer)itor.next();
        layer.setSelected(false);
      }
    }
  }

  protected final void updateSize(int width, int height) {
    Iterator itor = this.layers.iterator();
    while (itor.hasNext()) {

      LSOLayer layer = (LSOLayer)itor.next();
      layer.onLayerReady();
      layer.setTransformOrigin(width, height);
    }
  }

  public final void updateTime(long timeUs){
    Iterator itor = this.layers.iterator();
    while (itor.hasNext())
      ((LSOLayer)itor.next()).updateCurrentTime(timeUs);
  }

  protected final void addLayer(LSOLayer layer) {
    synchronized (this.lock) {
      // A layer already in the list is not added again.
      if (!this.layers.contains(layer))
        this.layers.add(layer);
    }
  }

  public final void setPaused(boolean paused) {
    Iterator itor = this.layers.iterator();
    while (itor.hasNext()) {
      LSOLayer layer = (LSOLayer)itor.next();
      // true calls onEnter and false calls onExit on every layer, displayed or not.
      if (paused) {
        layer.onEnter();
      }
      else {
        layer.onExit();
      }
    }
  }

  public final void updateLayers()
  {
    Iterator itor = this.layers.iterator();
    while (itor.hasNext()) {
      LSOLayer layer = (LSOLayer)itor.next();
      if (layer.checkDisplay())
        layer.applyEffects();
    }
  }

  public final void queueAdd(LSOLayer layer) {
    synchronized (this.lock) {
      this.pendingAdds.add(layer);
    }
  }


  public final void releaseLayers()
  {
    Iterator itor;


    // In concat mode displayed layers get applyRenderState from last to first; otherwise from
    // first to last.
    if(this.concatMode){
      for (int i = this.layers.size() - 1; i >=0; i--) {
        LSOLayer layer = this.layers.get(i);
        if (layer.checkDisplay()) {
          layer.applyRenderState();
        }
      }
    }else{
      itor = this.layers.iterator();
      while (itor.hasNext()) {
        LSOLayer layer = (LSOLayer)itor.next();
        if (layer.checkDisplay())
          layer.applyRenderState();
      }
    }
  }

  public final void queueRemove(LSOLayer layer)
  {
    if (layer != null) {
      synchronized (this.lock) {
        // Only layers already in the list can be queued, so one still waiting in pendingAdds is
        // ignored; in concat mode a one-layer list refuses and logs an error.
        if (this.layers.contains(layer)) {
          if ((this.concatMode) && (this.layers.size() == 1)) {
            LSOLog.e("删除图层失败, 拼接图层至少有一个图层");
          } else
            this.pendingRemovals.add(layer);
        }
      }
    }
  }

  protected final List copyLayers() {
    synchronized (this.lock) {
      // The copy lets callers iterate without holding lock while other threads queue changes.
      ArrayList snapshot = new ArrayList();
      snapshot.addAll(this.layers);
      return snapshot;
    }
  }

  public final boolean isActive(LSOLayer layer) {
    if (layer != null) {
      synchronized (this.lock) {
        // A layer queued for adding but not yet flushed counts as inactive, as does one queued for
        // removal.
        return (this.layers.contains(layer)) && (!this.pendingRemovals.contains(layer));
      }
    }
    return false;
  }

  public final boolean flushPending()
  {
    // changed comes from the queue sizes read before lock is taken, and it also becomes true when
    // a layer reports checkRemoved.
    boolean changed = (this.pendingRemovals.size() > 0) || (this.pendingAdds.size() > 0);

    synchronized (this.lock) {
    for (int j = -1 + this.layers.size(); j >= 0; j--) {
      LSOLayer layer = this.layers.get(j);
      // Walking back to front keeps indexes valid during removal; each layer that reports itself
      // removed gets resetRendering before it leaves the list.
      if (layer.checkRemoved()) {
        layer.resetRendering();
        this.layers.remove(layer);
        changed = true;
      }

    }
    }

    synchronized (this.lock)
    {
      int j;
      // A pending release resets and drops every layer and discards queued removals, since those
      // layers are already gone; queued adds are still applied below.
      if (this.releaseRequested.get()) {
        synchronized (this.lock) {
          for (j = -1 + this.layers.size(); j >= 0; j--) {
            LSOLayer layer = this.layers.get(j);
            layer.resetRendering();
            this.layers.remove(j);
          }
          this.layers.clear();
        }
        this.pendingRemovals.clear();
        this.releaseRequested.set(false);
      }

      if (this.pendingRemovals.size() > 0) {
        for (j = -1 + this.pendingRemovals.size(); j >= 0; j--) {
          LSOLayer layer = (LSOLayer)this.pendingRemovals.get(j);
          // removeLayer takes lock again, which this thread already holds; resetRendering runs
          // whether or not the layer was still listed.
          removeLayer(layer);
          layer.resetRendering();
          this.pendingRemovals.remove(j);
        }
        this.pendingRemovals.clear();
      }
    }
    synchronized (this.lock)
    {
      if (this.pendingAdds.size() > 0) {
        for (int j = 0; j < this.pendingAdds.size(); j++) {
          LSOLayer layer = (LSOLayer)this.pendingAdds.get(j);
          // Each new layer gets render() in queue order before addLayer, and addLayer skips a
          // layer already listed even though render() has run.
          layer.render();
          addLayer(layer);
        }
        this.pendingAdds.clear();
      }

    }

    return changed;
  }

  /**
   * 清空待添加和已有的图层, 返回清空前是否有图层.
   */
  protected final boolean clearAll()
  {
    // hadLayers ignores pendingRemovals; this method leaves pendingRemovals and releaseRequested
    // as they are.
    boolean hadLayers = (this.pendingAdds.size() > 0) || (this.layers.size() > 0);
    if (this.pendingAdds.size() > 0) {
        for (int j = this.pendingAdds.size() - 1; j >= 0; j--) {
          LSOLayer layer = (LSOLayer)this.pendingAdds.get(j);
          layer.resetRendering();
          this.pendingAdds.remove(j);
        }
        this.pendingAdds.clear();
      }

    if (this.layers.size() > 0) {
        for (int j = this.layers.size() - 1; j >= 0; j--) {
          LSOLayer layer = this.layers.get(j);
          layer.resetRendering();
          this.layers.remove(j);
        }
        this.layers.clear();
      }

    return hadLayers;
  }

  public final void requestRelease() {
    // In concat mode the request is ignored; otherwise the clearing waits for the next
    // flushPending.
    if (!this.concatMode)
      synchronized (this.lock) {
        this.releaseRequested.set(true);
      }
  }
}
