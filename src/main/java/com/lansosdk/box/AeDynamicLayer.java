/*
 * Draws one AE image asset as a layer whose pixels come either from a fixed bitmap or from frames
 * the asset decodes into an NV21 buffer on each draw. For every frame, shouldRender and onDraw map
 * the layer's ptsUs to a keyframe index, fetch that AeTransform, and push its position, pivot,
 * rotation and opacity into BaseLayer before handing over a texture. Video frames are uploaded
 * through an OffscreenTarget2, may pass through a custom-frame callback that masks or replaces the
 * texture, and are then crop-filled by a ScaleRenderer into the target size after
 * EncodeUtil.alignTo16Ceil. GL objects are built lazily on the draw path and freed in onDestroy.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.util.YuvUtil;
import com.lansosdk.LanSongFilter.LanSongMaskBlendFilter;
import com.lansosdk.aex.asset.AeImageAsset;
import com.lansosdk.aex.model.keyframe.AeTransform;

import java.nio.ByteBuffer;

/**
 * 显示Ae图片的图层, 内容来自图片或解码后的动态帧, 可把帧数据交给自定义回调处理。
 */
public final class AeDynamicLayer extends BaseLayer {
    private final Object frameLock=new Object();
    private String imageId;
    
    private int targetWidth;
    private int targetHeight;
    private int outputTexture=-1;
    private volatile boolean frameReady=false;
    private ScaleRenderer scaleFilter=null;
    private int missingFrames=0; //image未更新时,记录的次数,用于打印log.

    private AeImageAsset aeImage;
    private OffscreenTarget2 frameBuffer=null;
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
	 * Size, id, duration and start time come from the asset, and the start time must be set here
	 * because BaseLayer's timing checks compare ptsUs against it. The listener is read once, so a
	 * later change to aeImage.frameOutListener is not picked up.
	 */
	public AeDynamicLayer (AeImageAsset img) {
		super(3);

        targetWidth=img.width;
        targetHeight=img.height;
		imageId=img.id;
		super.setAsset(null, targetWidth,targetHeight,img.durationUs);
        setStartTime(img.startTimeUs); //所有图片都要先取下起始时间

		aeImage =img; //AE图片,直接使用.
		
		this.frameOutListener= aeImage.frameOutListener;
	}
	
	@Override
	protected final int prepare() {
		super.prepare();

		// Marks the layer ready and wakes one thread waiting on frameLock; notify has to run while
		// the lock is held.
		synchronized (frameLock) {
			frameReady=true;
			frameLock.notify();
			return 0;
		}
	}
	

