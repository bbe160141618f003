/*
 * Defines the same per-channel RGBA multiply filter as a shader pair, and adds a float uniform
 * looked up by the name "scale". Both onInit overloads first run the base initialisation, then
 * read the location from getProgram(), then push 0.8 through setVolume. The lookup therefore
 * depends on the base having finished its setup. setVolume forwards a value with setFloat only
 * when it is positive.
 */
package com.lansosdk.box;

import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * 按RGBA各通道的百分比调节颜色的滤镜.
 */
public class FilterVxo2 extends LanSongFilter {
	
	/**
	 * Keeps the int default of 0 until one of the onInit overloads assigns it.
	 */
	private int scaleLocation;
	
    public FilterVxo2() {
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
        // Must match the fragment source passed to super in the constructor character for
        // character.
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
    
    
    @Override
    public  void onInit()
    {
        super.onInit();
        // Runs after super.onInit() so the program returned by getProgram() is the one the base
        // has just set up; the 0.8 default is applied only after the location is known.
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        this.setVolume(0.8f);
    }

    @Override
    public void onInit(int programID) {
        super.onInit(programID);
        // Follows the same sequence as the no-argument overload, for a program ID supplied by the
        // caller.
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        this.setVolume(0.8f);
    }
    
    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    /**
     * Zero and negative values are dropped, so setVolume(0) leaves the uniform at whatever was
     * last written, such as the 0.8 from onInit.
     */
    public void setVolume(float volume){
        if(volume > 0){
            this.setFloat(scaleLocation, volume);
        }
    }
}
