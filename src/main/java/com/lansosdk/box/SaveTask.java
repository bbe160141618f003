package com.lansosdk.box;

/**
 * Saves a byte cache to its file.
 */
final class SaveTask implements Runnable {
}
