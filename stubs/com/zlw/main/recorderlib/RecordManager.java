// Stand-in for the zlw audio recorder library (not served by the registry): the entry point that
// holds the recording settings and starts and stops the recorder.
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;

public class RecordManager {

    private static RecordManager instance;

    private final RecordConfig config = new RecordConfig();
    private final RecordHelper helper = new RecordHelper();

    private RecordManager() {
    }

    /** The single recorder. */
    public static synchronized RecordManager d() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /** Set-up call of the library; this recorder needs no context, and logs nothing. */
    public void a(Application application, boolean showLog) {
    }

    /** Sets the file format. */
    public void a(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    /** Sets the folder the files are written to. */
    public void a(String recordDir) {
        config.setRecordDir(recordDir);
    }

    public void a(RecordResultListener listener) {
        helper.setRecordResultListener(listener);
    }

    public void a(RecordSoundSizeListener listener) {
        helper.setRecordSoundSizeListener(listener);
    }

    /** Starts recording. */
    public void b() {
        helper.start(config);
    }

    /** Stops recording; the result listener gets the file. */
    public void c() {
        helper.stop();
    }

    /** The recorder's state. */
    public RecordHelper.RecordState a() {
        return helper.getState();
    }
}
