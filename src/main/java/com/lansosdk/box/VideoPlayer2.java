package com.lansosdk.box;

/**
 * Plays video.
 */
public class VideoPlayer2 {
}
