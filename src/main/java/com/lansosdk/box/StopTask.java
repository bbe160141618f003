package com.lansosdk.box;

/**
 * Stops an external camera recording.
 */
final class StopTask implements Runnable {
}
