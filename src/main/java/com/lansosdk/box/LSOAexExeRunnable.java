package com.lansosdk.box;

/**
 * Exports an Aex composition.
 */
public class LSOAexExeRunnable {
}
