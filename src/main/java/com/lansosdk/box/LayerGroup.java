package com.lansosdk.box;

import java.util.ArrayList;

/**
 * <p>
 * LayerGroup manages the adding, removing and drawing of ThreadedLayer
 * instances.
 * </p> */
public final class LayerGroup {
	private boolean dirty = false;
	private int surfaceWidth;
	private int surfaceHeight;
	private int stage = 1;

	private int width, height;
	private ArrayList removedLayers;
	private ArrayList pendingLayers;
	 private ArrayList activeLayers;
	 
	    /**
     * Constructs a new LayerGroup.
     * 
     * @param w
     *            The width given to created layers.
     * @param h
     *            The height given to created layers.
     */
	 public LayerGroup( int w, int h) {
		this.width = w;
		this.height = h;

        removedLayers = new ArrayList();
		pendingLayers = new ArrayList();
		activeLayers = new ArrayList();

		stage = 2;
	 }

	 /**
     * Creates a new ThreadedLayer, queues it for activation and waits until it
     * has been sized or the wait times out.
     * 
     * @param texture
     *            The texture the layer draws from.
     */
	 public final ThreadedLayer createLayer( QuadVertices texture) {
		// Blocks the caller for up to 1 s until processPending resizes the layer. The layer is
		// returned even if the wait times out.
		final ThreadedLayer layer = new ThreadedLayer(width, height,texture);
		synchronized (pendingLayers) {
			pendingLayers.add(layer);
		}
		layer.onUpdate();
		return layer;
	  }

	 /**
     * Removes the queued layers, activates the pending layers and then calls
     * onRecycle on every active layer.
     */
	 protected final void processPending() {

		  // Removals are handled before pending layers are activated. A layer queued for both ends
		  // this pass active.
		  synchronized (removedLayers) {
				if (removedLayers.size() > 0) {
					// Walks backwards so that remove(i) does not shift entries not yet visited.
					for (int i = removedLayers.size()-1; i >= 0; --i) {
						final ThreadedLayer l = (ThreadedLayer) removedLayers.get(i);
						if (activeLayers.contains(l))
							activeLayers.remove(l);
						l.release();
						removedLayers.remove(i);
					}
					removedLayers.clear();
				}
				}
			 synchronized (pendingLayers) {
			if (pendingLayers.size() > 0) {
				for (int i = 0; i < pendingLayers.size(); i++) {
					final ThreadedLayer l = (ThreadedLayer) pendingLayers.get(i);
					if (stage != 3 && stage != 8 && stage != 7
							&& stage != 6 && stage != 9) {
						int currentStage = stage;
					}
					l.initEffect();
					// resize sizes the layer and also wakes the thread waiting in createLayer.
					l.resize(surfaceWidth, surfaceHeight);
					// The contains check keeps a layer from being listed twice.
					if (!activeLayers.contains(l))
						activeLayers.add(l);
				}
				pendingLayers.clear();
			}
		 }
	  
		// In this class, activeLayers is changed only in processPending and is iterated without a
		// lock.
		for (final ThreadedLayer l : (ArrayList<ThreadedLayer>) activeLayers) 
			l.onReset();
	 }

	/**
     * Propagates a texture ID to all contained layers.
     * 
     * @param id
     *            The ID to propagate to contained layers.
     */
	 protected final void propagateTexture( int id) {
		for (final ThreadedLayer l : (ArrayList<ThreadedLayer>) activeLayers) {
			// pendingId is set before onBind, because onBind reads it.
			l.pendingId = id;
			l.drawFrame();
		}
	 }

	 /**
     * Sets the surface size that pending layers are resized to.
     * 
     * @param width
     *            The width of the surface.
     * @param height
     *            The height of the surface.
     */
	 protected final void setSize(int width, int height) {
		// Only layers activated after this call take the new size. Layers that are already active
		// keep theirs.
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	 }

	/**
     * Queues a Layer instance for removal from the LayerGroup.
     * 
     * @param layer
     *            The Layer to remove.
     */
	 public final void removeLayer( ThreadedLayer layer) {
		// A null layer is ignored. A duplicate entry is harmless because removal checks contains
		// first.
		if (layer != null) {
			synchronized (removedLayers) {
				removedLayers.add(layer);
			}
		}
	 }

	 /**
     * Draws all active layers.
    */
	 public final void drawLayers() {
		for (ThreadedLayer l : (ArrayList<ThreadedLayer>) activeLayers) 
	       l.drawFrame();
	 }

	 /**
     * Prepares the transform of every active layer.
    */
	 public final void updateLayers() {
		for (ThreadedLayer l : (ArrayList<ThreadedLayer>) activeLayers) 
    	      l.getDrawPad().prepare();
	 }

	 /**
     * Resets the flip of every active layer's transform.
   */
	 public final void resetLayers() {
		for (ThreadedLayer l : (ArrayList<ThreadedLayer>) activeLayers)
	      l.getDrawPad().setFlip(false, false);
	 }
}
