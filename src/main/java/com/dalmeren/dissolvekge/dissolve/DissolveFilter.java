/*
 * A LanSongFilter with red, green, blue and alpha uniforms limited to the range 0 to 1. Values set
 * before the GL program exists are kept in fields, because uniform locations are only known after
 * onInit looks them up; initialized marks that point. Both onInit variants do the same lookup and
 * push.
 */
package com.dalmeren.dissolvekge.dissolve;

import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class DissolveFilter extends LanSongFilter {
	private float red;
	private float green;
	private float blue;

	public DissolveFilter() {
		// All four channels default to 1.
		this(1f, 1f, 1f, 1f);
	}

	public void setAlpha(float alpha) {
		clamp(alpha);
		if (initialized) {
			setFloat(alphaLocation, alpha);
		}
	}

	private int alphaLocation;
	public void setBlue(float blue) {
		this.blue = clamp(blue);
		if(initialized) {
			setFloat(blueLocation,this.blue);
		}
	}

	private int blueLocation;
	public void setGreen(float green) {
		this.green = clamp(green);
		if(initialized) {
			setFloat(greenLocation,this.green);
		}
	}

	private int greenLocation;
	public void setRed(float red) {
		this.red = clamp(red);
		if(initialized) {
			setFloat(redLocation,this.red);
		}
	}

	private int redLocation;

	@Override
	public void onInit(int programId) {
		super.onInit(programId);
		// Locations can only be queried once the program is linked, which is why the setters skip
		// GL calls until this has run.
		redLocation = GLES20.glGetUniformLocation(getProgram(), "red");
		greenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
		blueLocation = GLES20.glGetUniformLocation(getProgram(), "blue");
		alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
		initialized = true;
		setRed(red);
		setGreen(green);
		setBlue(blue);
		setAlpha(blue);
	}

	private boolean initialized = false;

	public DissolveFilter(float red, float green, float blue, float alpha) {
		// While the constructor runs, initialized is still false, so these setters only store the
		// values.
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}", "  varying highp vec2 textureCoordinate;\n  \n  uniform highp float red;\n  uniform highp float green;\n  uniform highp float blue;\n  uniform highp float alpha;\n  \n  void main()\n  {\n      highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n      \n      gl_FragColor = vec4(textureColor.r,textureColor.g, textureColor.b, textureColor.a);\n  }\n");
		setRed(red);
		setGreen(green);
		setBlue(blue);
		setAlpha(alpha);
	}

	@Override
	public void onInit() {
		super.onInit();
		redLocation = GLES20.glGetUniformLocation(getProgram(), "red");
		greenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
		blueLocation = GLES20.glGetUniformLocation(getProgram(), "blue");
		alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
		initialized = true;
		setRed(red);
		setGreen(green);
		setBlue(blue);
		setAlpha(blue);
	}



	/**
	 * Limits a value to the range 0 to 1, for example 1.3 to 1.0 and -0.2 to 0.0.
	 */
	private static float clamp(float x) {
		return (x > 1.0f ? 1.0f : (x < 0.0f ? 0.0f : x));
	}

	@Override
	public String getFragmentShader() {
		// Unlike the text passed to the constructor, this shader writes one minus the texture
		// alpha.
		return "  varying highp vec2 textureCoordinate;\n  \n  uniform highp float red;\n  uniform highp float green;\n  uniform highp float blue;\n  uniform highp float alpha;\n  \n  void main()\n  {\n      highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n      \n      gl_FragColor = vec4(textureColor.r,textureColor.g, textureColor.b, 1.0-textureColor.a);\n  }\n";
	}
}
