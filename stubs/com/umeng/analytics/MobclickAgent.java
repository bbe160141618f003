// Stand-in for the Umeng analytics SDK, an outside analytics service that can't be had here: events
// are only logged when UMConfigure's log is on, never sent.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    /**
     * Ignored here; Umeng applies the chosen mode.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        UMConfigure.log("event " + eventId);
    }
}
