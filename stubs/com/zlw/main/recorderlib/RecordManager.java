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
    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /** Set-up call of the library; this recorder needs no context, and logs nothing. */
    public void init(Application application, boolean showLog) {
    }

    /** Sets the file format. */
    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    /** Sets the folder the files are written to. */
    public void changeRecordDir(String recordDir) {
        config.setRecordDir(recordDir);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        helper.setRecordResultListener(listener);
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        helper.setRecordSoundSizeListener(listener);
    }

    /** Starts recording. */
    public void start() {
        helper.start(config);
    }

    /** Stops recording; the result listener gets the file. */
    public void stop() {
        helper.stop();
    }

    /** The recorder's state. */
    public RecordHelper.RecordState getState() {
        return helper.getState();
    }
}
