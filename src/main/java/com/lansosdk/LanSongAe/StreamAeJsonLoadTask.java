/*
 * Parses AE json from input streams on an AsyncTask background thread into LSOAeDrawable objects.
 * The array goes to the listener on the main thread, if a listener was set. parseStreams fills one
 * slot per stream in input order. A null stream or a parse IOException leaves its slot null and is
 * logged.
 */
package com.lansosdk.LanSongAe;

import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.parser.AeJsonParser;
import com.lansosdk.box.LSOLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamAeJsonLoadTask extends AsyncTask<InputStream, Void, LSOAeDrawable[]>
        implements LSOLoadAeCancellable {
    private OnLSOAeJsonLoadedListener listener;

    /**
     * With this constructor the listener stays null, so onPostExecute drops the results.
     */
    public StreamAeJsonLoadTask() {
    }

    public StreamAeJsonLoadTask(OnLSOAeJsonLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected final LSOAeDrawable[] doInBackground(InputStream... jsonStream) {
        return parseStreams(jsonStream);
    }

    @Override
    protected final void onPostExecute(LSOAeDrawable[] result) {
        if (listener != null) {
            listener.onJsonLoaded(result);
        }
    }

    private static LSOAeDrawable[] parseStreams(InputStream... jsonStream) {

        LSOAeDrawable[] results = new LSOAeDrawable[jsonStream.length];
        for (int i = 0; i < jsonStream.length; i++) {
            AeAnimationSource composition = new AeAnimationSource();
            if (jsonStream[i] != null) {
                // The reader is never closed here, so each stream stays owned by the caller, who
                // must close it.
                JsonReader reader = new JsonReader(new InputStreamReader(jsonStream[i]));
                try {
                    composition.setComposition(AeJsonParser.parse(reader));
                    composition.index=i;
                    results[i] = new LSOAeDrawable(composition);
                } catch (IOException e) {
                    e.printStackTrace();
                    LSOLog.e("load json error ", e);
                }
            }else {
                LSOLog.e("parses json error. json videoPath is null");
            }
        }
        return results;
    }
}
