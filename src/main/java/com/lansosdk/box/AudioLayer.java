package com.lansosdk.box;

/**
 * One audio track in a mix: its source, time range, volume and loop.
 */
public class AudioLayer {
}
