package com.lansosdk.LanSongFilter;

/**
 * 色调: 在YIQ色彩空间里把色相旋转0..360度, 0为原图.
 */
public class LanSongHueFilter extends LevelFilter {

    public LanSongHueFilter() {
        super("varying highp vec2 textureCoordinate;\n"
                + "uniform mediump float hueAdjust;\n"
                + "const highp vec4 kRGBToYPrime = vec4(0.299, 0.587, 0.114, 0.0);\n"
                + "const highp vec4 kRGBToI = vec4(0.595716, -0.274453, -0.321263, 0.0);\n"
                + "const highp vec4 kRGBToQ = vec4(0.211456, -0.522591, 0.31135, 0.0);\n"
                + "const highp vec4 kYIQToR = vec4(1.0, 0.9563, 0.6210, 0.0);\n"
                + "const highp vec4 kYIQToG = vec4(1.0, -0.2721, -0.6474, 0.0);\n"
                + "const highp vec4 kYIQToB = vec4(1.0, -1.1070, 1.7046, 0.0);\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    highp float yPrime = dot(color, kRGBToYPrime);\n"
                + "    highp float i = dot(color, kRGBToI);\n"
                + "    highp float q = dot(color, kRGBToQ);\n"
                + "    highp float hue = atan(q, i) - hueAdjust;\n"
                + "    highp float chroma = sqrt(i * i + q * q);\n"
                + "    highp vec4 yiq = vec4(yPrime, chroma * cos(hue), chroma * sin(hue), 0.0);\n"
                + "    gl_FragColor = vec4(dot(yiq, kYIQToR), dot(yiq, kYIQToG), dot(yiq, kYIQToB), color.a);\n"
                + "}", "hueAdjust", 0.0f, 360.0f, 0.0f);
    }

    /**
     * Wraps the level into one turn, then converts it: 450 gives 450 % 360 = 90, about 1.5708
     * radians; a negative level stays negative, for example -90 gives -1.5708, which simply turns
     * the angle the other way.
     */
    @Override
    protected float toUniform(float level) {
        return (float) Math.toRadians(level % 360.0f);
    }
}
