/*
 * Rotates a layer linearly from 0 to angle degrees over a time window, set on each frame by run.
 */
package com.lansosdk.box;

/**
 * 针对一个图片层,旋转动画
 * 
 */
public class RotateAnimation  extends Animation{
	   private long startUs = 0;
	   private float durationSeconds=1;
	   private long endUs  = 0;
	   
	   private float angle;//旋转多少度;
	   
	   public RotateAnimation(long sTimeUs, long durationTimeUs ,float angles){
			
			// With a non-positive duration, startUs and endUs stay 0 and angle stays 0.
			if(durationTimeUs >0){
				this.startUs = sTimeUs;
				this.endUs   = startUs+ durationTimeUs;
				
				this.durationSeconds= ( (float)durationTimeUs/1000000.0f);

				this.angle   = angles;
			}
	 }
	   
	   
	   @Override
	   public void run(Layer layer, long presentationTimeUs) {
	    	
	    	 // The 40,000 µs tolerance past endUs lets a late frame land on the final angle. For
	    	 // example, with start 0, 2 s and 90°, the angle is 45 at 1 s, and at 2.03 s it is
	    	 // clamped to 90.
	    	 if(presentationTimeUs>=startUs && presentationTimeUs <= (endUs+40000)){ //因为严格的==不可行 
	    		 
	    		 if(layer==null){
	    			return; 
	    		 }
	    		
	    		 if(showOnStart){
	    			 layer.setVisibility(0); //因为进入时,未必是可见的.
	    		 }
	    		 
	    		 float _percent= (float)((presentationTimeUs-startUs)/1000000.0f) / durationSeconds;
	    		 float newAngle=_percent*angle;
	    		 newAngle=newAngle>angle?angle:newAngle; 
	    		 layer.setRotate(newAngle);
	    	 }
	   }
}
