package com.lansosdk.box;

/**
 * Chip info.
 */
public class ChipInfo {
}
