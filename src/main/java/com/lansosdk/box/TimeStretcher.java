/*
 * Turns a stream of input timestamps into output timestamps whose spacing is scaled by a rate.
 * stretchTime keeps the previous input and the running output, and adds each input gap divided by
 * the rate. The rate comes from setSpeed if that was given, otherwise from the added time ranges.
 */
package com.lansosdk.box;

import android.util.Log;

import java.util.ArrayList;

/*****
 * 
 * 
 * 用于对时间戳进行拉长或缩短.
 * 
 * 
 */
public final class TimeStretcher {

	/*保存几个时间*/
	private long lastInputTime =-1L;  // 上次收到的时间,主要用于计算两次收到的时间间隔...
	private long outputTime =-1L;
	
	private float speed=1.0f;
	private boolean hasSpeed = false; //是否设置了全局统一的速度变化
    private boolean hasChangeTime =false;
    
    private long changeBeginTimeMs = 0;

	private Object  rangeLock= new Object();
	
	private ArrayList<LSOTimeRange> timeRanges	;

	/**
	 * 创建一个时间拉伸类 
	 */
	public TimeStretcher() {
		super();
		lastInputTime = -1L;
		outputTime = 0;
		timeRanges = new ArrayList<LSOTimeRange>();
	}
	/**
	 * 内部调用:计算该传入多少时间到编码器,可以根据设置的不同速度,来自动计算编码时间
	 */
	protected long stretchTime(long inptuTime) {

		long outTime = 0l;
		if (lastInputTime == -1L) {
			lastInputTime = inptuTime;
			outputTime = inptuTime;
			outTime = outputTime;
		}else {

			if (inptuTime < 0) {
				outTime = outputTime;
			} else {
				float rate = 1.0f;

				if (hasSpeed) {
					rate = speed;
				} else {
					// Ranges are compared against input / 1000. When several ranges contain the
					// time, the one added last wins, and an endUs of -1 marks a range with no end.
					long timeUs = inptuTime / 1000l;
					synchronized (rangeLock) {
					if (timeRanges.size() != 0) {
						for (LSOTimeRange lsoTimeRange : timeRanges) {
							if ((timeUs >= lsoTimeRange.startUs && timeUs <= lsoTimeRange.endUs) ||
									(timeUs >= lsoTimeRange.startUs && lsoTimeRange.endUs == -1)) {
								rate = lsoTimeRange.value;
							}
						}
					}
					}
				}

				long deltaTime = inptuTime - lastInputTime;
				lastInputTime = inptuTime;
				// A timestamp that goes backwards is counted as a gap of 20,000,000 input units.
				if(deltaTime<0){
					Log.w("lumorasdk", "LumoraSDK not support B-frame");
	                deltaTime =(long)(20 * 1e6);  //按20ms处理一帧
				}
                
				// For example, a gap of 40,000,000 at rate 2.0 advances the output by 20,000,000,
				// and at rate 0.5 by 80,000,000.
				long outputDelta = (long) (deltaTime / rate);
			
				outputTime = outputTime + outputDelta;

				outTime = outputTime;
			}
		}
		return outTime;
	}
	/**
	 * 重置各个状态.
	 * 
	 */
	protected void clearState() {
		// hasSpeed is left set, so after a setSpeed call, ranges added after a reset are still not
		// consulted.
		outputTime = 0;
		lastInputTime = -1;
		speed = 1.0f;
		timeRanges.clear();
	}

	protected void setSpeed(float s) {
		if (s > 0) {
			hasSpeed = true;
			speed = s;
		} else {
			LSOLog.w("speed inavailable");
		}
	}
	/**
	 * 添加一个时间段的速度变化
	 */
	public  void addRange(float valude, long beginTimeMs,long endTimeMs) {
		
		if(!(valude >= 0.5f && valude <= 2.0f)){
			LSOLog.d("time stretch add error, rate max =2.0, mix=0.5f");
			return;
		}
		synchronized (rangeLock) {

			if(endTimeMs>beginTimeMs  && endTimeMs >0 ){
				
				LSOTimeRange timeRange = new LSOTimeRange(beginTimeMs, endTimeMs, valude);
			    timeRanges.add(timeRange);
			}
		}
	}
	/**
	 * 重置全部 
	 */
	public void reset(){
		clearState();
	} 
}
