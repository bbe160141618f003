/*
 * Keeps the current level on the Java side, looks up the named uniform when the program arrives,
 * and queues the mapped value on each change and again at initialization. Subclasses supply only
 * the shader, the uniform name, the range and, if needed, a mapping through toUniform.
 */
package com.lansosdk.LanSongFilter;

import android.opengl.GLES20;

/**
 * 调节一个数值的滤镜(亮度, 对比度...): minLevel..maxLevel, defaultLevel时画面不变.
 * 数值传给着色器里名为uniformName的float.
 */
abstract class LevelFilter extends LanSongFilter {

    /**
     * minLevel and maxLevel are exposed for callers; setLevel does not clamp to them.
     */
    public final float minLevel;
    public final float maxLevel;
    public final float defaultLevel;

    private final String uniformName;
    private int levelLocation = -1;
    private float level;

    LevelFilter(String fragmentShader, String uniformName, float minLevel, float maxLevel, float defaultLevel) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.uniformName = uniformName;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.defaultLevel = defaultLevel;
        this.level = defaultLevel;
    }

    @Override
    public void onInit(int programId) {
        super.onInit(programId);
        levelLocation = GLES20.glGetUniformLocation(programId, uniformName);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored level again, so a level set before init, whose queued write used
        // location -1, reaches the program.
        setLevel(level);
    }

    public void setLevel(float level) {
        this.level = level;
        setFloat(levelLocation, toUniform(level));
    }

    /**
     * 把调节值换成着色器用的值, 默认不变.
     */
    protected float toUniform(float level) {
        return level;
    }
}
