package com.lansosdk.box;

import com.lansosdk.LanSongAe.AeAnimationSource;
import com.lansosdk.LanSongAe.model.layer.AeLayerEntry;
import com.lansosdk.LanSongAe.render.content.DrawContent;

/**
 * 由AE动画源和图层生成绘制内容的工厂接口.
 */
public interface LayerFactory {
    /**
     * 工厂生成绘制内容的接口.
     *
     * @param source ae精灵
     * @param option 图层
     * @return 返回绘制内容
     */
    DrawContent createLayer(AeAnimationSource source, AeLayerEntry option) ;
}
