/*
 * Fixed-capacity ring of preallocated byte slots that passes frames from a writer thread to a
 * reader thread. The writer checks canWrite and calls writeFrame or writeFrameWithFlag, which
 * copies into the slot at writeIndex, marks it filled and advances. The reader checks canRead,
 * uses the slot from readSlot in place, then calls releaseSlot to clear the flag and advance. The
 * filled flag is the only handshake, so a slot is not overwritten before it is released. All
 * methods synchronize on the buffer, and after clear every check returns false.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频帧环形缓冲区
 * 
 */
public final class FrameRingBuffer {
    private int frameSize;
	/** 帧槽列表 */
    private List slots = new ArrayList<>();
	/** 写索引 */
    private int writeIndex = 0;
	/** 读索引 */
    private int readIndex = 0;
	/** 缓冲区容量 */
    private int capacity = 5;

    public FrameRingBuffer(int frameSize) {
        super();
        this.frameSize = frameSize;

        for (int index = 0; index < this.capacity; index++) {
            byte[] data = EncodeUtil.allocByteArray(frameSize);
            if (data != null) {
                // These slots keep their buffer in yuvData, which is where writeFrame copies, so
                // this constructor pairs with writeFrame.
                FrameSlot slot = new FrameSlot(index, data,(byte) 0);
                slots.add(slot);   
            }
        }
    }
    
    public FrameRingBuffer(int frameSize, int capacity) {
        super();
        this.capacity = capacity;
        this.frameSize = frameSize;

        for (int index = 0; index < capacity; index++) {
            byte[] data = EncodeUtil.allocByteArray(frameSize);
            if (data != null) {
                // These slots keep their buffer in data, which is where writeFrameWithFlag copies,
                // so this constructor pairs with writeFrameWithFlag.
                FrameSlot slot = new FrameSlot(index, data);
                slots.add(slot);
            }
        }
    }

	/**
	 * 检查是否可以写入数据
	 * @return true表示可以写入，false表示缓冲区已满
	 */
    public final synchronized boolean canWrite() {
    	// It only reads the filled flag of the current write slot.
    	if ((this.writeIndex < capacity) && slots!=null) {
			FrameSlot slot = (FrameSlot) slots.get(this.writeIndex);
			return !slot.filled.get();
    	}
    	return false;
    }

	/**
	 * 写入视频帧数据
	 * @param data 帧数据
	 * @param timestamp 时间戳
	 * @return true表示写入成功，false表示写入失败
	 */
    public final synchronized boolean writeFrame(byte[] data, long timestamp) {
        if ((this.writeIndex < capacity) && slots!=null) {
			FrameSlot slot = (FrameSlot) slots.get(this.writeIndex);
            if (!slot.filled.get()) {
                // 复制数据到帧槽
                if (data != null && data.length == frameSize) {
                	EncodeUtil.safeArrayCopy(data, 0, slot.yuvData, 0, frameSize);
                    slot.invalid = false;
                } else {
                    // A null or wrong-size frame still takes the slot: it is marked filled with
                    // the new timestamp but keeps its previous bytes, flagged invalid.
                    slot.invalid = true;                    
                }
                
                slot.timestamp = timestamp;
                slot.timestampText =String.valueOf(timestamp);
				// The plain write resets the flag to 0 so a value from an earlier flagged write
				// does not persist.
				slot.extraFlag =0 ;
				slot.setFilled(true);
				// 更新写索引
                this.writeIndex++;
                // Wraps the index, so with capacity 5 it goes 4 to 5 and then back to 0.
                if (this.writeIndex == capacity) {
                	this.writeIndex =0;
                }
                return true;
            }
       }      
        	return false;
    }

    public final synchronized boolean writeFrameWithFlag(byte[] data, long timestamp,int flag) {
        if ((this.writeIndex < capacity) && slots!=null) {
			FrameSlot slot = (FrameSlot) slots.get(this.writeIndex);
            if (!slot.filled.get()) {
                // 复制数据到帧槽
                if (data != null && data.length == frameSize) {
                	EncodeUtil.safeArrayCopy(data, 0, slot.data, 0, frameSize);
                    slot.invalid = false;
                } else {                	
                    slot.invalid = true;                    
                }
                
                slot.timestamp = timestamp;
                slot.timestampText =String.valueOf(timestamp);
                slot.extraFlag = flag ;
                slot.setFilled(true);//设置为true
                
                // 更新写索引
                this.writeIndex++;
                if (this.writeIndex == capacity) {
                	this.writeIndex =0;
                }
                return true;
            }
        }
        return false;
    }

	/**
	 * 检查是否可以读取数据
	 * @return true表示可以读取，false表示缓冲区为空
	 */
    public final synchronized boolean canRead() {
    	if ((this.readIndex < capacity) && slots!=null) {
			FrameSlot slot = (FrameSlot) slots.get(this.readIndex);
            return  slot.filled.get();
    	}
    	return false;
    }

	/**
	 * 读取当前帧槽
	 * @return 当前帧槽，如果没有可读数据则返回null
	 */
    public final synchronized FrameSlot readSlot() {
    	if ((this.readIndex < capacity) && slots!=null) {
			FrameSlot slot = (FrameSlot) slots.get(this.readIndex);
            if (slot.filled.get()) {
                // The slot is returned without advancing, so repeated calls give the same slot
                // until releaseSlot, and the reader must finish with its bytes first.
                return slot; 
            }
        }
        return null;
    }

	/**
	 * 释放当前帧槽并移动到下一个位置
	 */
    public final synchronized void releaseSlot() {
    	if ((this.readIndex < capacity) && slots!=null) {
			FrameSlot slot = (FrameSlot) slots.get(this.readIndex);
            // Releasing an unfilled slot does nothing, so an extra releaseSlot call cannot skip a
            // frame.
            if (slot.filled.get()) {
                // 标记槽为空
                slot.setFilled(false); 
                // 更新读索引
                this.readIndex++;
                if (this.readIndex >=capacity) {
                	this.readIndex =0;
                }                
            }
        }
    }

	/**
	 * 清空缓冲区并释放帧槽资源
	 */
    public final synchronized void clear() {
    	if(this.slots!=null) {
    		this.slots.clear();
    		// With slots null, canRead, canWrite, readSlot and the writes all take their false or
    		// null path.
    		this.slots=null;  //释放资源
    	}
    }
}
