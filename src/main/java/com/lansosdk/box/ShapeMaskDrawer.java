/*
 * Draws a texture with a shader program that takes four channel factors plus circle, rectangle,
 * feather and border uniforms. The constructor builds the program with
 * LayerShader.createProgram(0) and looks up every handle; setters store values under the object's
 * lock and draw uploads them before binding the texture and vertex data and drawing. Enabling the
 * circle clears the rectangle flag and the reverse. Feather, softness and border values are
 * uploaded only on the draw after they change, tracked by uniformsDirty.
 */
package com.lansosdk.box;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class ShapeMaskDrawer {
	private int alphaHandle = -1;
	/**
	 * Channel factors start at 1 and are uploaded on every draw; setAlphaPercent sets all four
	 * together.
	 */
	private float alphaValue = 1.0f;

	private int redHandle = -1;
	private float redValue = 1.0f;

	private int greenHandle = -1;
	private float greenValue = 1.0f;

	private int blueHandle = -1;
	private float blueValue = 1.0f;

	private int programHandle;
	private int positionHandle;
	private int texCoordHandle;
	private int mvpMatrixHandle;
	private int texMatrixHandle;
	private int texMatrix2Handle;
	private int srcWidth;
	private int srcHeight;

	private int circleCenterHandle = -1;
	private int circleRadiusHandle = -1;
	private int aspectRatioHandle = -1;
	private int rectLeftHandle = -1;
	private int rectRightHandle = -1;
	private int rectBottomHandle = -1;
	private int rectTopHandle = -1;
	private int rectEnabledHandle = -1;
	private int circleEnabledHandle = -1;
	private int featherHandle = -1;
	private int featherWidthHandle = -1;
	private int softnessHandle = -1;
	private int borderRedHandle = -1;
	private int borderGreenHandle = -1;
	private int borderBlueHandle = -1;
	private int borderAlphaHandle = -1;

	/**
	 * feather and featherScaled feed separate uniforms; once a size is known featherScaled is
	 * feather times width over height, so 0.02 at 1920x1080 gives about 0.0356.
	 */
	private float feather = 0.02f;
	private float featherScaled = 0.01f;
	private float softness = 0.01f;
	private float borderRed = 1.0f;
	private float borderGreen = 0.0f;
	private float borderBlue = 0.0f;
	private float borderAlpha = 1.0f;
	/**
	 * Set by setFeather and setBorder; draw uploads the feather, softness and border uniforms only
	 * while this is true, then clears it.
	 */
	private boolean uniformsDirty = false;

	/**
	 * Defaults: a circle centred at (0.5, 0.5) with radius 0.2 and a rectangle from 0.25 to 0.75
	 * on both axes, with neither enabled.
	 */
	private PointF circleCenter = new PointF(0.5f, 0.5f);
	private float circleRadius = 0.2f;
	private float aspectRatio = 1.0f;
	private float rectLeft = 0.25f;
	private float rectRight = 0.75f;
	private float rectBottom = 0.25f;
	private float rectTop = 0.75f;
	private float rectEnabled = 0.0f;
	private float circleEnabled = 0.0f;
	private int textureTarget = GLES20.GL_TEXTURE_2D;

	public ShapeMaskDrawer() 
	{

		programHandle = LayerShader.createProgram(0);

		// On a zero handle the constructor returns early and every optional handle stays -1, so
		// the setters and the optional uploads in draw are skipped.
		if (programHandle == 0)
		{ 
			LSOLog.e("Unable to get value1 or value2");
			return;
		}

		positionHandle = LayerShader.getPostion(programHandle);
		texCoordHandle = LayerShader.getTexCoord(programHandle);
		mvpMatrixHandle = LayerShader.getPMatrix(programHandle);
		texMatrixHandle = LayerShader.getTMatrix(programHandle);
		texMatrix2Handle = GLES20.glGetUniformLocation(programHandle, "uTexMatrix2");

		alphaHandle = LayerShader.getAlphaHandler(programHandle);
		// Negative lookups are normalised to -1, the value every setter and draw check against.
		if (alphaHandle < 0) {
			alphaHandle = -1;
		}

		redHandle = LayerShader.getRedHandler(programHandle);
		if (redHandle < 0) 
		{
			redHandle = -1;
		}

		greenHandle = LayerShader.getGreenHandler(programHandle);
		if (greenHandle < 0) {
			greenHandle = -1;
		}

		blueHandle = LayerShader.getBlueHandler(programHandle);
		if (blueHandle < 0) 
		{
			blueHandle = -1;
		}

		// The cen1 to cen16 results fill the shape and border handle fields in declaration order.
		circleCenterHandle = LayerShader.cen1(programHandle);
		circleRadiusHandle = LayerShader.cen2(programHandle);
		aspectRatioHandle = LayerShader.cen3(programHandle);
		rectLeftHandle = LayerShader.cen4(programHandle);
		rectRightHandle = LayerShader.cen5(programHandle);
		rectBottomHandle = LayerShader.cen6(programHandle);
		rectTopHandle = LayerShader.cen7(programHandle);
		rectEnabledHandle = LayerShader.cen8(programHandle);
		circleEnabledHandle = LayerShader.cen9(programHandle);
		featherHandle = LayerShader.cen10(programHandle);
		featherWidthHandle = LayerShader.cen11(programHandle);
		softnessHandle = LayerShader.cen12(programHandle);
		borderRedHandle = LayerShader.cen13(programHandle);
		borderGreenHandle = LayerShader.cen14(programHandle);
		borderBlueHandle = LayerShader.cen15(programHandle);
		borderAlphaHandle = LayerShader.cen16(programHandle);
	}

	public final void release() 
	{
		LayerShader.releaseProgramHandler(programHandle);
		programHandle = -1;
	}

	/**
	 * Sets alpha and all three color factors to the same percent; values outside 0..1 are logged
	 * and ignored, and nothing happens without an alpha uniform.
	 */
	public final void setAlphaPercent(float percent) {
		if (alphaHandle != -1) {
			synchronized (this) {
				if (percent >= 0.0f && percent <= 1.0f) {
					alphaValue = percent;
					this.redValue = percent;
					this.greenValue = percent;
					this.blueValue = percent;
				} else {
					LSOLog.w("percent is INVALID VALUE, not work.!!!!");
				}
			}
		}
	}

	protected final void setCircle(float radius, PointF centerPoint) {
		// Needs a non-negative radius and a centre with both coordinates above zero, so a centre
		// at x = 0 is rejected with an error log and the previous shape flags stay as they were.
		if (circleCenterHandle != -1 && radius >= 0.0f && centerPoint != null && centerPoint.x > 0 && centerPoint.y > 0) 
		{
			synchronized (this) 
			{

				this.circleCenter = new PointF(centerPoint.x, centerPoint.y);
				this.circleRadius = radius;
				this.circleEnabled = 1.0f;
				this.rectEnabled = 0.0f;
			}
		} 
		else 
		{
			LSOLog.e("set circle image error!");
		}
	}

	protected final void setRect(float left, float right, float bottom, float top) 
	{
		// Requires right >= left and top >= bottom; a valid call enables only the rectangle, while
		// a failed one disables both shapes.
		if (rectLeftHandle != -1 && rectTopHandle != -1 && right >= left && top >= bottom) 
		{
			synchronized (this)
			{
				this.rectLeft = left;
				this.rectRight = right;
				this.rectBottom = bottom;
				this.rectTop = top;
				this.rectEnabled = 1.0f;
				this.circleEnabled = 0.0f;
			}
		} 
		else
		{
			this.rectEnabled = 0.0f;
			this.circleEnabled = 0.0f;
			LSOLog.e("set rect image error!");

		}
	}

	protected final void setFeather(float feather, float red, float green, float blue, float alpha) 
	{
		synchronized (this)
		{
			this.feather = feather;
			// featherScaled follows a new feather only once a positive size is known; before that
			// it keeps its previous value.
			if (srcHeight > 0 && srcWidth > 0)
			{
				this.featherScaled = feather * ((float) srcWidth / (float) srcHeight);
			}
			this.borderRed = red;
			this.borderGreen = green;
			this.borderBlue = blue;
			this.borderAlpha = alpha;
			this.uniformsDirty = true;
		}
	}

	protected final void setBorder(float softness, float red, float green, float blue, float alpha) {
		synchronized (this) {
			this.softness = softness;
			this.borderRed = red;
			this.borderGreen = green;
			this.borderBlue = blue;
			this.borderAlpha = alpha;
			this.uniformsDirty = true;
		}
	}

	/**
	 * aspectRatio is height over width, for example 1080 / 1920 = 0.5625, and featherScaled is
	 * recomputed from the current feather; non-positive sizes are stored but change neither value.
	 */
	protected final void setSize(int width, int height) {
		this.srcWidth = width;
		this.srcHeight = height;
		if (this.srcHeight > 0 && this.srcWidth > 0) {
			this.aspectRatio = (float) this.srcHeight / (float) this.srcWidth;
			this.featherScaled = this.feather * ((float) this.srcWidth / (float) this.srcHeight);
		}
	}

	/**
	 * coordCount is the component count per vertex, and first is the only value given to
	 * LayerShader.drawArrays, the same call MaskBlendFramebuffer makes with its vertex count of 4.
	 */
	public final void draw(float[] PMatrix, FloatBuffer vertexBuffer, int first, int coordCount, int vertexStride,
			float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
		GlApi.setStateFlag(programHandle);

		if (alphaHandle != -1) {
			synchronized (this) {
				GlApi.setUniform1f(alphaHandle, alphaValue);
			}
		}
		if (redHandle != -1) {
			synchronized (this) {
				GlApi.setUniform1f(redHandle, redValue);
			}
		}

		if (greenHandle != -1) {
			synchronized (this) {
				GlApi.setUniform1f(greenHandle, greenValue);
			}
		}

		if (blueHandle != -1) {
			synchronized (this) {
				GlApi.setUniform1f(blueHandle, blueValue);
			}
		}

		// The whole circle and rectangle set is uploaded on every draw, gated only on the two
		// circle handles.
		if (circleCenterHandle != -1 && circleRadiusHandle != -1) {
			synchronized (this) {

				float circleCenterV[] = new float[2];
				circleCenterV[0] = circleCenter.x;
				circleCenterV[1] = circleCenter.y;
				GlApi.setUniform2fv(circleCenterHandle, circleCenterV);

				GlApi.setUniform1f(circleRadiusHandle, circleRadius);
				GlApi.setUniform1f(aspectRatioHandle, aspectRatio);
				GlApi.setUniform1f(rectLeftHandle, rectLeft);
				GlApi.setUniform1f(rectRightHandle, rectRight);
				GlApi.setUniform1f(rectBottomHandle, rectBottom);
				GlApi.setUniform1f(rectTopHandle, rectTop);
				GlApi.setUniform1f(rectEnabledHandle, rectEnabled);
				GlApi.setUniform1f(circleEnabledHandle, circleEnabled);
			}
		}

		synchronized (this) 
		{
			if (this.uniformsDirty) 
			{
				// uniformsDirty is cleared even when these handles are missing, so the values are
				// not uploaded on any later draw until a setter runs again.
				if (softnessHandle != -1 && borderRedHandle != -1)
				{
					GlApi.setUniform1f(softnessHandle, softness);
					GlApi.setUniform1f(featherHandle, feather);
					GlApi.setUniform1f(featherWidthHandle, featherScaled);
					GlApi.setUniform1f(borderRedHandle, borderRed);
					GlApi.setUniform1f(borderGreenHandle, borderGreen);
					GlApi.setUniform1f(borderBlueHandle, borderBlue);
					GlApi.setUniform1f(borderAlphaHandle, borderAlpha);
				}
				this.uniformsDirty = false;
			}
		}

		GlApi.useProgram(GLES20.GL_TEXTURE0);
		GlApi.bindTexture(textureTarget, textureId);
		GlApi.setUniformMatrix4(mvpMatrixHandle, PMatrix);
		GlApi.setUniformMatrix4(texMatrixHandle, texMatrix);
		GlApi.disableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, coordCount, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

		GlApi.disableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);

		LayerShader.drawArrays(first);

		GlApi.disableCapability(positionHandle);
		GlApi.disableCapability(texCoordHandle);
		GlApi.bindTexture(textureTarget, 0);
		GlApi.setStateFlag(0);

	}

	/**
	 * Changes only the red factor; out-of-range values are logged and ignored, and the green and
	 * blue setters below follow the same rule.
	 */
	public final void setRedPercent(float percent) {
		if (redHandle != -1) {
			synchronized (this) {
				if (percent >= 0.0f && percent <= 1.0f) {
					this.redValue = percent;
				} else {
					LSOLog.w("percent is INVALID VALUE, not work.!!!!");
				}
			}
		}
	}

	public final void setGreenPercent(float percent) {
		if (greenHandle != -1) {
			synchronized (this) {
				if (percent >= 0.0f && percent <= 1.0f) {
					this.greenValue = percent;
				} else {
					LSOLog.w("percent is INVALID VALUE, not work.!!!!");
				}
			}
		}
	}

	public final void setBluePercent(float percent) {
		if (blueHandle != -1) {
			synchronized (this) {
				if (percent >= 0.0f && percent <= 1.0f) {
					this.blueValue = percent;
				} else {
					LSOLog.w("percent is INVALID VALUE, not work.!!!!");
				}
			}
		}
	}
}
