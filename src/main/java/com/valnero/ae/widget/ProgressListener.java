package com.valnero.ae.widget;

import com.lansosdk.box.OnLanSongSDKProgressListener;

/**
 * Implements the SDK progress callback with an empty body, ignoring both arguments.
 */
public class ProgressListener implements OnLanSongSDKProgressListener {

    @Override
    public void onLanSongSDKProgress(long currentPositionUs, int percent) {
    }

}
