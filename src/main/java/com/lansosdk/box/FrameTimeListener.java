/*
 * Callback through which VideoYuvDriver reports each encoded output time, in microseconds.
 */
package com.lansosdk.box;

public interface  FrameTimeListener
{
   /*
    * 编码的回调接口,输出的时间(微秒)
    */
    public abstract void  onFrameTime(long timeus);
};
