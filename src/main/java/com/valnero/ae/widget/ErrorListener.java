/*
 * On any SDK error code, releases the composition view of previewView, which must be assigned
 * before an error arrives.
 */
package com.valnero.ae.widget;

import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.videoeditor.AECompositionView;

public class ErrorListener implements OnLanSongSDKErrorListener {

    public AePreviewView previewView;

    @Override
    public void onLanSongSDKError(int err) {
        AECompositionView compositionView = AePreviewView.getCompositionView(previewView);
        compositionView.release();
    }
    
}
