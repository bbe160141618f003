/*
 * Runs a background thread that drains frames from a FrameRingBuffer, saves each one to a file and
 * records the file path with the frame's timestamp. Producers call feedFrame, which waits while
 * the ring is full. start launches the consumer thread. requestFinish lets the loop exit once the
 * ring is empty, while stop ends it at the next check. Unless setStopped(true) was called, each
 * frame is converted from RGBA into Y and interleaved UV planes and packed into one NV21 buffer
 * before saving. takeFrameAt reads the results under resultLock, which the loop also holds while
 * appending.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ae逐帧图片的异步保存.
 * <p>
 * 从环形缓冲区取出帧, 按需转换成NV21后保存, 并按时间戳提供保存结果.
 * 
 */
public final class AeSliceRenderer implements Runnable{  
  /**帧数据保存线程锁*/
  private Object resultLock = new Object();
  /**
   * 合成结果保存.
   */ 
  List results = new ArrayList(); 
  /**RGBA转码后的Y分量数据缓冲区*/
  private byte[] yuvBuffer = null;
  /**RGBA转码后的交错式UV分量数据缓冲区*/
  private byte[] uvBuffer = null; 
  /**存放转码后的NV21数据缓冲区*/
  private  byte[] nv21Buffer=null; 
  /**合成好帧计数*/
  private int resultCount =0;
  /*合成帧命中次数*/
  private int    hitCount =0;
  private int    skipCount=0;
  /**命中合成帧的最后时间戳*/
  private long   lastReturnedTs =0;
  /**合成帧数据环形缓冲区*/ 
  private FrameRingBuffer frameRing;  
  /**合成帧的宽度*/
  private int width;
  /**合成帧的高度*/
  private int height;
  /**合成帧的通道数*/
  private int channels;
  /**异步合成线程运行状态标志*/
  private AtomicBoolean running = new AtomicBoolean(false);
  /**异步合成线程完成状态锁*/
  private final Object doneLock = new Object(); 
  /**异步合成线程完成状态标志*/
  private volatile boolean done = false;
  /**强制结束输入标志*/
  private AtomicBoolean finishRequested = new AtomicBoolean(false);
  /**为true时直接保存原始帧数据, 不做YUV转换*/
  private boolean stopped; 
  /**最新合成帧的时间戳*/
  private long latestTs;
  
  /**
   * 构造方法
   * @param w 视频宽度
   * @param h 视频高度
   * @param fmt 色彩
   */
  public AeSliceRenderer( int w,int h,int fmt) {
     width=w;height=h;channels=fmt;
     // Each slot is channels*height bytes, and writeFrame copies a frame only if its length is
     // exactly that size, so frames given to feedFrame must match it.
     frameRing = new FrameRingBuffer(channels*height);
     
     // Plane sizes for 640x480 are Y 307200 bytes and interleaved UV 153600 bytes, so the NV21
     // buffer holds 460800 bytes with UV starting at offset width*height.
     yuvBuffer = new byte[width*height];  
     uvBuffer  = new byte[width*height/2]; //交错式U/V分量.
     nv21Buffer = new byte[width*height*3/2]; 
     
     latestTs=0;
  }
   
