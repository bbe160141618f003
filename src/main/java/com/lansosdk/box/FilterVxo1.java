/*
 * Defines a filter whose fragment shader multiplies each sampled pixel's red, green, blue and
 * alpha by its own float uniform. For example, the pixel (0.8, 0.4, 0.2, 1.0) with every factor at
 * 0.5 becomes (0.4, 0.2, 0.1, 0.5), and a factor of 1.0 keeps a channel unchanged. The constructor
 * passes the vertex and fragment source to the LanSongFilter base, and getFragmentShader returns
 * the same fragment text.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * 按RGBA各通道的百分比调节颜色的滤镜.
 */
public class FilterVxo1 extends LanSongFilter {
    public FilterVxo1() {
        // The vertex shader passes position through unchanged and copies only the xy part of each
        // texture coordinate attribute into its varyings.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}",
                 "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +
                " \n" +
                " uniform lowp float alphaPercent;\n" +
                " uniform lowp float redPercent;\n" + 
                " uniform lowp float greenPercent;\n" + 
                " uniform lowp float bluePercent;\n"+  
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"+
                "    gl_FragColor=vec4(color.r*redPercent,color.g *greenPercent,color.b *bluePercent,color.a*alphaPercent);"
                 +"}\n");
    }
    
    @Override
    public String getFragmentShader() {
        // This text must stay identical to the fragment source given to super in the constructor;
        // editing only one copy leaves the two versions of the shader out of step.
        return "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D inputImageTexture3;\n" +
                "uniform sampler2D inputImageTexture4;\n" +
                " \n" +
                " uniform lowp float alphaPercent;\n" +
                " uniform lowp float redPercent;\n" + 
                " uniform lowp float greenPercent;\n" + 
                " uniform lowp float bluePercent;\n"+ 
                "\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"+
                "    gl_FragColor=vec4(color.r*redPercent,color.g *greenPercent,color.b *bluePercent,color.a*alphaPercent);"
                 +"}\n";
    }
    
    
}
