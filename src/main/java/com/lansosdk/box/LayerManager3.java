/*
 * Keeps GL sub-layers in three lists: addedLayers queues new layers, pendingLayers queues layers
 * to release, and activeLayers holds those drawn. createLayer, createPlainLayer and
 * addPendingLayer touch only the queues, each under that list's lock. updateLayers applies a dirty
 * full reset, releases pending layers, moves added ones into activeLayers after setting their
 * vertices and size, and refreshes each active texture. The draw, pause, resume and stop methods
 * walk activeLayers without locking.
 */
package com.lansosdk.box;

import java.util.ArrayList;

public final class LayerManager3 {

    private int width, height;
    private int viewWidth;
    private int viewHeight;

    private ArrayList pendingLayers;
    private ArrayList addedLayers;
    private ArrayList activeLayers;
    /**
     * Output shader type; applyShader picks the vertex set from it.
     */
    private int shaderType = 1;

    /**
     * 创建一个SDK图层管理器.
     *
     * @param layerWidth            Gl View渲染的宽度
     * @param layerHeight           GL view渲染的高度
     * @param outputShaderType 需要和主合成层的保持一致.
     */
    public LayerManager3(int layerWidth, int layerHeight, int outputShaderType) {

        width = layerWidth;
        height = layerHeight;

        pendingLayers = new ArrayList();
        addedLayers = new ArrayList();
        activeLayers = new ArrayList();

        shaderType = outputShaderType;
    }

    // 为 true 时, 下次 updateLayers 会释放全部已加入的图层
    private boolean dirty = false;

    /**
     * 在初始化之后调用,加载sub layers
     */
    protected void updateLayers() {

        // The dirty flag shares this lock with pendingLayers, and markDirty takes it too.
        synchronized (pendingLayers) {
            if (dirty) {

                // Walks backwards so that removing by index does not shift entries still to be
                // visited.
                int count = activeLayers.size();
                for (int n = count - 1; n >= 0; n--) {
                    SubLayer layer = (SubLayer) activeLayers.get(n);
                    layer.release();
                    activeLayers.remove(n);
                }

                activeLayers.clear();
                pendingLayers.clear();

                dirty = false;
            }

            if (pendingLayers.size() > 0) {

                for (int i = pendingLayers.size() - 1; i >= 0; i--) {
                    SubLayer layer = (SubLayer) pendingLayers.get(i);

                    // A pending layer is dropped from the drawn list before release; one that was
                    // never active is still released.
                    if (activeLayers.contains(layer)) {
                        activeLayers.remove(layer);
                    }
                    layer.release();
                    pendingLayers.remove(i);
                }
                pendingLayers.clear();
            }
        }

        synchronized (addedLayers) {
            if (addedLayers.size() > 0) {

                for (int n = 0; n < addedLayers.size(); n++) {
                    SubLayer layer = (SubLayer) addedLayers.get(n);
                    applyShader(layer);
                    // The contains check stops a layer queued twice from being drawn twice.
                    if (!activeLayers.contains(layer))
                        activeLayers.add(layer);
                }
                addedLayers.clear();
            }
        }

        // Runs after the queues are applied, so a layer added in this call has its texture updated
        // in the same pass.
        for (int i = 0; i < activeLayers.size(); i++) {
            ((SubLayer) activeLayers.get(i)).updateTexture();
        }
    }

    private void applyShader(SubLayer layer) {

        int texShaderType = shaderType;
        // Types 1, 3, 6, 7, 8 and 9 use LAYER_VERTICES; every other type uses DEFAULT_VERTICES.
        if (texShaderType == 3 ||
                texShaderType == 8 ||
                texShaderType == 7 ||
                texShaderType == 6 ||
                texShaderType == 9 ||
                texShaderType == 1) {

            layer.initRender(new QuadVertices(GlConstants.LAYER_VERTICES)); //普通小图层使用 LAYER_VERTICES
        } else {
            layer.initRender(new QuadVertices(GlConstants.DEFAULT_VERTICES));
        }

        // viewWidth and viewHeight stay 0 until setViewSize is called, so layers set up before
        // then get a zero size.
        layer.updateSize(viewWidth, viewHeight);

    }

