/*
 * Caches frames in a series of temporary segment files and looks them up by timestamp. append
 * writes each buffer through the current SegmentWriter and records a CacheEntry holding the file
 * path, the timestamp and the entry count at which that file's segment began. readFrame maps a
 * timestamp to an entry and passes the entry's position within its segment to EncodeUtil to fill
 * the caller's buffer.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TimedByteCache

 { 

    private int segmentBase      = 0;    // base index for current writing segment
    private long segmentBytes      = 0;    // bytes written to current segment

    /**
     * Timestamp of the latest append; readFrame sends any request at or beyond it to the last
     * entry.
     */
    private long lastTime = -1;

    private int frameWidth =0;
    private int frameHeight=0;
    
    /**
     * CacheEntry objects in append order; the list index minus an entry's segmentStart gives its
     * position inside its file.
     */
    ArrayList entries = new ArrayList();
    private AtomicBoolean pendingSave = new AtomicBoolean(false);

    private String currentFile;        // file we are actively writing
    private SegmentWriter currentWriter;    // writer for currentFile
    private boolean fresh = true;
   

    public TimedByteCache(int width , int height) {
    	frameWidth=width;
    	frameHeight=height;
    	
        currentFile =FileUtils2.newTempFilePath();
        currentWriter = new SegmentWriter(currentFile);
    
    }
    public final void release()
    {
        if (currentWriter != null){
        	currentWriter.close();
        	currentWriter=null;
        }
    }
    public final void append(byte[] buf, long ptsMs) {
        if (buf == null || buf.length <= 0){
        	return;
        }
        // start a new segment file once the current one exceeds 500 MB
        if (segmentBytes > 500* 1024 * 1024) {
            currentWriter.close();
            currentFile =FileUtils2.newTempFilePath();
            currentWriter = new SegmentWriter(currentFile);
            segmentBytes = 0;
            // For example, after 1000 entries in the first file, entry 1000 becomes position 0 of
            // the new file.
            segmentBase = entries.size();
        }

        lastTime  = ptsMs;
        currentWriter.write(buf);
        CacheEntry e = new CacheEntry(currentFile, ptsMs, segmentBase);

        segmentBytes += buf.length;
        entries.add(e);
    }
  

    public final synchronized int readFrame(byte[] buf, long ptsMs) {
        if(ptsMs >=lastTime) {   /// 已经大于最后一个
        	CacheEntry entry =(CacheEntry)entries.get(entries.size()-1);
        	int offset = (entries.size()-1) -entry.segmentStart;
        	EncodeUtil.indexOfBytesInRange(entry.path, buf, offset, frameWidth, frameHeight);
        	return  (entries.size()-1);
        }else if(ptsMs <=0) {
        	CacheEntry entry =(CacheEntry)entries.get(0);
        	int offset = entry.segmentStart;
        	EncodeUtil.indexOfBytesInRange(entry.path, buf, offset, frameWidth, frameHeight);
        	return 0;
        }
        else{	
        	int pos =0;
        	// Finds the first entry whose timestamp is at or after ptsMs; with timestamps 0, 40,
        	// 80 and ptsMs 50, pos ends at 2.
        	for(int i=0;i<entries.size();i++){
        		CacheEntry entry =(CacheEntry) entries.get(i);
        		if(entry.timestamp >=ptsMs)
        			break;
        		else
        			pos++;
        	}
        	if(pos <entries.size()){
        		CacheEntry theEntry =(CacheEntry) entries.get(pos);
        		int index = (pos-theEntry.segmentStart);
        		EncodeUtil.indexOfBytesInRange(theEntry.path, buf, index, frameWidth, frameHeight);
        		fresh=false;
        		return index;
        	}else{
        		LSOLog.e("save ff28  slice is error  2045");
        	}
        }
        return 0;
    }
   
    public final void scheduleSave() {
        // Only a caller that flips the flag from false to true submits a SaveTask.
        if (pendingSave.compareAndSet(false, true))
         {
            TaskExecutor executor = TaskExecutor.getInstance();
        
            executor.execute(new SaveTask(this));
        }
    }


}
