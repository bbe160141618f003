/*
 * Provides a shared ±0.5 quad and a texture-coordinate buffer whose base runs v top-down against
 * the vertex order. flipVertical rebuilds the buffer from that base with every v toggled, giving
 * {0,0,1,0,0,1,1,1}. Since it always starts from the base, repeated calls give the same result.
 */
package com.lansosdk.box;

import java.nio.FloatBuffer;

public final class VertexGeometry {
	private static final float[] vertexCoords = { -0.5f, -0.5f, 0.5f, -0.5f,
			-0.5f, 0.5f, 0.5f, 0.5f, };

	private float[] texCoords;
	
	private static final float[] baseTexCoords = { 0.0f, 1.0f, 1.0f, 1.0f,//左下、右下 
			0.0f, 0.0f, 1.0f, 0.0f, };//左上、右上 ,与OpenGL的坐标刚好是 上下反的; 

	private static final FloatBuffer vertexBuffer = GlHelper.createFloatBuffer(vertexCoords);

	FloatBuffer texBuffer;

	private float[] sourceTexCoords;

	public VertexGeometry() {
		sourceTexCoords = baseTexCoords;
		texCoords = sourceTexCoords;
		texBuffer = GlHelper.createFloatBuffer(texCoords);
	}

	
	private static float toggleZero(float f) {
		// 0 becomes 1 and any other value becomes 0.
		return f == 0 ? 1.0F : 0;
	}

	public static int getCoordCount() {
		return 4;
	}

	/**
	 * 上下翻转
	 */
	protected final void flipVertical() {
		texCoords =  new float[] { sourceTexCoords[0],toggleZero(sourceTexCoords[1]), sourceTexCoords[2],
				toggleZero(sourceTexCoords[3]), sourceTexCoords[4],	toggleZero(sourceTexCoords[5]), 
				sourceTexCoords[6],	toggleZero(sourceTexCoords[7]), };
		
		texBuffer = GlHelper.createFloatBuffer(texCoords);
	}

	public static FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}
}
