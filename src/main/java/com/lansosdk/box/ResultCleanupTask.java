/*
 * Deletes, on whatever thread runs it, every file whose path is recorded in an AeSliceRenderer's
 * results list.
 */
package com.lansosdk.box;

import java.util.List;

final class ResultCleanupTask implements Runnable {
    private AeSliceRenderer owner;
    
    ResultCleanupTask(AeSliceRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
    	for (FrameData2 result : (List<FrameData2>) owner.results) {    		
    		FileUtils2.deleteFile(result.filePath);
        }
    }
}
