package app.anim.helper;

import android.content.Context;

import com.lansosdk.videoeditor.LanSoEditor;

/**
 * Makes sure the video SDK is set up before a draw pad or an AE preview uses it; only the first
 * call does the work.
 */
public class SdkInitializer {

    /**
     * Guarded by the class lock and set only after initSDK returns, so a throw there lets the next
     * call try again.
     */
    private static boolean sInitialized;

    public static synchronized void initialize(Context context) {
        if (sInitialized) {
            return;
        }
        // Application context, so no activity is handed to the SDK.
        LanSoEditor.initSDK(context.getApplicationContext(), "jf_LanSongSDK_android.key");
        sInitialized = true;
    }

    public static void init(Context context) {
        initialize(context);
    }
}
