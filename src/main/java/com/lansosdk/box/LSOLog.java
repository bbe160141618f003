/*
 * Static logger: every level method writes to Android Log under one tag, and once init has built a
 * LogHandler, also posts the message and its level to that handler. init binds the handler to the
 * calling thread's Looper and falls back to the main Looper. Before init, or when no Looper is
 * found, only Android Log is used. Debug messages are dropped completely after
 * setSDKLogOutDebugEnable(false).
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * SDK的日志输出;<br>
 *    <li>Log.i    表明一些基本信息.
 *    <li>Log.e    表明出现问题;
 *    <li>Log.exception 表明出现异常;
 *    <li>Log.w    一般警告;
 *    <li>Log.d    调试信息, 可用setSDKLogOutDebugEnable关闭;
 *
 */
public class LSOLog {
	
	private static LogHandler handler;
	private static String tag= "LanSongSDK";
	private static boolean debugEnabled=true;//默认是开启的;
	
	/**
	 * These values equal the android.util.Log priority constants.
	 */
	public static final int VERBOSE    = 2;
	public static final int DEBUG      = 3;
	public static final int INFO       = 4;
	public static final int WARN       = 5;
	public static final int ERROR      = 6;
	
	static OnLanSongLogOutListener  logOutListener; 	
	private static void postLogMessage(int level,String msg){
		 // Reads the static field once, so the null check and the send use the same handler even
		 // if init replaces it meanwhile.
		 Handler handler=LSOLog.handler;
		 if(handler!=null){
			Message message = handler.obtainMessage(604);
			// arg1 carries the level and obj carries the text.
			message.arg1=level;
			message.obj=msg;
			handler.sendMessage(message);
		 }
	}
		
	// Send a debug log message 
	public static void d(String msg) {
		if(debugEnabled){
			Log.d(tag, msg);
			if(handler !=null){
	 			postLogMessage(DEBUG, msg);
	 		}
		}
	}
	/**
	 * Send an error log message, 当关键函数调用错误时,调用本函数。
	 * @param msg
	 */
	public static void e(String msg) {
		Log.e(tag, msg);
		 if(handler!=null){
	  			postLogMessage(ERROR, msg);
		 }	 
	}
	
	public static void e(String msg,Throwable  t) {
		Log.e(tag, msg,t);
		if(handler!=null){
  			// The posted message has the stack trace appended on a new line.
  			postLogMessage(ERROR, msg+"\n"+Log.getStackTraceString(t));
		}
	 
	}
	
	/**
	 * Behaves exactly like e(String).
	 */
	public static void  exception(String msg){
		Log.e(tag, msg);
		if(handler !=null){
			postLogMessage(ERROR, msg);
		}
	}
	/**
	 * Send an info log message
	 * 
	 * @param msg
	 */
	public static void i(String msg) {
		Log.i(tag, msg);
		if(handler !=null){
 			postLogMessage(INFO, msg);
 		}
	}

	public static void init() {
		// Prefers the calling thread's Looper; a later call replaces the existing handler.
		Looper looper=Looper.myLooper();
		if(looper!=null){
			handler=new LogHandler(looper);
		}else{
			looper=Looper.getMainLooper();
			if(looper!=null){					  	      		 
				handler=new LogHandler(looper);
			}else{
				e("Unable to obtain the thread Looper, may not be able to send listener;");
				handler=null;
			}
	   }
	}
	public static void printGifCacheInfo() {	
		Log.e(tag, "gifFrame use new Cache...");		
	}
	
	public static void setLogOutListener(OnLanSongLogOutListener listener){
	 	logOutListener=listener;
	}
	/**
	 * 
	 * 设置SDK内调试日志的输出;
	 * 
	 * @param enable true:激活SDK内部调试日志输出, false:关闭输出;
	 */
	public static void setSDKLogOutDebugEnable(boolean enable){
		// Only affects d(); the other levels always log.
		LSOLog.debugEnabled=enable;
	}
	public static void w(String msg) {
		Log.w(tag, msg);
	 	if(handler !=null){
 			postLogMessage(WARN, msg);
 		}	 
	}
    public static void warningCopyFile() {
    	w("video codec parse error.pixel format is null. preProcess to usedCopyFile");
	}
    
}
