/*
 * Implements the SDK preview buffering callback with an empty body, ignoring status.
 */
package com.valnero.ae.widget;

import com.lansosdk.box.OnLanSongSDKPreviewBufferingListener;

public class BufferingListener implements OnLanSongSDKPreviewBufferingListener {

    @Override
    public void onLanSongSDKBuffering(boolean status) {
    }

}
