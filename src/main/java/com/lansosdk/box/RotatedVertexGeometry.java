/*
 * Supplies a shared ±0.5 quad and a per-instance texture-coordinate buffer whose base puts (0,0)
 * at the first vertex. applyFlip builds a flipped buffer from that base, and resetTexBuffer
 * rebuilds the unflipped one. Because every flip starts from the base, flips never stack.
 */
package com.lansosdk.box;

import java.nio.FloatBuffer;

public final class RotatedVertexGeometry {
	/**
	 * Vertices in the order (-0.5,-0.5), (0.5,-0.5), (-0.5,0.5), (0.5,0.5).
	 */
	private static final float[] vertexCoords = { -0.5f, -0.5f, 0.5f, -0.5f,
			-0.5f, 0.5f, 0.5f, 0.5f, };

	private float[] texCoords;
	private static final float[] baseTexCoords = { 0.0f, 0.0f, 1.0f, 0.0f,//左上、右上
		0.0f, 1.0f, 1.0f, 1.0f, };//左下、右下
	
	private static final FloatBuffer vertexBuffer = GlHelper.createFloatBuffer(vertexCoords);

	FloatBuffer texBuffer;

	private float[] sourceTexCoords;

	public RotatedVertexGeometry() {
		sourceTexCoords = baseTexCoords;
		texCoords = sourceTexCoords;
		texBuffer = GlHelper.createFloatBuffer(texCoords);
	}

	
	private static float toggleZero(float f) {
		// 0 becomes 1 and any other value becomes 0.
		return f == 0 ? 1.0F : 0;
	}

	public static int getCoordCount() {
		// The number of vertices in the quad.
		return 4;
	}

	/**
	 * 恢复为未翻转的纹理坐标
	 */
	protected final void resetTexBuffer(){
		texBuffer = GlHelper.createFloatBuffer(sourceTexCoords);
	}
	
	/**
	 * 水平翻转(true为左右颠倒),垂直翻转(true, 为上下颠倒)
	 * @param hFlip
	 * @param vFlip
	 */
	protected final void applyFlip(boolean hFlip, boolean vFlip) {
		// For example, hFlip alone turns {0,0,1,0,0,1,1,1} into {1,0,0,0,1,1,0,1}, swapping the
		// left and right texture columns while keeping rows.
		float[] retTexCoords = sourceTexCoords;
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

		texCoords =retTexCoords;
		texBuffer = GlHelper.createFloatBuffer(texCoords);
	}

	public static FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}
}
