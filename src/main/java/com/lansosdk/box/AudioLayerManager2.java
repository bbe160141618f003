/*
 * Keeps the active list of audio layers and defers adds and removes into pending lists, which take
 * effect only when applyPendingChanges runs. A clear request or removals are handled first; each
 * removed layer is released and also dropped from the pending adds. Pending adds are then put at
 * the front of the active list, skipping layers already there. Locks are taken in a fixed order:
 * pendingRemoveLayers before activeLayers or pendingAddLayers, and pendingAddLayers before
 * activeLayers.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LSOAudioLayer的layer管理器.属于lansongBox的音频.
 */
public final class AudioLayerManager2 {

	/**
	 * 已经添加且处于使用状态的layers
	 */
	protected ArrayList<LSOAudioLayer> activeLayers = new ArrayList<LSOAudioLayer>();

	private ArrayList pendingAddLayers = new ArrayList();

	private ArrayList pendingRemoveLayers = new ArrayList();

	private AtomicBoolean clearRequested = new AtomicBoolean(false);

	protected void muteAll() {
		for (LSOAudioLayer layer : (ArrayList<LSOAudioLayer>) this.activeLayers) {
			layer.setMuted(true);
		}
	}
 
	public void setPlaying(boolean playing) {
		synchronized (activeLayers) {
			for (LSOAudioLayer layer : (ArrayList<LSOAudioLayer>) this.activeLayers) {
				if (playing) {
					layer.play();
				} else {
					layer.pause();
				}
			}
		}
	}

	protected void releaseActiveLayers() {

		synchronized (activeLayers) {

			for (int index = activeLayers.size() - 1; index >= 0; index--) {
				((LSOAudioLayer) activeLayers.get(index)).release();

				activeLayers.remove(index);
			}
			activeLayers.clear();
		}
	}

	/**
	 * 加入到待添加队列, 在applyPendingChanges中真正加入到使用队列.
	 */
	public void addPendingLayer(LSOAudioLayer layer) {
		synchronized (pendingAddLayers) {
			pendingAddLayers.add(layer);
		}
	}

	/**
	 * 加入到待移除队列, 在applyPendingChanges中移除并释放.
	 */
	public void removePendingLayer(LSOAudioLayer layer) {
		if (layer != null) {
			synchronized (pendingRemoveLayers) {
				pendingRemoveLayers.add(layer);
			}
		}
	}

	/**
	 * 1.检查移除队列是否有数据,如果有,移除并释放. 2.检查有没有需要增加的数据,有则加入到使用队列.
	 */
	public void applyPendingChanges() {

		synchronized (pendingRemoveLayers) {

			// A clear releases every active layer and drops pending removals, but pending adds are
			// still applied afterwards.
			if (clearRequested.get()) {

				releaseActiveLayers();
				pendingRemoveLayers.clear();
				clearRequested.set(false);
			}

			if (pendingRemoveLayers.size() > 0) {

				for (int index = pendingRemoveLayers.size() - 1; index >= 0; index--) {

					LSOAudioLayer layer = (LSOAudioLayer) pendingRemoveLayers.get(index);

					synchronized (activeLayers) {

						if (activeLayers.contains(layer)) {

							activeLayers.remove(layer);
						}
					}

					synchronized (pendingAddLayers) {
						// Loops until every queued copy of the layer is gone, so a layer removed
						// in the same round is never added.
						while (pendingAddLayers.remove(layer)) {
						}
					}

					layer.release();
 
					pendingRemoveLayers.remove(index);

				}

				pendingRemoveLayers.clear();

			}
		}
		synchronized (pendingAddLayers) {

			if (pendingAddLayers.size() > 0) {
				for (int i = 0; i < pendingAddLayers.size(); i++) {
					LSOAudioLayer layer = (LSOAudioLayer) pendingAddLayers.get(i);
					synchronized (activeLayers) {
						if (!activeLayers.contains(layer)) {
							// Inserting at index 0 reverses the pending order: A then B become B,
							// A.
							activeLayers.add(0, layer);
						}
					}
				}
				pendingAddLayers.clear();
			}
		}
	}

	public void requestClear() {
		synchronized (pendingRemoveLayers) {
			// Set under the remove lock, so it cannot change while applyPendingChanges is checking
			// it.
			clearRequested.set(true);
		}
	}

	public void seekAll(long v) {
		for (LSOAudioLayer layer : (ArrayList<LSOAudioLayer>) this.activeLayers) {
			layer.seekTo(v); 
		}
	}
}
