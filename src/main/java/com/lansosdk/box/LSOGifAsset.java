/*
 * Records the path of a gif after checking that the file exists; a null path or a missing file
 * throws.
 */
package com.lansosdk.box;

import java.io.File;

/**
 * A gif file used as an asset.
 */
public class LSOGifAsset extends LSOAsset {

    public final String filePath;

    public LSOGifAsset(String path) throws Exception {
        if (path == null || !new File(path).exists()) {
            throw new LSOFileNotSupportException("gif file not found: " + path);
        }
        this.filePath = path;
    }
}
