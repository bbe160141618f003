/*
 * Builds a photo album from an AE JSON template and a list of bitmaps, then serves rendered frames
 * by time. Each constructor fills copies of the template with the photos in order, wraps each copy
 * in an AeLayer, and adds up the frames each copy shows to get the duration. prepare() must run
 * before readFrame: it starts one AeConcatRenderer over those layers, and readFrame polls it until
 * data arrives. After release(), readFrame returns false and prepare does nothing.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import com.lansosdk.LanSongAe.AeAnimationSource;
import com.lansosdk.LanSongAe.LSOAeImageLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LSOPhotoAlbumAsset {
	private  int totalFrames = 0;
	private  AtomicBoolean released = new AtomicBoolean(false);
	private  List photoLayers;
	private  AeConcatRenderer albumFilter;
	private  long durationUs;
	private  int height;
	private  int width;
	private  int frameRate;
	private long frameRateDurationUs;

	private boolean prepared =false;
	/**
	 * @param photos  传入的图片列表
	 * @param videoPath 传入的JSON路径  Json maybe from ae template.
	 */
	public LSOPhotoAlbumAsset(List photos, String videoPath) throws Exception {
		if(FileUtils2.fileExist(videoPath) && photos != null && photos.size() > 0){
			photoLayers = new ArrayList();
			int i = 0;
			// Each pass uses a fresh copy of the template and takes at most one photo per image
			// layer; a template with 5 image layers and 12 photos gives 3 copies holding 5, 5 and
			// 2 photos.
			while (i < photos.size()){
				AeAnimationSource layer = AeAnimationSource.create(videoPath);

				// Checked on every pass; the first violation throws, and nothing is built.
				if (layer.getFrameRate() > 30 || layer.getDurationMs() > 30000 || photos.size() > 30) { //帧率不要大于30,总时长不大于30秒, 图片不大于30张.
					throw new LSOFileNotSupportException("帧率不能大于30, 总时长不能大于30秒 图片不能大于30张;(The frame rate cannot be greater than 30, and duration cannot be greater than 30 seconds;Pictures cannot be larger than 30)");
				}

				frameRateDurationUs = layer.getFrameDurationUs();

				// Every pass reads the same template, so size, frame rate and frame duration end
				// up holding the last copy's values.
				width=layer.getWidth();
				height =layer.getHeight();
				frameRate = (int) layer.getFrameRate();

				List imageList = layer.getImageLayers();
				int tmp = 0; //为何此处又tmp变量, 而不能用imageList.size()? 且看下面的break.
				for (int j = 0; j < imageList.size(); j++) {
					Bitmap image = (Bitmap) photos.get(i);
					layer.replaceImage("image_" + j, image);
					// The copy's frame count is the end frame of the last image layer filled, so a
					// partly filled copy ends early.
					tmp = (int) ((LSOAeImageLayer) imageList.get(j)).endFrame;
					i++;
					if (i >= photos.size()) { //图片已全部使用
						break;
					}
				}
				photoLayers.add(new AeLayer(layer,layer.getWidth(),layer.getHeight()));
				totalFrames += tmp;
			}
			// Product of the frame count and the per-frame time: 300 frames at 33,333 us gives
			// 9,999,900 us. Going over 30 seconds only logs a warning.
			durationUs = totalFrames * frameRateDurationUs;
			LSOLog.d("LSOPhotoAlbumAsset duration Us is :"+durationUs);
			if(durationUs>30*1000000){
				LSOLog.w("duration  bigger then 30 second. maybe error.(时间不能大于30秒)");
			}
		}else{
			throw new Exception("input param is error. json videoPath is :"+videoPath);
		}

	}



	public LSOPhotoAlbumAsset(List photos,String jsonName,boolean isFrontToBack) throws Exception{

		if(FileUtils2.fileExist(jsonName) && photos != null && photos.size() > 0){
			photoLayers = new ArrayList();
			int i = 0;
			while (i < photos.size()){
				AeAnimationSource layer = AeAnimationSource.create(jsonName);

				if (layer.getFrameRate() > 30 || layer.getDurationMs() > 30000 || photos.size() > 30) { //帧率不要大于30,总时长不大于30秒, 图片不大于30张.
					throw new LSOFileNotSupportException("帧率不能大于30, 总时长不能大于30秒 图片不能大于30张;(The frame rate cannot be greater than 30, and duration cannot be greater than 30 seconds;Pictures cannot be larger than 30)");
				}

				frameRateDurationUs = layer.getFrameDurationUs();

				width=layer.getWidth();
				height =layer.getHeight();
				frameRate = (int) layer.getFrameRate();

				List imageList = layer.getImageLayers();
				int tmp = 0; //为何此处又tmp变量, 而不能用imageList.size()? 且看下面的break.
				for (int j = 0; j < imageList.size(); j++) {
					Bitmap image = (Bitmap) photos.get(i);
					// Front-to-back fills layers in reverse, photo j going to image_(n-1-j), and
					// the frame count follows the latest-ending layer that was filled.
					if(!isFrontToBack){
						layer.replaceImage("image_" + j, image);
					}else{
						int index = imageList.size()-1-j;
						layer.replaceImage("image_" + index, image);
					}

					tmp = isFrontToBack ? Math.max(tmp, (int) ((LSOAeImageLayer) imageList.get(imageList.size()-1-j)).endFrame) : (int) ((LSOAeImageLayer) imageList.get(j)).endFrame;
					i++;
					if (i >= photos.size()) { //图片已全部使用
						break;
					}
				}
				photoLayers.add(new AeLayer(layer,layer.getWidth(),layer.getHeight()));
				totalFrames += tmp;
			}
			durationUs = totalFrames * frameRateDurationUs;
			LSOLog.d("LSOPhotoAlbumAsset duration Us is :"+durationUs);
			if(durationUs>30*1000000){
				LSOLog.w("duration  bigger then 30 second. maybe error.(时间不能大于30秒)");
			}
		}else{
			throw new Exception("input param is error. json videoPath is :"+jsonName);
		}
	}

	protected final synchronized void prepare() {
		// Creates the renderer at most once and never after release; this method, readFrame and
		// release all take the same lock.
		if(albumFilter==null && !released.get()){
			albumFilter = new AeConcatRenderer(photoLayers, totalFrames);
			albumFilter.start();
		}
	}

	protected final synchronized boolean readFrame(byte[] frame, long getUs) {
		if (released.get()) {
			LSOLog.e("error. photo album before frame error. is release.");
			return false;
		}
		// Tries once, then retries up to 20 times with a 10 ms sleep after each try, about 200 ms
		// in all, before logging and returning false. albumFilter must already exist, so prepare
		// has to come first.
		boolean getData=albumFilter.readAudio(frame,getUs);
		int cnt=0;
		while (!getData && cnt < 20) {
			getData=albumFilter.readAudio(frame,getUs);
			EncodeUtil.sleepMillis(10);  //如果解码没有准备好, 就延时10毫秒
			cnt++;
		}
		if(!getData){
			LSOLog.e("LSOAECompositionLayer get frame data error. getUs: "+ getUs);
		}
		return  getData;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
		LSOLog.d("LSOPhotoAlbumAsset finalize...");
	}

	public long getDurationUs() {
		return  durationUs;
	}

	public int getFrameRate() {
		return  frameRate;
	}

	public int getHeight() {
		return  height;
	}

	public int getWidth() {
		return  width;
	}

	public void release() {
		// The flag is set before the lock is taken, so a readFrame that gets the lock afterwards
		// returns false at once. The renderer is stopped under the lock, so it never stops in the
		// middle of a read.
		released.set(true);

		synchronized (this) {
			if(albumFilter!=null){
				albumFilter.stop();
				albumFilter=null;
			}
		}
		LSOLog.d("LSOPhotoAlbumAsset released...");
	}
}
