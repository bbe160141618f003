// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): a file download into a folder under a
// given name.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest extends BasicRequest {

    private final String fileFolder;
    private final String fileName;
    private final boolean range;
    private final boolean deleteOld;

    /**
     * isRange: continue a partial file left by an earlier attempt; isDeleteOld: download again
     * even when the file is already there (otherwise the existing file is reported at once).
     */
    public DownloadRequest(String url, RequestMethod requestMethod, String fileFolder, String filename,
                           boolean isRange, boolean isDeleteOld) {
        super(url, requestMethod);
        this.fileFolder = fileFolder;
        this.fileName = filename;
        this.range = isRange;
        this.deleteOld = isDeleteOld;
    }

    public String getFileDir() {
        return fileFolder;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isRange() {
        return range;
    }

    public boolean isDeleteOld() {
        return deleteOld;
    }
}
