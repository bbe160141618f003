/*
 * Holds one layer's state in a composition (asset size, time window, position, scale, mirroring,
 * colour and filter settings) and applies it to each frame. Filter setters do not touch the active
 * chain directly; they queue renderers in pendingAdd and pendingRemove under lock, and
 * applyFilters folds those queues in on the next frame. For each frame, applyEffects runs the
 * beauty chain, the colour adjuster, the filter chain, the mosaic and the transition on
 * renderState, then GlPipeline renders it, and applyRenderState draws the result through
 * OrthoRenderer. setAsset creates the renderer, so it must run before the setters that use it.
 * setCompSize and setViewSize supply the sizes used to map between composition and view
 * coordinates, and updateCurrentTime feeds the time tests in checkDisplay and isEnded.
 */
package com.lansosdk.box;

import android.view.View;

import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Layer 相关类;<br>
 */
public abstract  class LSOLayer{

	protected String tag=null;//layer的标识;
	
	
	/**
	 * Holds only View.VISIBLE or View.INVISIBLE, because setVisibility maps every other value to
	 * VISIBLE.
	 */
	private AtomicInteger visibility=new AtomicInteger(View.VISIBLE);  //默认是显示的;
	protected int assetWidth;//代表资源的宽度/高度,比如图片宽度,视频宽度等;
	protected int assetHeight;
	protected int compWidth;
	protected int compHeight;
	
	/**
	 * Long.MAX_VALUE here means the layer loops; isLoopEnabled tests for that value and isEnded
	 * never reports an end for it.
	 */
	protected long layerDurationUs;     //当前layer的时长(用户配置的,可以剪切);
	protected long assetDurationUs;    //媒体资源的实际时长;
	/**
	 * Composition time in microseconds, set by updateCurrentTime and compared with startTimeOfComp
	 * and layerDurationUs to decide display, end and the transition window.
	 */
	protected long currentTimeUs=0;    //当前layer所处的视频时间
	protected long startTimeOfComp=0;   //当前layer在composition的开始位置;
	/**
	 * Length of the window at the tail of the layer in which applyFilters runs the transition.
	 */
	protected long transitionDurationUs=0;
	
	
	private boolean mirrorX;  //是否水平镜像;
	private boolean mirrorY=false;
	/**
	 * Centre point in composition coordinates, with y growing downward; setPosition flips y before
	 * passing it to the renderer, and setCompSize centres it.
	 */
	private float positionX;  //当前中心点在composition中的坐标;
	private float positionY;	
	protected float scaleWidth;  //当前缩放的宽度;
	protected float scaleHeight;
	/**
	 * Displayed size in composition pixels. Only setAsset (asset size) and setScaledValue assign
	 * it; getCurrentRect* and setPosition(LSOLayerPosition) read it.
	 */
	private float layerWidth;  //当前layer的宽度,真实的;
	private float layerHeight;	
	private float rotation;    //当前旋转的角度;0--360度.
	
	/**
	 * setScaleFactor()缩放时所用的基准宽高;
	 */
	private float scaleBaseWidth;
	/**
	 * Zero until setScaleType sets it; the first setScaleFactor call falls back to the asset size
	 * while it is still zero.
	 */
	private float scaleBaseHeight;
	
	
	/**
	 * Tested against fixed numbers by the is*Layer predicates; notifyListener only fires for
	 * values 1 and 2.
	 */
	private int layerType;
	
	/**
	 * 当前帧经过各处理后的渲染结果;
	 */
	private int renderState;
	/**
	 * Created only in setAsset; setters that check it for null do nothing before then.
	 */
	private GlPipeline renderer;  
	/**
	 * Created on first use by initColorAdjuster at the asset size; it runs after the beauty chain
	 * and before the custom filters.
	 */
	private ColorAdjustFilterGroup colorAdjuster;
	/**
	 * Created on the first setBeautyLevel call; a level of 0 disables it without discarding it.
	 */
	private BeautyFilterChain beautyFilter;//美颜功能,如果启用.就创建一个.
	
	private String assetPath=null;   //本layer对应的资源文件;(比如video layer对应的mp4;)
	/**
	 * Shared by all getMosaicRect* methods; applyFilters maps the result through it after the
	 * custom filters.
	 */
	private LSOMosaicRect mosaicRect;
	
	private boolean selected=false;
	private AtomicBoolean touchEnable=new AtomicBoolean(true);//默认设置是可以触摸;
	protected AtomicBoolean touching=new AtomicBoolean(false);//标记当前是否触摸上;

	/**
	 * Set by render and cleared by resetRendering; while it is set, render returns without redoing
	 * the size setup.
	 */
	private AtomicBoolean rendering=new AtomicBoolean(false);//执行render函数
	
	private OrthoRenderer orthoRenderer;   
	private RenderCallback listener=null;  
	private int viewWidth,viewHeight;    
	/**
	 * Whether the last checkDisplay showed the layer, so that onDisplayEnd fires once per visible
	 * span rather than on every hidden frame.
	 */
	private AtomicBoolean displayed=new AtomicBoolean(false); 
	/**
	 * Set by initLayer when the layer has not yet been through render; render clears it.
	 */
	private boolean pending=false;
	/**
	 * Guards the three filter lists, the lazy creation of beautyFilter and colorAdjuster, and
	 * mosaicRect.
	 */
	private Object lock=new Object();
	/**
	 * pendingAdd and pendingRemove hold queued changes to filters; filters is the active chain,
	 * applied in list order.
	 */
	private List pendingAdd = new ArrayList();
	private List pendingRemove = new ArrayList();
	private List filters = new ArrayList();
	
