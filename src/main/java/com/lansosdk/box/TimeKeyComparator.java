package com.lansosdk.box;

/**
 * Orders time keys.
 */
final class TimeKeyComparator implements java.util.Comparator {
}
