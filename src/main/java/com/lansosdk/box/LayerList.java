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
  /**
   * Set once at construction. Concat mode reverses the render order, keeps at least one layer and
   * ignores requestRelease.
   */
  private boolean concatMode =false;


public LayerList(boolean value){
  this.concatMode =value;
}
  /**
   * Removes directly under the lock without resetting the layer. flushPending resets it.
   */
  private boolean removeLayer(LSOLayer paramCometLayer)
  {
    synchronized (this.lock) {
      if (this.layers.contains(paramCometLayer)) {
        this.layers.remove(paramCometLayer);
        return true;
      }
      return false;
    }
  }

  /**
   * Returns the first layer in list order whose view rectangle contains the point, edges included,
   * and which is displayed and touch-enabled. Null entries are skipped, and null is returned when
   * nothing matches.
   */
  public final LSOLayer findLayerAt(float fingerX, float fingerY) {

    boolean isMatch;
    synchronized (this.lock) {
      for (LSOLayer layer : (ArrayList<LSOLayer>) layers) {
        if (layer != null) {
          LSORect layerRect = layer.getCurrentRectInView();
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

  /**
   * Takes no lock. onLayerReady runs before setTransformOrigin for each layer.
   */
  protected final void updateSize(int paramInt1, int paramInt2) {
    Iterator localCometLayer = this.layers.iterator();
    while (localCometLayer.hasNext()) {

      LSOLayer layer = (LSOLayer)localCometLayer.next();
      layer.onLayerReady();
      layer.setTransformOrigin(paramInt1, paramInt2);
    }
  }

  public final void updateTime(long paramLong){
    Iterator localCometLayer = this.layers.iterator();
    while (localCometLayer.hasNext())
      ((LSOLayer)localCometLayer.next()).updateCurrentTime(paramLong);
  }

  /**
   * Duplicates are ignored. New layers are appended at the end.
   */
  protected final void addLayer(LSOLayer comet) {
    synchronized (this.lock) {
      if (!this.layers.contains(comet))
        this.layers.add(comet);
    }
  }

  /**
   * Takes no lock. True calls onEnter and false calls onExit on every layer.
   */
  public final void setPaused(boolean paramBoolean) {
    Iterator localCometLayer = this.layers.iterator();
    while (localCometLayer.hasNext()) {
      LSOLayer layer = (LSOLayer)localCometLayer.next();
      if (paramBoolean) {
        layer.onEnter();
      }
      else {
        layer.onExit();
      }
    }
  }

  public final void updateLayers()
  {
    Iterator localCometLayer = this.layers.iterator();
    while (localCometLayer.hasNext()) {
      LSOLayer layer = (LSOLayer)localCometLayer.next();
      if (layer.checkDisplay())
        layer.applyEffects();
    }
  }

  public final void queueAdd(LSOLayer layer) {
    synchronized (this.lock) {
      this.pendingAdds.add(layer);
    }
  }


  /**
   * Only displayed layers are applied. Concat mode walks last to first, otherwise first to last.
   */
  public final void releaseLayers()
  {
    Iterator localCometLayer;


    if(this.concatMode){
      for (int i = this.layers.size() - 1; i >=0; i--) {
        LSOLayer layer = (LSOLayer)this.layers.get(i);
        if (layer.checkDisplay()) {
          layer.applyRenderState();
        }
      }
    }else{
      localCometLayer = this.layers.iterator();
      while (localCometLayer.hasNext()) {
        LSOLayer layer = (LSOLayer)localCometLayer.next();
        if (layer.checkDisplay())
          layer.applyRenderState();
      }
    }
  }

  /**
   * Only live layers can be queued, so a queued add cannot be cancelled here. Concat mode refuses
   * to remove the only live layer and logs an error.
   */
  public final void queueRemove(LSOLayer layer)
  {
    if (layer != null) {
      synchronized (this.lock) {
        if (this.layers.contains(layer)) {
          if ((this.concatMode) && (this.layers.size() == 1)) {
            LSOLog.e("删除图层失败, 拼接图层至少有一个图层");
          } else
            this.pendingRemovals.add(layer);
        }
      }
    }
  }

  /**
   * Returns a snapshot copied under the lock, so callers can iterate while the list changes.
   */
  protected final List copyLayers() {
    synchronized (this.lock) {
      ArrayList localArrayList = new ArrayList();
      localArrayList.addAll(this.layers);
      return localArrayList;
    }
  }

  /**
   * True only for a live layer not queued for removal. Queued adds count as inactive.
   */
  public final boolean isActive(LSOLayer paramCometLayer) {
    if (paramCometLayer != null) {
      synchronized (this.lock) {
        return (this.layers.contains(paramCometLayer)) && (!this.pendingRemovals.contains(paramCometLayer));
      }
    }
    return false;
  }

  /**
   * Returns true if anything was queued or a layer reporting checkRemoved was dropped. The order
   * is: dropped layers, then the release request, then queued removals, then queued adds.
   */
  public final boolean flushPending()
  {
    boolean i = (this.pendingRemovals.size() > 0) || (this.pendingAdds.size() > 0);

    synchronized (this.lock) {
    for (int j = -1 + this.layers.size(); j >= 0; j--) {
      LSOLayer localCometLayer = (LSOLayer)this.layers.get(j);
      if (localCometLayer.checkRemoved()) {
        localCometLayer.resetRendering();
        this.layers.remove(localCometLayer);
        i = true;
      }

    }
    }

    synchronized (this.lock)
    {
      int j;
      if (this.releaseRequested.get()) {
        // Re-entering the same monitor is allowed, so this nested block cannot deadlock.
        synchronized (this.lock) {
          for (j = -1 + this.layers.size(); j >= 0; j--) {
            LSOLayer localCometLayer1 = (LSOLayer)this.layers.get(j);
            localCometLayer1.resetRendering();
            this.layers.remove(j);
          }
          this.layers.clear();
        }
        this.pendingRemovals.clear();
        this.releaseRequested.set(false);
      }

      if (this.pendingRemovals.size() > 0) {
        for (j = -1 + this.pendingRemovals.size(); j >= 0; j--) {
          LSOLayer localCometLayer1 = (LSOLayer)this.pendingRemovals.get(j);
          // removeLayer re-enters the lock already held here.
          removeLayer(localCometLayer1);
          localCometLayer1.resetRendering();
          this.pendingRemovals.remove(j);
        }
        this.pendingRemovals.clear();
      }
    }
    synchronized (this.lock)
    {
      if (this.pendingAdds.size() > 0) {
        for (int j = 0; j < this.pendingAdds.size(); j++) {
          LSOLayer localCometLayer2 = (LSOLayer)this.pendingAdds.get(j);
          // render() runs for every queued layer, but addLayer skips ones already live.
          localCometLayer2.render();
          addLayer(localCometLayer2);
        }
        this.pendingAdds.clear();
      }

    }

    return i;
  }

  /**
   * 清空待添加和已有的图层, 返回清空前是否有图层.
   */
  protected final boolean clearAll()
  {
    boolean i = (this.pendingAdds.size() > 0) || (this.layers.size() > 0);
    if (this.pendingAdds.size() > 0) {
        for (int j = this.pendingAdds.size() - 1; j >= 0; j--) {
          LSOLayer localCometLayer1 = (LSOLayer)this.pendingAdds.get(j);
          localCometLayer1.resetRendering();
          this.pendingAdds.remove(j);
        }
        this.pendingAdds.clear();
      }

    if (this.layers.size() > 0) {
        for (int j = this.layers.size() - 1; j >= 0; j--) {
          LSOLayer localCometLayer = (LSOLayer)this.layers.get(j);
          localCometLayer.resetRendering();
          this.layers.remove(j);
        }
        this.layers.clear();
      }

    return i;
  }

  /**
   * Does nothing in concat mode. Otherwise the next flushPending resets and drops all live layers
   * and queued removals, while queued adds still go in.
   */
  public final void requestRelease() {
    if (!this.concatMode)
      synchronized (this.lock) {
        this.releaseRequested.set(true);
      }
  }
}
