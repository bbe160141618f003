/*
 * Draws an external texture over a fixed four-vertex quad, with one of three texture-coordinate
 * tables. The constructor only picks the table: textureCoordsRot90 for 90, textureCoordsRot270 for
 * 270 and textureCoords for any other value. init() must run before draw(). It compiles and links
 * the program, stores the attribute locations, and creates the external texture whose id
 * getTextureId() returns. draw() first logs stale errors, then binds that texture, points both
 * attributes at the shared vertex buffer and the chosen table, and passes the vertex count.
 */
package com.lansosdk.box;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/*package*/ final class OesTextureDrawer
{
	private static final float vertexCoords[];
	private static final float textureCoordsRot90[];
	private static final float textureCoordsRot270[];
	private static final float textureCoords[];
	private static final FloatBuffer vertexBuffer;
	/**
	 * These locations are static, so every instance shares the ones set by the most recent
	 * successful init(). The static block starts them at -1.
	 */
	private static int positionLocation;
	private static int textureCoordLocation;
	private int program;
	private FloatBuffer textureCoordBuffer;
	private int textureId;

	protected OesTextureDrawer(int rotation)
	{
		// -12345 means init() has not created a texture yet, and getTextureId() returns it
		// unchanged until then.
		this.textureId = -12345;
		if (rotation == 90)
			this.textureCoordBuffer = GlHelper.createFloatBuffer(textureCoordsRot90);
		else if (rotation == 270)
			this.textureCoordBuffer = GlHelper.createFloatBuffer(textureCoordsRot270);
		else
			this.textureCoordBuffer = GlHelper.createFloatBuffer(textureCoords);
	}

	/**
	 * Returns the shader id, or 0 when the compile status is 0. In that case the info log is
	 * written and the shader deleted, and callers test the result for 0.
	 */
	private static int compileShader(int type, String source)
	{
		int shader = GlApi.createShader(type);
		GLES20.glShaderSource(shader, source);
		GlApi.compileShader(shader);
		int[] status = new int[1];
		GlApi.getShaderCompileStatus(shader, status);
		if (status[0] == 0)
		{
			LSOLog.e(" " + GlApi.getShaderInfoLog(shader));
			GlApi.deleteShader(shader);
			shader = 0;
		}
		return shader;
	}

	/**
	 * Logs each pending error under op and returns only when GlApi.getLastError() yields 0.
	 */
	private static void checkGlError(String op)
	{
		while (true)
		{
			int error = GlApi.getLastError();
			if (error == 0)
				break;
			LSOLog.e(op + ": glError " + error);
		}
	}

	protected final int getTextureId()
	{
		return this.textureId;
	}

	protected final void draw()
	{
		// Errors left over from earlier calls are logged under this tag before any drawing setup.
		checkGlError("onDrawFrame startPreview");

		GlApi.setClearColor(0.0F, 1.0F, 0.0F, 1.0F);

		GlApi.bindFramebuffer(16384);
		GlApi.setStateFlag(this.program);

		GlApi.useProgram(33984);
		GlApi.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);

		GlApi.disableVertexAttribArray(positionLocation);
		// Both attributes use 2 floats per vertex with stride 0. vertexCoords holds 8 floats,
		// which gives 4 vertices and matches the 4 passed below.
		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

		GlApi.disableVertexAttribArray(textureCoordLocation);
		GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.textureCoordBuffer);

		GlApi.enableVertexAttribArray(4);

		GlApi.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
	}

	protected final void init()
	{
		String vertexShaderSource = " attribute vec4 position;"
				+ " attribute vec4 inputTextureCoordinate;"
				+ " varying vec2 textureCoordinate;"
				+ " void main() {"
				+ "     gl_Position = position;"
				+ "     textureCoordinate = inputTextureCoordinate.xy;"
				+ " }";

		// The fragment shader is compiled only after the vertex shader succeeded.
		int vertexShader = compileShader(35633, vertexShaderSource);

		int newProgram;
		if (vertexShader != 0)
		{
			String fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\n "+
							"varying highp vec2 textureCoordinate;"+
							"uniform samplerExternalOES inputImageTexture; "+
							"void main()"+
							"{"+
							"    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);" +
							"}";
			int fragmentShader = compileShader(35632, fragmentShaderSource);
			if (fragmentShader != 0)
			{
				newProgram = GlApi.createProgram();
				if (newProgram == 0)
				{
					LSOLog.e("Could not create program");
				}

				// Each shader goes to setIntState before linkProgram. A link status other than 1
				// deletes the program and sets newProgram to 0.
				GlApi.setIntState(newProgram, vertexShader);
				checkGlError("glAttachShader");
				GlApi.setIntState(newProgram, fragmentShader);
				checkGlError("glAttachShader");
				GlApi.linkProgram(newProgram);
				int[] linkStatus = new int[1];
				GlApi.getProgramStatus(newProgram, linkStatus);

				if (linkStatus[0] != 1)
				{
					LSOLog.e(GLES20.glGetProgramInfoLog(newProgram));
					GLES20.glDeleteProgram(newProgram);
					newProgram = 0;
				}
			}
			else
				newProgram = 0;
		}
		else
			newProgram = 0;

		// If either compile or the link failed, program is 0 and init() returns here. textureId
		// then stays -12345 and the static locations keep their previous values.
		this.program = newProgram;
		if (this.program == 0)
		{
			LSOLog.e("failed creating program");
			return;
		}

		// These names must match the attributes declared in vertexShaderSource.
		positionLocation = GlApi.getAttribLocation(this.program, "position");

		textureCoordLocation = GlApi.getAttribLocation(this.program, "inputTextureCoordinate");

		int[] textures = new int[1];
		GlApi.genTextures(1, textures, 0);

		this.textureId = textures[0];

		GlApi.bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
		checkGlError("glBindTexture cameraTextureId");

		GlApi.setTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GlApi.setTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GlApi.setTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GlApi.setTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		checkGlError("glTexParameter");
	}

	static
	{
		// Each table lists 4 pairs in the vertex order of vertexCoords: (-1,-1), (1,-1), (-1,1),
		// (1,1). textureCoords maps them to (0,0), (1,0), (0,1), (1,1). The Rot90 table starts at
		// (0,1) and the Rot270 table starts at (1,0).
		vertexCoords = new float[] { -1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F };

		textureCoordsRot90 = new float[] { 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F };

		textureCoordsRot270 = new float[] { 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F };

		textureCoords = new float[] { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F };

		vertexBuffer = GlHelper.createFloatBuffer(vertexCoords);
		
		positionLocation = -1;
		textureCoordLocation = -1;
	}
}