	/**
	 * Created by setTransitionMaskPathAndDuration; resetRendering releases it and sets it back to
	 * null.
	 */
	private TimedFrameSource transition=null;//效果切换;只对concat layer有效;
	
	
	private AtomicBoolean removedFromComp=new AtomicBoolean(false);//标记是否已经从Composition中移除了;
	
	/**
	 * Produces one frame's result in a fixed order: beauty, colour adjust, queued removals (each
	 * released), queued additions (skipping renderers already active), the active filters, the
	 * mosaic, then the transition. Running this under lock means a setter cannot change the lists
	 * while the chain is being walked.
	 */
	private  int applyFilters(int state){
		synchronized (lock){
			int result;
			if(beautyFilter!=null){
				result=beautyFilter.applyFilters(state);
			}else{
				result=state;
			}
			if(colorAdjuster!=null){
				result=colorAdjuster.applyFilters(result);
			}
		
			Iterator removeIterator;
			// Removals run before additions, so a setFilter swap (old renderers into
			// pendingRemove, new ones into pendingAdd) leaves only the new renderers. The loop's
			// update step removes each entry, which empties the queue.
			for(removeIterator = this.pendingRemove.iterator(); removeIterator.hasNext(); removeIterator.remove()) {
	            FilterRenderer2 removed = (FilterRenderer2)removeIterator.next();
	            if(this.filters.contains(removed)) {
	                this.filters.remove(removed);
	            }
	            removed.releaseResources();
	        }   
		    Iterator addIterator;
	        for(addIterator = this.pendingAdd.iterator(); addIterator.hasNext(); addIterator.remove()) {
	        	FilterRenderer2 added = (FilterRenderer2)addIterator.next();
	            if(!this.filters.contains(added)) {
	                this.filters.add(added);
	            }
	        } 
	        if(this.filters.size()>0){
		        Iterator filterIterator = filters.iterator();
		        FilterRenderer2 filter ;
		        while(filterIterator.hasNext()) {
		        	filter = (FilterRenderer2)filterIterator.next();
		        	result=filter.drawFrame(result);
	            }  
	        }
	        int output=(mosaicRect!=null)?mosaicRect.mapIndex(result):result;
	        // Example: startTimeOfComp 0, layerDurationUs 5,000,000 and transitionDurationUs
	        // 1,000,000 start the transition after 4,000,000. At currentTimeUs 4,500,000, endTime
	        // is 4,500,000-0-5,000,000+1,000,000 = 500,000 into the transition.
	        if(transition!=null && currentTimeUs>startTimeOfComp+layerDurationUs-transitionDurationUs){
	        	long endTime=currentTimeUs-startTimeOfComp-layerDurationUs+transitionDurationUs;
	        	output=transition.processFrame(output,assetWidth,assetHeight,endTime);
	        }
	        return output;
		}
	} 
	/**
	 * Creates the group only once; if it runs before setAsset, the group is built with the default
	 * zero asset size.
	 */
	private void initColorAdjuster(){
		synchronized (lock){
			if(colorAdjuster==null){
				colorAdjuster=new ColorAdjustFilterGroup(assetWidth,assetHeight);
			}
		}
	}
	
	protected LSOLayer(final int type) {
		layerType=	type;
		orthoRenderer=new OrthoRenderer();
	}
	
	
	
	/**
	 * Sets up the output sizes once per rendering session: it pushes the composition size to the
	 * renderer and the view size to OrthoRenderer, then marks the layer as rendering. Calls after
	 * that return at once until resetRendering clears the flag. renderer must already exist, and
	 * the method always returns 0.
	 */
	protected	int render(){
		if(rendering.get()){
			return 0;
		}
		
		rendering.set(true);
		pending=false;
		renderer.setSize(compWidth, compHeight);        //真实输出的大小;
		orthoRenderer.onSizeChanged(viewWidth,viewHeight);   //view的大小;设置给OrthoRenderer

		
		return 0;
	}
	
	/**
	 * Called by the composition right after the layer is queued; the render thread sets the
	 * layer up (render()) when it takes it from the queue.
	 */
	protected final void initLayer(){
		// pending becomes true only when render has not run since the last resetRendering.
		pending=!rendering.get();
	}

	/** The layer loops when {@link #setLooping(boolean)} made its duration endless. */
	public boolean isLoopEnabled(){
		return layerDurationUs==Long.MAX_VALUE;
	}

	/** True once the current time has passed the layer's end in the composition. */
	protected final boolean isEnded(){
		// Example: start 2,000,000 and duration 3,000,000 make the layer ended only when the
		// current time is greater than 5,000,000; exactly 5,000,000 still counts as inside.
		return layerDurationUs!=Long.MAX_VALUE && currentTimeUs>startTimeOfComp+layerDurationUs;
	}

