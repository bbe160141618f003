package com.lansosdk.box;

import android.os.Build;

/**
 * Device checks of the engine.
 */
public final class LanSongUtil {

    private LanSongUtil() {
    }

    /** Whether the device's encoder takes 4:2:0 flexible input (Android 5.0 and later). */
    public static boolean supportF4() {
        // SDK_INT 21 is Android 5.0; older devices give false.
        return Build.VERSION.SDK_INT >= 21;
    }
}
