/*
 * Parses AE json files on an AsyncTask background thread into LSOAeDrawable objects and hands the
 * array to the listener on the main thread. parseFiles fills one slot per path, keeping input
 * order and length. A slot stays null when its path is null, the file is missing or parsing fails.
 */
package com.lansosdk.LanSongAe;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.parser.AeJsonParser;
import com.lansosdk.box.LSOLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileAeJsonLoadTask extends AsyncTask<String, Void, LSOAeDrawable[]>
        implements LSOLoadAeCancellable{
    /**
     * Called in onPostExecute without a null check, so it must be non-null.
     */
    private final OnLSOAeJsonLoadedListener listener;

    public FileAeJsonLoadTask( Context context, OnLSOAeJsonLoadedListener listener) {
        super();
        this.listener = listener;

    }


    private static LSOAeDrawable[] parseFiles(String... videoPath) {

        LSOAeDrawable[] results = new LSOAeDrawable[videoPath.length];
        for (int i = 0; i < videoPath.length; i++) {
            try {
                AeAnimationSource composition = new AeAnimationSource(videoPath[i]);
                if (videoPath[i] != null) {
                    JsonReader reader = new JsonReader(new InputStreamReader(
                            new FileInputStream(videoPath[i])));

                    try {
                        composition.setComposition(AeJsonParser.parse(reader));
                        // Records the input position so each drawable can be matched to its path.
                        composition.index=i;
                        results[i] = new LSOAeDrawable(composition);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Closing the JsonReader also closes the wrapped FileInputStream, on
                            // success or failure.
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    LSOLog.e("parses json error. json videoPath is null");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        return results;
    }

    @Override
    protected final LSOAeDrawable[] doInBackground(String... videoPath) {
        return parseFiles(videoPath);
    }

    @Override
    protected final void onPostExecute(LSOAeDrawable[] result) {

        listener.onJsonLoaded(result);
    }
}