	protected final void setRenderState(int state){
		this.renderState=state;
	}
	/**
	 * 设置layer层合成composition  的大小;
	 * 
	 * @param width
	 * @param height
	 */
	protected final  void setCompSize(int width,int height){
		// Recentres the layer, for example (640, 360) in a 1280x720 composition. It writes
		// positionX/Y directly instead of calling setPosition, so the renderer's translation is
		// not updated here.
		compWidth=width;
		compHeight=height;
		
		positionX=width/2f;
		positionY=height/2f;
	}
	protected final void setListener(RenderCallback l){
		listener=l;
	}
	
	/**
	 * Resets the layer size to the asset size, the trimmed duration to the full asset duration and
	 * rotation to 0. It also replaces the renderer, so mirror, colour and scale settings applied
	 * to an earlier renderer do not carry over.
	 */
	protected final void setAsset(final String assetPath,final int width,int height,final long durationUs) {
		this.assetPath=assetPath;
		assetWidth=width;
		assetHeight=height;
		assetDurationUs=durationUs;
		
		LSOLog.d(" asset size is :"+width+" x "+height);
		/**
		 * 初始化相关变量;
		 */
		layerWidth=width;
		layerHeight=height;
		rotation=0;
		layerDurationUs=durationUs;
		renderer=new GlPipeline(width,height); 
	}
	
	//设置当前layer的时间;
	protected final boolean updateCurrentTime(long nowUs) {
		// Stores the time whatever the visibility; the return value only reports whether the layer
		// is visible.
		currentTimeUs=nowUs;

		return visibility.get()==View.VISIBLE;
	}				
	

	/**
	 * 添加滤镜特效; <br/>
	 * 
	 * The simple usage：<br/>
	 * 
	 * LSOLayer layer;  <br/>
	 * LanSongBlurFilter blurFilter=new LanSongBlurFilter(); <br/>
	 * layer.addFilter(blurFilter); <br/>
	 * 
	 * @param filter  LanSongFilter滤镜的资源;
	 */
	public void addFilter(final LanSongFilter filter) {
		// A null filter is ignored. A filter already in the active chain, compared by equals, is
		// skipped; otherwise a renderer at the asset size is queued and joins the chain on the
		// next applyFilters.
		synchronized (lock) {
			if(	filter!=null)
			{
				Iterator iterator = filters.iterator();
				FilterRenderer2 filterRenderer ;
			
			    while(iterator.hasNext()) {
			    	 filterRenderer=(FilterRenderer2)iterator.next();
			    	if(filterRenderer.filter.equals(filter)){	 	
			    		return;  //add过了;
			     }
			   }	
			   pendingAdd.add(new FilterRenderer2(assetWidth,assetHeight,filter));
			}
		}
	}
	
	
	
	protected final void setViewSize(int vw, int vh) {
		viewWidth=vw;
		viewHeight=vh;
	}
	
	
	/**
	 * The base class returns false; subclasses may override.
	 */
	protected boolean canRender(){
		return false;
	}
	
	/**
	 * Custom effects run before the GlPipeline pass, and the result is stored back into
	 * renderState for applyRenderState.
	 */
	protected void applyEffects() {
		renderState=applyFilters(renderState);  
		
		renderState=renderer.renderFrame(renderState);
	}
	
	  
		protected final void setTransformOrigin(int vw, int vh) {
			orthoRenderer.setSize(vw,vh);
		}
	/**
	 * The mirror flags are only cleared when a renderer exists; before setAsset they stay as they
	 * were.
	 */
	public void cancelLayerMirror() {
		if(renderer!=null){
			mirrorX=false;
			mirrorY=false;
			renderer.setFlip(false,false);
		}
	}
	
	/**
	 * 取消蒙版切换;<br>
	 */
	public void cancelTransition(){
		// Releases the transition's resources but leaves the field set; resetRendering is the
		// method that both releases it and sets it to null.
		if(transition!=null){
			transition.releaseResources();
		}
	}
	
	protected void onDisplayEnd() {}
	
	
	/**
	 * Clearing rendering makes the next render call redo the size setup.
	 */
	protected void resetRendering() {
		if(transition!=null){
			transition.release();
			transition=null;
		}
		rendering.set(false);
	}
	protected void onLayerReady(){}
	
	public long getAssetDurationUs(){
	     return assetDurationUs;
	}
	/**
	 * 获取当前layer的资源路径, 比如视频或图片文件的地址.
	 * @return
	 */
	public String getAssetPath() {
		return assetPath;
	}
	/**
	 * 获取图层的音量; 默认返回1;
	 * @return
	 */
	public float getAudioVolume(){
		// The base class always reports full volume.
		return 1;
	}

	/**
	 * 获取图层中心点在view中的位置;
	 *
	 * @return the center position by view
	 */
	public LSOPoint getCenterPositionInView() {
		//view中的一个点.
		float xInView=getPositionX()*viewWidth/compWidth;
		float yInView=getPositionY()*viewHeight/compHeight;
		// Each axis is scaled by the view size over the composition size. Example: (640, 360) in a
		// 1280x720 composition shown in a 640x360 view gives (320, 180). A zero composition size
		// gives non-finite values.
		return new LSOPoint(xInView, yInView);
	}
	
