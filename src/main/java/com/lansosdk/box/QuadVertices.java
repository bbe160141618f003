/*
 * Holds a quad's vertex and texture-coordinate buffers for one of two layouts. TYPE_A uses a ±0.5
 * quad whose texture v runs top-down; any other type is stored as TYPE_B, with a ±1 quad and
 * bottom-up texture coordinates. The static buffers are shared. scaleVertices, flipTexCoords and
 * the reset methods give this instance new buffers built from the layout's base arrays, so changes
 * never accumulate. Getters expose the current buffers, the unchanged defaults and the fixed
 * layout numbers.
 */
package com.lansosdk.box;

import java.nio.FloatBuffer;

/**
 * texture 是从 左下角开始. 不用用户自己改变.不然会出问题的.
 *							|V
 *	texture0 OXXXXXXX texture2
 *			X		X
 *			X		X
 *			X		X
 *			X		X
 * renderer+--O-----O->U
 *	texture1 OXXXXXXX texture3
 * 
 * 这里几个顶点也是 按照texture的 左下开始的.
 * 0---2
 * |   |
 * 1---3
 */
final public class QuadVertices {
	
	/**
	 * Overwritten in the constructor, where any value other than TYPE_A becomes TYPE_B.
	 */
	private int type=GlConstants.TYPE_B;
	
	private int floatCount;
	private int stride;
	private int components;
	private int byteStride;
	
	private static final float[] vertexCoords = { -0.5f, -0.5f, 0.5f, -0.5f,
		-0.5f,  0.5f, 0.5f,  0.5f, };

