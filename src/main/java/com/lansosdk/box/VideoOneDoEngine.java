/*
 * Re-encodes one video with overlays. FramePool decodes frames, optionally cropped, scaled and
 * trimmed. runRender uploads each frame to a VideoDataLayer, composites it with the other layers,
 * and encodes the result with the frame's timestamp into a temporary file through
 * EglEncoderSession. Layers and settings are collected first. prepare then fixes the output size,
 * starts extraction, prepares the encoder, sizes the layers and sets running. runRender records
 * its calling thread as the render thread, loops until the last frame or a cancel, releases
 * everything, and deletes the temp file if cancelled. Composite order is secondary bitmap, video,
 * list layers, overlay, then front.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频自定义水印实现类.<br>
 * 会逐帧解码原视频,传入用户设定的layer中, 最后渲染生成新的视频;<br>
 * 这个过程会有1次裁剪缩放, 用户可以在这个过程中,加入图片,gif,Canvas等层<br>
 */
public final class VideoOneDoEngine {
	/**
	 * Encoder output file, named in prepare; getTempPath exposes it, and it is deleted when
	 * rendering ends after a cancel.
	 */
	private String tempPath;
	/**
	 * Supplies source frames, cropping, scaling, trimming and rotating them as configured in
	 * prepare.
	 */
	private FramePool frameExtractor;

	//渲染线程.
	private Thread renderThread;
	private VideoDataLayer videoLayer;
	/**
	 * Set at the end of prepare and cleared by cancel; once true, most add methods refuse layers
	 * or accept them only on the render thread.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	private volatile boolean stopped = false;
	
	//待添加到系统中的前景层.
	private BitmapLayer frontLayer;

	/**
	 * Raw lists: filters are handed to the video layer, and layers are drawn above it in insertion
	 * order.
	 */
	private List filters;
	private List layers;

	private Context context;
	private String filePath;

	/**
	 * 0 means prepare picks a bitrate from the source pixel count.
	 */
	private int bitrate=0;

	private Bitmap maskBitmap;
    /**
     * -1 until setOutputSize receives two positive values.
     */
    private int targetWidth=-1;
    private int targetHeight=-1;

    //裁剪区域.
    private int   cropX; //裁剪的x坐标
    private int   cropY;
    private int   cropWidth;
    private int   cropHeight;
    
    private long  startTimeUs;
    /**
     * -1 means no end is set, so extraction runs to the end of the source.
     */
    private long  endTimeUs=-1;
    
    /**
     * Length of the selected range in microseconds; it starts as the whole source duration.
     */
    private long  durationUs;   
    
    private float audioVolume;
    private int   audioTrackIndex;
    private boolean cropEnabled;
    
    /**
     * Encoded size. It is 0 until prepare, so layers built earlier get 0x0 and receive the real
     * size through setPadSize.
     */
    private int outHeight;
    private int outWidth;
    
    /**
     * Size of the frames FramePool produces, given to VideoDataLayer as its input size.
     */
    private int srcWidth;
    private int srcHeight;
    
    private BoxMediaInfo  mediaInfo;
    
    private boolean shaderCacheEnabled;
    
    private final Object lock = new Object();

    /**
     * Clear colour components in 0..1; setBackgroundColor never changes alpha, which stays 1.
     */
    private float bgRed;
    private float bgGreen;
    private float bgBlue;
    private float bgAlpha;

    private EglEncoderSession encoder;

    /**
     * Source rotation applied at upload, or 0 when FramePool rotates by itself because crop or
     * scaling is active.
     */
    private int rotateAngle;
    private boolean wasCancelled;

    private DecodedFrame currentFrame;  // 当前取出的帧
    /**
     * Receives each frame's pts before that frame is encoded; null disables it.
     */
    protected VideoTickCallback progressCallback=null;//保存进度的回调.