     /**
     * 获取当前Layer在Composition中所处的矩形区域;<br>
     *
     * @return The display area of the model layer
     */
	public LSORect getCurrentRectInComp() {
		// The top-left corner is the centre minus half the size. Example: centre (640, 360) with
		// size 200x100 gives (540, 310, 200, 100).
		return new LSORect(getPositionX()-getLayerWidth()/2,getPositionY()-getLayerHeight()/2,getLayerWidth(),getLayerHeight());
	}
	public LSORect getCurrentRectInView() {
		// Same rectangle as getCurrentRectInComp, with each axis multiplied by the view size over
		// the composition size.
		float widthScale=(float)viewWidth/(float)compWidth;
		float heightScale=(float)viewHeight/(float)compHeight;
		float x=(getPositionX()-getLayerWidth()/2)*widthScale;
		float y=(getPositionY()-getLayerHeight()/2)*heightScale;
		float width=getLayerWidth()*widthScale;
		float height=getLayerHeight()*heightScale;		
		return new LSORect(x,y,width,height);
	}
	/**
	 * 获取图层的播放时长, <br/>
	 * 注意图层播放时长和媒体本身的时长可以不同;<br>
	 * 默认是等同于媒体的时长;<br>
	 * 
	 * @return
	 */
	public long getLayerDurationUs() {
		return layerDurationUs;
	}

	public float getLayerHeight() {
		return layerHeight;
	}

	/**
	 * 获取图层的类型;
	 */    
	public int getLayerType(){
		return layerType;
	}

	public float getLayerWidth() {
		return layerWidth;
	}
	
	

	/**
	 * All four getMosaicRect methods return the same single object, created on the first call from
	 * the asset and view sizes current at that moment.
	 */
	public LSOMosaicRect getMosaicRect1() {
		synchronized (lock) {
		    if(mosaicRect==null){
			 mosaicRect=new LSOMosaicRect(assetWidth, assetHeight, viewWidth, viewHeight);
		    }
		    return mosaicRect;
		}
		
	}

	public LSOMosaicRect getMosaicRect2() {
		synchronized (lock) {
			if(mosaicRect==null){
				mosaicRect=new LSOMosaicRect(assetWidth, assetHeight, viewWidth, viewHeight);
			}
			return mosaicRect;
		}
	}
	
	public LSOMosaicRect getMosaicRect3() {
		synchronized (lock) {
			if(mosaicRect==null){
				 mosaicRect=new LSOMosaicRect(assetWidth, assetHeight, viewWidth, viewHeight);
			}
			return mosaicRect;
		}
	}
	
	public LSOMosaicRect getMosaicRect4() {
		synchronized (lock) {
			if(mosaicRect==null){
				 mosaicRect=new LSOMosaicRect(assetWidth, assetHeight, viewWidth, viewHeight);
			}
			return mosaicRect;
		}
	}

    public float getPositionX(){
		return positionX;
	}
	
	public float getPositionY(){
		return positionY;
	}

	public float getRotation() {
		return 0;
	}

	public float getScaleHeight() {
		return scaleHeight;
	}

	public float getScaleWidth() {
		return scaleWidth;
	}

	/**
	 * 获取本layer在Composition画布中 开始显示的时间点;  <br>
	 * 
	 * @return 
	 */
	public long getStartTimeOfComp() {
		return startTimeOfComp;
	}
	
	public String getTag(){
		return tag;
	}

	public boolean getTouchEnable(){
		return touchEnable.get();
	}

	/**
	 * 获取当前layer添加了 切换效果后, 切换时的时间点;
	 * 
	 * @return
	 */
	public long getTransitionStartTimeOfComp() {
		// With a transition, subtracts the transition's startTime from the layer's end. Example:
		// start 0, duration 5,000,000 and startTime 1,000,000 give 4,000,000. Without a transition
		// it returns the layer's end.
		if(transition!=null){
			return startTimeOfComp+layerDurationUs-transition.startTime;
		}else{
			return startTimeOfComp+layerDurationUs;    
		}
		
	}
	public	int getVisibility(){
		return visibility.get();
	}

	protected  void onEnter() {}

	protected   void onExit() {}
	
	public boolean isBitmapLayer(){	
		return (layerType==3);
	}
	
	public boolean isConcatVideoLayer() {
		return (layerType==1);
	}
	
	
	/**
	 * 返回当前图层在当前时间是否显示; <br>
	 * @return
	 */
	public boolean isDisplayAtCurrentTime() {
		// Not read-only: checkDisplay updates displayed and may call onDisplayEnd.
		return checkDisplay();
	}
	
	
	public boolean isMVLayer(){
		return (layerType==5);
	}

	public boolean isMirrorX() {
		return mirrorX;
	}

	public boolean isMirrorY() {
		return mirrorY;
	}

	public boolean isRemovedFromComp(){
		return removedFromComp.get();
	}

	public boolean isTouching(){
		return touching.get();
	}
	
	
	
	public boolean isVideoLayer(){
		return (layerType==7);
	}
	