	/**
	 * Pairs with vertexCoords corner by corner but with v inverted, so (0,1) sits at the
	 * bottom-left vertex.
	 */
	private static final float[] texCoords = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
		0.0f, 1.0f, 0.0f, };
	
	private  static final FloatBuffer vertexBuffer = GlHelper.createFloatBuffer(vertexCoords);
	private static final FloatBuffer texBuffer = GlHelper.createFloatBuffer(texCoords);
	
	private static final float[] flippedVertexCoords = { -1.0f, -1.0f, //左下;
		1.0f,-1.0f,  //右下
		-1.0f, 1.0f,//左上
		1.0f,  1.0f,  };//右上
	
	private static final float[] flippedTexCoords = { 0.0f, 0.0f,//左下;
	1.0f, 0.0f,//右下
	0.0f, 1.0f,//左上
	1.0f,  1.0f,  };//右上
	
	private static final FloatBuffer flippedVertexBuffer = GlHelper.createFloatBuffer(flippedVertexCoords);
	private static final FloatBuffer flippedTexBuffer = GlHelper.createFloatBuffer(flippedTexCoords);
	
	private FloatBuffer vertexBuf;
	private FloatBuffer texBuf;
	private float[] texCoordsArr;
	
	public QuadVertices(int type){
		this.type=type;
		if(this.type==GlConstants.TYPE_A){
			vertexBuf=vertexBuffer;
			texBuf=texBuffer;
			texCoordsArr=texCoords;
		}else{
			this.type=GlConstants.TYPE_B;
			vertexBuf=flippedVertexBuffer;
			texBuf=flippedTexBuffer;
			texCoordsArr=flippedTexCoords;
		}
		
		components = 2;

		// 2 components × 4 bytes per float gives 8 bytes per vertex; stride is 8 floats / 2 = 4,
		// the number of vertices.
		byteStride = components << 2;
		stride = 8 / components;
		floatCount = 8;
		
	}
	/**
	 * 取反操作.
	 * @param value
	 * @return
	 */
	private static float toggleZero(float value) {
		// Maps exactly 0 to 1 and every other value to 0, so it only inverts coordinates that are
		// 0 or 1.
		if (value == 0) {
			value = 1.0f;
		} else {
			value = 0;
		}
		return value;
	}
	
	/**
	 * hFlip为true则水平翻转(左右颠倒);
	 * vFlip为true则垂直翻转(上下颠倒).
	 */
	private static float[] flipCoords(float[] texCoords, boolean hFlip,
			boolean vFlip) {
		// With neither flag set, the input array itself is returned. With both flags on
		// flippedTexCoords, {0,0,1,0,0,1,1,1} becomes {1,0,0,0,1,1,0,1} after hFlip and
		// {1,1,0,1,1,0,0,0} after vFlip.
		float[] retTexCoords = texCoords;
		if (hFlip) {
			retTexCoords = new float[] { toggleZero(retTexCoords[0]),
					retTexCoords[1], toggleZero(retTexCoords[2]),
					retTexCoords[3], toggleZero(retTexCoords[4]),
					retTexCoords[5], toggleZero(retTexCoords[6]),
					retTexCoords[7], };
		}

		if (vFlip) {
			retTexCoords = new float[] { retTexCoords[0],
					toggleZero(retTexCoords[1]), retTexCoords[2],
					toggleZero(retTexCoords[3]), retTexCoords[4],
					toggleZero(retTexCoords[5]), retTexCoords[6],
					toggleZero(retTexCoords[7]), };
		}
		return retTexCoords;
	}
	/**
	 * 获取顶点缓存.
	 * @return 4个顶点,8个Float(每两个是一个顶点).
	 */
	public final FloatBuffer getVertexBuffer(){
		return vertexBuf;
	}
	
	/**
	 * 改变顶点距离中心点的 距离,可达到缩放的效果
	 * 缩放系数 1,表示原顶点位置, 0表示在中心点.
	 * 缩放系数大于1时不做处理.
	 * @hide
	 * @param xFactor: x轴宽度缩放系数
	 * @param yFactor:y轴高度缩放系数
	 */
	public final void scaleVertices(float xFactor, float yFactor) {
		// Any factor above 1 is rejected. Otherwise the ±1 quad is scaled whatever the type, so
		// factors 0.5 and 1 give x ±0.5 and y ±1; zero and negative factors pass the check.
		if (xFactor > 1 || yFactor > 1) {
			return;
		}
		float[] retVerts = new float[] { flippedVertexCoords[0] * xFactor,
				flippedVertexCoords[1] * yFactor, flippedVertexCoords[2]
						* xFactor, flippedVertexCoords[3] * yFactor,
				flippedVertexCoords[4] * xFactor, flippedVertexCoords[5]
						* yFactor, flippedVertexCoords[6] * xFactor,
				flippedVertexCoords[7] * yFactor, };

		vertexBuf = GlHelper.createFloatBuffer(retVerts);
	}
	
	protected final void flipTexCoords(boolean hFlip, boolean vFlip) {
		// Each call starts from the base coordinates, so calling twice with hFlip true leaves the
		// texture flipped rather than undoing it.
		float[] retTexCoords = flipCoords(texCoordsArr, hFlip, vFlip);
		texBuf = GlHelper.createFloatBuffer(retTexCoords);
	}
	/**默认的顶点FloatBuffer本身.
	 */
	public final FloatBuffer getDefaultVertexBuffer(){
		FloatBuffer ret=null;
		// Always returns the layout's shared buffer, which scaleVertices does not affect.
		if(type==GlConstants.TYPE_A){
			ret=vertexBuffer;
		}else{
			ret=flippedVertexBuffer;
		}
		return ret;
	}
	
	protected final void resetTexCoords() {
		// Resets to a vertical flip of the base; resetTexCoordsDefault restores the base itself.
		float[] retTexCoords = flipCoords(texCoordsArr, false, true);
		texBuf = GlHelper.createFloatBuffer(retTexCoords);
	}
	
	protected final void resetTexCoordsDefault() {
		texBuf = GlHelper.createFloatBuffer(texCoordsArr);
	}
	
	public final FloatBuffer getTexCoordBuffer(){
		return texBuf;
	}
	public final FloatBuffer getDefaultTexBuffer(){
		FloatBuffer ret=null;
		if(type==GlConstants.TYPE_A){
			ret=texBuffer;
		}else{
			ret=flippedTexBuffer;
		}
		return ret;
	}
	public final int getVertexStride(){
		return stride;
	}
	public final int getByteStride(){
		return byteStride;
	}
	public final int getFloatCount(){
		return floatCount;
	}
	public final int getComponentCount(){
		return components;
	}
}
