// Stand-in for the iknow android utils library (not served by the registry): keeps the application
// context that the library's helpers are started with.
package iknow.android.utils;

import android.content.Context;

public class BaseUtils {

    private static Context context;

    /** Keeps the application context. */
    public static void a(Context context) {
        BaseUtils.context = context.getApplicationContext();
    }
}
