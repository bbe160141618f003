/*
 * Models one drawable layer: it keeps the layer's placement, visibility, colour, filter chain,
 * mask, animations and display time ranges, and turns them into a texture on the render thread.
 * Setters called before setup, while the pad size has a zero side or initialized is false, store
 * their values in pending fields. initLayer creates the effect renderer, and applyPendingState
 * replays those values onto the transform. updateFrame sets the time and takes the newest frame.
 * drawLayer applies queued filter and mask switches in drawFrame and then calls the subclass
 * onDraw, which can pass its texture through applyEffects: first the filter renderers in order,
 * then the LSOAnimation objects. Separate locks guard the state shared between the caller's thread
 * and the render thread.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;

import com.lansosdk.LanSongFilter.LSOXMaskBlendFilter;
import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;
import com.lansosdk.LanSongFilter.LanSongTwoInputFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Layer {
	public int mID=0;

	public final static int VISIBLE=0;
	public final static int INVISIBLE=4;
	/**
	 * 仅仅是在预览的时候可见,编码的时候不可见;
	 */
	public final static int VISIBLE_ONLY_PREVIEW=5;
	/**
	 * 仅仅是编码的时候可见,则预览的时候不可见;
	 */
	public final static int VISIBLE_ONLY_ENCODE=6;
	
	public static final int DEFAULT_ZOOM_PERCENT=0;
	public static final float DEFAULT_ROTATE_PERCENT=0.0f;
	
	
	private int visibility=VISIBLE;  //default is  visible
	/**
	 * Position requested before setup, in pad coordinates. The value -1 means unset;
	 * applyPendingState replays it when either coordinate is 0 or more, and then uses both values.
	 */
	private float positionX=-1.0f;
	private float positionY=-1.0f;
	private LSOLayerPosition pendingPosition = LSOLayerPosition.NONE;
	/**
	 * 缩放为屏幕的比例,比如0.2f,则原素材会缩小5倍
	 */
	private float pendingScaleX = -1.0f;
	private float pendingScaleY = -1.0f;
	/**
	 * Explicit width and height requested through setScaledValue before setup. applyPendingState
	 * uses them only when no percent scale is pending.
	 */
	protected float scaledWidth = -1.0f;
	protected float scaledHeight = -1.0f;
	private boolean scaleToPadPending = false;
	/**
	 * 旋转的角度
	 */
	private float pendingRotation = 0.0f;
	
	protected String tag=null;
	
	protected SpriteTransform transform=null;
	protected boolean removed=false;
	protected int ptsUs;
	protected int auxValue;
	
	/**
	 * Both constructors replace this value: the no-argument one with AUTO_FLUSH, the other with
	 * the mode it is given.
	 */
	protected DrawPadUpdateMode updateMode=DrawPadUpdateMode.ALL_VIDEO_READY;
	
	protected long currentTimeUs=0;
	/**
	 * Ordered filter chain: applyEffects feeds each renderer's output texture into the next. A
	 * blur filter takes two entries, and the mask renderer, when present, is appended last by
	 * addFilter and addFilters.
	 */
	private ArrayList<FilterRenderer> filterRenderers=new ArrayList<>();
	protected int layerWidth,layerHeight;
	protected int padWidth,padHeight;
	protected int canvasWidth, canvasHeight;
	private int drawValue;
	onMVLayerEndListener endListener= null;
	protected LayerHandler handler;
	protected boolean flipY;
	private Object stateLock = new Object();
	/**
	 * Filters given to the second constructor. They become renderers only when setCanvasSize or
	 * setPadSize runs with them.
	 */
	private ArrayList<LanSongFilter> filters=null;
	private Object animLock = new Object();
	private ArrayList<Animation> legacyAnimations = new ArrayList<>();
	/**
	 * Newer animations, guarded by locking the list itself. Removals go through pendingRemovals,
	 * so they take effect in the next applyEffects call.
	 */
	private ArrayList<LSOAnimation> animations = new ArrayList<>();
	private ArrayList<LSOAnimation> pendingRemovals = new ArrayList<>();
	private AtomicBoolean animationsCleared = new AtomicBoolean(false);
	private AtomicBoolean released = new AtomicBoolean(false);
 	private ArrayList<LSOTimeRange> timeRanges=new ArrayList<>();
	private boolean frameActive=false;
	private boolean ended=false;
	private Object listLock = new Object();
	private int pendingSwitchMode = 0; // 0: none, 1: single, 2: list
	private List pendingFilterList = null;
	private LanSongFilter pendingFilter = null;
	private int drawPadIndex = 0;
	onLayerAvailableListener availableListener=null;
	/**
	 * Becomes true in applyPendingState. Until then, and while the pad size has a zero side, the
	 * setters store pending values instead of touching the transform.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);
	private AtomicBoolean deleteFromPad = new AtomicBoolean(false);
	/**
	 * True only during the flipped branch of setPosition(LSOLayerPosition), so the coordinate call
	 * made there still inverts Y.
	 */
	private boolean positioning = false;
	protected VisualEffectRenderer effectRenderer;
	/**
	 * Colour percents set before the effect renderer exists. The value -1 means unset; values of 0
	 * or more are replayed by applyPendingState.
	 */
	private float pendingRedPercent = -1.0f;
	private float pendingGreenPercent = -1.0f;
	private float pendingBluePercent = -1.0f;
	private float pendingAlphaPercent = -1.0f;
	/**
	 * Mask blend renderer. It survives clearFilterRenderers and is re-appended after every filter
	 * switch, so it stays the last step of the chain.
	 */
	private FilterRenderer maskRenderer = null;
	private FilterRenderer extraRenderer = null;
	private Object maskLock = new Object();
	private Bitmap maskBitmap = null;
	private boolean maskPending = false;
	private boolean maskInvert = false;
	
	private int indexInDrawPad=0;
	private final Object setupLock = new Object();
	/**
	 * Written on the render thread in initLayer and read by onAdded under setupLock.
	 */
	protected volatile boolean ready = false;
	/** Set when a pad created the layer itself. */
	boolean fromDrawPad = false;
	/** Set when the renderer that holds the layer releases it together with itself. */
	boolean autoRelease = false;
	/**
	 * Chooses the visibility test in drawLayer: encode visibility when true, preview visibility
	 * when false.
	 */
	private boolean forEncoder = false;

	private boolean  mirrored; //是否已经镜像过了.

	/**
	 * 当前绘制后的纹理ID
	 */
	protected int getDrawValue(){
		return drawValue;
	}
	
	public int getId () {
		return mID;
	}
	public void setId (int ID) {
		mID = ID;
	}
	/**
	 * 获取图层的宽度
	 * @return
	 */
	public int getLayerWidth(){
		return layerWidth;
	}
	public int getLayerHeight(){
		return layerHeight;
	}
	
	/**
	 * 获取画布的宽度
	 * @return
	 */
	public int getPadWidth(){
		return padWidth;
	}
	/**
	 * 获取画布的高度
	 * @return 单位像素
	 */
	public int getPadHeight(){
		return padHeight;
	}
	
	
	
	/**
	 * 图层可见性.
	 * <br>
	 * 默认是可见的 {@link #VISIBLE}
	 * <br> 
	 * 参考: {@link #INVISIBLE},{@link #VISIBLE_ONLY_ENCODE},{@link #VISIBLE_ONLY_PREVIEW} 
	 * @return
	 */
	public  int getVisibility()
	{
		synchronized (stateLock) {
			return visibility;
		}
	}
	public  void setVisibility(int visibility)
	{
		synchronized (stateLock) {
			// Only VISIBLE, INVISIBLE, VISIBLE_ONLY_PREVIEW and VISIBLE_ONLY_ENCODE are stored as
			// given. Every other value is stored as VISIBLE.
			if(visibility==0||visibility==4||visibility==5||visibility==6){
				this.visibility = visibility;
			}else{
				this.visibility = 0;//如果不是标准的设置,设置为VISIBLE;
			}
		}
	}
	/**
	 * true maps to VISIBLE (0) and false to INVISIBLE (4).
	 */
	public void setVisibility(boolean isvisible){
		setVisibility(isvisible ? 0 : 4);
	}
	/**设置可见区域是矩形*/
	public void setVisibleRect(float X1, float Y1, float X2, float Y2) {
		if (effectRenderer != null) {
			effectRenderer.setRect(X1, Y1, X2, Y2);
		}
	}
	/**设置可见区域是矩形，并描边*/
	public void setVisibleRectBorder(float WIDTH,float COLOR_R, float COLOR_G, float COLOR_B, float COLOR_A) {
		if (effectRenderer != null) {
			effectRenderer.setBlurParams(WIDTH,COLOR_R, COLOR_G, COLOR_B, COLOR_A);
		}
	}
	/**设置可见区域是圆形圆*/
	public void setVisibleCircle(float RADIS,PointF center) {
		if (effectRenderer != null) {      
			effectRenderer.setCircle(RADIS,center);
		}
	}
	/**设置可见区域是圆形，并描边*/
	public void setVisibleCircleBorder(float WIDTH,float COLOR_R, float COLOR_G, float COLOR_B, float COLOR_A) {
		if (effectRenderer != null) {
			effectRenderer.setEdgeParams(WIDTH,COLOR_R, COLOR_G, COLOR_B, COLOR_A);
		}
	}
	/**
	 * Applies the same percent to red, green, blue and opacity. Before initEffect has created the
	 * effect renderer, each value is kept and later replayed in applyPendingState.
	 */
	public void setRGBAPercent(float percent) {
		if (effectRenderer != null) {
			effectRenderer.setRed(percent);
			effectRenderer.setGreen(percent);
			effectRenderer.setBlue(percent);
			effectRenderer.setOpacity(percent);
		} else {
			pendingRedPercent = percent;
			pendingGreenPercent = percent;
			pendingBluePercent = percent;
			pendingAlphaPercent = percent;
		}
	}
	public void setRedPercent(float percent) {
		if (effectRenderer != null) {
			effectRenderer.setRed(percent);
		} else {
			pendingRedPercent = percent;
		}
	}
	public void setGreenPercent(float percent) {
		if (effectRenderer != null) {
			effectRenderer.setGreen(percent);
		} else {
			pendingGreenPercent = percent;
		}
	}
	public void setBluePercent(float percent) {
		if (effectRenderer != null) {
			effectRenderer.setBlue(percent);
		} else {
			pendingBluePercent = percent;
		}
	}
	public void setAlphaPercent(float percent) {
		if (effectRenderer != null) {
			effectRenderer.setOpacity(percent);
		} else {
			pendingAlphaPercent = percent;
		}
	}
	
	/**
	 * 设置图层的缩放比例.
	 * @param percentX
	 * @param percentY
	 */
	public void setScale(float percentX,float percentY){
        // Percents are of the pad size, not the layer size: on a 1280x720 pad, setScale(0.5f,
        // 0.25f) asks the transform for 640x180. Before setup the percents are stored, and any
        // earlier setScaledToPadSize request is dropped.
        if(hasZeroSize() || !initialized.get()){
            pendingScaleX = percentX;
            pendingScaleY = percentY;
            scaleToPadPending = false;
            return;
        }
		// Without a transform the percents are only stored.
		if(transform!=null){
			transform.setScale(padWidth*percentX,padHeight*percentY);
		}else{
			pendingScaleX = percentX;
			pendingScaleY = percentY;
			scaleToPadPending = false;
		}
	}
	
	/**
	 * 设置图层的缩放比例.
	 * @param percent
	 */
	public void setScale(float percent){
        // Same pad-relative rule with one percent for both axes, so the result takes the pad's
        // aspect: 0.5f on 1280x720 gives 640x360 whatever the layer's own shape.
        if(hasZeroSize() || !initialized.get()){
            pendingScaleX = percent;
            pendingScaleY = percent;
            scaleToPadPending = false;
            return;
        }
		if(transform!=null){
			transform.setScale(padWidth*percent,padHeight*percent);
		}else {
			pendingScaleX = percent;
			pendingScaleY = percent;
			scaleToPadPending = false;
		}
	}
	/** 设置为图层宽高缩放到画布大小*/
	public void setScaledToPadSize(){
        // Before setup only a flag is kept. applyPendingState turns it into
        // setScaledValue(padWidth, padHeight) when no other scale is pending.
        if(hasZeroSize() || !initialized.get()){
            scaleToPadPending = true;
            return;
        }
		if(transform!=null){
			transform.setScale(padWidth,padHeight);
		}else {
			scaleToPadPending = true;
			LSOLog.w(" set Scaled Value error. layer is not inited");
		}
	}
	/**
	 * 设置图层的宽高缩放.
	 * 
	 * @param newWidth 宽度
	 * @param newHeight 高度
	 */
	public void setScaledValue(float newWidth, float newHeight){
        // These values are pixel sizes passed straight to the transform, unlike the percents of
        // setScale. Before setup they are kept in scaledWidth and scaledHeight.
        if(hasZeroSize() || !initialized.get()){
            scaledWidth = newWidth;
            scaledHeight = newHeight;
            scaleToPadPending = false;
            return;
        }

		if(transform!=null){
			transform.setScale(newWidth,newHeight);
		}else {
			 LSOLog.w(" set Scaled Value error. layer is not inited");
			scaledWidth = newWidth;
			scaledHeight = newHeight;
			scaleToPadPending = false;
		}
	}

	/**
	 * 获取缩放的宽度<br>
	 * 如果layer 没有创建, 则也返回-1.0f
	 * @return
	 */
	public float getScaleWidth(){
		if(transform!=null){
			return transform.getScaleX();
		}
		return -1.0f;
	}

	/**
	 * 获取缩放的高度
	 * @return
	 */
	public float getScaleHeight(){
		if(transform!=null){
			return transform.getScaleY();
		}
		return -1.0f;
	}
	/**
	 * 获取缩放的宽度
	 * @return
	 */
	public float getScaleX(){
		if(transform!=null){
			return transform.getScaleX();
		}
		return -1.0f;
	}

	/**
	 * 获取缩放的高度
	 * @return
	 */
	public float getScaleY(){
		if(transform!=null){
			return transform.getScaleY();
		}
		return -1.0f;
	}
	
	/**
	 * 获取图层位置的坐标,是padWidth坐标点<br>
	 * 如果没有初始化的, 返回设置的值, 默认-1.0f;
	 * 
	 * @return
	 */
	public float getPositionX(){
		// Before setup this returns the stored request, which defaults to -1. Afterwards it
		// returns the transform's translation X, or 0 when there is no transform.
		if (hasZeroSize() || !initialized.get()) {
			return positionX;
		}
		if(transform!=null){
			return transform.getTranslateX();
		}
		return 0.0f;
	}
	
	/**
	 * 获取图层位置的坐标,是padHeight坐标点
	 * <br>如果没有初始化的, 返回设置的值, 默认-1.0f;
	 * 
	 * @return
	 */
	public float getPositionY(){
		if (hasZeroSize() || !initialized.get()) {
			return positionY;
		}
		if(transform!=null){
			// Undoes the inversion that setPosition applies to an unflipped layer: on a 720 pad, a
			// y of 100 is sent as 620, and this subtracts that from 720.
			return padHeight - transform.getTranslateY();
		}
		return 0.0f;
	}
	
	/**
	 * 取消图层镜像
	 */
	public void cancelLayerMirror(){
		if(transform!=null){
			transform.finish();
		}
	}
	/**
	 * 设置图层镜像.
	 * @param flipH   True if the source should be flipped horizontally.
	 * @param flipV   True if the source should be flipped vertically.
	 */
	public void setLayerMirror(boolean flipH,boolean flipV){
		if(transform!=null){
			transform.setFlip(flipH,flipV);
		}
	}

	/**
	 * 重置图层坐标
	 */
	public void resetLayerCoord(){
		if(transform!=null){
			transform.finish();
		}
	}
	/**
	 * 设置图层的位置. <br>
	 * 参考{@link #setPosition(LSOLayerPosition)}
	 * 
	 * @param x x轴的坐标
	 * @param y y轴的坐标 
	 */
	public void setPosition(float x, float y) {
		// Before setup both coordinates are kept. A named position set later is then ignored by
		// applyPendingState, which prefers these.
		if (hasZeroSize() || !initialized.get()) {
			positionX = x;
			positionY = y;
			return;
		}
		if(transform != null){
		    float posY=y;
            // Caller coordinates measure Y from the top. The transform gets padHeight - y unless
            // the layer is flipped; the flipped branch of setPosition(LSOLayerPosition) forces the
            // inversion through positioning.
            if(!flipY || positioning){
                posY = padHeight - posY;
            }
            transform.setTranslation(x,posY);
		}else {
			 LSOLog.w(" set Position error. layer is not inited");
		}
	}

	/**
	 * 快捷的设置图层的位置.
	 * 
	 * @param lsoLayerPosition 参考{@link LSOLayerPosition}
	 */
	public void setPosition(LSOLayerPosition lsoLayerPosition) {
		// Before setup the named position is kept. It is replayed after the scale, because the
		// corners below depend on the scaled size.
		if (hasZeroSize() || !initialized.get()) {
			pendingPosition = lsoLayerPosition;
			return;
		}
		float y = padHeight;
		// When flipped, Y is computed from the bottom and then inverted by setPosition because
		// positioning is set. Example: with pad 1280x720 and scaled size 320x180, LEFT_TOP gives x
		// 160 and newY 720 - 90 = 630, which reaches the transform as 90.
		if(flipY){
			float x,newY;
			positioning = true;
			if (lsoLayerPosition == LSOLayerPosition.LEFT_TOP) {
				x = getScaleWidth() / 2f;
				newY = y - getScaleHeight() / 2f;
			} else if (lsoLayerPosition == LSOLayerPosition.LEFT_BOTTOM) {
				x = getScaleWidth() / 2f;
				newY = getScaleHeight() / 2f;
			} else if (lsoLayerPosition == LSOLayerPosition.RIGHT_TOP) {
				x =  getPadWidth() - getScaleWidth() / 2f;
				newY = y - getScaleHeight() / 2f;
			} else if (lsoLayerPosition == LSOLayerPosition.RIGHT_BOTTOM) {
				x = getPadWidth() - getScaleWidth() / 2f;
				newY = getScaleHeight() / 2f;
			} else if (lsoLayerPosition == LSOLayerPosition.LEFT) {
				x =  getScaleWidth() / 2f;
				newY = getPositionY();
			} else if (lsoLayerPosition == LSOLayerPosition.RIGHT) {
				x = getPadWidth() - getScaleWidth() / 2f;
				newY = getPositionY();
			} else if (lsoLayerPosition == LSOLayerPosition.TOP) {
				x = getPositionX();
				newY = y - getScaleHeight() / 2f;
			} else if (lsoLayerPosition == LSOLayerPosition.BOTTOM) {
				x = getPositionX();
				newY = getScaleHeight() / 2f;
			} else  {
				positioning = false;
				return;
			}
			setPosition(x, newY);
			positioning = false;return;
		}

		// When unflipped, Y is measured from the top and setPosition inverts it. LEFT_TOP with pad
		// 1280x720 and scaled size 320x180 calls setPosition(160, 90), so the transform gets
		// translation (160, 630). LEFT, RIGHT, TOP and BOTTOM keep the other axis from the current
		// position.
		if (lsoLayerPosition == LSOLayerPosition.LEFT_TOP) {
			setPosition(getScaleWidth() / 2f, getScaleHeight() / 2f);
		} else if (lsoLayerPosition == LSOLayerPosition.LEFT_BOTTOM) {
			setPosition(getScaleWidth() / 2f, y - getScaleHeight() / 2f);
		} else if (lsoLayerPosition == LSOLayerPosition.RIGHT_TOP) {
			setPosition(getPadWidth() - getScaleWidth() / 2f, getScaleHeight() / 2f);
		} else if (lsoLayerPosition == LSOLayerPosition.RIGHT_BOTTOM) {
			setPosition(getPadWidth() - getScaleWidth() / 2f, y - getScaleHeight() / 2f);
		} else if (lsoLayerPosition == LSOLayerPosition.LEFT) {
			setPosition(getScaleWidth() / 2f, getPositionY());
		} else if (lsoLayerPosition == LSOLayerPosition.RIGHT) {
			setPosition(getPadWidth() - getScaleWidth() / 2f, getPositionY());
		} else if (lsoLayerPosition == LSOLayerPosition.TOP) {
			setPosition(getPositionX(), getScaleHeight() / 2f);
		} else if (lsoLayerPosition == LSOLayerPosition.BOTTOM) {
			setPosition(getPositionX(), y - getScaleHeight() / 2f);
		}
	}
	
	/**
	 * 设置图层旋转角度<br>
	 * 
	 * @param degree  图层旋转的角度,角度从0~360度, 当>360度时,按%360去计
	 */
	public void setRotate(float degree){
		// Normalises into [0, 360): 725 becomes 5 and -30 becomes 330. The second loop brings
		// negative inputs into range as well.
		while (degree >= 360f) {
			degree-=360f;
		}
		while (degree < 0) {
			degree+=360f;
		}
		// Before setup the angle is also kept for applyPendingState, which replays it only when it
		// is above 0.
		if (!initialized.get()) {
			pendingRotation = degree;
		}
		if(transform!=null){
		    float angle = degree;
			// An unflipped layer passes the mirrored angle to the transform, so 90 is sent as 270.
			if(!flipY){
				angle = 360 - degree;
		    }
			transform.setRotation(angle);
		}
	}
	
	/**
	 * 设置图层旋转角度<br>
	 * @param degree  图层旋转的角度,角度从0~360度, 当>360度时,按%360去计
	 * 参考:{@link #setRotate(float)}
	 */
	public void setRotation(float degree) {
		setRotate(degree);
	}
	/**
	 * 获取旋转的角度<br>
	 * 如果layer 没有创建, 则返回0.0f
	 * @return
	 */
	public float getRotation(){
		if(transform!=null){
			return transform.getRotation();
		}
		return 0.0f;
	}

	/**
	 * 按缩放类型设置图层的宽高.
	 * @param scaleType
	 */
	public void setScaleType(LSOScaleType scaleType){
		// Every branch ends in setScaledValue, so a type chosen before setup is kept as an
		// explicit size. FILL_COMPOSITION stretches to the pad size, and types not listed keep the
		// layer's own width and height.
		ScaledSize scaledSize=null;
		if(scaleType ==LSOScaleType.VIDEO_SCALE_TYPE ){
			scaledSize=	EncodeUtil.fitAspectSize(layerWidth , layerHeight, padWidth , padHeight);
		}else if(scaleType ==LSOScaleType.CROP_FILL_COMPOSITION ){
			scaledSize=	EncodeUtil.fitSizeKeepRatio(layerWidth , layerHeight, padWidth , padHeight);
		}else if(scaleType == LSOScaleType.FILL_COMPOSITION){
			scaledSize=new ScaledSize(padWidth,padHeight);  //1:1填充画布.
		}else{
			scaledSize=new ScaledSize(layerWidth ,layerHeight);   //原始尺寸
		}
		setScaledValue(scaledSize.pointX,scaledSize.pointY);
	}
	
	/**
	 * A blur filter expands into two renderers, the first and second pass. They are appended in
	 * that order, so the second reads the first one's output.
	 */
	private void addBlurFilter(LanSongBlurFilter blurF) {
		if (filterRenderers == null || blurF == null) {
			return;
		}
		ensureCanvasSize();
        FilterRenderer filterRenderer = new FilterRenderer(canvasWidth,canvasHeight, padWidth, padHeight);
        filterRenderer.initProgram(blurF.getFirstFilter());
        filterRenderers.add(filterRenderer);  

		FilterRenderer secondRenderer = new FilterRenderer(canvasWidth, canvasHeight, padWidth, padHeight);
		secondRenderer.initProgram(blurF.getSecondFilter());
		filterRenderers.add(secondRenderer);  
	}

	private void addGaussianBlurFilter(LanSongGaussianBlurFilter blurF) {
		if (filterRenderers == null || blurF == null) {
			return;
		}
		ensureCanvasSize();
		FilterRenderer filterRenderer = new FilterRenderer(canvasWidth,canvasHeight, padWidth, padHeight);
		filterRenderer.initProgram(blurF.getFirstFilter());
		filterRenderers.add(filterRenderer);

		FilterRenderer secondRenderer = new FilterRenderer(canvasWidth, canvasHeight , padWidth, padHeight);
		secondRenderer.initProgram(blurF.getSecondFilter());
		filterRenderers.add(secondRenderer);
	}
	
	/**
	 * 给图层添加色彩滤镜. <br>
	 * @param lanSongFilter
	 * @return
	 */
	protected final boolean addFilter(LanSongFilter lanSongFilter) {
		// Replaces the chain: existing renderers other than the mask renderer are released, the
		// new filter's renderers are built, and the mask renderer is appended again at the end. A
		// null filter leaves only the mask, if there is one.
		ensureCanvasSize();
		clearFilterRenderers();
		if (lanSongFilter != null) {
			if (lanSongFilter instanceof LanSongGaussianBlurFilter) {
				addGaussianBlurFilter((LanSongGaussianBlurFilter) lanSongFilter);
			} else if (lanSongFilter instanceof LanSongBlurFilter) {
				addBlurFilter((LanSongBlurFilter) lanSongFilter);
			} else {
				FilterRenderer filterRenderer = new FilterRenderer(canvasWidth, canvasHeight, padWidth, padHeight);
				filterRenderer.initProgram(lanSongFilter);
				filterRenderers.add(filterRenderer);
			}
		}
		if (maskRenderer != null) {
			filterRenderers.add(maskRenderer);
		}
		return true;
	}
	
	
	/**
	 * List form of addFilter. Renderers are built in list order, and every entry must be a
	 * LanSongFilter because each one is cast. A null or empty list leaves only the mask.
	 */
	protected final boolean addFilters(List lanSongFilters) {
		ensureCanvasSize();
		clearFilterRenderers();
		if (lanSongFilters != null && lanSongFilters.size() > 0) {
			for (int i = 0; i < lanSongFilters.size(); i++) {
				LanSongFilter filter = (LanSongFilter) lanSongFilters.get(i);
				if (filter instanceof LanSongGaussianBlurFilter) {
					addGaussianBlurFilter((LanSongGaussianBlurFilter) filter);
				} else if (filter instanceof LanSongBlurFilter) {
					addBlurFilter((LanSongBlurFilter) filter);
				} else {
					FilterRenderer filterRenderer = new FilterRenderer(canvasWidth, canvasHeight, padWidth, padHeight);
					filterRenderer.initProgram(filter);
					filterRenderers.add(filterRenderer);
				}
			}
		}
		if (maskRenderer != null) {
			filterRenderers.add(maskRenderer);
		}
		return true;
	}
	
	
	public void addAnimationAtTimeUs(LSOAnimation animation, long atUs) {
		// Null, or an animation that reports isAdded, is ignored. The animation is prepared with
		// the canvas and pad sizes current at this call.
		if (animation == null || animation.isAdded()) {
			return;
		}
		synchronized (animations) {
			animation.setStartTimeUs(atUs);
			animation.setDrawSize(canvasWidth, canvasHeight, padWidth, padHeight);
			animation.prepare();
			animations.add(animation);
		}
	}
	public void addAnimationOLD(Animation animation){
		synchronized (animLock) {
			// The same object is added only once.
			if( !legacyAnimations.contains(animation) ) {
				legacyAnimations.add(animation);
			}
		}
	}
	
	/**
	 * 添加一个显示时间段<br>
	 * 默认layer都是一直显示的,可设置显示时间段,并且可以设置多个显示段.
	 * @param startUs
	 * @param endUs
	 */
	public void addDisplayTimeRange(long startUs,long endUs){
		synchronized (animLock) {
			// A range whose endUs is not after startUs is dropped silently. Each valid call adds a
			// new range object.
			if(endUs>startUs){
			 LSOTimeRange layerTimeRange=new LSOTimeRange(startUs, endUs);
			 timeRanges.add(layerTimeRange);
			}
		}
	}
	public void addDisplayTimeRange(LSOTimeRange timeRange){
		synchronized (animLock) {
			// Duplicates are skipped through contains, which relies on LSOTimeRange equality.
			if(!timeRanges.contains(timeRange)){
				timeRanges.add(timeRange);
			}
		}
	}

	/**
	 * 设置一个显示时间段; endUs不大于startUs时打印错误.
	 * @param startUs
	 * @param endUs
	 */
	public void setDisplayTimeRange(long startUs,long endUs){
		synchronized (animLock) {
			// Adds to the existing ranges the same way addDisplayTimeRange does, but logs an error
			// for an empty or reversed range.
			if(endUs>startUs){
				LSOTimeRange layerTimeRange=new LSOTimeRange(startUs, endUs);
				timeRanges.add(layerTimeRange);
			}else{
				LSOLog.e("setDisplayTimeRange error .  endUs <= startUs. ==> startUs:" + startUs + " endUs: " + endUs);
			}
		}
	}
	/**
	 * 创建特效渲染器(如果还没有).
	 * @return
	 */
	protected int initEffect() {
		// Creates the renderer only once. initLayer calls this before applyPendingState so that
		// queued colour percents have a target. Always returns 0.
		if (effectRenderer == null) {
			effectRenderer = new VisualEffectRenderer();
		}
		return 0;
	}
	
	/**
	 * 获取在画布上的索引;
	 * 默认为0;
	 * @return
	 */
	public int getIndexLayerInDrawPad() {
		synchronized (this) {
			return indexInDrawPad;
		}
		
	}
	
	/**
	 * 标准的setTag方法
	 * 
	 * @param tag
	 */
	public void setTAG(String tag){
		this.tag=tag;
	}
	/**
	 * 标准的getTag方法
	 */
	public String  getTAG(){
		return this.tag;
	}
	
	/**
	 * 设置在画布上的索引
	 * @param index
	 **/
	protected final void setIndexInDrawPad(int index) {
		synchronized (this) {
			indexInDrawPad=index;
		}
	}
	protected final void setCanvasSize(int width,int height){
		canvasWidth=width;
		canvasHeight=height;

		// Filters from the constructor become renderers built with the new canvas size, appended
		// after any existing ones.
		if(filters!=null ){
			ensureCanvasSize();
			for(LanSongFilter filter:filters){
				if (filter instanceof LanSongGaussianBlurFilter) {
					addGaussianBlurFilter((LanSongGaussianBlurFilter) filter);
				} else if ( filter instanceof  LanSongBlurFilter) {
					addBlurFilter((LanSongBlurFilter) filter);
				} else {
					FilterRenderer filterRenderer = new FilterRenderer(canvasWidth, canvasHeight, padWidth, padHeight);
					filterRenderer.initProgram(filter );
					filterRenderers.add(filterRenderer);
				}
			}
		}
	}
	/**
	 * 设置额外的一个滤镜
	 * @param filter
	 */
	protected final void setExtraFilter(LanSongFilter filter) {
		// Built with the current canvas and pad sizes. applyExtraRender uses extraRenderer
		// directly, so this must run first.
		extraRenderer = new FilterRenderer(canvasWidth, canvasHeight, padWidth, padHeight);
		extraRenderer.initProgram(filter);
	}
	/**
	 * 标记是否已经镜像过了
	 * @param miroed
	 */
	protected void setMirrored(boolean miroed){
		this.mirrored=miroed;
	}
	/**
	 * Runs the extra renderer on the input texture and returns its output texture id.
	 */
	protected final int applyExtraRender(int inputTexture) {
		extraRenderer.drawFrame(inputTexture);
		return extraRenderer.getTextureId();
	}

	/**
	 * 执行旧版动画
	 */
	protected void runLegacyAnimations() {
		synchronized (animLock) {
			for (Animation animation : legacyAnimations) {
				animation.run(this, currentTimeUs);
			}
		}
	}

	protected abstract void onDraw();
	
	protected void release() {
		// A second call returns at once. The legacy animation list and the time range list are
		// cleared and set to null.
		if (released.get()) {
			return;
		}
		released.set(true);
		if (legacyAnimations != null) {
			legacyAnimations.clear();
			legacyAnimations = null;
		}
		if (timeRanges != null) {
			timeRanges.clear();
			timeRanges = null;
		}
		if (effectRenderer != null) {
			effectRenderer.release();
			effectRenderer = null;
		}
		if (extraRenderer != null) {
			extraRenderer.release();
		}
		// Animations are released under the list's own lock, the same lock applyEffects and
		// removeAnimation hold, so none is drawn while it is being released.
		synchronized (animations) {
			for (LSOAnimation animation : animations) {
				animation.release();
			}
			animations.clear();
			pendingRemovals.clear();
		}
		if(filterRenderers!=null){
			 if(filterRenderers.size()>0){
				 for(FilterRenderer fr:filterRenderers){
					 fr.release();
				 }
				 filterRenderers.clear();
			 }
		 }
	}
	
	 
	 
	
	protected abstract boolean onUpdate();

	protected void onInit() {

	}

	protected void onStop() {
	}
	
	protected void onReset() {
	}
	
	protected final void sendAvailable(){
	    // Posts message 805 only when both a handler and an availability listener exist; it is
	    // handled on the handler's looper thread.
	    if( handler!=null && availableListener!=null ){
	    	handler.sendMessage(handler.obtainMessage( 805 ));
	    }
	}

	protected final void applyEffects(int texture){
		// The value -1 means there is no input texture, and drawValue keeps the previous result.
		if (texture == -1) {
			return;
		}
		drawValue = texture;
		// Each filter renderer draws from the previous output. With no renderers, drawValue stays
		// the input texture.
		if(filterRenderers!=null && filterRenderers.size()>0){
			for(int i=0;i<filterRenderers.size();i++){
				FilterRenderer fr=filterRenderers.get(i);
				fr.drawFrame(drawValue);
				drawValue = fr.getTextureId();
			}
		}
		synchronized (animations) {
			// Deferred removals from removeAnimation are released and dropped before drawing. Each
			// remaining animation then draws on the previous result at currentTimeUs.
			for (LSOAnimation animation : pendingRemovals) {
				animation.release();
				if (animations.contains(animation)) {
					animations.remove(animation);
				}
			}
			pendingRemovals.clear();
			for (LSOAnimation animation : animations) {
				drawValue = animation.draw(drawValue, this, currentTimeUs);
			}
		}
	}
	
	protected final void setPadSize(int padW,int padH){
		padWidth =padW;
		padHeight = padH;
		// The canvas takes the pad size only while it is unset, so an earlier setCanvasSize
		// survives.
		if (canvasWidth == 0 || canvasHeight == 0) {
			canvasWidth = padWidth;
			canvasHeight = padHeight;
		}
		if(filterRenderers!=null && filterRenderers.size()>0){
			for(FilterRenderer fr:filterRenderers){
				fr.setOutputSize(padW, padH);
			}
		}
		// Constructor filters become renderers only once the layer size is known, with both sides
		// nonzero.
		if(filters!=null && layerWidth!=0 && layerHeight!=0 ){
			for(LanSongFilter filter : filters ){
				if ( filter instanceof LanSongGaussianBlurFilter ) {
					addGaussianBlurFilter((LanSongGaussianBlurFilter)filter);
				} else if ( filter instanceof  LanSongBlurFilter ) {
					addBlurFilter((LanSongBlurFilter) filter);
				}else {
					ensureCanvasSize();
					FilterRenderer filterRenderer = new FilterRenderer(canvasWidth, canvasHeight, padWidth, padHeight);
					filterRenderer.initProgram(filter);
					filterRenderers.add(filterRenderer);
				}
			}
		}

	}

	/**
	 * 设置当前视频的time信息.
	 * @param currentTimeUs
	 */
	protected final void setCurrentTime(long currentTimeUs){
		this.currentTimeUs=currentTimeUs;
	}
	
 
	
	/**
	 * 图层更新时的回调, 默认不处理.
	 * @param currentLayer
	 * @param timeUs
	 */
	protected void onLayerUpdate(Layer currentLayer,long timeUs){
	}
	
	
	/**
	 * 标记该图层是否可以绘制,默认为一直可以绘制.
	 * @return
	 */
	protected boolean canDraw() {
		return true;
	}
	protected boolean canUpdate(){
		return true;
	}

	public boolean isDeleteFromPad(){
		return deleteFromPad.get();
	}

	public void setDeleteFromPad(){
		deleteFromPad.set(true);
		synchronized (this) {
			removed = true;
		}
	}
	protected void prepareTransform() {
		if(transform != null){
			transform.prepare();
		}
	}

	protected void finishTransform() {
		if(transform != null){
			transform.finish();
		}
	}

	protected void applyPendingFilters() {
		synchronized (listLock) {
			// Mode 1 applies the single filter, where null clears the chain except the mask; mode
			// 2 applies the list. Both then reset, so a queued switch runs once.
			if (pendingSwitchMode > 0) {
				if (pendingSwitchMode == 1) {
					addFilter(pendingFilter);
				} else {
					addFilters(pendingFilterList);
				}
				pendingSwitchMode = 0;
				pendingFilterList = null;
				pendingFilter = null;
			}
		}
		synchronized (maskLock) {
			// A new mask replaces the old one: the old renderer is removed from the chain and
			// released. A blend renderer built from the bitmap and the invert flag is then
			// appended to the end of the current chain, and the bitmap reference is dropped.
			if (maskPending) {
				maskPending = false;
				if (filterRenderers != null && maskRenderer != null && filterRenderers.contains(maskRenderer)) {
					filterRenderers.remove(maskRenderer);
				}
				if (maskRenderer != null) {
					maskRenderer.release();
					maskRenderer = null;
				}
				if (maskBitmap != null) {
					LanSongTwoInputFilter filter = new LSOXMaskBlendFilter();
					filter.setBitmap(maskBitmap, maskInvert);
					if (filterRenderers != null && maskRenderer == null) {
						maskRenderer = new FilterRenderer(canvasWidth, canvasHeight, padWidth, padHeight);
						maskRenderer.initProgram(filter);
						filterRenderers.add(maskRenderer);
					}
					maskBitmap = null;
				}
			}
		}
	}

	protected void markDeleted() {
		deleteFromPad.set(true);
		synchronized (this) {
			removed = true;
		}
	}

	protected boolean isRemoved() {
		return removed;
	}

	protected final void applyPendingState() {
		if (effectRenderer != null) {
			effectRenderer.setInputSize(layerWidth, layerHeight);
		}
		// Set before replaying, so the setters below act on the transform instead of storing the
		// values again.
		initialized.set(true);
		// Only one scale request is applied, in this order of priority: percents, then explicit
		// size, then pad size. Scale goes before position because named positions use the scaled
		// size.
		if (pendingScaleX > 0 || pendingScaleY > 0) {
			setScale(pendingScaleX, pendingScaleY);
		} else if (scaledWidth > 0 || scaledHeight > 0) {
			setScaledValue(scaledWidth, scaledHeight);
		} else if (scaleToPadPending) {
			setScaledValue(padWidth, padHeight);
		}
		scaleToPadPending = false;
		// Either coordinate at 0 or more means coordinates were set, and both are used; otherwise
		// the named position is used, if there is one.
		if (positionY >= 0 || positionX >= 0) {
			setPosition(positionX, positionY);
		} else if (pendingPosition != LSOLayerPosition.NONE) {
			setPosition(pendingPosition);
		}
		if (pendingRotation > 0) {
			setRotate(pendingRotation);
		}
		// -1 marks an unset colour; 0 is a valid value and is replayed.
		if (pendingRedPercent >= 0) {
			setRedPercent(pendingRedPercent);
		}
		if (pendingGreenPercent >= 0) {
			setGreenPercent(pendingGreenPercent);
		}
		if (pendingBluePercent >= 0) {
			setBluePercent(pendingBluePercent);
		}
		if (pendingAlphaPercent >= 0) {
			setAlphaPercent(pendingAlphaPercent);
		}
	}

	/**
	 * 获取当前图层的的显示成功状态.
	 * <br>当且仅当不是不可见, 并且时间在显示时间内,则为显示;
	 * @return
	 */
	protected final boolean isVisibleAt() {
			// INVISIBLE takes priority over everything, including display time ranges.
			synchronized (stateLock) {
				if(visibility==INVISIBLE){
					return false;
				}
			}
			synchronized (animLock) {
				// With ranges set, the result depends only on currentTimeUs: the layer shows when
				// the time lies in any range, ends included. With a range of 1000000 to 2000000
				// us, a time of 2000000 shows the layer.
				if (timeRanges != null && timeRanges.size() > 0) {
					boolean ret = false;
					for (LSOTimeRange timelayer : timeRanges) {
						if (currentTimeUs >= timelayer.startUs && currentTimeUs <= timelayer.endUs) {
							ret = true;
						}
					}
					return ret;
				}
			}
			// Without ranges, the layer shows when it is not removed and its visibility is VISIBLE
			// or VISIBLE_ONLY_PREVIEW.
			synchronized (stateLock) {
				return !removed && (visibility == VISIBLE||visibility ==VISIBLE_ONLY_PREVIEW);
			}
	}

	protected final boolean isVisibleForPreview() {
		synchronized (stateLock) {
			return !removed && (visibility == VISIBLE_ONLY_PREVIEW||visibility == VISIBLE);
		}
	}

	protected final boolean isVisibleForEncode() {
		synchronized (stateLock) {
			return !removed && (visibility == VISIBLE_ONLY_ENCODE||visibility == VISIBLE);
		}
	}

	/**
	 * 移除所有的显示时间段
	 */
	public void removeAllDisplayTimeRange(){
		synchronized (animLock) {
			if(timeRanges.size()>0){
				timeRanges.clear();
			}
		}
	}
	/**
	 * 移除一个显示时间段<br>
	 * @param timeRange
	 */
	public void removeDisplayTimeRange(LSOTimeRange timeRange){
		synchronized (animLock) {
			if(timeRanges.contains(timeRange)){
				timeRanges.remove(timeRange);
			}
		}
	}
	public void removeAllAnimation() {
		animationsCleared.set(true);
	}

	public void removeAllAnimationOLD(){
		synchronized (animLock) {
			if(legacyAnimations.size()>0){
				legacyAnimations.clear();
			}
		}
	}
	public void removeAnimation(LSOAnimation animation) {
		if (animation == null) {
			return;
		}
		// Removal is deferred: the animation is queued and released in the next applyEffects call.
		// An animation not in the list is ignored.
		synchronized (animations) {
			if (animations.contains(animation)) {
				pendingRemovals.add(animation);
			}
		}
	}

	public void removeAnimationOLD(Animation animation){
		synchronized (animLock) {
			if(legacyAnimations.contains(animation)){
				legacyAnimations.remove(animation);
			}
		}
	}
	

	
	protected final void markFrameActive() {
		frameActive = true;
	}

	/**
	 * Reads and clears the flag, so each markFrameActive is reported by one call only.
	 */
	protected final boolean consumeFrameActive() {
		boolean active = frameActive;
		frameActive = false;
		return active;
	}

	protected final void markEnded() {
		ended = true;
	}

	/**
	 * 设置混合的mask bitmap.<br>
	 * 
	 * @param newMaskBmp
	 * @param invertMask 是否反转颜色
	 */
	public void setMaskBitmapWithRecycle(Bitmap newMaskBmp, boolean invertMask) {
		// A null bitmap is ignored. The bitmap is only queued here; applyPendingFilters builds the
		// mask renderer from it on the next drawFrame, and a second call before then replaces the
		// first bitmap.
		if (newMaskBmp == null) {
			return;
		}
		synchronized (maskLock) {
			maskBitmap = newMaskBmp;
			maskPending = true;
			maskInvert = invertMask;			
		}
	}
	
	public void setOnLayerAvailableListener(onLayerAvailableListener l){
		availableListener=l;
	}
	
	public void switchFilterTo(final LanSongFilter newFilter) {
		// Queued under listLock and applied by applyPendingFilters on the next drawFrame. A later
		// switch of either form, made before then, overwrites this one.
		synchronized (listLock) {
			pendingFilter = newFilter;
			pendingSwitchMode = 1;
		}
	}

	public void switchFilterList(final List newFilters) {
		synchronized (listLock) {
			pendingFilterList = newFilters;
			pendingSwitchMode = 2;
		}
	}

	/**
	 * Draws the current frame into the layer's own texture, on the render thread. Subclasses
	 * override it and call super, which applies the queued filter switches and runs the older
	 * animations.
	 */
	protected void drawFrame() {
		applyPendingFilters();
		runLegacyAnimations();
	}

	/**
	 * Takes the newest source frame into the layer's texture; nothing by default.
	 */
	protected void updateTexture() {
	}

	/**
	 * Waits a short while for a new source frame; layers without a decoder never wait.
	 */
	protected boolean waitFrameAvailable() {
		return true;
	}

	/**
	 * Called by the pad on its render thread when it takes the layer: the canvas defaults to the
	 * pad size, then the layer's own setup, then the values set before it, then the waiters in
	 * {@link #onAdded()} are released.
	 */
	final void initLayer() {
		ensureCanvasSize();
		initEffect();
		applyPendingState();
		// ready is set under setupLock together with notifyAll, so a thread waiting in onAdded
		// cannot miss the signal.
		synchronized (setupLock) {
			ready = true;
			setupLock.notifyAll();
		}
		sendAvailable();
	}

	/**
	 * Called on the adding thread after the layer was handed to the pad. Waits up to 500 ms for
	 * the render thread to set it up, so the caller gets a ready layer.
	 */
	final void onAdded() {
		synchronized (setupLock) {
			// The check runs under the same lock as the notify, so no wakeup is lost. wait returns
			// after 500 ms even when setup has not run, and the caller then continues with ready
			// still false. An interrupt is only logged, and catching it clears the thread's
			// interrupted status.
			if (!ready) {
				try {
					setupLock.wait(500);
				} catch (InterruptedException e) {
					LSOLog.e("Layer onAdded interrupted");
				}
			}
		}
	}

	/**
	 * Moves the layer to the pad time and takes its newest frame.
	 */
	final void updateFrame(long timeUs) {
		setCurrentTime(timeUs);
		updateTexture();
	}

	/**
	 * Draws the layer's frame and puts it on the pad, unless it is removed or hidden for the
	 * current target.
	 */
	final void drawLayer() {
		// Removed layers, and layers hidden for the current target, draw nothing. Otherwise queued
		// filter and mask changes apply before the subclass draws.
		if (isRemoved() || !(forEncoder ? isVisibleForEncode() : isVisibleForPreview())) {
			return;
		}
		drawFrame();
		onDraw();
	}

	/** The next draws go to the encoder. */
	final void prepareForEncoder() {
		forEncoder = true;
	}

	/** The next draws go to the preview. */
	final void prepareForPreview() {
		forEncoder = false;
	}

	/** Whether display time ranges were set; when they are, only those times show the layer. */
	protected final boolean hasDisplayTime() {
		return timeRanges != null && !timeRanges.isEmpty();
	}

	/** Whether the layer has played to its end; the pad then removes it. */
	protected boolean isFinished() {
		return ended;
	}

	protected void markFinished() {
		markEnded();
	}

	/**
	 * (内部)
	 */
	protected Layer() {
		flipY=false;
		mID=0;
		updateMode=DrawPadUpdateMode.AUTO_FLUSH;
		Looper looper;
		// The handler uses the creating thread's looper and falls back to the main looper. With
		// neither, handler stays null and sendAvailable posts nothing.
		if (  (looper =Looper.myLooper() )!=null  ) {
			handler =new LayerHandler(this, this,looper );
		}else if((looper=Looper.getMainLooper())!=null){
			handler=new LayerHandler(this, this,looper);
		}else{
			handler=null;
			LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
		}
	}

	protected Layer(int padWidth, int padHeight ,  LanSongFilter lanSongFilter, DrawPadUpdateMode mode){
		this.padWidth=padWidth;
		this.padHeight=padHeight;
		this.updateMode = mode;
		if (lanSongFilter != null) {
			filters = new ArrayList<>();
			filters.add(lanSongFilter);
		}
		// Same looper choice as the no-argument constructor.
		Looper looper;
		if ( (looper = Looper.myLooper()) != null) {
			handler = new LayerHandler(this, this ,looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new LayerHandler(this, this, looper);
		} else {
			handler = null;
			LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
		}
	}
	private void clearFilterRenderers() {
		if (filterRenderers == null || filterRenderers.size() <= 0) {
			return;
		}
		// The mask renderer is kept alive, because addFilter and addFilters append it again after
		// the list is cleared.
		for (FilterRenderer renderer : filterRenderers) {
			if (maskRenderer == renderer) {
				continue;
			}
			renderer.release();
		}
		filterRenderers.clear();
	}

	/**
	 * A zero pad side means the layer has not been sized yet; the setters then store pending
	 * values.
	 */
	private boolean hasZeroSize() {
		return padWidth == 0 || padHeight == 0;
	}

	/**
	 * An unset canvas falls back to the pad size. If the pad is unsized too, an error is logged
	 * and the sizes stay zero.
	 */
	private void ensureCanvasSize() {
		if (canvasWidth == 0 || canvasHeight == 0) {
			canvasWidth = padWidth;
			canvasHeight = padHeight;
		}
		if (canvasWidth == 0 || canvasHeight == 0) {
			LSOLog.e("");
		}
	}
}
