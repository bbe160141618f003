// Stand-in for OpenCV (org.opencv:opencv): the served AAR's native libraries are Android builds
// that a desktop JVM can't load. Only the constants the project uses.
package org.opencv.core;

public class CvType {

    /** 8-bit unsigned, 4 channels: depth 0, (channels - 1) << 3. */
    public static final int CV_8UC4 = 24;

    /** Channels of a type value, e.g. 4 for CV_8UC4. */
    public static int channels(int type) {
        return (type >> 3) + 1;
    }
}
