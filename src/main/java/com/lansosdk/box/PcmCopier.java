package com.lansosdk.box;

/**
 * PCM.
 */
public class PcmCopier {
}
