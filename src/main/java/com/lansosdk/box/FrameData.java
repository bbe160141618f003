/*
 * Holds one output frame: width, height, timestamp, and pixels in a ByteBuffer, an IntBuffer or a
 * byte array, depending on the constructor used. PadHandler copies the buffer forms into ARGB_8888
 * bitmaps.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * 此类是GPU的输出结果，
 *
 * 包含有宽高，时间戳和数据。<br>
 */
public final class FrameData {
    
	public byte[] bytes;
    ByteBuffer byteBuffer;
    IntBuffer intBuffer;
    
	int width;
	int height;
	private int type;
    long timestamp;

    public FrameData(int w,int h,ByteBuffer sBuffer,long ts){
    	this.width=w;
    	this.height=h;
    	
    	this.type=1;
    	this.byteBuffer=sBuffer;
    	this.timestamp=ts;
    	this.intBuffer=null;
    }
    public FrameData(int w,int h, IntBuffer sBuffer,long ts){
    	this.width=w;
    	this.height=h;
    	
    	this.type=1;
    	this.byteBuffer=null;
    	this.intBuffer=sBuffer;
    	this.timestamp=ts;
    }
    /**
     * Byte-array frames carry no timestamp; it is fixed at 0.
     */
    public FrameData(int w,int h, byte[] data){
    	this.width=w;
    	this.height=h;
    	
    	this.byteBuffer=null;
    	this.bytes=data;
    	this.timestamp=0;
    }
    
}
