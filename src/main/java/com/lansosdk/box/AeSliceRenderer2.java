/*
 * Runs a background loop that turns pushed RGBA frames into NV21 files. pushFrame fills a ring
 * buffer, and renderLoop takes each frame out of it, converts it to Y and UV planes and joins them
 * into one NV21 array. The array is written with FileUtils2.saveToFile, and the returned path and
 * the frame timestamp are appended to frames under lock. Readers walk frames with two separate
 * cursors: nextFrame and getFrameAt advance readIndex and record lastTimestamp, while pollFrame
 * advances pollIndex. release stops the loop and starts a cleanup thread held in the static
 * renderThread, and the next constructor waits for that thread.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.util.YuvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *    
 * 该类在线程中把输入的每一帧转换成NV21数据后保存, 并记录保存的路径, 以便后续给layer使用.
 * 使用了生产消费者模式. 
 * 
 *  
 *    
 *
 */
public final class AeSliceRenderer2 implements Runnable {

    private Object lock=new Object();
    /**
     * Grows only on the render thread, always inside lock. SliceCleanupTask sets it to null after
     * release.
     */
    List<FrameData2> frames=new ArrayList<FrameData2>(); 
    private FrameRingBuffer sliceQueue;
    /**
     * Shared by every instance. It holds the cleanup thread started by release and is cleared by
     * SliceCleanupTask or by the constructor after its wait.
     */
    static  Thread renderThread=null;
    private int frameWidth=0;
    private int frameHeight=0;
    private int stride;
    
    private byte[] yBuffer=null;   //该数组最终用于保存一帧图片的Y分量数据
    private byte[] uvBuffer=null;  //该数组最终用于保存一帧图片的UV分量数据
    private byte[] nv21Buffer=null; //该数组用于保存一帧图片的NV21数据, 由上面两个数组拼接而成
    /**
     * Set only when renderLoop exits, so isAllRead and isAllPolled stay false while frames are
     * still being produced.
     */
    private int frameCount=0;
    /**
     * Cursor shared by nextFrame, getFrameAt and hasUnread, independent of pollIndex.
     */
    private int readIndex=0;
    private int pollIndex=0;   //每次被外部请求一帧时+1
    private long lastTimestamp=0;
    private AtomicBoolean stopped=new AtomicBoolean(false);
    // 渲染线程结束时通知用的锁
    private final Object doneLock = new Object();
    private volatile boolean finished = false;
    private AtomicBoolean renderDone=new AtomicBoolean(false);
	private long timestamp=0;

