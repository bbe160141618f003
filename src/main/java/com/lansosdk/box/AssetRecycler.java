package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects temporary asset files (decoded frames, copied resources) and deletes them.
 */
public final class AssetRecycler {

    private static final AssetRecycler INSTANCE = new AssetRecycler();
    private final List<String> recycled = new ArrayList<String>();

    public static AssetRecycler getInstance() {
        return INSTANCE;
    }

    /** Deletes a temporary file made for an asset; files outside the temp folder are kept. */
    public synchronized void recycle(String path) {
        if (path != null && path.startsWith(LanSoEditorBox.getTempFileDir())) {
            FileUtils2.deleteFile(path);
            recycled.add(path);
        }
    }

    public synchronized int getRecycledCount() {
        return recycled.size();
    }
}
