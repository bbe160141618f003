// Stand-in for the zlw audio recorder library (not served by the registry): told the input level in
// decibels while recording.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {

    void onSoundSize(int soundSize);
}
