/*
 * Scales a layer linearly from scaleStart to scaleEnd over a time window, set on each frame by
 * run.
 */
package com.lansosdk.box;

public class ScaleAnimation extends Animation{
	
	   private long startUs = 0;
	   private float durationSeconds=1;
	   private long endUs  = 0;
	   
	   private float scaleDelta=1;
	   
	   private float startScale;
	   
    /**
     * 针对一个图片层,一个缩放动画; 
     * 
     * 注意:要实现整个时段缩放,   sTimeUS和durationTimUs要和显示的时间段相同
     *      如果是整个视频时段缩放,则要单独对图片的时间段缩放.
     * @param sTimeUs
     * @param durationTimeUs
     * @param scaleStart 缩放初始值
     * @param scaleEnd  缩放结束值
     */
	public ScaleAnimation(long sTimeUs, long durationTimeUs,float scaleStart,float scaleEnd){
				
				// With a non-positive duration, startUs and endUs stay 0, scaleDelta stays 1 and
				// startScale stays 0.
				if(durationTimeUs >0){
					this.startUs = sTimeUs;
					this.endUs   = startUs+ durationTimeUs;
					this.durationSeconds= ( (float)durationTimeUs/1000000.0f);
					
					this.scaleDelta = scaleEnd- scaleStart;
					this.startScale = scaleStart;
				}
		 }
		   
		   
		@Override
		public void run(Layer layer, long presentationTimeUs){
	    	
	    	 if(presentationTimeUs>=startUs && presentationTimeUs <= (endUs+40000)){
	    		 
	    		 if(layer==null){
	    			return; 
	    		 }
	    		 
	    		 if(showOnStart){
	    			 layer.setVisibility(0);
	    		 }
	    		
	    		 // Unlike RotateAnimation, the result is not clamped, so frames within the 40,000
	    		 // µs tolerance go past scaleEnd. For example, scaling from 1 to 2 over 1 s gives
	    		 // 1.5 at 0.5 s and 2.04 at 1.04 s.
	    		 float _percent= (float)((presentationTimeUs-startUs)/1000000.0f) / durationSeconds;
	    		 float newScale=_percent*scaleDelta + startScale;
	    		 layer.setScale(newScale);
	    	 }
	   }
	}
