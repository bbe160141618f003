package com.lansosdk.box;

/**
 * Asks the external camera pad for the next frame.
 */
final class FrameTask extends java.util.TimerTask {
}