	protected String getExtraInfo() {
		return null;
	}

	
	/**
	 * 绘制当前的渲染结果;<br>
	 */
	protected final void applyRenderState() {
		// Draws whatever value applyEffects last stored.
		orthoRenderer.draw(renderState);
	}
	
	
	protected final void notifyListener(){
		if(listener!=null){
			// Only layer types 1 and 2 notify. The timing setters (start, duration, range,
			// transition) call this after a successful change.
			if(layerType==1 || layerType==2){
			    	listener.onComplete();
			}
		}
		
	}
	/**
	 * An invisible layer returns false at once, without touching displayed or calling
	 * onDisplayEnd.
	 */
	protected final boolean checkDisplay(){
		if(visibility.get()==View.INVISIBLE){ 
			return false;
		}
		
		// A layer counts as shown up to 10 ms before its start. Example: start 1,000,000 and
		// current 995,000 differ by 5,000, which is under 10,000, so the layer displays.
		if(currentTimeUs< startTimeOfComp && (startTimeOfComp-currentTimeUs)>=10*1000){ //小于开始时间; 并且差距不小于10ms
			if(displayed.get()){
				onDisplayEnd();
				displayed.set(false);
			}
			return false;
		}else if(isEnded()){
			if(displayed.get()){
				onDisplayEnd();
				displayed.set(false);
			}
			return false;
		}else{
			// A later hidden result calls onDisplayEnd once and then resets this flag.
			displayed.set(true);
			return true;
		}
	
	}
	protected final boolean checkRemoved(){
		return removedFromComp.get();
	}
	
	protected boolean needsMosaic(){
		return false;
	}
	
	
	/**
	 * 清除当前Layer内的所有滤镜效果;<br/>
	 * 请注意此函数不会影响当前的美颜;调色等;
	 */
	public void removeAllFilter() {
		// The active renderers move to pendingRemove and are released on the next applyFilters;
		// the beauty and colour stages are untouched.
		synchronized (lock) { 
			if(filters.size()>0){
				pendingRemove.addAll(filters);
				filters.clear();
			}
		}
	}  

	/**
	 * 取消当前添加的指定滤镜效果
	 * <p>
	 * 具体使用可参考{@link LSOLayer#addFilter(LanSongFilter)}
	 * </P>
	 * 
	 * @param filter
	 *            滤镜
	 */
	public void removeFilter(final LanSongFilter filter) {
		// Queues every active renderer whose filter equals the argument; they stay in the chain
		// until the next applyFilters. A null filter is ignored.
		synchronized (lock) { 
				if(	filter!=null){
					Iterator iterator = filters.iterator();
					FilterRenderer2 filterRenderer ;
					while(iterator.hasNext()) {
						filterRenderer=(FilterRenderer2)iterator.next();
	                if(filter.equals(filterRenderer.filter)) {
	                	pendingRemove.add(filterRenderer);
	                }
	            }  
			}
		}
	}

	/**
	 * 把当前图层标记为从Composition中移除;<br>
	 *
	 */
	public void removeFromComp() {
		removedFromComp.set(true);
	}

	/**
	 * 设置图层整个透明度.
	 * 
	 * @param percent
	 */
	public void setAlphaPercent(float percent) {
		// Does nothing before setAsset has created the renderer.
		if(renderer!=null){
			renderer.setEffectAlpha(percent);
		}
	}

	/**
	 * 设置图层的音量;<br>
	 * @param volume  范围:0--1
	 */
	public void setAudioVolume(final float volume) {
	   	
	}
	
	/**
	 * 设置图层的美颜等级.
	 * @param level 大于0会启用美颜,0则取消美颜;
	 */
	public void setBeautyLevel(float level){
		// The chain is created under lock at the asset size. A level of exactly 0 disables it; any
		// other value, including a negative one, is passed on.
		synchronized (lock) {
			if(beautyFilter==null){
				beautyFilter=new BeautyFilterChain(assetWidth,assetHeight);
			}
		}
		if(level==0){
			beautyFilter.disable();
		}else{
			beautyFilter.setBeautyLevel(level);
		}
	}

	/**
	 * 单独设置图层中蓝色通道的值. 范围:0--1
	 * 
	 * @param percent
	 */
	public void setBluePercent(float percent) {
		if(renderer!=null){
			renderer.setEffectBlue(percent);
		}
	}
	
	
    /**
	 * 调整亮度;
	 * 
	 * @param percent
	 *            范围:0.00-2.00
	 */
	public void setBrightnessPercent2X(float percent){
		 initColorAdjuster();
		 if(colorAdjuster!=null){  
		    colorAdjuster.setBrightness(percent);
		 }
	}

    /**
     * 设置当前的位置,相对于当前显示的窗口; <p>
     *   间接调用 {@link LSOLayer#setPosition(float, float)}函数
     *
     * @param x
     * @param y
     */
    public void setCenterPositionInView(final float x, final float y) {
        // The inverse of getCenterPositionInView. Example: (320, 180) in a 640x360 view for a
        // 1280x720 composition becomes (640, 360). This goes through setPosition, so the renderer
        // must exist.
        float tx=x*compWidth/viewWidth;
        float ty=y*compHeight/viewHeight;
        setPosition(tx,ty);
    }

	/**
	 * 设置对比度;    
	 * @param percent
	 */
	public void setContrastFilterPercent2X(float percent)  {
		 initColorAdjuster();
		 if(colorAdjuster!=null){
		    colorAdjuster.setContrast(percent);  
		 }
	}
	
	
	

