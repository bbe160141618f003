package com.lansosdk.box;

/**
 * Starts an external camera recording.
 */
final class StartTask implements Runnable {
}
