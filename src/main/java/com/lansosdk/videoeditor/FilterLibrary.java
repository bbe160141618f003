/*
 * Maps a FilterType to a ready LanSongFilter. A few types return a library filter with a fixed
 * preset level. Most build a fragment shader from a short GLSL body through one of five helpers.
 * color changes each pixel's colour, coordinate moves the sample position, and kernel reads
 * neighbouring pixels. convolution turns nine weights into a kernel body, and blend mixes the
 * frame with the app icon as a second input. All shaders start with HEAD. TexelFilter supplies the
 * pixel size whenever the output size changes.
 */
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongBeautyAdvanceFilter;
import com.lansosdk.LanSongFilter.LanSongBrightnessFilter;
import com.lansosdk.LanSongFilter.LanSongContrastFilter;
import com.lansosdk.LanSongFilter.LanSongExposureFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;
import com.lansosdk.LanSongFilter.LanSongHueFilter;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongSaturationFilter;
import com.lansosdk.LanSongFilter.LanSongScreenBlendFilter;
import com.lansosdk.LanSongFilter.LanSongSepiaFilter;
import com.lansosdk.LanSongFilter.LanSongTwoInputFilter;
import com.lansosdk.LanSongFilter.LanSongWhiteBalanceFilter;

import java.util.Locale;

/**
 * 滤镜库: 按类型建出滤镜. 每个滤镜是一个片元着色器, 参数取固定的预设值.
 * <p>
 * 风格滤镜(AMARO...LORDKELVIN, LOOKUP_AMATORKA)是调色: 对比度, 饱和度, 每个通道的增益和偏移, 暗角.
 * 混合滤镜(BLEND_*)的第二个输入是应用的图标.
 */
public class FilterLibrary {

    public enum FilterType {
        NONE, BEAUTIFUL,
        AMARO, RISE, HUDSON, XPROII, SIERRA, LOMOFI, EARLYBIRD, SUTRO, TOASTER, BRANNAN, INKWELL,
        WALDEN, HEFE, VALENCIA, NASHVILLE, IF1977, LORDKELVIN,
        LanSongMASK, INVERT, PIXELATION, VIGNETTE, HAZE, GLASS_SPHERE, SPHERE_REFRACTION,
        PINCH_DISTORTION, STRETCH_DISTORTION, BULGE_DISTORTION, BRIGHTNESS, LanSongBLUR, SWIRL,
        POSTERIZE, SEPIA, HIGHLIGHT_SHADOW, MONOCHROME, WHITE_BALANCE, EXPOSURE, HUE, GAMMA,
        FALSE_COLOR, COLOR_BALANCE, LEVELS_FILTER_MIN, LOOKUP_AMATORKA, CROSSHATCH, CGA_COLORSPACE,
        KUWAHARA, HALFTONE, OPACITY, RGB, GRAYSCALE, CONTRAST, SATURATION,
        BLEND_DIFFERENCE, BLEND_SOURCE_OVER, BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN,
        BLEND_DISSOLVE, BLEND_EXCLUSION, BLEND_HARD_LIGHT, BLEND_LIGHTEN, BLEND_ADD, BLEND_DIVIDE,
        BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN, BLEND_ALPHA, BLEND_COLOR, BLEND_HUE,
        BLEND_SATURATION, BLEND_LUMINOSITY, BLEND_LINEAR_BURN, BLEND_SOFT_LIGHT, BLEND_SUBTRACT,
        BLEND_CHROMA_KEY, BLEND_NORMAL,
        EMBOSS, THREE_X_THREE_CONVOLUTION, LAPLACIAN, TOON
    }