	@Override
	protected final boolean shouldRender() {

        // The frame index is the elapsed fraction of the duration times frameCount, truncated:
        // ptsUs 500,000 of 2,000,000 with 50 frames gives 0.25*50 = 12.5, so transform 12.
        long vtime=(int)(((float)ptsUs/aeImage.durationUs)*aeImage.frameCount);
        AeTransform info=aeImage.getTransform( (int)vtime);

        // With neither a bitmap nor a video source there is nothing to draw, so the layer is
        // skipped; the miss is counted and logged only once per 1000 misses.
        if(aeImage.bitmap==null && aeImage.videoSource==null){
            missingFrames++;
            if(missingFrames%1000==0){
                LSOLog.e(" ae image is not update . image id:"+aeImage.id);
            }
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
        long  vtime=(int)(((float)ptsUs/aeImage.durationUs)*aeImage.frameCount);
        AeTransform info=aeImage.getTransform( (int)vtime);
        if(!info.visible){
            return;
        }else{
            // Position fractions are scaled by the target size, so x = 0.5 with a 720-wide target
            // lands at 360.
            setPosition( (float) (info.positionX * targetWidth), (float) (info.positionY * targetHeight));
            setPivot(info.anchorX,info.anchorY);
            setRotation(info.rotation);
            setAlpha(info.opacity);

            setVisible(info.visible);

            if(aeImage.bitmap!=null) { //使用imageBitmap的方式实例化的.
                Bitmap bm=aeImage.bitmap;

                bm=EncodeUtil.padBitmapToEven(bm);
                // The bitmap is uploaded and scaled only while outputTexture is still -1, so after
                // the first draw the cached scaled texture is reused on every frame.
                if(outputTexture==-1){
                    if(scaleFilter==null){
                        int vw=EncodeUtil.alignTo16Ceil(targetWidth);
                        int vh=EncodeUtil.alignTo16Ceil(targetHeight);
                        scaleFilter=new ScaleRenderer(bm.getWidth(), bm.getHeight(),vw, vh);
                        scaleFilter.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    }
                    outputTexture = GlHelper.loadBitmapTexture(bm, -1, false);
                    outputTexture= scaleFilter.render(outputTexture, true);
                    scaleFilter.finish();
                }
            }else if(aeImage.videoSource!=null){//使用aeImg中的Decoder数据来实例化的.
                // The first video draw allocates the offscreen target and an NV21-sized buffer of
                // width*height*3/2 bytes, for example 1,382,400 bytes at 1280x720.
                if(frameBuffer==null){
                    int videoWidth=aeImage.getVideoWidth();
                    int videoHeight=aeImage.getVideoHeight();
                    frameBuffer=new OffscreenTarget2(videoWidth,videoHeight, aeImage.getVideoRotation());
                    yuvBuffer=EncodeUtil.allocByteArray(videoWidth*videoHeight*3/2);
                    EncodeUtil.fillNeutralChroma(yuvBuffer, videoWidth, videoHeight);
                }

                // Requests the frame at layer-local time, which is ptsUs minus the asset's start
                // time.
                aeImage.readFrame(yuvBuffer, ptsUs-aeImage.startTimeUs);

                //动态内容旋转值是: (360-rotaton)
                frameBuffer.feedData(yuvBuffer,360- aeImage.getVideoRotation(),true);
                frameBuffer.render();
                outputTexture=frameBuffer.getTextureId();

                if(frameOutListener!=null){
                    int textureId=outputTexture;

                    byte[] yuv= yuvBuffer;
                    int w= aeImage.getVideoWidth();
                    int h = aeImage.getVideoHeight();

                    if(framebuffer==null){
                        framebuffer=new OffscreenTarget(frameBuffer.getWidth(),frameBuffer.getHeight());
                        maskFilter =new LanSongMaskBlendFilter();

                        maskRenderer=new FilterRenderer(frameBuffer.getWidth(),frameBuffer.getHeight(),frameBuffer.getWidth(),frameBuffer.getHeight());
                        maskRenderer.initProgram(maskFilter);
                    }

                    // The RGBA buffers hold 4 bytes per pixel and are sized once from the first
                    // frame's dimensions, so the video size has to stay fixed afterwards.
                    if(inputBuffer==null){
                        inputBuffer=ByteBuffer.allocate(w*h*4); //每个像素占用4个字节
                    }
                    if(outputBuffer==null){
                        outputBuffer=ByteBuffer.allocate(w*h*4);
                    }

                    YuvUtil.nv21ToRgba(yuv,w,inputBuffer.array(),w*4,w,h);

                    // The callback's return value picks the output: 101 blends outputBuffer as a
                    // mask over the decoded texture, 102 uploads outputBuffer as its own texture
                    // and reuses bufferTexture, and any other value keeps the decoded texture.
                    int rev=frameOutListener.onCustomFrameOut(inputBuffer,outputBuffer,w,h);
                    if(rev==101){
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
                // The scaler is built once, from the offscreen target's size, and reused on every
                // later frame.
                if(scaleFilter==null){
                    int vw=EncodeUtil.alignTo16Ceil(targetWidth);
                    int vh=EncodeUtil.alignTo16Ceil(targetHeight);
                    scaleFilter=new ScaleRenderer(frameBuffer.getWidth(), frameBuffer.getHeight(),vw, vh);
                    //设置为填充等比
                    scaleFilter.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                }
                outputTexture = scaleFilter.render(outputTexture, false);
            }

            // BaseLayer.onDraw then runs the layer filters and the transform on this texture.
            setTextureId(outputTexture);
            super.onDraw();
        }
	}
	
	@Override
	protected final void onDestroy() {
		// Each released object is set to null, so a second call frees nothing further.
		super.onDestroy();
		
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
