/*
 * Holds the ordered layer list and defers changes to it. queueLayer and queueRemove stage layers
 * in pending lists, and processPending applies them in a fixed order: a full clear if requestClear
 * was called, then removals, then additions, each initialized and put at the front. The per-frame
 * methods (advanceFrame, awaitReady, renderLayers and the others) walk the live list without
 * taking its lock; only addLayer and processPending synchronize on it. Layers leaving the list are
 * released by processPending, and destroyLayers releases everything that is left.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LayerManager
{
    /**
     * The front is the most recently added layer, because addLayer inserts at index 0.
     */
    protected ArrayList layers;
    private ArrayList pendingAdd;
    private ArrayList pendingRemove;
    private AtomicBoolean clearRequested;

    public LayerManager()
    {
        layers = new ArrayList();
        pendingAdd = new ArrayList();
        pendingRemove = new ArrayList();
        clearRequested = new AtomicBoolean(false);
    }
    
    public final void refreshLayers()
    {
    	for(Layer l:(ArrayList<Layer>) layers){
    		l.onStop();
    		l.prepareTransform();
    	}	
    	
    }

    public final void setTime(long time)
    {	
    	for(Layer l:(ArrayList<Layer>) layers){
    		l.setCurrentTime(time);
    	}
    }
    /**
     * Duplicates are ignored; new layers go to index 0, so iteration meets the newest first.
     */
    protected final void addLayer(Layer layer)
    {
        synchronized (layers)
        {
            if (!layers.contains(layer))
            {
                layers.add(0, layer);
            }
        }
    }

    /**
     * Has an effect only when rewind is true, resetting each layer.
     */
    public final void prepareLayers(boolean rewind)
    {
    	for(Layer l:(ArrayList<Layer>) layers){
    		if(rewind){
    			l.onReset();
    		}
    	}
    }

    public final void releaseMVLayers()
    {
    	for(Layer l:(ArrayList<Layer>) layers){
    		if (l instanceof MVLayer){
    			 ((MVLayer) l).freeResources();
    		}
    		if(l instanceof MVCacheLayer){
    			 ((MVCacheLayer) l).freeResources();
    		}
    	}
    }

    /**
     * Per layer, the time is set first, then the texture is updated, then pending state is
     * applied.
     */
    public final void advanceFrame(long time)
    {

        for(Layer l:(ArrayList<Layer>) layers){
			l.setCurrentTime(time);
			l.updateTexture();
			l.applyPendingState();
		}
    }

    public final void queueLayer(Layer layer)
    {
        synchronized (pendingAdd)
        {
            pendingAdd.add(layer);
        }
    }

    protected final void setAllEnabled(boolean enabled)
    {
    	for(Layer l:(ArrayList<Layer>) layers){
    		l.setVisibility(enabled);
    	}
    }

    public final void startLayers()
    {
        for(Layer l:(ArrayList<Layer>) layers){
    		l.initLayer();
    	}
    }

    /**
     * The layer is marked finished at once but stays in the live list until processPending removes
     * and releases it; null is ignored.
     */
    public final void queueRemove(Layer layer)
    {
        if (layer != null)
        {
            layer.markFinished();
            synchronized (pendingRemove)
            {
                pendingRemove.add(layer);
            }
        }

    }

    /**
     * Draw order follows list order, newest layer first.
     */
    public final void renderLayers()
    {

    	for(Layer l:(ArrayList<Layer>) layers){
			l.drawLayer();
		}
    }

    /** Waits until each layer has its frame for this round (video layers wait for their decoder). */
    public final void awaitReady()
    {
        for (Layer l : (ArrayList<Layer>) layers) {
            l.waitFrameAvailable();
        }
    }

    /**
     * Returns the live list itself, so callers see every later change.
     */
    public final ArrayList<Layer> getLayers()
    {
        return layers;
    }

    protected final void updateLayerState()
    {
    	for(Layer l:(ArrayList<Layer>) layers){
			l.updateTexture();
		}
    }

    /**
     * pendingRemove's lock is held through both the clear and the removals, and requestClear takes
     * the same lock, so a clear request cannot land between them. A pending clear releases every
     * live layer and empties the removal queue without a separate release pass.
     */
    public final void processPending()
    {
        synchronized (pendingRemove)
        {
            int index;
            if (clearRequested.get())
            {
                synchronized (layers)
                {
                    for (index = layers.size() - 1; index >= 0; --index)
                    {
                        ((Layer)layers.get(index)).release();
                        layers.remove(index);
                    }

                    layers.clear();
                }

                pendingRemove.clear();
                clearRequested.set(false);
            }

            if (pendingRemove.size() > 0)
            {
                // Each queued layer is released even if it was no longer in the live list.
                for (index = pendingRemove.size() - 1; index >= 0; --index)
                {
                    Layer layer = (Layer)pendingRemove.get(index);
                    synchronized (layers)
                    {
                        if (layers.contains(layer))
                        {
                            layers.remove(layer);
                        }
                    }

                    layer.release();
                    pendingRemove.remove(index);
                }

                pendingRemove.clear();
            }
        }

        synchronized (pendingAdd)
        {
            if (pendingAdd.size() > 0)
            {
                // Additions run after removals, so a layer queued in both lists in one round is
                // released and then initialized and ends up live.
                for (int i = 0; i < pendingAdd.size(); ++i)
                {
                    Layer layer = (Layer)pendingAdd.get(i);
                    layer.initLayer();
                    addLayer(layer);
                }

                pendingAdd.clear();
            }

        }
    }

    /**
     * Releases queued additions that never went live, then every live layer; unlike
     * processPending, it takes no locks.
     */
    protected final void destroyLayers()
    {
        int index;
        if (pendingAdd.size() > 0)
        {
            for (index = pendingAdd.size() - 1; index >= 0; --index)
            {
                ((Layer)pendingAdd.get(index)).release();
                pendingAdd.remove(index);
            }

            pendingAdd.clear();
        }

        if (layers.size() > 0)
        {
            for (index = layers.size() - 1; index >= 0; --index)
            {
                ((Layer)layers.get(index)).release();
                layers.remove(index);
            }

            layers.clear();
        }

    }

    /**
     * Only raises the flag; the release itself happens in the next processPending.
     */
    public final void requestClear()
    {
        synchronized (pendingRemove)
        {
            clearRequested.set(true);
        }
    }
}
