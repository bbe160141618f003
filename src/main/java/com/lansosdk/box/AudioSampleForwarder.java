/*
 * Sits at the end of an AudioLayerManager's layer chain and hands each mixed buffer back to that
 * manager.
 */
package com.lansosdk.box;

/**
 * 接收混合后的音频样本, 把时间戳通知给父对象的侦听器, 并把样本交给父对象的编码器.
 */
final class AudioSampleForwarder implements IAudioLayerInput {
	private AudioLayerManager 父对象; //合成材料的载体.

	AudioSampleForwarder(AudioLayerManager father) {
		this.父对象=father;
	}

	// 传递给父类.
	@Override
	public final void samplesInput(byte[] layersBuffer, long presentationTimeUs) {
		if (父对象.listener != null) 
			父对象.listener.onTimeUpdate(presentationTimeUs); // 通知父类时间戳.
		
		
		// The encoder gets milliseconds: 2500000 µs becomes 2500.
		if(父对象.encoder!=null)
		  父对象.encoder.encodePcm(layersBuffer, presentationTimeUs/1000);
	}
}
