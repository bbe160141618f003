package com.lansosdk.box;

/**
 * Finishes an AE composition run.
 */
final class FinishTask implements Runnable {
}
