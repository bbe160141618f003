package com.lansosdk.box;

/**
 * 
 * 此类用在用户需要移动图层位置时调用使用; 和Add时的Builder 不同的是, 具体参考,图层顺序问题中的 图层移动范例.
 */
public final class LayerMove {

	/**
	 * 当前要移动的图层
	 */
	public final Layer layer;
	
	/**
	 * 将图层移动到哪个下面(即对要移动的图层来讲, 地位更高);
	 */
	public final Layer otherLayer;
	
	/**
	 * 将图层移动到哪个位置;
	 */
	public final int  layerIndex;
	/**
	 * 移动的方式,即移动到某个index 下,还是某个layer的下面;
	 */
	public final int mode;
	
	
	/**
	 * 构造函数
	 * 
	 * @param layer	将图层layer 移动到图层otherLayer 的下面;
	 */
	public LayerMove(Layer layer, Layer otherLayer){
		// Mode 1 means "move under otherLayer", and layerIndex is not meaningful here.
		this.layer=layer;
		this.otherLayer=otherLayer;
		this.layerIndex=0;
		mode=1;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param layer	将要移动的图层
	 * @param layerIndex	移动到 某个指定的位置;(对应的是setLayerList中的数组顺序)
	 */
	public LayerMove(Layer layer, int layerIndex){
		// Mode 0 means "move to layerIndex", and otherLayer is left null.
		this.layer=layer;
		this.otherLayer=null;
		this.layerIndex=layerIndex;
		this.mode=0;
	}
	
}
