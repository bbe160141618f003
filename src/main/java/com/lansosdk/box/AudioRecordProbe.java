/*
 * Opens the microphone as 44.1 kHz mono 16-bit PCM and checks that the recorder initialized. It
 * then reads one 100-byte chunk. A failed init, a read returning zero or less, or any exception
 * each report a microphone error through LanSoEditorBox.
 */
package com.lansosdk.box;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Checks that the microphone can be opened and read. Every failure path, including exceptions,
 * calls LanSoEditorBox.reportMicrophoneError.
 */
final class AudioRecordProbe implements Runnable{

	@Override
	@SuppressWarnings("deprecation")
	public final void run() {
		int frequency = 44100;
		int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int sampbit = AudioFormat.ENCODING_PCM_16BIT;

		try {
			int recBufSize = AudioRecord.getMinBufferSize(frequency, channel, sampbit);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channel, sampbit, recBufSize);
	
			// MIC被占用，如果AudioRecord没有被初始化，说明该录音器可能被其他程序占用
			if (record.getState() == AudioRecord.STATE_UNINITIALIZED)   {
				// Release is wrapped so that a failure while freeing an uninitialized recorder
				// cannot skip the error report below.
				try {
					record.release();  
				} catch (Exception e) {
					
				}
				LanSoEditorBox.reportMicrophoneError();
			} else {
				record.startRecording();// 用于开始录音
				byte[] buffer = new byte[100];

				// Only the sign of the result matters; the bytes read are discarded, and stop and
				// release still run after a failed read.
				int r = record.read(buffer, 0, buffer.length);
				if(r<=0){
					LanSoEditorBox.reportMicrophoneError();
				}
				// 停止录音
				record.stop();
				record.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LanSoEditorBox.reportMicrophoneError();
		}
	}
}