    /**
     * @param videoW 帧宽度
     * @param videoH 帧高度
     * @param padStride 每行的字节数
     */
    public AeSliceRenderer2(int videoW, int videoH,int padStride) {
        this.frameWidth=videoW;
        this.frameHeight=videoH;
        this.stride=padStride;
        
        int bufCount;
        // Slot count depends on pixel count. 1280x720 = 921600 gives 3 slots and 960x540 = 518400
        // gives 5. Each slot holds padStride*videoH bytes, one RGBA frame with padded rows.
        if(videoW*videoH>=1280*720)
        	bufCount=3;
        else
        	bufCount=5;
        sliceQueue = new FrameRingBuffer(padStride*videoH, bufCount);

        // NV21 size is Y (w*h) plus interleaved UV (w*h/2). For 1280x720 that is 921600 + 460800 =
        // 1382400 bytes.
        yBuffer=new byte[videoW*videoH];
        uvBuffer=new byte[videoW*videoH/2];
        nv21Buffer=new byte[videoW*videoH*3/2];

        //等待上一次的清理线程结束
        if(renderThread!=null){
    		try {
    			// Waits at most 500 ms for the previous cleanup, then clears the field so a later
    			// release can start a new one.
    			renderThread.join(500);
    			renderThread=null;
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
        }
    }
    
        @Override
        public void run() {
            try {
                renderLoop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    private void renderLoop() {
        while(!stopped.get()){
            if (!sliceQueue.canRead()) {
                // The loop only leaves on an empty buffer once markRenderFinished has been called,
                // so frames pushed before that are still converted.
                if(renderDone.get()){
                    break;
                }
                EncodeUtil.sleepMillis(1);  
                continue;
            }
            FrameSlot slot = sliceQueue.readSlot();

            // RGBA rows are read as stride bytes each.
            YuvUtil.rgbaToYuv(slot.data, stride, frameWidth, frameHeight, yBuffer, uvBuffer);
            
            // The slot is freed as soon as its pixels sit in yBuffer and uvBuffer, letting
            // pushFrame refill it while the slower file write runs.
            sliceQueue.releaseSlot();
            
            EncodeUtil.safeArrayCopy(yBuffer, 0, nv21Buffer, 0, frameWidth*frameHeight);
            EncodeUtil.safeArrayCopy(uvBuffer, 0, nv21Buffer, frameWidth*frameHeight, frameWidth*frameHeight/2);

            // The file holds the NV21 bytes, and the returned path is what every reader method
            // hands out.
            String pngName = FileUtils2.saveToFile(nv21Buffer);
            
            synchronized(lock){
            	timestamp=slot.timestamp;
                frames.add(new FrameData2(pngName,  slot.timestamp));
            }
        }
        // Nulling the queue makes any later pushFrame return at once.
        if (sliceQueue != null) {
            sliceQueue.clear();
            sliceQueue = null;
        }
        frameCount=frames.size();
        // Sets finished and wakes one thread waiting on doneLock.
        synchronized (doneLock) {
            finished = true;
            doneLock.notify();
        }
    }

    public void resetReadIndex(){
        this.readIndex=0;
    }
    /**
     * An n at or beyond the number of recorded frames is ignored.
     */
    public void setReadIndex(int n){
        if(this.frames.size()>n){
            this.readIndex=n;
        }
    }

    /**
     * 将一帧数据放入本类的队列, 队列满时等待.
     * @param data 
     * @param timeUs
     */
    public void pushFrame(byte[] data, long timeUs) {
    	
        // A local copy is used because renderLoop may null sliceQueue at any time.
        FrameRingBuffer queue = sliceQueue;
        if (queue == null) {
        	return;
        }
        // Waits in 10 ms steps while the buffer is full and gives up once stopped. The recheck
        // below then drops the frame if there is still no room.
        while(!queue.canWrite() && !stopped.get()){
        	EncodeUtil.sleepMillis(10);
        }
        if (queue.canWrite()) {
        	queue.writeFrameWithFlag(data, timeUs, 0);
        }
    }
    /**    
     * 获取index位置的帧路径, 同时readIndex加1
     * @param index
     * @return
     */
    public String getFrameAt(int index){
        synchronized(lock){
            if(this.readIndex>=0 && frames.size()>index){
                FrameData2 data=frames.get(index);
                lastTimestamp=data.timeUs;
                readIndex++;
                return data.filePath;
            }else{
                return null;
            }
        }
    }
    
    public void resetPollIndex(){
        this.pollIndex=0;
    }
    public boolean hasUnread(){
        synchronized(lock){
            return frames.size()>readIndex; 
        }
    }
    // 获取下一帧
    public String nextFrame() {
        synchronized(lock) {
            if (frames.size() > readIndex) {
                FrameData2 data = frames.get(readIndex);
                lastTimestamp = data.timeUs;
                readIndex++;
                return data.filePath;
            }
            return null;
        }
    }
    /**    
     * 外部调用,获取下一帧的路径, 调用后+1,下次自动获取下一张出来
     * @return
     */
    public String pollFrame(){
        synchronized(lock){
            if(frames.size()>pollIndex){
                FrameData2 data=frames.get(pollIndex);
                pollIndex++;
                return data.filePath;
            }else{
                return null;
            }
        }
    }
   
   
    public long getLastTimestamp(){
        return lastTimestamp;
    }
    /**
     * Reads frames and readIndex without taking lock.
     */
    public boolean isAllRead(){
        return (frames!=null && frameCount>0 && readIndex>=frames.size());
    }
    
    public boolean isAllPolled(){
        return (frames!=null && frameCount>0 && pollIndex>=frames.size());
    }
    public long getTimestamp() {
	  return timestamp;
    }


    public void markRenderFinished() {
		this.renderDone.set(true);
		LSOLog.d("Ae slice render image finish...");
	}
    
    /**
     * Starts cleanup only when no cleanup thread is stored in the static field. The render loop
     * ends on its next check of stopped.
     */
    public void release(){
        this.stopped.set(true);
        if(this.frames!=null){
        	if (renderThread == null) {
                renderThread = new Thread(new SliceCleanupTask(this));
                renderThread.start();
            }
        }
    }
}
