package com.valnero.ae.widget;

import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.videoeditor.AECompositionView;
import com.lansosdk.videoeditor.LanSongFileUtil;

import java.io.File;

/**
 * On completion, copies the output at dstPath to a fixed external-storage file. It then calls
 * isExportRunning on previewView's composition view, ignoring the result, so previewView must be
 * assigned.
 */
public class ExportCompletedListener implements OnLanSongSDKCompletedListener {

    public AePreviewView previewView;

    @Override
    public void onLanSongSDKCompleted(String dstPath) {
        File file = new File("/sdcard/ae.mp4");
        LanSongFileUtil.copyFile(new File(dstPath), file);
        AECompositionView compositionView = AePreviewView.getCompositionView(previewView);
        compositionView.isExportRunning();
    }
    
}
