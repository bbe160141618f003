package com.lansosdk.box;

/**
 * Records the microphone.
 */
public class MicLine {
}
