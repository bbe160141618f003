// Stand-in for the zlw audio recorder library (not served by the registry): told the finished file.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {

    void onResult(File result);
}
