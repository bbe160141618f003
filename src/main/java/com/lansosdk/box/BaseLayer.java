/*
 * Shared base for layers. It holds the asset size and timing, a GlPipeline transform for position,
 * rotation, pivot, scale and colour, and lists of LayerFilters that run before the transform. A
 * subclass calls setAsset from its constructor, which creates the transform; canvas size and
 * offset are set next, and prepare sizes the pipeline once. On each frame, checkTime stores ptsUs,
 * shouldRender decides from visibility, start time and duration, and onDraw runs the filters and
 * then the transform on the texture given through setTextureId. Pending filter lists are merged
 * into the active list under listLock at draw time.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class  BaseLayer {

	
	private int textureId;
	
	protected int assetWidth;
	protected int assetHeight;
	protected long   durationUs;  //一共需要运行的时常
	protected long   assetDurationUs; //资源文件的总时长.
	
	
	private GlPipeline transform;
	
	private int canvasWidth;
	private int canvasHeight;
	
	private int offsetX;
	private int offsetY;
	
	private float layerWidth;
	private float layerHeight;
	
	private float positionX;
	private float positionY;
	
	private float layerRotation;
	
	private float pivotX;
	private float pivotY;
	
	private float scaledWidth;
	private float scaledHeight;
	
	private int layerType;
	
	private String filePath=null;
	
	private String assetPath=null;
	
	
	private AtomicInteger stateFlag=new AtomicInteger(0);
    
    protected long ptsUs=0;
    protected long startTimeUs=0;
    
    private long  checkedUs=0;

    private AtomicBoolean prepared=new AtomicBoolean(false);
    
    private OrthoRenderer shaderChain;
    
    private RenderCallback renderCallback=null;
    
    private AtomicBoolean frameActive=new AtomicBoolean(false);
    
    private boolean ended=false;
    
    
    private Object listLock=new Object();
    
    
    private List<LayerFilter> pendingAdd=new ArrayList<LayerFilter>();

	private List<LayerFilter> pendingRemove=new ArrayList<LayerFilter>();
	 
	private List<LayerFilter> activeFilters=new ArrayList<LayerFilter>();
	
	private AtomicBoolean endedFlag=new AtomicBoolean(false);
    
	protected BaseLayer(int layerType){
		this.layerType=layerType;
		shaderChain=new OrthoRenderer();
	}
	
	/**
	 * Only 0 (visible) and 4 (hidden) are stored; any other value is stored as 0.
	 */
	private void setState(int state)
	{
		if(state==0 || state==4){
			stateFlag.set(state);
		}else{
			stateFlag.set(0);
		}
	}
	
	/**
	 * Removals are applied before additions, and each removed filter is released even if it was
	 * never active. A filter that is already active is not added twice, and every active filter
	 * then renders in list order, each output feeding the next.
	 */
	private int applyFilters(int curTextureId){

		synchronized (listLock) {
			if(pendingRemove.size()>0){
				for(LayerFilter filter:pendingRemove){
					if(activeFilters.contains(filter)){
						activeFilters.remove(filter);
					}
					filter.release();
				}
				pendingRemove.clear();
			}
			
			if(pendingAdd.size()>0){
				for(LayerFilter filter:pendingAdd){
					if(activeFilters.contains(filter)==false){
						activeFilters.add(filter);
					}
				}
				pendingAdd.clear();
			}
			
			if(activeFilters.size()>0){
			    for(LayerFilter filter:activeFilters){
					curTextureId=filter.render(curTextureId);
			    }
		    }
			return curTextureId;
		}
	}
	/**
	 * Runs at most once, guarded by prepared; transform is created in setAsset, so setAsset must
	 * come before prepare.
	 */
	protected  int prepare() {
		
		if(prepared.get()){
			return 0;  //已经准备过, 直接返回.
		}
		prepared.set(true);
		
		transform.setSize(canvasWidth, canvasHeight);
		shaderChain.onSizeChanged(offsetX, offsetY);
		
		return 0;
	}
	
	public final void setRotation(float r) {
		
		// Normalizes the angle into [0, 360): 725 becomes 5 and -90 becomes 270.
		while(r>=360){
			r=r-360.0f;
		}
		while(r<0){
			r=r+360.0f;
		}
		
		if(transform!=null){
			transform.setRotation(r);
		}
	}
	
	public final void setPosition(float x, float y) {

		if(transform!=null){
			transform.setTranslation(x, y);
			
			layerWidth =x;
			layerHeight =y;
			
			positionX =x;
			positionY =y;
		}
	}
	protected final void setTextureId(int tid){
		
		textureId=tid;
	}
	
	protected final void setCanvasSize(int w,int h) {
		canvasWidth =w;
		canvasHeight =h;
		// Changing the canvas size resets the pivot to the canvas centre, so 1280x720 gives (640,
		// 360).
		pivotX =canvasWidth/2.0f;
		pivotY=canvasHeight/2.0f;
	}
	
	public final void applyScaleType(LSOScaleType s){
		
		 ScaledSize size=null;
		 
		 // VIDEO_SCALE_TYPE and CROP_FILL_COMPOSITION defer to EncodeUtil sizing helpers,
		 // FILL_COMPOSITION stretches to the whole canvas, and any other type keeps the asset's
		 // own size; the result becomes the transform's scale.
		 if(s==LSOScaleType.VIDEO_SCALE_TYPE){
			 size=EncodeUtil.fitAspectSize(assetWidth,assetHeight,canvasWidth,canvasHeight);
		 }else if(s==LSOScaleType.CROP_FILL_COMPOSITION){
			 size=EncodeUtil.fitSizeKeepRatio(assetWidth,assetHeight,canvasWidth,canvasHeight);
		 }else if(s==LSOScaleType.FILL_COMPOSITION){
			 size=new ScaledSize(canvasWidth,canvasHeight);
		 }else{
			 size=new ScaledSize(assetWidth,assetHeight);
		 }

		 scaledWidth=size.pointX;
		 scaledHeight=size.pointY;
		 if(transform!=null){
			 transform.setScale(scaledWidth, scaledHeight);
		 }
	}
	
	protected final void setAsset(String fp,int width, int height, long durationUs) {
       this.assetPath=fp;
       this.assetWidth=width;
       this.assetHeight=height;
       this.assetDurationUs=durationUs;
       
       LSOLog.d(" asset size is :"+width+" x "+height);
       
       layerWidth=width;
       layerHeight=height;
       
       layerRotation=0;
       // durationUs starts equal to the asset duration; markEnd or a subclass may change it later,
       // while assetDurationUs keeps the original value.
       this.durationUs=durationUs;
       transform=new GlPipeline(width, height);
	}
	

	public final void setVisible(boolean b) {
		setState(b ? 0 : 4);
	}



	protected final boolean checkTime(long pts){
		ptsUs=pts;
		return stateFlag.get()==0;
	}
	
	public final void setAlpha(float percent){
	
		 if(transform!=null){
			 // One percent value scales red, green, blue and alpha together.
			 transform.setEffectRed(percent);
			 
			 transform.setEffectGreen(percent);
			 transform.setEffectBlue(percent);
			 transform.setEffectAlpha(percent);
		 }
	}

	public final void setPivot(float x, float y) {
		// Pivot y is flipped against the canvas height, so y = 100 on a 720-high canvas becomes
		// 620. No null check is made here, so setAsset must have run first.
		y = canvasHeight  - y;
		transform.setPivot(x,y);
	}

	protected final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public final void setStartTime(long us)
	{
		if(us>=0){
			startTimeUs=us;	
		}
	}
	

	protected boolean shouldRender() {
		// The layer renders once ptsUs is less than 10 ms before the start time, while it is
		// visible and not past startTimeUs + durationUs. With a start of 1,000,000, ptsUs 995,000
		// is 5,000 early and renders, while 985,000 does not. On the first false after a true,
		// frameActive makes onRelease run exactly once.
		if((ptsUs < startTimeUs && startTimeUs - ptsUs>=10000) || stateFlag.get() != 0 || ptsUs - startTimeUs > durationUs){
			if(frameActive.get()){
				onRelease();
				frameActive.set(false);
			}
			return false;
		} else{
			frameActive.set(true);
			return true;
		}
	}
	
	protected void onRelease() {
	}
	
	protected final void setLayerSize(int weight,int height){
		 shaderChain.setSize(weight, height);
	}

	protected void onDraw() {  

        // Filters run first and the transform then draws their result; the returned texture
        // replaces textureId, which applyShaders later draws.
        textureId=applyFilters(textureId);
		textureId=transform.renderFrame(textureId);

	}

	protected void onPrepare() { 	
	}

	protected void onStart() { 
	}
	protected void onStop() { 
	}
	public float getAlpha()
	{
		return 1f;
	}
	
	protected String getAudioPath()
	{
		return null;
	}
	
	protected void onDestroy() {
	}
	

	public final void markEnd(){
		durationUs=Long.MAX_VALUE;   //这样时间就永远达不到, 最终取决于文件的结束.
	}
	
	protected final void  applyShaders(){
		shaderChain.draw(textureId);
	}

	protected boolean isFinished(){
		return false;
	}

	@Override
	public String toString()
	{
		return "Layer Size: "+this.layerWidth+" x "+this.layerHeight+"\n position:"+pivotX+" x "+pivotY;
	}
}
