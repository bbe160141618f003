package com.lansosdk.LanSongAe.util;

import android.content.Context;

import com.lansosdk.box.FileUtils2;
import com.lansosdk.box.LSOLog;
import com.lansosdk.box.LanSoEditorBox;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies app resources (raw) to files, for decoders that read from a path.
 */
public final class ResourceFiles {

    private ResourceFiles() {
    }

    /** Copies a raw resource to a new temp file; returns its path, or null on failure. */
    public static String copyToFile(Context context, int resId) {
        String path = FileUtils2.createTempFile(LanSoEditorBox.getTempFileDir(), ".res");
        try (InputStream in = context.getResources().openRawResource(resId);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[16384];
            int n;
            // read returns -1 at the end of the stream. It never returns 0 here, because buf is
            // never empty.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return path;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("ResourceFiles copy error: " + e);
            FileUtils2.deleteFile(path);
            return null;
        }
    }
}
