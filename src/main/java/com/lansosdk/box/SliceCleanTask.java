/*
 * Deletes the temporary files listed in a FrameWriter's entries. Each path is compared with the
 * previous one case-insensitively, so each run of entries in one file triggers a single delete.
 */
package com.lansosdk.box;

final class SliceCleanTask implements Runnable {

    private FrameWriter owner;

    SliceCleanTask(FrameWriter outer) {
        this.owner = outer;
    }

    @Override
    public void run() {
        String prevPath = null;
        for(int i = 0; i < owner.segments.size(); i++){
            if(prevPath == null || !prevPath.equalsIgnoreCase( ((CacheEntry)owner.segments.get(i)).path)){
                FileUtils2.deleteFile(((CacheEntry)owner.segments.get(i)).path);
                prevPath = ((CacheEntry)owner.segments.get(i)).path;
            }
        }
    }
}
