/*
 * Passes each pixel from RGB to YIQ and back, makes an overlay blend of it with a fixed warm
 * orange, and mixes the original with that overlay by a weight taken from the temperature. Below
 * 5000 the weight is negative, which pushes the color away from the warm tone; above 5000 it is
 * positive.
 */
package com.lansosdk.LanSongFilter;

/**
 * 白平衡: 色温2000..8000K, 5000为原图; 低于5000偏冷, 高于5000偏暖.
 */
public class LanSongWhiteBalanceFilter extends LevelFilter {

    public LanSongWhiteBalanceFilter() {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform lowp float temperature;\n"
                + "const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n"
                + "const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n"
                + "const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec3 rgb = YIQtoRGB * (RGBtoYIQ * source.rgb);\n"
                + "    lowp vec3 processed = vec3(\n"
                + "        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))),\n"
                + "        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n"
                + "        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n"
                + "    gl_FragColor = vec4(mix(rgb, processed, temperature), source.a);\n"
                + "}", "temperature", 2000.0f, 8000.0f, 5000.0f);
    }

    @Override
    protected float toUniform(float level) {
        // The slope is steeper below 5000 than above it: 2000 gives 0.0004 × -3000 = -1.2, 8000
        // gives 0.00006 × 3000 = 0.18, and 5000 gives 0, so mix returns the original color.
        return level < 5000.0f ? 0.0004f * (level - 5000.0f) : 0.00006f * (level - 5000.0f);
    }
}
