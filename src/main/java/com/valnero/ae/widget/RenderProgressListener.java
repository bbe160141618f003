package com.valnero.ae.widget;

import com.lansosdk.box.OnLanSongSDKRenderProgressListener;

/**
 * Implements the SDK render progress callback with an empty body, ignoring both arguments.
 */
public class RenderProgressListener implements OnLanSongSDKRenderProgressListener {

    @Override
    public void onLanSongSDKRenderProgress(long pts, int percent) {

    }

}
