package com.lansosdk.box;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The render of an edit composition: a concat composition made of segments, whose slicing
 * progress is reported per segment ({@link EditProgressCheck}).
 */
public class LSOEditCompositionRender extends LSOConcatCompositionRender {

    /** the segments (video paths) of the edit, in order */
    final List<String> segmentList = new ArrayList<String>();
    /** the segment being prepared */
    volatile int currentIndex;

    /**
     * segmentList starts empty and currentIndex at 0; currentIndex is volatile, so updates are
     * seen across threads.
     */
    public LSOEditCompositionRender(Context context) {
        super(context);
    }
}