    protected void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * 创建一个带纹理的图层.
     */
    public SubLayer createLayer(boolean isInputSurfaceOfSdk) {
        // The layer is only queued; it joins activeLayers at the next updateLayers.
        SubLayer layer = new SubLayer(width, height, isInputSurfaceOfSdk);

        synchronized (addedLayers) {
            addedLayers.add(layer);
        }
        layer.updateSize(viewWidth, viewHeight);

        layer.initLayer();

        return layer;
    }

    public void addPendingLayer(SubLayer layer) {
        if (layer != null) {
            synchronized (pendingLayers) {
                pendingLayers.add(layer);
            }
        }
    }

    protected void releaseLayers() {
        // Only disables drawing; the layers stay in activeLayers and are not released.
        int n = activeLayers.size();
        for (int i = 0; i < n; i++) {
            ((SubLayer) activeLayers.get(i)).disableDraw();
        }
    }

    /**
     * 绘制全部子图层.
     *
     * @param lastTexIndex 图层未启用时使用的纹理
     * @param outTexIndex  图层启用时使用的纹理
     */
    protected void drawLayers(int lastTexIndex, int outTexIndex) {
        int n = activeLayers.size();
        for (int i = 0; i < n; i++) {
            SubLayer layer = ((SubLayer) activeLayers.get(i));
            // For example, with lastTexIndex 3 and outTexIndex 5, enabled layers draw with 5 and
            // disabled ones with 3.
            if (layer.isEnabled()) {
                layer.setTextureIndex(outTexIndex);
            } else {
                layer.setTextureIndex(lastTexIndex);
            }
            layer.drawLayer();
        }
    }

    public void renderLayers() {
        int n = activeLayers.size();
        for (int i = 0; i < n; i++) {
            ((SubLayer) activeLayers.get(i)).drawLayer();
        }
    }

    protected boolean hasActiveLayer() {
        for (int i = 0; i < activeLayers.size(); i++) {
            SubLayer layer = (SubLayer) activeLayers.get(i);
            if (layer.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 暂停子图层
     */
    public void pauseLayers() {

        int n = activeLayers.size();
        for (int i = 0; i < n; i++) {
            ((SubLayer) activeLayers.get(i)).prepareTransform();
        }
    }

    /**
     * 重新加载子图层.
     */
    public void resumeLayers() {

        int n = activeLayers.size();
        for (int i = 0; i < n; i++) {
            ((SubLayer) activeLayers.get(i)).finishTransform();
        }

    }

    public void stopLayers() {

        int n = activeLayers.size();
        for (int i = 0; i < n; i++) {
            ((SubLayer) activeLayers.get(i)).getRender().setFlip(false, false);
        }

    }

    /**
     * 创建一个子图层, 在下次 updateLayers 时加入.
     */
    public SubLayer createPlainLayer() {

        SubLayer layer = new SubLayer(width, height);

        synchronized (addedLayers) {
            addedLayers.add(layer);
        }
        layer.updateSize(viewWidth, viewHeight);

        layer.initLayer();

        return layer;
    }

    /**
     * 创建一个子图层, 并直接加入当前图层列表.
     */
    public SubLayer createActiveLayer() {
        // Skips the queue: the vertices are set and the layer joins activeLayers at once, without
        // taking any lock.
        SubLayer layer = new SubLayer(width, height);
        applyShader(layer);

        activeLayers.add(layer);
        return layer;
    }

    public int activeLayerCount() {
        return activeLayers.size();
    }

    /**
     * 标记在下次 updateLayers 时释放全部图层
     */
    public void markDirty() {

        synchronized (pendingLayers) {
            dirty = true;
        }
    }

    /**
     * 清空全部, 包括添加 和 支持的图层
     */
    protected  void recycleLayers() {
        // Releases queued layers that never reached activeLayers, then every active layer;
        // activeLayers keeps its entries.
        synchronized (addedLayers) {
            if (addedLayers.size() > 0) {
                for (int n = 0; n < addedLayers.size(); n++) {
                    SubLayer layer = (SubLayer) addedLayers.get(n);
                    layer.release();
                }
                addedLayers.clear();
            }
        }
        for (int n = 0; n < activeLayers.size(); n++) {
            SubLayer layer = (SubLayer) activeLayers.get(n);
            layer.release();
        }
    }
}
