/*
 * Holds one frame either as a file path with its timestamp in microseconds, or as a ByteBuffer
 * whose timestamp stays at 0.
 */
package com.lansosdk.box;

import java.nio.ByteBuffer;

public final class FrameData2 {
    public String filePath=null;
    public ByteBuffer buffer=null;
    public long timeUs = 0L;

    private long readOffset = 0L;

    public FrameData2(String path, long frameTimeUs){
        filePath = path;
        timeUs = frameTimeUs;
    }


    public FrameData2(ByteBuffer frameBuffer){
        buffer = frameBuffer;
        timeUs = 0L;
    }
}
