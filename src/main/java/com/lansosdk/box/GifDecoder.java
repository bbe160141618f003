package com.lansosdk.box;

/**
 * JNI entry points. The handle from decoderInit is passed to every other call.
 */
public class GifDecoder {

    /**
    * process gif
    *
    * @param filePath path of gif
    * @return handle
    */
    public native static long decoderInit(String filePath);

    public native static long decoderFrame(long handle, long timeUs, int[] pixels);

    public native static boolean decoderIsEnd(long handle);

    public native static int decoderRelease(long handle);

}