  /**
   * 主通知循环   
  */
  private void processLoop() {
        // When the ring is empty the loop polls every 1 ms, and it leaves only once
        // finishRequested is set or running is cleared.
        while (running.get()) {
            if (frameRing.canRead()) {
            	FrameSlot slot =frameRing.readSlot();
            	String filePath=null;
            	// In this branch the raw slot bytes are saved unconverted, and the slot is
            	// released only after saving because saveToFile reads slot.yuvData directly.
            	if(stopped){
            		filePath= FileUtils2.saveToFile(slot.yuvData);
            		frameRing.releaseSlot();
            		synchronized(resultLock){
            			// The timestamp and the result entry are updated together under
            			// resultLock, so a reader never sees latestTs ahead of the list.
            			latestTs=slot.timestamp;
            			results.add(new FrameData2(filePath, slot.timestamp));
            			continue;
            		}
            	}else{
					//把RGBA转换成YUV分量保存
            		com.lansosdk.LanSongAe.util.YuvUtil.rgbaToYuv(slot.yuvData, 4*width, width,height,yuvBuffer, uvBuffer);          	
            		// Releasing here is possible because every later step reads only the private
            		// Y/UV/NV21 buffers, so the writer can refill the slot while the file is
            		// written.
            		frameRing.releaseSlot();//把槽位释放,以便写线程继续写
            		
            		 // write Y
                    EncodeUtil.safeArrayCopy(yuvBuffer, 0, nv21Buffer, 0, width*height);
                    // write UV
                    EncodeUtil.safeArrayCopy(uvBuffer, 0, nv21Buffer, width*height, width*height/2);
                    
                    filePath= FileUtils2.saveToFile(nv21Buffer);
                    synchronized(resultLock){
                    	// 最新的合成帧的时间戳,便于合成线程调用.
                    	latestTs=slot.timestamp;
                    	results.add(new FrameData2(filePath, slot.timestamp));
                    	continue;
            		}
            	}
            } else {
                if (finishRequested.get()) {
                    break;
                } else {
                	// wait for new frame
					EncodeUtil.sleepMillis(1);
                }
            }
        }
        
        // Once the ring is nulled, feedFrame sees null and silently drops any further frames.
        if(frameRing!=null){
        	frameRing.clear();
        	frameRing=null;	
        }
    
        // If running is still true, the loop ended through requestFinish and the results are kept.
        // Otherwise stop() ended it, the count is zeroed and the saved files are queued for
        // deletion.
        if (running.get()) {
        	resultCount=results.size();
        }else{
        	resultCount=0;
            scheduleCleanup();
        }       
       
        // 通知合成线程,自己完成合成响应工作
        synchronized(doneLock){
        	done = true;
        	// Wakes any thread waiting on doneLock, and done stays true so that a waiter arriving
        	// later can check the flag instead of blocking.
        	doneLock.notify();
        }      
    }
   
   /**
    * 结果清理
    */
   private void scheduleCleanup() {
	   // File deletion runs on the TaskExecutor, so the calling thread is not blocked by disk
	   // work.
	   TaskExecutor.getInstance().execute(new ResultCleanupTask(this));
   }
  
  /**
   * 获取时间戳大于指定时间的第一帧的结果
   * @param ts 时间戳
   * @return 结果文件路径, 没有时返回null
   */
	public final synchronized String takeFrameAt(long ts){
		// Returns a path only for ts<=latestTs. It counts the prefix of entries with timeUs<=ts
		// and returns the entry right after it. For entries at 0, 40 and 80 with ts=40, idx
		// becomes 2 and the 80 entry is returned. With ts=80, idx is 3, which equals the size, so
		// the method returns null.
		if(ts<=latestTs){
			synchronized (resultLock) {
				int idx=0;
				for(int i=0; i<results.size(); i++){
					FrameData2 f=(FrameData2)results.get(i);
					if(f.timeUs<=ts){
						idx++;
				}else{
						break;
					}
				}
				if(idx<results.size()){
					FrameData2 f=(FrameData2)results.get(idx);
					lastReturnedTs = f.timeUs;
					hitCount++;
					return f.filePath;
				}
			}
		 }
		return null;
	}
   
	public final void start() {
	    // A second start while the thread is running does nothing.
	    if (running.get() == false) {
	        running.set(true);
	        new Thread(this).start();
	    }
	}
   
   /**
    * Read by the loop for every frame, so the choice between raw saving and NV21 conversion
    * applies from the next frame taken.
    */
   protected final void setStopped(boolean s) {
       stopped = s;
   }
	
   /**
    * 载入AE层数据
    * @param frame 帧数据
    * @param timestamp 输入时间戳
    */
   public final void feedFrame(byte[] frame, long timestamp) {
       // A local copy is used so that processLoop nulling the field mid-call cannot break this
       // method.
       FrameRingBuffer ring = frameRing;
       if (ring != null) {
           // 等待空闲槽位
           while (!ring.canWrite() && running.get()) {
               EncodeUtil.sleepMillis(10);
           }
           if (ring.canWrite()) {
               ring.writeFrame(frame, timestamp);
           }
       }
   }
   
   /**
    * 请求完成操作.
    */
   public final void requestFinish() {
       // The loop still drains every filled slot before it honours this flag.
       finishRequested.set(true);
       LSOLog.d("Ae slice render image finish...");
   }
   
   /**
    * 停止合成.
    */
   public final void stop() {      
       // While running, clearing the flag makes processLoop exit and schedule the cleanup itself.
       // Otherwise the cleanup is scheduled here.
       if (running.get()) {
           running.set(false);
       } else {
           // schedule cleanup
           scheduleCleanup();
       }
   }
  
	@Override
	public final void run() {
        try {
            // An exception is printed and ends the thread before done is set, so a waiter on
            // doneLock is not notified in that case.
            processLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
