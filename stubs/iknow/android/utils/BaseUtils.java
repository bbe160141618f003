// Stand-in for the iknow android utils library (not served by the registry): its set-up call; the
// thread helpers used here need no context.
package iknow.android.utils;

import android.content.Context;

public class BaseUtils {

    /** Set-up call of the library. */
    public static void init(Context context) {
    }
}
