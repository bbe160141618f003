package com.lansosdk.box;

/**
 * Runs an audio pad session.
 */
final class SessionWorker implements Runnable {
}