    //--------可外部调用的方法.--------------
    /**
     * 构造函数
     *
     * @param context
     * @param mi 视频的媒体信息
     */
    public VideoOneDoEngine(Context context ,BoxMediaInfo mi) {
        this.context = context;
        bgRed = 0.0f;
        bgGreen = 0.0f;
        bgBlue = 0.0f;
        bgAlpha=1.0f;
        frontLayer=null;
        
        filePath=mi.filePath;
        mediaInfo=mi;
        
        shaderCacheEnabled=false;
        filters=new ArrayList();
        layers=new ArrayList();

        // vDuration is multiplied by 1,000,000, so 12.5 gives 12500000 µs.
        durationUs=(long) (mi.vDuration*1000*1000);
        cropEnabled=false;
        cropX = 0;
        cropY = 0;
        cropWidth = 0;
        cropHeight = 0;
        
        audioVolume=1.0f;
    }

	/**
	 * 添加普通图片到层中.<br>
	 * 
	 * @param bitmap 位图,可以从文件得到,也可以是新生成的带文字的bitmap等等
	 * @return 层,用户可以设置层的旋转,缩放等操作. 如果返回null,查看log提示
	 */
    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        // Before prepare the layer is only queued. While running, only the render thread may add
        // one, and it is sized and initialised at once because runRender has already initialised
        // the others. Any other thread gets null.
        BitmapLayer layer=null;
        if (!running.get()) {
            layer=new BitmapLayer(bitmap, outWidth, outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
        }else{
        	//如果运行了, 则可以判断当前是否是渲染线程.
        	if(isRenderThread()==false){ //不是渲染线程,直接返回.
        		return layer;
        	}else{
                layer=new BitmapLayer(bitmap, outWidth, outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
                layer.setPadSize(outWidth, outHeight);//初始化
                layer.initLayer();//准备好.
            }
        }
        layers.add(layer);
        return layer;
    }
    
    /**
     * Same threading rules as addBitmapLayer, plus a display range from startUs to endUs.
     */
    public BitmapLayer addBitmapLayerWithTime(Bitmap bitmap, long startUs, long endUs) {
        BitmapLayer layer=null;
        if (!running.get()) {
            layer=new BitmapLayer(bitmap, outWidth, outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
        	layer.addDisplayTimeRange(startUs, endUs);
        }else{
        	//如果运行了, 则可以判断当前是否是渲染线程.
        	if(isRenderThread()==false){ //不是渲染线程,直接返回.
        		return layer;
        	}else{
                layer=new BitmapLayer(bitmap, outWidth, outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
        		layer.addDisplayTimeRange(startUs, endUs);
                layer.setPadSize(outWidth, outHeight);//初始化
                layer.initLayer();//准备好.
            }
        }
        layers.add(layer);
        return layer;
    }

    /**
     * Single timed overlay kept outside layers; a later addTimedOverlay call before prepare
     * replaces it.
     */
    private BitmapLayer overlayLayer=null;

    /**
     * Returns null once running; the overlay is scaled to the pad and drawn after the list layers.
     */
    public BitmapLayer addTimedOverlay(Bitmap bitmap, long startUs, long endUs) {
        if (!running.get()) {
            overlayLayer=new BitmapLayer(bitmap, outWidth, outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
            overlayLayer.addDisplayTimeRange(startUs, endUs);
            overlayLayer.setScaledToPadSize();
            return overlayLayer;
        }
        return null;
    }


	
	/**
	 * 添加普通图片到层中,并设定位置和初始旋转角度;<br>
	 * 
	 * @param bitmap 位图,可以从文件得到,也可以是新生成的带文字的bitmap等等
	 * @param position 位于视频中心点的位置和初始角度.
	 * @return 层,用户可以设置层的旋转,缩放等操作. 如果返回null,查看log提示
	 */
	public BitmapLayer addBitmapLayerAt(Bitmap bitmap, LSOLayerPosition position) {
        // Same threading rules as addBitmapLayer; the position is applied before the layer is
        // queued.
        BitmapLayer layer=null;
        if (!running.get()) {
            layer=new BitmapLayer(bitmap, outWidth, outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
            layer.setPosition(position);
            
        }else{
        	if(isRenderThread()==false){ //不是渲染线程,直接返回.
        		return layer;
        	}else{
                layer=new BitmapLayer(bitmap, outWidth, outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
                layer.setPosition(position);
                layer.setPadSize(outWidth, outHeight);//初始化
                layer.initLayer();//准备好.
            }
        }
        layers.add(layer);
        return layer;
	}
	
	/**
	 * Drawn beneath the video layer and stretched to the full output size in runRender.
	 */
	private BitmapLayer secondaryBitmapLayer=null;
	/**
	 * 添加普通位图,显示到层的最上方(所有层的前面)<br>
	 * @param bitmap
	 * @return 返回层, 并设置好位置. 出错返回null.
	 */
	public BitmapLayer addFrontBitmapLayer(Bitmap bitmap,LSOLayerPosition position){
		// Only one front layer is allowed, and only before prepare; it is composited last, above
		// every other layer.
		if(running.get() || frontLayer!=null){   //只允许加1个.
			return null;
		}
		frontLayer=new BitmapLayer(bitmap, outWidth, outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
		frontLayer.setPosition(position);
		return frontLayer;
	}

    public BitmapLayer addSecondaryBitmapLayer(Bitmap bitmap) {
        if (running.get() || secondaryBitmapLayer != null) {   //只允许加1个.
            return null;
        }
        secondaryBitmapLayer = new BitmapLayer(bitmap, outWidth, outHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
        return secondaryBitmapLayer;
    }

    /**
     * 添加MV层.
     *
     * @param colorVideoPath 彩色数据的视频路径
     * @param maskVideoPath  alpha通道的视频路径
     */
    public MVLayer addMVLayer(String colorVideoPath, String maskVideoPath) {
        // Asset or layer construction errors are printed and yield null; during rendering the
        // layer advances one frame per source frame.
        if (!running.get()) {
            try {
                MVLayer layer = new MVLayer(new LSOMVAsset(colorVideoPath, maskVideoPath), outWidth, outHeight, DrawPadUpdateMode.AUTO_FLUSH);
                layers.add(layer);
                return layer;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
	 * 添加gif层.
	 * 
	 * @param gifPath
	 * @param position
	 * @return 出错返回null, 否则返回gif层.
	 */
	public GifLayer addGifLayer(String gifPath, LSOLayerPosition position) {

        // Only before prepare; otherwise the result is null.
        if (!running.get()) {
			GifLayer layer = new GifLayer(gifPath, outWidth, outHeight);
            layer.setPosition(position);
            layers.add(layer);
			return layer;
        }
        return null;
	}

    /**
     * 从资源添加gif层.
     *
     * @param resId gif资源id
     * @return 动画层
     */
    public GifLayer addGifLayerFromResource(int resId) {
        if (!running.get()) {
            GifLayer layer = new GifLayer(context, resId, outWidth, outHeight);
            layers.add(layer);
            return layer;
        }
        return null;
    }


	/**
	 * 设置画面背景色, 默认为黑色;<br>
	 * @param color 比如:Color.red等,不支持Alpha通道.
	 */
	public void setBackgroundColor(int color)
	{
		// The colour's alpha is ignored: 0xFF336699 gives red 51/255 = 0.2, green 0.4 and blue
		// 0.6.
		int red=Color.red(color);
		int green=Color.green(color);
		int blue=Color.blue(color);
		
		bgRed=red/255.0f;
		bgGreen=green/255.0f;
		bgBlue=blue/255.0f;
	}
	
	/**
	 * 设置视频原始的音轨和音量.
	 * @param trackIndex 音轨
	 * @param volume
	 */
	public void setAudioVolume(int trackIndex,float volume){
		// prepare forwards these only when trackIndex is above 0.
		this.audioTrackIndex=trackIndex;
		this.audioVolume=volume;
	}
	
	/**
	 * 设置视频输出的尺寸,可以小于等于原始视频尺寸, 从而完成视频缩小处理.  <br>
	 */
	public void setOutputSize(int w,int h){
		// Ignored unless both values are positive; once set, it takes priority over the crop size
		// for the output.
		if(w>0 && h>0){
			targetWidth=w;
			targetHeight=h;
		}
	}
	/**
	 * 设置视频裁剪, 视频的裁剪区域,
	 * 裁剪区域不能超过原始视频的尺寸.
	 */
	public void setCropRect(int x, int y, int width, int height) {
		// Invalid rectangles are only logged and leave any earlier crop in place. For example,
		// x=200 with width=1800 on a 1920-wide source fails, since 2000 > 1920.
		if (x < 0 || y < 0 || width <= 0 || height <= 0 ||
				x + width > mediaInfo.getWidth() ||
				y + height > mediaInfo.getHeight()) {
			LSOLog.e("Crop video value error." + width + " x " + height);
		} else {
			cropEnabled = true;
			cropX = x;
			cropY = y;
			cropWidth = width;
			cropHeight = height;
		}
	}
	
	/**
	 * 设置要裁剪的起始时间,结束时间, 单位:us, 微妙; 这两个时间由外界决定. <br>
	 * @param startUs 裁剪的起始时间
	 * @param endUs 裁剪的结束时间
	 */
	public void setTimeRange(long startUs,long endUs){

        // A start outside [0, duration) falls back to 0. An end after the start is clamped to the
        // duration and sets durationUs to the difference: with a 10 s source, start 2000000 and
        // end 15000000 give end 10000000 and duration 8000000. Otherwise endTimeUs is untouched
        // and durationUs is reduced by a nonzero start, or endTimeUs becomes -1 when the start is
        // 0.
        if(startUs>=0 && startUs<(long)(mediaInfo.vDuration*1000*1000)){
            this.startTimeUs=startUs;
        }else{
            this.startTimeUs=0;
        }
        if(endUs>this.startTimeUs){
            if(endUs>mediaInfo.vDuration*1000*1000){
                this.endTimeUs=(long)(mediaInfo.vDuration*1000*1000);
            }else{
                this.endTimeUs=endUs;
            }
            durationUs=this.endTimeUs-this.startTimeUs;
        }else{
            if(startTimeUs>0){
                durationUs-=this.startTimeUs;
            }else{
                this.endTimeUs=-1;
            }
        }
	}

	/**
	 * 设置视频蒙板
	 * @param bitmap
	 */
	public void setMaskBitmap(Bitmap bitmap){
		this.maskBitmap=bitmap;
	}
	
	/**
	 * 添加滤镜
	 * @param filter
	 */
	public void addFilter(LanSongFilter filter){ 
		// Null filters are skipped; filters are applied to the video layer in the order added.
		if(filter!=null && filters!=null){
			filters.add(filter);
		}
	}

    private OnLayerAlreadyListener layerListener=null;
	public void setLayerListener(OnLayerAlreadyListener listener) {
		this.layerListener=listener;
	}
	
	/**
	 * 添加一组滤镜
	 * @param filterlist
	 */
	public void addFilters(List filterlist){
		if(filters!=null){
			filters.addAll(filterlist);
		}
	}
		
	/**
	 * 添加一个层到系统中.
	 * 当设置好SubLayer属性后,调用此函数添加到系统中.
	 * @param layer
	 */
	public boolean addSubLayer(SubLayer layer){
		// Unlike the other add methods, it has no running check; the layer is flagged as laid out
		// by the user.
		if(layers!=null && layer!=null){
			layer.setLayoutByUser(true);
			layers.add(layer);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 添加paint层;
	 * @return 层,用户可以设置层的旋转,缩放等操作. 如果返回null,查看log提示
	 */
	public CanvasLayer addCanvasLayer(){
		// Returns null once running.
		CanvasLayer  layer=null;
		if (!running.get()) {
			layer= new CanvasLayer(outWidth,outHeight,null, DrawPadUpdateMode.AUTO_FLUSH);
			layers.add(layer);
		}
		return layer;
	}
	
	//--------内部方法, 尽可能不要调用--------	
	
	//是否在渲染线程中.
	private boolean isRenderThread(){
		 // renderThread is recorded at the start of runRender, so before that no thread matches.
		 Thread currentThread = Thread.currentThread();
		 return currentThread==renderThread;
	}
	
	/**
	 * 获取当前解码的位图.
	 * @return 最新解码的位图, 未准备时返回null
	 */
	public Bitmap getFrameBitmap(){
		// Null before prepare, because frameExtractor does not exist yet.
		Bitmap bitmap=null;
		if(frameExtractor!=null){
			bitmap=frameExtractor.getBitmap();
		}
		return bitmap;
	}
	
	public void prepare() throws Exception{
        
		frameExtractor=new FramePool(mediaInfo);
		
		tempPath= FileUtils2.newTempFilePath(); 
		encoder=new EglEncoderSession();
        encoder.initEncoder();
        
        // EncodeUtil picks a value from the source pixel count; 1920x1080 passes 2073600.
        if(bitrate==0){
        	bitrate=EncodeUtil.pickBufferSize(mediaInfo.vWidth*mediaInfo.vHeight,bitrate);
        }
        
        // 启用视频裁剪.
        if(cropEnabled){
        	frameExtractor.setCropRect(cropX, cropY, cropWidth, cropHeight);
        }
        if(this.targetWidth>0 && this.targetHeight>0){
        	frameExtractor.setOutputSize(this.targetWidth, this.targetHeight);
        }
        
        // 没有裁剪,也没有缩放时, 直接在这里设置好旋转角度,解码时不再旋转.
        if(!cropEnabled && this.targetWidth<=0 && this.targetHeight<=0)
        {
        	frameExtractor.rotateEnabled=false;//不自己反转
        	rotateAngle=(int) mediaInfo.vRotateAngle;
        }else{
        	rotateAngle=0;
        }
        
        //设置时间范围.
        frameExtractor.seekSlice(startTimeUs, endTimeUs);
        if(audioTrackIndex>0){
        	frameExtractor.setSlices(audioTrackIndex, audioVolume); //设置音频
        }
        
        frameExtractor.start();
        
		if(shaderCacheEnabled)
        	//放在GPU绘制之前,对shader进行一次预编译.
        	LayerShader.precompile();

		// Output size priority is setOutputSize, then the crop size, then the source size. A
		// 640x360 crop with no output size gives 640x360 for both the frames and the encoder.
		if(targetHeight>0 && targetWidth>0){
			outWidth=srcWidth=targetWidth;
			outHeight=srcHeight=targetHeight;
		}else{ 
            if(cropEnabled){ //如果设置了裁剪
            	outWidth=cropWidth;
            	outHeight=cropHeight;
            	srcWidth=cropWidth;
            	srcHeight=cropHeight;
            }else{
            	outWidth = mediaInfo.getWidth();
    			outHeight = mediaInfo.getHeight();
    			srcWidth = mediaInfo.vWidth;
    			srcHeight = mediaInfo.vHeight;
            }
		}

        //设置了自定义宽高时, 则以此设定输出视频的尺寸.
		if(this.overrideHeight>0 && this.overrideWidth>0){
			this.outWidth=this.overrideWidth;
			this.outHeight=this.overrideHeight;
		}

        // The frame rate is truncated to int, so 29.97 fps becomes 29.
        encoder.prepareEncoder(outWidth,outHeight, bitrate, (int)mediaInfo.vFrameRate, tempPath);

		// Gives layers built before the output size was known their real pad size ahead of
		// initLayer in runRender.
		for(Layer layer : (List<Layer>) layers){
            layer.setPadSize(outWidth, outHeight);//初始化
        }
    	if(frontLayer!=null){
    		frontLayer.setPadSize(outWidth, outHeight);
    	}

        if(secondaryBitmapLayer != null) {
            secondaryBitmapLayer.setPadSize(outWidth, outHeight);
        }

        if(overlayLayer != null) {
            overlayLayer.setPadSize(outWidth, outHeight);
        }

		//准备完成
		running.set(true);
	}

	/**
	 * Zero unless set from package code; both must be positive to take effect.
	 */
	int overrideWidth,overrideHeight;

    /**
     * 将所有的层准备好, 运行起来;并读取数据进行编码
     * @throws Exception
     */
	public void runRender() throws Exception{
        // Recorded so the add methods can tell whether they are running on this thread.
        renderThread = Thread.currentThread();
        encoder.drawFrame();
        encoder.drain();
        CompositionBridge.shaderStep3(outWidth, outHeight); //设置gl尺寸.

        GlApi.setClearColor(this.bgRed, this.bgGreen, this.bgBlue, this.bgAlpha);//设置背景颜色.
        GlApi.bindFramebuffer(GLES20.GL_COLOR_BUFFER_BIT);

        // Takes FramePool's frame size as input and draws at the output size.
        videoLayer = new VideoDataLayer(srcWidth, srcHeight, outWidth, outHeight, null, DrawPadUpdateMode.AUTO_FLUSH);

        videoLayer.setFrameInfo((overrideHeight > 0 && overrideWidth > 0), rotateAngle); //是否设置了自定义输出尺寸
        if (maskBitmap != null) {
            // Passing false keeps the mask bitmap alive, so the caller still owns it.
            videoLayer.setMaskBitmapWithRecycle(maskBitmap, false);//设置位图,但不回收.
        }

        if (!filters.isEmpty()) {
            videoLayer.switchFilterList(filters);
        }

		// All layers are initialised here, on the render thread, after the GL size and clear
		// colour are set.
		for(Layer layer : (List<Layer>) layers){
            layer.initLayer();
        }
    	if(frontLayer!=null){
    		frontLayer.initLayer();
    	}
    	
    	if(secondaryBitmapLayer!=null){
    		secondaryBitmapLayer.initLayer();
            secondaryBitmapLayer.setScaledValue(this.outWidth,this.outHeight);
    	}


    	if(overlayLayer!=null){
    		overlayLayer.initLayer();;
    	}
        //回调得到所有的层.
        if (layerListener != null) {
            // The listener sees the video layer and output size before the first frame; it runs on
            // the render thread, so add methods called from it initialise layers at once.
            layerListener.onLayerAlready(videoLayer, outWidth, outHeight);
        }

        videoLayer.prepareTransform();//GL环境中执行.

        // Loops until cancel clears running or FramePool reports its last frame; when no frame is
        // ready, hasFrame is polled again immediately.
        while (running.get() && frameExtractor != null && !frameExtractor.isLastFrame()) {
            if (frameExtractor != null && frameExtractor.hasFrame()) {//有新帧时才执行.
                currentFrame = frameExtractor.takeFrame();
                long currentTimeUs=currentFrame.pts; //获取当前的时间戳.
                // MV layers advance exactly one frame per source frame, keeping them in step with
                // the video.
                for(Layer layer : (List<Layer>) layers) {
            		if(layer instanceof MVLayer) {
            			((MVLayer)layer).advanceFrame();
            		}
            	}
                if(secondaryBitmapLayer != null){
                    secondaryBitmapLayer.setCurrentTime(currentTimeUs);
                }

            	if(frontLayer != null){
        			frontLayer.setCurrentTime(currentTimeUs);
        		}

        		if(overlayLayer != null){
        			overlayLayer.setCurrentTime(currentTimeUs);
        		}
        		// Every layer gets the timestamp before drawing, so display ranges apply to this
        		// frame.
        		for(Layer layer : (List<Layer>) layers) {//各种层需要知道当前帧的时间戳.
        			layer.setCurrentTime(currentTimeUs);
        		}
        		// Rotation is passed as 360 - rotateAngle: a 90° source gives 270, and 0 gives
        		// 360.
        		videoLayer.pushNV21DataToTexture(currentFrame.data, 360 - rotateAngle, false, true); //更新视频层.

                // A failed beginDraw ends runRender immediately.
                if (!LayerShader.beginDraw(bgRed, bgGreen, bgBlue,
                        bgAlpha, 4)) { //清空FBO
                    return;
                }

                // Each frame runs three passes in the same layer order: prepareTransform,
                // drawFrame, then onDraw, which composites; in onDraw the overlay goes beneath the
                // front layer.
                if (secondaryBitmapLayer != null) {
                    secondaryBitmapLayer.prepareTransform();
                }
                videoLayer.prepareTransform();

        		for(Layer layer : (List<Layer>) layers) {
        			layer.prepareTransform();//各种层配置.
        		}

            	if(frontLayer!=null){
        			frontLayer.prepareTransform();
        		}

        		if(overlayLayer!=null){
        			overlayLayer.prepareTransform();
        		}

                if(secondaryBitmapLayer!=null){
                    secondaryBitmapLayer.drawFrame();
                }
                videoLayer.drawFrame();

                for(Layer layer : (List<Layer>) layers) {
        			layer.drawFrame();
        		}

                if(frontLayer!=null){
        			frontLayer.drawFrame();
        		}

                if(overlayLayer!=null){
                    overlayLayer.drawFrame();
                }


                if(secondaryBitmapLayer!=null){
                    secondaryBitmapLayer.onDraw();
                }
                videoLayer.onDraw();

                for(Layer layer : (List<Layer>) layers) {
        			layer.onDraw();
        		}
        		 
                if(overlayLayer!=null){
                    overlayLayer.onDraw();
                }
                if(frontLayer!=null){
        			frontLayer.onDraw();
        		}
        		LayerShader.endDraw();

                encoder.getEncodedDurationUs();
                
                //支持带时间戳的回调.
                if(currentTimeUs>=0 && progressCallback!=null){
                	progressCallback.onTick(currentTimeUs);
                }
								
        		encoder.encodeFrame(currentTimeUs);//完成编码过程.
            }
        }
 
        /*
        完成释放资源.
         */
        videoLayer.release();
        encoder.getNextPtsUs();
        
        
        encoder.release();
        encoder=null;

        if(frontLayer != null){
			frontLayer.release();
			frontLayer=null;
		}

        if(secondaryBitmapLayer != null){
            secondaryBitmapLayer.release();
            secondaryBitmapLayer=null;
        }

        if(overlayLayer!=null){
            overlayLayer.release();
            overlayLayer=null;   
        }

        for(Layer layer : (List<Layer>) layers) {
            layer.release();
        }
        layers.clear();
       
        if(frameExtractor!=null){
        	frameExtractor.release();
        }
        
        // running is still true after a natural end, so the file is kept; after cancel it is false
        // and the partial file is deleted.
        if(!running.get()){
            FileUtils2.deleteFile(tempPath);
            LSOLog.d("VideoOneDo GPU Driver canceled...");
        }
        running.set(false);
	}
	
	/**
	 * Set in prepare; holds the encoded video once runRender finishes without a cancel.
	 */
	public String getTempPath(){
		return tempPath;
	}
	
	/**
	 * 取消视频编辑（多线程安全)
	 */
	public void cancel(){
        // Clears running, so the render loop stops at its next check, and releases FramePool's
        // converter.
        if(running.get()){
        	wasCancelled=true;
            running.set(false);
        }
        if(frameExtractor!=null){
        	frameExtractor.releaseConverter();
        }
	}
	
	/**
	 * Package-visible counterpart of cancel with the same steps.
	 */
	protected void cancelInternal() {
        if(running.get()){
        	wasCancelled=true;
            running.set(false);
        }
        if(frameExtractor!=null){
        	frameExtractor.releaseConverter();
        }
    }


	/**
	 * Read in prepare; 0 lets prepare choose automatically.
	 */
	public void setBitrate(int rate) {
		bitrate=rate;
	}
	
	
	/**
	 * 设置是否开启shader缓存, 开启后会在绘制之前预编译shader.
	 */
	public void enableShaderCache(){
		// Effective only if set before prepare, which then precompiles shaders before drawing.
		shaderCacheEnabled=true;
	}
}
