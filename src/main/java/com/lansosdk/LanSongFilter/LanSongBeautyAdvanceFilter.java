/*
 * Smooths an image with a 5x5 average that keeps edges; beautyLevel sets the strength, and the
 * output size sets the sample step.
 */
package com.lansosdk.LanSongFilter;

import android.opengl.GLES20;

/**
 * 磨皮: 与周围颜色相近的像素取平均, 边缘(颜色差大)保留; beautyLevel 0..1, 0为原图.
 */
public class LanSongBeautyAdvanceFilter extends LanSongFilter {

    private float beautyLevel = 0.5f;
    private int levelLocation = -1;
    private int stepLocation = -1;

    public LanSongBeautyAdvanceFilter() {
        // Samples are two texels apart and reach 4 pixels on each side. A neighbour's weight falls
        // from 1 to 0 as its RGB distance from the centre grows to 0.25, so a distance of 0.1
        // gives 0.6. The centre counts twice, before the loop and again at (0, 0).
        super(NO_FILTER_VERTEX_SHADER, "varying highp vec2 textureCoordinate;\n"
                + "uniform highp vec2 singleStepOffset;\n"
                + "uniform lowp float beautyLevel;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    highp vec3 sum = center.rgb;\n"
                + "    highp float total = 1.0;\n"
                + "    for (int x = -2; x <= 2; x++) {\n"
                + "        for (int y = -2; y <= 2; y++) {\n"
                + "            highp vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * singleStepOffset * 2.0).rgb;\n"
                + "            highp float w = 1.0 - min(distance(c, center.rgb) * 4.0, 1.0);\n"
                + "            sum += c * w;\n"
                + "            total += w;\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = vec4(mix(center.rgb, sum / total, beautyLevel), center.a);\n"
                + "}");
    }

    @Override
    public void onInit(int programId) {
        super.onInit(programId);
        levelLocation = GLES20.glGetUniformLocation(programId, "beautyLevel");
        stepLocation = GLES20.glGetUniformLocation(programId, "singleStepOffset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored level again through the location from onInit, so a level set while
        // levelLocation was still -1 takes effect.
        setBeautyLevel(beautyLevel);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (width > 0 && height > 0) {
            setFloatVec2(stepLocation, new float[]{1.0f / width, 1.0f / height});
        }
    }

    /**
     * 设置磨皮程度, 0..1.
     */
    public void setBeautyLevel(float level) {
        this.beautyLevel = level;
        setFloat(levelLocation, level);
    }
}