	/**
	 * 重新配置本图层在本Composition中 的 起始时间和时长;<br/>
	 * 
	 * setDisplayTimeRange(10*1000,30*1000);  ;  意味着在图层在Composition的 10*1000us到30*1000us;之间显示; 时长是20*1000us
	 * setDisplayTimeRange(30*1000,10*1000);  ;  意味着无效设置;
	 * 
	 * @param start  开始时间
	 * @param end    结束时间; 必须比开始时间大,否则本函数会无效;
	 */
	public  void setDisplayTimeRange(long start, long end) {
		// Takes the object's own monitor, not lock. When end is not greater than start, both
		// timing fields stay as they are and the listener is not called.
		synchronized (this) {
			if(end>start){
				startTimeOfComp=start;
				layerDurationUs=end-start;
				notifyListener();
			}
		}
	}
	
	
    /**
	 * 修改曝光度
	 * 
	 * @param percent 范围:0.00-2.00
	 */
	public void setExposurePercent2X(float percent){
		 initColorAdjuster();
		 if(colorAdjuster!=null){
			 colorAdjuster.setExposure(percent);  
		 }
	}

	/**
	 * 设置图层的滤镜并去除其他的; <br/>
	 * 
	 * @param filter
	 *            需要的滤镜,如果是null,则去除所有滤镜;
	 */
	public void setFilter(final LanSongFilter filter) {
		// Clears the active chain into pendingRemove first, so a null filter just removes every
		// filter on the next frame.
		synchronized (lock) { 
			if(filters.size()>0){
				pendingRemove.addAll(filters);
				filters.clear();
			}
			if(filter!=null){
				// Each blur type is expanded into its two component filters, queued in order so
				// that the first pass runs before the second.
				if (filter instanceof LanSongGaussianBlurFilter) {
					pendingAdd.add(new FilterRenderer2(assetWidth,assetHeight,((LanSongGaussianBlurFilter)filter).getFirstFilter()));
					pendingAdd.add(new FilterRenderer2(assetWidth,assetHeight,((LanSongGaussianBlurFilter)filter).getSecondFilter()));
				} else if (filter instanceof LanSongBlurFilter) {
					pendingAdd.add(new FilterRenderer2(assetWidth,assetHeight,((LanSongBlurFilter)filter).getFirstFilter()));
					pendingAdd.add(new FilterRenderer2(assetWidth,assetHeight,((LanSongBlurFilter)filter).getSecondFilter()));
				} else {
					pendingAdd.add(new FilterRenderer2(assetWidth,assetHeight,filter));
				}
			}
			
		}
	}

	/**
	 * 单独设置图层中绿色通道的值.
	 * 
	 * @param percent 范围:0--1
	 */
	public void setGreenPercent(float percent) {
		if(renderer!=null){
			renderer.setEffectGreen(percent);
		}
	}

	/**
	 * 色相调整滤镜;
	 * 
	 * @param percent 范围0.00-2.00
	 */
	public void setHueFilterPercent2X(float percent){
		 initColorAdjuster();
		 if(colorAdjuster!=null){
		    colorAdjuster.setHue(percent);
		 }
	}
	
	/**
	 * 设置图层的持续时长;大于0时有效;
	 * 
	 * @param durationUS
	 *            需要显示的时长.
	 */
	public void setLayerDurationUs(long durationUS) {
		// Zero or negative durations are ignored; the start time is not changed.
		if(durationUS>0){
			layerDurationUs=	durationUS;
			notifyListener();
		}
	}
	

	/**
	 * The flags are only stored when a renderer exists, so they always match what was sent to it.
	 */
	public void setLayerMirror(boolean mirrorX, boolean mirrorY) {
		if(renderer!=null){
			this.mirrorX=mirrorX;
			this.mirrorY=mirrorY;	
			renderer.setFlip(mirrorX,mirrorY);
		}
	}

	public void setLooping(boolean value) {
		// Turning looping off restores the full asset duration, which discards any trim made with
		// setDisplayTimeRange or setLayerDurationUs.
		layerDurationUs=(value)?Long.MAX_VALUE:assetDurationUs;
	}

	/**
	 * 设置图层整个透明度.
	 * 
	 * @param percent  0-1之间;
	 */
	public void setOpacityPercent(float percent) {
		// Scales red, green, blue and alpha by the same value, exactly as setRGBAPercent does.
		if(renderer!=null){
			renderer.setEffectRed(percent);
			renderer.setEffectGreen(percent);
			renderer.setEffectBlue(percent);
			renderer.setEffectAlpha(percent);
		}
	}
	
	/**
     * 设置中心点位置;相对于composition的width/height;<br>
     *
	 * @param x
	 * @param y
	 * 取值范围:0--composition.width/height
	 */
	public void setPosition(final float x, final float y) {
		// Requires setAsset to have run, since renderer is used without a null check. The stored
		// position stays in composition coordinates with the origin at the top left.
		positionX=x;
		positionY=y;
		//ui设计坐标,这里需要取向相反;
		float opengly=compHeight-y;
		// Example: with compHeight 720, a y of 100 is sent as 620.
		renderer.setTranslation(x,opengly); 
	}
	
