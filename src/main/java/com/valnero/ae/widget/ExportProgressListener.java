package com.valnero.ae.widget;

import android.util.Log;

import com.lansosdk.box.OnLanSongSDKExportProgressListener;

/**
 * Logs each export progress percent at error level and leaves the microsecond position unused.
 */
public class ExportProgressListener implements OnLanSongSDKExportProgressListener {

    @Override
    public void onLanSongSDKExportProgress(long currentPositionUs, int percent) {
        Log.e("yin", "onLanSongSDKExportProgress percent=" + percent);
    }

}
