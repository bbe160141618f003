/*
 * A LanSongFilter whose fragment shader multiplies each sampled RGBA channel by the redPercent,
 * greenPercent, bluePercent and alphaPercent uniforms; its vertex shader forwards two texture
 * coordinates. Either onInit variant looks up eight uniform locations through LayerShader and
 * resets the two adjust values. onInitialized then uploads the defaults and clears the cut-down
 * flag. The setters write through the stored locations, so they depend on onInit having run, since
 * before it every location field is 0.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class SketchAdjustFilter extends LanSongFilter
{

    /**
     * Each Location field is set in onInit and passed to setFloat or setFloatVec3. sketchAdjust
     * and fineAdjust keep the last values sent, so that onInitialized can send them again.
     */
    private int sketchAdjustLocation;
    private int fineAdjustLocation;
    private float sketchAdjust;
    private float fineAdjust;

    private int pixelComponentLocation;
    private float pixelComponent[];
    
    private int cutLeftLocation;
    private int cutRightLocation;
    private int cutTopLocation;
    private int cutBottomLocation;
    private int cutDownEnabledLocation;
    
 
    /**
     * Passes both input texture coordinates through as varyings and leaves the position untouched.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" + "attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" + " \n" + "varying vec2 textureCoordinate;\n" + "varying vec2 textureCoordinate2;\n" + " \n" +
            "void main()\n" + "{\n" + "    gl_Position = position;\n" + "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" + "}";

    public SketchAdjustFilter()
    {
        // The fragment source passed here is the same text that getFragmentShader returns.
        super(NO_FILTER_VERTEX_SHADER, "varying vec2 textureCoordinate;\n" + "uniform sampler2D inputImageTexture2;\n" + "uniform sampler2D inputImageTexture3;\n"
                + "uniform sampler2D inputImageTexture4;\n" + " \n" + " uniform lowp float alphaPercent;\n" + " uniform lowp float redPercent;\n" +
                " uniform lowp float greenPercent;\n" + " uniform lowp float bluePercent;\n" + "\n" + "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor=vec4(color.r*redPercent,color.g *greenPercent,color.b *bluePercent,color.a*alphaPercent);" + "}\n");

    }

    @Override
    public String getFragmentShader() {

        // Builds on each call the same source the constructor passes, so both paths yield
        // identical shader text.
        String fsString = "varying vec2 textureCoordinate;\n" + "uniform sampler2D inputImageTexture2;\n" + "uniform sampler2D inputImageTexture3;\n"
                + "uniform sampler2D inputImageTexture4;\n" + " \n" + " uniform lowp float alphaPercent;\n" + " uniform lowp float redPercent;\n" +
                " uniform lowp float greenPercent;\n" + " uniform lowp float bluePercent;\n" + "\n" + "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor=vec4(color.r*redPercent,color.g *greenPercent,color.b *bluePercent,color.a*alphaPercent);" + "}\n";

        return fsString;
    }

    @Override
    public void onInit() {
        super.onInit();

        sketchAdjustLocation = LayerShader.uxo1(getProgram());
        fineAdjustLocation = LayerShader.uxo2(getProgram());
        pixelComponentLocation = LayerShader.uxo3(getProgram());
        
        cutLeftLocation = LayerShader.uxo4(getProgram());
        cutRightLocation= LayerShader.uxo5(getProgram());
        cutTopLocation = LayerShader.uxo6(getProgram());
        cutBottomLocation= LayerShader.uxo7(getProgram());
        cutDownEnabledLocation=LayerShader.uxo8(getProgram());
        // These defaults overwrite any values set earlier, because every onInit resets them before
        // onInitialized uploads them.
        sketchAdjust = 0.4f;
        fineAdjust = 0.1f;
    }

    @Override
    public void onInit(int programId) {
        // Same lookups as onInit(), made after the parent has set up with the given program id.
        super.onInit(programId);

        sketchAdjustLocation = LayerShader.uxo1(getProgram());
        fineAdjustLocation = LayerShader.uxo2(getProgram());
        pixelComponentLocation = LayerShader.uxo3(getProgram());
        cutLeftLocation = LayerShader.uxo4(getProgram());
        cutRightLocation= LayerShader.uxo5(getProgram());
        cutTopLocation = LayerShader.uxo6(getProgram());
        cutBottomLocation= LayerShader.uxo7(getProgram());
        cutDownEnabledLocation=LayerShader.uxo8(getProgram());
        sketchAdjust = 0.4f;
        fineAdjust = 0.1f;

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the component defaults 0.04, 0.9 and 0.04, then the cached sketch and fine values,
        // then 0 for the cut flag, so no region applies until setCutDownRect is called.
        setPixelComponent(0.04f, 0.9f, 0.04f);
        setSketchAdjust(sketchAdjust);
        setFineAdjust(fineAdjust);
        
        this.setFloat(cutDownEnabledLocation, 0.0f);
    }

    
    /**
     * 设置裁剪区域并开启裁剪; 要求right不小于left, bottom不小于top.
     */
    public void setCutDownRect(float left,float right,float top,float bottom){
    	// A rectangle with right below left or bottom above top is ignored, leaving the flag and
    	// bounds as they were; equal edges are accepted. Only onInitialized sets the flag back to
    	// 0.
    	if(right>=left && bottom >=top){
    		this.setFloat(cutDownEnabledLocation, 1.0f);
        	this.setFloat(cutLeftLocation,left);
        	this.setFloat(cutRightLocation,right);
        	this.setFloat(cutTopLocation,top);
        	this.setFloat(cutBottomLocation,bottom);
    	}
    }

    public void setFineAdjust(float fineAdjust) {
        this.fineAdjust = fineAdjust;
        this.setFloat(fineAdjustLocation, this.fineAdjust);
    }

    public void setPixelComponent(float redPercent, float greenPercent, float bluePercent) {
        // Builds a new three-element array on each call and sends it as one vec3.
        pixelComponent = new float[] { redPercent, greenPercent, bluePercent };
        this.setFloatVec3(pixelComponentLocation, pixelComponent);
    }

    public void setSketchAdjust(float sketchAdjust) {
        // The cached value is what onInitialized sends again.
        this.sketchAdjust = sketchAdjust;
        this.setFloat(sketchAdjustLocation, this.sketchAdjust);
    }

}