	 /**
     * 设置位置坐标;
     * 会调用 setPosition(x,y)函数.从而使用缩放后的layer大小;
     * 
     * @param location
     */
    public void setPosition(LSOLayerPosition location){
  	    // Uses the current layer size, so the layer's edge touches the composition edge. Example:
  	    // a 1280x720 composition with a 200x100 layer and RIGHT_BOTTOM gives (1180, 670).
  	    // Edge-only values keep the other axis, and a null or unlisted value does nothing.
  	    int w=compWidth;
  	    int h=compHeight;	
  	   if(location==LSOLayerPosition.LEFT_TOP){
  	    	setPosition(layerWidth/2f,layerHeight/2f); 
  	    }else if(location==LSOLayerPosition.LEFT_BOTTOM){
  	    	setPosition(layerWidth/2f, h-layerHeight/2f); 
  	    }else if(location==LSOLayerPosition.RIGHT_TOP){
  	    	setPosition(w-layerWidth/2f,layerHeight/2f); 
  	    } else if(location==LSOLayerPosition.RIGHT_BOTTOM){
  	    	setPosition(w-layerWidth/2f,h-layerHeight/2f);   
  	    }else if(location==LSOLayerPosition.LEFT){    	
  	    	setPosition(layerWidth/2f,getPositionY()); 
  	    }else if(location==LSOLayerPosition.RIGHT){
  	    	setPosition(w-layerWidth/2f,getPositionY());         	    	
  	    }else if(location==LSOLayerPosition.TOP){
  	    	setPosition(getPositionX(),layerHeight/2f);         	    	
  	    }else if(location==LSOLayerPosition.BOTTOM){
  	    	setPosition(getPositionX(),h-layerHeight/2f); 
  	    }   
    }

	public void setRGBAPercent(float percent) {
		if(renderer!=null){
			renderer.setEffectRed(percent);
			renderer.setEffectGreen(percent);
			renderer.setEffectBlue(percent);
			renderer.setEffectAlpha(percent);
		}
	}

	/**
	 * 单独设置图层中红色通道的值.
	 * 
	 * @param percent 范围:0--1
	 */
	public void setRedPercent(float percent) {
		if(renderer!=null){
			renderer.setEffectRed(percent);
		}
	}

	
	/**
	 * 设置旋转角度; 会换算到0--360度.
	 * 
	 * @param rotation
	 *            旋转角度;
	 */
	public void setRotation(float rotation) {
		// Brings the angle into the range [0, 360). Example: -90 becomes 270, and 725 becomes 5.
		while(rotation>=360){
			rotation= rotation-360;	
		}
		while(rotation<0){
			rotation= rotation+360;
		}
		if(renderer!=null){
			renderer.setRotation(rotation);
		}
	}


	/**
	 *  调整饱和度
	 * 
	 * @param percent 范围:0.00-2.00
	 */
	public void setSaturationFilterPercent2X(float percent){
		 initColorAdjuster();
		 if(colorAdjuster!=null){
		    colorAdjuster.setSaturation(percent);
		 }
	}
	
	/**
	 * 设置当前layer的缩放系数;以资源宽高或setScaleType后的宽高为基准;
	 * @param value
	 */
	public void setScaleFactor(final float value) {
		// The base is the size from setScaleType, or the asset size if none has been set. Example:
		// a 1920x1080 asset with factor 0.5 is scaled to 960x540. layerWidth and layerHeight are
		// not changed here.
		if(renderer!=null){
			if(scaleBaseWidth==0 || scaleBaseHeight==0){
				scaleBaseWidth=assetWidth;
				scaleBaseHeight=assetHeight;
			}
			renderer.setScale(scaleBaseWidth*value,scaleBaseHeight*value);
		}
	}

    /**
     *  设置当前资源在当前Composition中的缩放策略;即scaleType;<br>
     *
     *  <li>默认不进行缩放;
     *  <li>VIDEO_SCALE_TYPE;视频适应画布;
     * <li>FILL_COMPOSITION 比例可能改变;直接拉伸到画布的大小;
     * <li>CROP_FILL_COMPOSITION,保持视频比例,按比例拉伸后,进行画布的裁剪;
     * 
     * @param scaleType
     */
    public void setScaleType(LSOScaleType scaleType){
  		 // The chosen size is stored as the base for later setScaleFactor calls and applied
  		 // through setScaledValue. A null or unlisted type uses the asset size.
  		 ScaledSize scaledSize;
   	    if(scaleType==LSOScaleType.VIDEO_SCALE_TYPE){
   	    	scaledSize=EncodeUtil.fitAspectSize(assetWidth,assetHeight,compWidth ,compHeight);
   	    }else if(scaleType==LSOScaleType.CROP_FILL_COMPOSITION ){
   	    	scaledSize=EncodeUtil.fitSizeKeepRatio(assetWidth,assetHeight,compWidth,compHeight);
   	    }else if(scaleType==LSOScaleType.FILL_COMPOSITION){
   	    	scaledSize=new ScaledSize(compWidth,compHeight);
   	    }else{
   	    	scaledSize=new ScaledSize(assetWidth, assetHeight);
   	    }
   	    scaleBaseWidth=scaledSize.pointX;
   	    scaleBaseHeight=scaledSize.pointY;
   	    this.setScaledValue(scaleBaseWidth, scaleBaseHeight);
    }
	/**
	 * 设置当前layer缩放后的大小;
	 * setScaleType()时会调用这个函数;
	 * @param  scaledWidth 
	 * @param scaledHeight
	 */
	public void setScaledValue(float scaledWidth, float scaledHeight) {
		// Updates the renderer scale together with layerWidth/Height and scaleWidth/Height; before
		// setAsset none of them change.
		if(renderer!=null){
			renderer.setScale(scaledWidth,scaledHeight);
			this.layerWidth=scaledWidth;
			this.layerHeight=scaledHeight;
			this.scaleWidth=scaledWidth;this.scaleHeight=scaledHeight;
		}
	}

