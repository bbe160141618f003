/*
 * One ring-buffer frame: a byte buffer, its timestamp and text form, an extra flag and an atomic
 * filled flag marking ownership.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通用的视频帧槽类
 *
 */
public final class FrameSlot{
	/** 数据缓冲区 */
	public byte[] data;
	public byte[] yuvData;
	/** 帧索引 */
    int index;
	/** 时间戳 */
    public long timestamp;
    public String timestampText;
	/** 填充状态标记 */
    public AtomicBoolean filled = new AtomicBoolean(false);
	/** 是否为共享缓冲区模式 */
    private boolean shared;
	/** 额外标志位 */
	public int extraFlag = 0;
	
    public boolean invalid;
    
    public FrameSlot(int index, byte[] data) {
        super();
        this.data = data;
        this.index = index;
    }
    
    /**
     * Stores the buffer in yuvData instead of data and sets shared. The byte argument only selects
     * this constructor.
     */
    public FrameSlot(int index,  byte[] data,byte b) {
        super();
        this.yuvData = data;
        this.index = index;
        this.shared = true;
    }
    
   public final void setFilled(boolean state) {
	   filled.set(state);
   }
}
