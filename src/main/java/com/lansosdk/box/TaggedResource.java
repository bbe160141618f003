/*
 * Base class holding an optional string tag and a list of temporary file paths, which are deleted
 * when release is called or else at finalization.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;

public class TaggedResource {


    /**
     * 用于释放时删除临时的文件.
     */
    private ArrayList resources = new ArrayList();

    protected String tag = null;


    private void releaseResources(){
        if (resources != null) {
            Iterator<String> pathIterator = resources.iterator();
            while (pathIterator.hasNext()) {
                FileUtils2.deleteFile(pathIterator.next());
            }
            resources.clear();
            // Nulling the list makes later release or finalize calls do nothing, so each file is
            // deleted at most once.
            resources = null;
        }



    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        releaseResources();

    }


    public String getTag() {
        return tag;
    }

    public void release() {
        releaseResources();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


}
