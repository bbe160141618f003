/*
 * Draws one AE image asset as a layer, taking pixels from the asset's bitmap or, when the asset
 * has a frame source, from frames read into an NV21 buffer on each draw. Each draw maps ptsUs to a
 * keyframe index, applies that AeTransform's position, pivot, rotation and opacity to BaseLayer,
 * builds a texture and passes it on through setTextureId. Frame data can go through a custom-frame
 * callback whose return value decides whether its output is mixed in as a mask, used as a texture
 * of its own, or ignored. A ScaleRenderer then crop-fills the result to the target size. GL
 * resources are created lazily on the first draw and freed in onDestroy.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.util.YuvUtil;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;
import com.lansosdk.aex.asset.AeImageAsset;
import com.lansosdk.aex.model.keyframe.AeTransform;

import java.nio.ByteBuffer;

public final class AeStaticLayer extends BaseLayer {
    private final Object frameLock=new Object();
    private String imageId;

    private int targetWidth;
    private int targetHeight;

    private int outputTexture=-1;
    private volatile boolean frameReady=false;
    private ScaleRenderer scaleFilter=null;

    private AeImageAsset aeImage;
    private OffscreenTarget2 frameBuffer=null;
	private long lastSyncUs=0;
	private byte[] yuvBuffer;
	
	//用于自定义处理后的数据输出
	private FilterRenderer maskRenderer=null;
	private OffscreenTarget framebuffer=null;
	private LanSongMaskBlendFilter maskFilter=null;
    private OnCustomFrameOutListener frameOutListener=null;
    
    private ByteBuffer inputBuffer=null;
    private ByteBuffer outputBuffer=null;
    private int bufferTexture=-1;

    private int customFrameCount=0;
    private byte[] rgbaInput=null;
    private byte[] rgbaOutput=null;
	
	/**
	 * refresh is called once here so the asset holds content before the first shouldRender check;
	 * nothing else in this class refreshes it.
	 */
	public AeStaticLayer(AeImageAsset img) {
		super(3);

        targetWidth=img.width;
        targetHeight=img.height;
		imageId=img.id;
		super.setAsset(null, targetWidth,targetHeight,img.durationUs);
        setStartTime(img.startTimeUs); //所有图片都要先取下起始时间
		aeImage =img;
        aeImage.refresh();//静态图片，我们需要主动提取和刷新一次。
        this.frameOutListener= aeImage.frameOutListener;
	}
	
	@Override
	protected final int prepare() {
		super.prepare();

		// Sets frameReady and wakes one waiter, with notify called while frameLock is held.
		synchronized (frameLock) {
			frameReady=true;
			frameLock.notify();
			return 0;
		}
	}
	

	@Override
	protected final boolean shouldRender() {
        AeImageAsset ui =this.aeImage;
        // ptsUs 1,500,000 over a 3,000,000 duration with 30 frames gives 0.5*30 = 15, the index
        // used for the transform lookup.
        long vtime=(int)(((float)ptsUs/ui.durationUs)*ui.frameCount);
        AeTransform info=ui.getTransform( (int)vtime);

        // Missing content is logged on every call, with no throttling, and the layer is skipped
        // for this frame.
        if(ui.bitmap==null && ui.frameSource==null){
            LSOLog.e(" ae image is not update . image id:"+ ui.id);
            return false;
        }else{
            return info.visible;
        }
	}
	
	@Override
	protected final void onRelease() {
		super.onRelease();
	}

	@Override
	protected final void onDraw() {
        AeImageAsset ui =this.aeImage;
        long  vtime=(int)(((float)ptsUs/ui.durationUs)*ui.frameCount);
        AeTransform info=ui.getTransform( (int)vtime);

        if(!info.visible){
            return;
        }else{
            // Position fractions are multiplied by the target width and height, so (0.25, 0.5) on
            // a 400x600 target becomes (100, 300).
            setPosition( (float) (info.positionX * targetWidth), (float) (info.positionY * targetHeight));
            setPivot(info.anchorX,info.anchorY);
            setRotation(info.rotation);
            setAlpha(info.opacity);
            setVisible(info.visible);

            super.onDraw();

            if(ui.bitmap!=null) { //使用imageBitmap的方式实例化的.
                Bitmap bm=ui.bitmap;

                bm=EncodeUtil.padBitmapToEven(bm);

                // The bitmap path uploads and scales once; later draws reuse outputTexture for as
                // long as it is not -1.
                if(outputTexture==-1){
                    if(scaleFilter==null){
                        int vw=EncodeUtil.alignTo16Ceil(targetWidth);
                        int vh=EncodeUtil.alignTo16Ceil(targetHeight);
                        scaleFilter=new ScaleRenderer(bm.getWidth(), bm.getHeight(),vw, vh);
                        //设置为填充等比
                        scaleFilter.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    }
                    outputTexture = GlHelper.loadBitmapTexture(bm, -1, false);
                    outputTexture= scaleFilter.render(outputTexture, true);
                    scaleFilter.finish();
                }
            }else if(ui.frameSource!=null){ //使用Ae动画之类创建的.
                // The offscreen target and the NV21 buffer of w*h*3/2 bytes (460,800 at 640x480)
                // are built on the first draw from the frame source.
                if(frameBuffer==null){
                    int videoWidth=ui.getVideoWidth();
                    int videoHeight=ui.getVideoHeight();

                    frameBuffer=new OffscreenTarget2(videoWidth,videoHeight, ui.getVideoRotation());

                    yuvBuffer=EncodeUtil.allocByteArray(videoWidth*videoHeight*3/2);
                    EncodeUtil.fillNeutralChroma(yuvBuffer, videoWidth, videoHeight);
                }

                // Frame time is layer-local: a ptsUs of 2,000,000 with a start of 500,000 reads
                // the frame at 1,500,000.
                ui.readFrame(yuvBuffer, ptsUs-ui.startTimeUs);

                //动态内容旋转值是: (360-rotaton)
                frameBuffer.feedData(yuvBuffer,360-ui.getVideoRotation(),true);
                frameBuffer.render();
                outputTexture=frameBuffer.getTextureId();
                if(frameOutListener!=null){
                    int textureId=outputTexture;

                    byte[] yuv= yuvBuffer;
                    int w= ui.getVideoWidth();
                    int h = ui.getVideoHeight();

                    if(framebuffer==null){
                        framebuffer=new OffscreenTarget(frameBuffer.getWidth(),frameBuffer.getHeight());
                        maskFilter =new LanSongMaskBlendFilter();

                        maskRenderer=new FilterRenderer(frameBuffer.getWidth(),frameBuffer.getHeight(),frameBuffer.getWidth(),frameBuffer.getHeight());
                        maskRenderer.initProgram(maskFilter);
                    }

                    // These 4-bytes-per-pixel buffers are allocated only once, from the first
                    // frame's width and height.
                    if(inputBuffer==null){
                        inputBuffer=ByteBuffer.allocate(w*h*4); //每个像素占用4个字节
                    }
                    if(outputBuffer==null){
                        outputBuffer=ByteBuffer.allocate(w*h*4);
                    }

                    YuvUtil.nv21ToRgba(yuv,w,inputBuffer.array(),w*4,w,h);

                    // A return of 101 turns outputBuffer into a mask drawn over the texture, 102
                    // uploads outputBuffer into bufferTexture and uses that texture, and any other
                    // value leaves the texture unchanged.
                    int rev=frameOutListener.onCustomFrameOut(inputBuffer,outputBuffer,w,h);
                    if(rev== 101){
                        maskFilter.updateMask(outputBuffer,w,h); //传输数据，每一帧需要更新数据
                        maskRenderer.drawFrame(textureId);
                        textureId=maskRenderer.getTextureId();
                    }else if(rev==102){//输出为buffer模式.
                        bufferTexture=GlHelper.loadBufferTexture(outputBuffer,w,h,bufferTexture);
                        if(bufferTexture!=-1){
                            textureId=bufferTexture;
                        }
                    }
                    outputTexture=textureId;
                }
                // The scaler goes from the offscreen target's size to the aligned target size and
                // is created only once.
                if(scaleFilter==null){
                    int vw=EncodeUtil.alignTo16Ceil(targetWidth);
                    int vh=EncodeUtil.alignTo16Ceil(targetHeight);
                    scaleFilter=new ScaleRenderer(frameBuffer.getWidth(), frameBuffer.getHeight(),vw, vh);
                    //设置为填充等比
                    scaleFilter.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                }
                outputTexture = scaleFilter.render(outputTexture, false);
            }

            setTextureId(outputTexture);
            super.onDraw();
        }
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Both objects are nulled after release, so repeated destroy calls are harmless.
		if(scaleFilter!=null){
			scaleFilter.release();
			scaleFilter=null;
		}
		if(frameBuffer!=null){
			frameBuffer.release();
			frameBuffer=null;
		}
	}
}
