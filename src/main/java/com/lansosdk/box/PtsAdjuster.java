package com.lansosdk.box;

/**
 * Adjusts presentation times.
 */
public class PtsAdjuster {
}
