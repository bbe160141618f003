package com.lansosdk.box;

/**
 * Deletes the temporary files made for assets (decoded frames, copied resources).
 */
public final class AssetRecycler {

    private static final AssetRecycler INSTANCE = new AssetRecycler();

    public static AssetRecycler getInstance() {
        return INSTANCE;
    }

    /** Deletes a temporary file made for an asset; files outside the temp folder are kept. */
    public void recycle(String path) {
        // The prefix check limits deletion to the temp folder, so files the caller passed in are
        // never removed. A null path is ignored.
        if (path != null && path.startsWith(LanSoEditorBox.getTempFileDir())) {
            FileUtils2.deleteFile(path);
        }
    }
}