	/**
	 * The flag is always stored; the border is only toggled once a renderer exists.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		if(renderer!=null){
			renderer.setBorderEnabled(selected);
		}
	}

	/**
	 * 锐化滤镜; 暂未生效, 只输出提示日志;
	 * 
	 * @param percent
	 */
	public void setSharpFilterPercent2X(float percent){
		initColorAdjuster();
		 if(colorAdjuster!=null){
			 LSOLog.e("后期提供 lsdelete.");
		 }
	}
	
	/**
	 * Negative start times are ignored.
	 */
	public void setStartTimeOfComp(long startTUs) {
		if(startTUs>=0){
			startTimeOfComp=startTUs;
			notifyListener();
		}
	}

	public void setTag(final String t){
		tag=t;
	}

	public void setTouchEnable(boolean enable){
		touchEnable.set(enable);
	}

	public void setTouching(boolean enable){
		touching.set(enable);
	}

	/**
	 * 设置当前图层切换效果的时长; <br/>
	 * 
	 * @param durationUs
	 */
	public void setTransitionDurationUs(long durationUs) {
		// Requires a duration shorter than the layer's. It only takes effect when a transition
		// already exists; otherwise nothing changes and nothing is logged.
		if(durationUs>=layerDurationUs){
			LSOLog.e("setTransitionMaskPathAndDuration error. durationUs must < layer Duration");
		}else{
			if(transition!=null){
				transition.setTimestamp(durationUs);
				transitionDurationUs=durationUs;
				notifyListener();
			}
		}
	}

	/**
	 * 设置其转场动画; 只对concat layer有效;<br>
	 * 注意:转场中的蒙板,尺寸建议不大于544x960;
	 * @param maskPath   
	 * @param durationUs  <br/>
	 * @return
	 */
	public boolean setTransitionMaskPathAndDuration(String maskPath, long durationUs) {
		 
	   	    // Checks the duration first, then the layer type (only type 1 is accepted). A mask
	   	    // already registered in ResourcePool is reused and retained; otherwise the mask is
	   	    // loaded, registered and used only if isReady. Returns true on success.
	   	    if(durationUs>=layerDurationUs){
	   		     LSOLog.e("setTransitionMaskPathAndDuration error. durationUs must < layer Duration");
	   		     return false;
	   		}else if(layerType==1){
	   			MaskAnimation objMask=null;
	   			
	   			if(ResourcePool.getInstance().isRegistered(maskPath)){
	   				if(transition==null){
	   					transition=new TimedFrameSource();
	   				}
	                objMask=ResourcePool.getInstance().find(maskPath);
	   				objMask.retain();
	   				transitionDurationUs= durationUs;
                    transition.configure(objMask, durationUs);
	   				notifyListener();
	   				return true;
	   			}else{
	   				  objMask=new MaskAnimation(maskPath);
	 		          if(objMask.isReady()){
	 		        	 if(transition==null){
	 		        		 transition=new TimedFrameSource();
	 					  }
	 		        	  // A mask larger than 544x960 in pixel count only logs a warning; it is
	 		        	  // still registered and used.
	 		        	  if(objMask.getWidth()*objMask.getHeight()>544*960){
	 		        		  LSOLog.e("遮罩请不要使用大于544x960分辨率. 以免内存过大;");
	 		        	  }
	 		        	  ResourcePool.getInstance().register(maskPath, objMask);
	 		        	  transitionDurationUs=durationUs;
	 		        	  transition.configure(objMask, durationUs);
	 		        	  notifyListener();
	 		        	  return true;
	 		          }else{
	 		        	 LSOLog.e("setTransitionMaskPathAndDuration error. mask path path is:"+maskPath);
	 		        	 return false;
	 		          }
	   			}
	   	    }else{
	   	    	LSOLog.e( " only concat layer support transition;"); 
	   	    	return false;
	   	    }
	}
	

	/**
	 * 设置当前图层的显示和隐藏状态<p>
	 *   
	 * @param value
	 *            View.VISIBLE/View.INVISIBLE; 其他值按View.VISIBLE处理;
	 */
	public void setVisibility(final int value) {
		// Any other value, for example View.GONE, leaves the layer visible.
		if(value==View.VISIBLE ||value==View.INVISIBLE ){
			visibility.set(value);
		}else{
			visibility.set(View.VISIBLE);
		}
	}

	/**
	* 设置当前图层是否显示.
	*/	
	public	void setVisibility(boolean visible){
		int  visibility=(visible)?View.VISIBLE:View.INVISIBLE;	   
		setVisibility(visibility);		
	}
	
	
	/**
	 * 调整白平衡;
	 * 
	 * @param percent 范围:0.00-2.00
	 */
	public void setWhiteBalanceFilterPercent2X(float percent){
		 initColorAdjuster();
		 if(colorAdjuster!=null){
		    colorAdjuster.setWhiteBalance(percent);
		 }
	}
	
	
	@Override
	public String toString() {
	   	return "Layer Size: "+getLayerWidth()+" x "+getLayerHeight()+"\n position:"+getPositionX()+" x "+getPositionY();
	}
	
	
}