    /**
     * The context is used only by the blend types, to draw the app icon; a null type fails at the
     * switch.
     */
    public static LanSongFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BEAUTIFUL:
                return new LanSongBeautyAdvanceFilter();
            case AMARO:
                // Arguments to grade are contrast, saturation, three gains, three lifts and
                // vignette. For contrast 1.1, a red of 0.8 becomes (0.8-0.5)*1.1+0.5 = 0.83 before
                // saturation and gain are applied.
                return grade(1.1f, 1.2f, 1.05f, 1.05f, 1.0f, 0.05f, 0.05f, 0.08f, 0f);
            case RISE:
                return grade(0.95f, 1.0f, 1.08f, 1.03f, 0.92f, 0.06f, 0.04f, 0f, 0f);
            case HUDSON:
                return grade(1.1f, 1.0f, 0.92f, 1.0f, 1.1f, 0f, 0.02f, 0.06f, 0.3f);
            case XPROII:
                return grade(1.3f, 1.1f, 1.05f, 1.05f, 0.85f, 0f, 0f, 0.1f, 0.4f);
            case SIERRA:
                return grade(0.9f, 0.8f, 1.05f, 1.0f, 0.95f, 0.08f, 0.06f, 0.05f, 0.2f);
            case LOMOFI:
                return grade(1.4f, 1.3f, 1f, 1f, 1f, 0f, 0f, 0f, 0.5f);
            case EARLYBIRD:
                return grade(0.9f, 0.7f, 1.1f, 1.0f, 0.8f, 0.06f, 0.04f, 0.02f, 0.3f);
            case SUTRO:
                return grade(1.2f, 0.6f, 1.0f, 0.95f, 1.05f, 0f, 0f, 0.02f, 0.6f);
            case TOASTER:
                return grade(1.2f, 1.0f, 1.15f, 0.95f, 0.8f, 0.08f, 0.02f, 0f, 0.4f);
            case BRANNAN:
                return grade(1.3f, 0.7f, 1.05f, 1.0f, 0.9f, 0.04f, 0.04f, 0.02f, 0f);
            case INKWELL:
                // Saturation 0 makes the mix return pure luminance, so the image turns gray;
                // contrast 1.2 then spreads it.
                return grade(1.2f, 0f, 1f, 1f, 1f, 0f, 0f, 0f, 0f);
            case WALDEN:
                return grade(0.95f, 0.9f, 1.05f, 1.05f, 0.9f, 0.06f, 0.06f, 0.02f, 0.2f);
            case HEFE:
                return grade(1.3f, 1.2f, 1.05f, 1.0f, 0.9f, 0f, 0f, 0f, 0.4f);
            case VALENCIA:
                return grade(1.05f, 0.9f, 1.08f, 1.0f, 0.95f, 0.05f, 0.03f, 0.02f, 0f);
            case NASHVILLE:
                return grade(1.1f, 1.0f, 1.05f, 0.95f, 1.05f, 0.08f, 0.04f, 0.08f, 0f);
            case IF1977:
                return grade(1.0f, 0.9f, 1.1f, 1.0f, 1.0f, 0.1f, 0.04f, 0.06f, 0f);
            case LORDKELVIN:
                return grade(1.2f, 1.2f, 1.15f, 1.0f, 0.8f, 0.05f, 0.02f, 0f, 0f);
            case LOOKUP_AMATORKA:
                return grade(1.05f, 1.1f, 1.0f, 1.02f, 0.95f, 0.02f, 0.02f, 0f, 0f);
            case GRAYSCALE:
                // The same gray as INKWELL, but with contrast 1, so the tones are not stretched.
                return grade(1f, 0f, 1f, 1f, 1f, 0f, 0f, 0f, 0f);
            case MONOCHROME:
                // Gray first, then unequal gains tint it: a luminance of 0.5 becomes (0.6, 0.45,
                // 0.3).
                return grade(1f, 0f, 1.2f, 0.9f, 0.6f, 0f, 0f, 0f, 0f);
            case RGB:
                // Only the red gain differs, so red rises by a fifth, e.g. 0.5 to 0.6, before
                // clamping.
                return grade(1f, 1f, 1.2f, 1f, 1f, 0f, 0f, 0f, 0f);
            case COLOR_BALANCE:
                // Neutral except the lifts: red +0.05 and blue -0.05 on every pixel.
                return grade(1f, 1f, 1f, 1f, 1f, 0.05f, 0f, -0.05f, 0f);
            case HAZE:
                // Contrast 0.8 pulls values toward 0.5, and lifts of about 0.15 raise them, which
                // washes the image out.
                return grade(0.8f, 0.9f, 1f, 1f, 1f, 0.15f, 0.15f, 0.18f, 0f);
            case INVERT:
                // Contrast -1 turns (v-0.5)*-1+0.5 into 1-v, so 0.2 becomes 0.8.
                return grade(-1f, 1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f);
            case VIGNETTE:
                // With vignette 1, pixels within 0.3 of the centre keep their value. At the
                // corners (distance about 0.707) smoothstep gives about 0.97, so they drop to
                // about 3% brightness.
                return grade(1f, 1f, 1f, 1f, 1f, 0f, 0f, 0f, 1f);
            case LanSongMASK:
                return new LanSongMaskBlendFilter();
            case BRIGHTNESS: {
                LanSongBrightnessFilter filter = new LanSongBrightnessFilter();
                filter.setLevel(0.2f);
                return filter;
            }
            case CONTRAST: {
                LanSongContrastFilter filter = new LanSongContrastFilter();
                filter.setLevel(1.5f);
                return filter;
            }
            case SATURATION: {
                LanSongSaturationFilter filter = new LanSongSaturationFilter();
                filter.setLevel(1.5f);
                return filter;
            }
            case EXPOSURE: {
                LanSongExposureFilter filter = new LanSongExposureFilter();
                filter.setLevel(0.5f);
                return filter;
            }
            case HUE: {
                LanSongHueFilter filter = new LanSongHueFilter();
                filter.setLevel(90f);
                return filter;
            }
            case WHITE_BALANCE: {
                LanSongWhiteBalanceFilter filter = new LanSongWhiteBalanceFilter();
                filter.setLevel(4000f);
                return filter;
            }
            case SEPIA:
                return new LanSongSepiaFilter();
            case LanSongBLUR:
                // The argument 1 is passed to the blur constructor as it is.
                return new LanSongGaussianBlurFilter(1);
            case GAMMA:
                // A power above 1 darkens mid-tones while 0 and 1 stay put: 0.5 becomes about
                // 0.354.
                return color("rgb = pow(rgb, vec3(1.5));");
            case POSTERIZE:
                // Rounds each channel to the nearest tenth, giving 11 levels: 0.37 becomes
                // floor(4.2)/10 = 0.4.
                return color("rgb = floor(rgb * 10.0 + 0.5) / 10.0;");
            case LEVELS_FILTER_MIN:
                // Values at or below 0.15 go to 0, and the rest stretch to 0..1: 0.575 becomes
                // 0.5.
                return color("rgb = clamp((rgb - 0.15) / 0.85, 0.0, 1.0);");
            case OPACITY:
                // Only alpha changes; color() writes c.a into the output, so the frame comes out
                // at half its alpha.
                return color("c.a = c.a * 0.5;");
            case FALSE_COLOR:
                // Luminance picks a point between dark blue (luma 0) and red (luma 1).
                return color("rgb = mix(vec3(0.0, 0.0, 0.5), vec3(1.0, 0.0, 0.0), dot(rgb, W));");
            case HIGHLIGHT_SHADOW:
                // Adds the same lift to all channels, largest in the shadows: y 0.25 gives
                // (0.397-0.25)*0.5 ≈ 0.073, and y 1 gives 0.
                return color("lowp float y = dot(rgb, W);\n"
                        + "    lowp float shadow = clamp((pow(y, 1.0 / 1.5) - y) * 0.5, 0.0, 1.0);\n"
                        + "    rgb = clamp(rgb + shadow, 0.0, 1.0);");
            case CGA_COLORSPACE:
                // Snaps each pixel to the nearest of four fixed colours by RGB distance. best
                // starts at 10, above the largest possible distance of about 1.73, so the first
                // colour always wins at least once.
                return color("lowp vec3 cga = vec3(0.0);\n"
                        + "    highp float best = 10.0;\n"
                        + "    lowp vec3 p[4];\n"
                        + "    p[0] = vec3(0.0); p[1] = vec3(0.333, 1.0, 1.0); p[2] = vec3(1.0, 0.333, 1.0); p[3] = vec3(1.0);\n"
                        + "    for (int i = 0; i < 4; i++) {\n"
                        + "        highp float d = distance(rgb, p[i]);\n"
                        + "        if (d < best) { best = d; cga = p[i]; }\n"
                        + "    }\n"
                        + "    rgb = cga;");
            case PIXELATION:
                // Cells are 0.02 of the texture, so 50 per axis; uv 0.013 maps to floor(0.65) = 0,
                // i.e. the cell centre 0.01.
                return coordinate("uv = (floor(uv / 0.02) + 0.5) * 0.02;");
            case SWIRL:
                // Inside radius 0.5 the sample is rotated by an angle of 2 rad at the centre that
                // falls to 0 at the rim. At distance 0.25, percent is 0.5 and theta 0.5 rad.
                return coordinate("highp vec2 d = uv - 0.5;\n"
                        + "    highp float dist = length(d);\n"
                        + "    if (dist < 0.5) {\n"
                        + "        highp float percent = (0.5 - dist) / 0.5;\n"
                        + "        highp float theta = percent * percent * 2.0;\n"
                        + "        highp float s = sin(theta);\n"
                        + "        highp float co = cos(theta);\n"
                        + "        uv = vec2(dot(d, vec2(co, -s)), dot(d, vec2(s, co))) + 0.5;\n"
                        + "    }");
            case BULGE_DISTORTION:
                // y is scaled by aspect so the 0.25 radius is round in pixels. The scale percent²
                // runs from 0.25 at the centre to 1 at the rim. Samples are drawn toward the
                // centre, which magnifies it.
                return coordinate("highp vec2 d = vec2(uv.x, (uv.y - 0.5) * aspect + 0.5) - 0.5;\n"
                        + "    highp float dist = length(d);\n"
                        + "    if (dist < 0.25) {\n"
                        + "        highp float percent = 1.0 - ((0.25 - dist) / 0.25) * 0.5;\n"
                        + "        uv = (uv - 0.5) * percent * percent + 0.5;\n"
                        + "    }");
            case PINCH_DISTORTION:
                // percent grows from 1 at radius 0.5 to 1.5 at the centre, so samples move outward
                // by up to 2.25 times, which shrinks the middle.
                return coordinate("highp vec2 d = vec2(uv.x, (uv.y - 0.5) * aspect + 0.5) - 0.5;\n"
                        + "    highp float dist = length(d);\n"
                        + "    if (dist < 0.5) {\n"
                        + "        highp float percent = 1.0 + ((0.5 - dist) / 0.5) * 0.5;\n"
                        + "        uv = (uv - 0.5) * percent * percent + 0.5;\n"
                        + "    }");
            case STRETCH_DISTORTION:
                // d runs -1..1 across the frame. At uv 0.75, d is 0.5: 1-sqrt(0.5) = 0.293, halved
                // to 0.146, plus 0.25 plus 0.5 gives 0.896. The centre (d 0) is unchanged.
                return coordinate("highp vec2 d = uv * 2.0 - 1.0;\n"
                        + "    highp vec2 s = sign(d);\n"
                        + "    uv = (s * (1.0 - sqrt(1.0 - abs(d))) * 0.5 + d * 0.5) + 0.5;");
            case GLASS_SPHERE:
            case SPHERE_REFRACTION:
                // Within radius 0.25 a ray is refracted through the sphere's normal at ratio 0.71
                // and its xy used as uv. GLASS_SPHERE mirrors that with 1.0 minus. Outside the
                // sphere, outside = 1 makes coordinate() output transparent.
                return coordinate("highp vec2 d = vec2(uv.x, (uv.y - 0.5) * aspect + 0.5) - 0.5;\n"
                        + "    highp float dist = length(d);\n"
                        + "    if (dist < 0.25) {\n"
                        + "        highp float z = sqrt(1.0 - (dist / 0.25) * (dist / 0.25));\n"
                        + "        highp vec3 refracted = refract(vec3(0.0, 0.0, -1.0), normalize(vec3(d / 0.25, z)), 0.71);\n"
                        + "        uv = " + (type == FilterType.GLASS_SPHERE ? "vec2(1.0) - " : "") + "(refracted.xy + 1.0) * 0.5;\n"
                        + "    } else {\n"
                        + "        outside = 1.0;\n"
                        + "    }");
            case HALFTONE:
                // Each 0.01 cell samples luma at its centre and draws a black dot of radius
                // (1-y)*0.005: half a cell wide for black, nothing for white. The return skips
                // coordinate()'s final texture read.
                return coordinate("highp vec2 cell = (floor(uv / 0.01) + 0.5) * 0.01;\n"
                        + "    lowp float y = dot(texture2D(inputImageTexture, cell).rgb, W);\n"
                        + "    highp vec2 d = vec2(uv.x - cell.x, (uv.y - cell.y) * aspect);\n"
                        + "    lowp float dotValue = step(length(d), (1.0 - y) * 0.005);\n"
                        + "    gl_FragColor = vec4(vec3(1.0 - dotValue), 1.0);\n"
                        + "    return;");
            case CROSSHATCH:
                return coordinate("lowp float y = dot(texture2D(inputImageTexture, uv).rgb, W);\n"
                        + "    highp vec2 p = uv / 0.03;\n"
                        + "    lowp float ink = 0.0;\n"
                        + "    if (y < 1.00 && mod(p.x + p.y, 1.0) < 0.1) ink = 1.0;\n"
                        + "    if (y < 0.75 && mod(p.x - p.y, 1.0) < 0.1) ink = 1.0;\n"
                        + "    if (y < 0.50 && mod(p.x + p.y - 0.5, 1.0) < 0.1) ink = 1.0;\n"
                        + "    if (y < 0.30 && mod(p.x - p.y - 0.5, 1.0) < 0.1) ink = 1.0;\n"
                        + "    gl_FragColor = vec4(vec3(1.0 - ink), 1.0);\n"
                        + "    return;");
            case KUWAHARA:
                // Sums colours and squared colours over four 3x3 quadrants that share the centre
                // pixel. It divides by 9 for mean and variance and outputs the mean of the
                // quadrant with the smallest summed variance. minSigma starts at 100, above any
                // reachable value.
                return kernel("highp vec3 m[4];\n"
                        + "    highp vec3 s[4];\n"
                        + "    for (int k = 0; k < 4; k++) { m[k] = vec3(0.0); s[k] = vec3(0.0); }\n"
                        + "    for (int j = -2; j <= 0; j++) {\n"
                        + "        for (int i = -2; i <= 0; i++) {\n"
                        + "            highp vec3 c0 = texture2D(inputImageTexture, uv + vec2(float(i), float(j)) * texel).rgb;\n"
                        + "            highp vec3 c1 = texture2D(inputImageTexture, uv + vec2(float(-i), float(j)) * texel).rgb;\n"
                        + "            highp vec3 c2 = texture2D(inputImageTexture, uv + vec2(float(i), float(-j)) * texel).rgb;\n"
                        + "            highp vec3 c3 = texture2D(inputImageTexture, uv + vec2(float(-i), float(-j)) * texel).rgb;\n"
                        + "            m[0] += c0; s[0] += c0 * c0; m[1] += c1; s[1] += c1 * c1;\n"
                        + "            m[2] += c2; s[2] += c2 * c2; m[3] += c3; s[3] += c3 * c3;\n"
                        + "        }\n"
                        + "    }\n"
                        + "    highp float minSigma = 100.0;\n"
                        + "    for (int k = 0; k < 4; k++) {\n"
                        + "        m[k] /= 9.0;\n"
                        + "        highp vec3 v = abs(s[k] / 9.0 - m[k] * m[k]);\n"
                        + "        highp float sigma = v.r + v.g + v.b;\n"
                        + "        if (sigma < minSigma) { minSigma = sigma; rgb = m[k]; }\n"
                        + "    }");
            case EMBOSS:
                // Weights sum to 1, so flat areas keep their colour while diagonal slopes brighten
                // on one side and darken on the other.
                return convolution(new float[]{-2f, -1f, 0f, -1f, 1f, 1f, 0f, 1f, 2f});
            case THREE_X_THREE_CONVOLUTION:
                // Weights sum to 0, so flat areas go black; only left-to-right change shows.
                return convolution(new float[]{-1f, 0f, 1f, -2f, 0f, 2f, -1f, 0f, 1f});
            case LAPLACIAN:
                // Weights also sum to 0: flat areas go black and edges in any direction light up.
                return convolution(new float[]{0.5f, 1f, 0.5f, 1f, -6f, 1f, 0.5f, 1f, 0.5f});
            case TOON:
                // Takes Sobel gradients h and v of luma. Where their length reaches 0.2, step
                // gives 1 and the pixel turns black; elsewhere the colour is posterized to tenths.
                return kernel("highp float tl = dot(texture2D(inputImageTexture, uv + vec2(-1.0, -1.0) * texel).rgb, W);\n"
                        + "    highp float t = dot(texture2D(inputImageTexture, uv + vec2(0.0, -1.0) * texel).rgb, W);\n"
                        + "    highp float tr = dot(texture2D(inputImageTexture, uv + vec2(1.0, -1.0) * texel).rgb, W);\n"
                        + "    highp float l = dot(texture2D(inputImageTexture, uv + vec2(-1.0, 0.0) * texel).rgb, W);\n"
                        + "    highp float r = dot(texture2D(inputImageTexture, uv + vec2(1.0, 0.0) * texel).rgb, W);\n"
                        + "    highp float bl = dot(texture2D(inputImageTexture, uv + vec2(-1.0, 1.0) * texel).rgb, W);\n"
                        + "    highp float b = dot(texture2D(inputImageTexture, uv + vec2(0.0, 1.0) * texel).rgb, W);\n"
                        + "    highp float br = dot(texture2D(inputImageTexture, uv + vec2(1.0, 1.0) * texel).rgb, W);\n"
                        + "    highp float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n"
                        + "    highp float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n"
                        + "    rgb = floor(rgb * 10.0 + 0.5) / 10.0 * (1.0 - step(0.2, length(vec2(h, v))));");
            case BLEND_SCREEN: {
                // The only blend that uses a library class; it still gets the app icon as its
                // second input.
                LanSongTwoInputFilter filter = new LanSongScreenBlendFilter();
                filter.setBitmap(appIcon(context));
                return filter;
            }
            case BLEND_DIFFERENCE:
                // In every blend expression c1 is the frame and c2 the icon; most keep the frame's
                // alpha c1.a.
                return blend(context, "vec4(abs(c2.rgb - c1.rgb), c1.a)");
            case BLEND_SOURCE_OVER:
            case BLEND_NORMAL:
                // Both names draw the icon over the frame by the icon's alpha; the output alpha is
                // the larger of the two.
                return blend(context, "vec4(mix(c1.rgb, c2.rgb, c2.a), max(c1.a, c2.a))");
            case BLEND_COLOR_BURN:
                // The divisors are held at 0.001 or more here, in dodge and in divide, so a zero
                // channel does not divide by zero; clamp then caps the result at 1.
                return blend(context, "vec4(1.0 - (1.0 - c1.rgb) / max(c2.rgb, 0.001), c1.a)");
            case BLEND_COLOR_DODGE:
                return blend(context, "vec4(c1.rgb / max(1.0 - c2.rgb, 0.001), c1.a)");
            case BLEND_DARKEN:
                return blend(context, "vec4(min(c1.rgb, c2.rgb), c1.a)");
            case BLEND_LIGHTEN:
                return blend(context, "vec4(max(c1.rgb, c2.rgb), c1.a)");
            case BLEND_DISSOLVE:
                // Averages frame and icon, alpha included.
                return blend(context, "mix(c1, c2, 0.5)");
            case BLEND_ALPHA:
                // Like source-over, but at half the icon's alpha.
                return blend(context, "vec4(mix(c1.rgb, c2.rgb, c2.a * 0.5), c1.a)");
            case BLEND_EXCLUSION:
                return blend(context, "vec4(c1.rgb + c2.rgb - 2.0 * c1.rgb * c2.rgb, c1.a)");
            case BLEND_HARD_LIGHT:
                // Chooses multiply or screen per channel by the icon's value (0.5 or more takes
                // screen); OVERLAY below chooses by the frame's value instead.
                return blend(context, "vec4(mix(2.0 * c1.rgb * c2.rgb, 1.0 - 2.0 * (1.0 - c1.rgb) * (1.0 - c2.rgb), step(0.5, c2.rgb)), c1.a)");
            case BLEND_OVERLAY:
                return blend(context, "vec4(mix(2.0 * c1.rgb * c2.rgb, 1.0 - 2.0 * (1.0 - c1.rgb) * (1.0 - c2.rgb), step(0.5, c1.rgb)), c1.a)");
            case BLEND_SOFT_LIGHT:
                return blend(context, "vec4((1.0 - 2.0 * c2.rgb) * c1.rgb * c1.rgb + 2.0 * c2.rgb * c1.rgb, c1.a)");
            case BLEND_ADD:
                return blend(context, "vec4(c1.rgb + c2.rgb, c1.a)");
            case BLEND_SUBTRACT:
                return blend(context, "vec4(c1.rgb - c2.rgb, c1.a)");
            case BLEND_DIVIDE:
                return blend(context, "vec4(c1.rgb / max(c2.rgb, 0.001), c1.a)");
            case BLEND_MULTIPLY:
                return blend(context, "vec4(c1.rgb * c2.rgb, c1.a)");
            case BLEND_LINEAR_BURN:
                return blend(context, "vec4(max(c1.rgb + c2.rgb - 1.0, 0.0), c1.a)");
            case BLEND_COLOR:
                return blend(context, "vec4(fromYiq(vec3(toYiq(c1.rgb).x, toYiq(c2.rgb).yz)), c1.a)");
            case BLEND_LUMINOSITY:
                return blend(context, "vec4(fromYiq(vec3(toYiq(c2.rgb).x, toYiq(c1.rgb).yz)), c1.a)");
            case BLEND_HUE:
                // Uses the icon's IQ direction at the frame's IQ length; SATURATION below does the
                // reverse. The 0.0001 keeps normalize off a zero vector.
                return blend(context, "vec4(fromYiq(vec3(toYiq(c1.rgb).x, normalize(toYiq(c2.rgb).yz + 0.0001) * length(toYiq(c1.rgb).yz))), c1.a)");
            case BLEND_SATURATION:
                return blend(context, "vec4(fromYiq(vec3(toYiq(c1.rgb).x, normalize(toYiq(c1.rgb).yz + 0.0001) * length(toYiq(c2.rgb).yz))), c1.a)");
            case BLEND_CHROMA_KEY:
                // Where the frame's IQ lies within 0.4 of pure green's, the icon shows fully. From
                // 0.4 to 0.5 it fades, and beyond 0.5 the frame stays.
                return blend(context, "mix(c1, c2, 1.0 - smoothstep(0.4, 0.5, distance(toYiq(c1.rgb).yz, toYiq(vec3(0.0, 1.0, 0.0)).yz)))");
            default:
                // Every type except NONE has its own case above, so only NONE reaches the default
                // filter.
                return new LanSongFilter();
        }
    }

    /**
     * W holds luminance weights; dot(rgb, W) gives the gray level that many bodies use.
     */
    private static final String HEAD = "varying highp vec2 textureCoordinate;\n"
            + "const mediump vec3 W = vec3(0.2125, 0.7154, 0.0721);\n";

    /**
     * 调色: 对比度, 饱和度, 每个通道乘gain再加lift, 边缘按vignette压暗.
     */
    private static LanSongFilter grade(float contrast, float saturation, float gainR, float gainG, float gainB,
                                       float liftR, float liftG, float liftB, float vignette) {
        // Steps run in this order: contrast around 0.5, saturation as a mix from gray, gain then
        // lift, then a darkening that grows from distance 0.3 to 0.75 from the centre. For
        // TOASTER, red 0.6 becomes 0.62, then 0.713, then 0.793. Locale.US keeps the printed
        // numbers valid GLSL.
        return color(String.format(Locale.US, "rgb = (rgb - 0.5) * %f + 0.5;\n"
                        + "    rgb = mix(vec3(dot(rgb, W)), rgb, %f);\n"
                        + "    rgb = rgb * vec3(%f, %f, %f) + vec3(%f, %f, %f);\n"
                        + "    rgb *= 1.0 - %f * smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));",
                contrast, saturation, gainR, gainG, gainB, liftR, liftG, liftB, vignette));
    }

    /**
     * 逐像素改颜色的滤镜; body里可以改c(原色)和rgb.
     */
    private static LanSongFilter color(String body) {
        // The body may change rgb and c.a. rgb is clamped to 0..1 on output, and c.a goes out as
        // it stands.
        return new LanSongFilter(LanSongFilter.NO_FILTER_VERTEX_SHADER, HEAD
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec3 rgb = c.rgb;\n"
                + "    " + body + "\n"
                + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n"
                + "}");
    }

    /**
     * 改取样位置的滤镜; body里改uv, 可用aspect(高/宽), 把outside设为1时输出透明.
     */
    private static LanSongFilter coordinate(String body) {
        // aspect = texel.x/texel.y = height/width, e.g. 0.5625 for 1280x720. texel is filled by
        // TexelFilter. Bodies that write gl_FragColor and return bypass the final line.
        return new TexelFilter(HEAD
                + "uniform highp vec2 texel;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec2 uv = textureCoordinate;\n"
                + "    highp float aspect = texel.x / texel.y;\n"
                + "    lowp float outside = 0.0;\n"
                + "    " + body + "\n"
                + "    gl_FragColor = texture2D(inputImageTexture, uv) * (1.0 - outside);\n"
                + "}");
    }

    /**
     * 取周围像素的滤镜; texel是一个像素的大小, body里给rgb赋值.
     */
    private static LanSongFilter kernel(String body) {
        // rgb is highp here, so sums in a body such as KUWAHARA keep precision before the final
        // clamp.
        return new TexelFilter(HEAD
                + "uniform highp vec2 texel;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec2 uv = textureCoordinate;\n"
                + "    lowp vec4 c = texture2D(inputImageTexture, uv);\n"
                + "    highp vec3 rgb = c.rgb;\n"
                + "    " + body + "\n"
                + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n"
                + "}");
    }

    /**
     * 3x3卷积, 矩阵按行给出.
     */
    private static LanSongFilter convolution(float[] m) {
        // Offsets come from the index: x = i%3-1 and y = i/3-1, so i 0 reads (-1,-1) and i 5 reads
        // (1,0), matching row order.
        StringBuilder body = new StringBuilder("rgb = vec3(0.0);\n");
        for (int i = 0; i < 9; i++) {
            body.append(String.format(Locale.US,
                    "    rgb += texture2D(inputImageTexture, uv + vec2(%d.0, %d.0) * texel).rgb * %f;\n",
                    i % 3 - 1, i / 3 - 1, m[i]));
        }
        return kernel(body.toString());
    }

    /**
     * 和应用图标混合; expression用c1(画面)和c2(图标)算出输出颜色.
     */
    private static LanSongFilter blend(Context context, String expression) {
        // Adds the second texture, its coordinate and YIQ conversion helpers ahead of main; the
        // whole expression is clamped to 0..1.
        LanSongTwoInputFilter filter = new LanSongTwoInputFilter(HEAD
                + "varying highp vec2 textureCoordinate2;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "const highp mat3 RGB_TO_YIQ = mat3(0.299, 0.596, 0.212, 0.587, -0.274, -0.523, 0.114, -0.322, 0.311);\n"
                + "const highp mat3 YIQ_TO_RGB = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.105, 0.621, -0.647, 1.702);\n"
                + "highp vec3 toYiq(highp vec3 rgb) { return RGB_TO_YIQ * rgb; }\n"
                + "highp vec3 fromYiq(highp vec3 yiq) { return YIQ_TO_RGB * yiq; }\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 c1 = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 c2 = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    gl_FragColor = clamp(" + expression + ", 0.0, 1.0);\n"
                + "}");
        // Each blend filter gets its own newly drawn icon bitmap as its second input.
        filter.setBitmap(appIcon(context));
        return filter;
    }

    private static Bitmap appIcon(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of 0 or
        // less, so each side is held at 1 or more.
        int w = Math.max(icon.getIntrinsicWidth(), 1);
        int h = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Without bounds the drawable would not know where to paint, so setBounds makes it fill
        // the whole bitmap.
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 着色器里有uniform texel(一个像素的宽高, 按输出大小算)的滤镜.
     */
    private static class TexelFilter extends LanSongFilter {

        /**
         * Stays -1 until onInit looks it up after the program is built.
         */
        private int texelLocation = -1;

        TexelFilter(String fragmentShader) {
            super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        }

        @Override
        public void onInit(int programId) {
            super.onInit(programId);
            texelLocation = GLES20.glGetUniformLocation(programId, "texel");
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            // Zero sizes are skipped, since 1.0f/0 would make texel infinite. A 720x1280 output
            // gives about (0.00139, 0.00078).
            if (width > 0 && height > 0) {
                setFloatVec2(texelLocation, new float[]{1.0f / width, 1.0f / height});
            }
        }
    }
}
