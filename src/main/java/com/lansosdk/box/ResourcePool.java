/*
 * Process-wide registry of MaskAnimation objects keyed by jsonPath, created lazily by getInstance.
 * register loads and retains a resource unless a ready entry for that path exists. unregister
 * drops a reference, then releases and removes the resource when releaseRef reports true. clear
 * releases every entry.
 */
package com.lansosdk.box;

import java.util.ArrayList;

/**
 * Shares MaskAnimation instances by their path.
 */
public final class ResourcePool {

    private static ResourcePool instance;
    private ArrayList entries = new ArrayList();

    public static synchronized ResourcePool getInstance() {
        if (instance == null) {
            instance = new ResourcePool();
        }
        return instance;
    }

    public synchronized void register(String path, MaskAnimation resource) {
        for (MaskAnimation entry : (ArrayList<MaskAnimation>) entries) {
            // Only a ready entry blocks registration, so a path whose entry is still loading gets
            // a second entry.
            if (entry.jsonPath.equals(path) && entry.isReady()) {
                return;
            }
        }
        resource.startLoad();
        resource.retain();
        entries.add(resource);
    }

    public synchronized boolean unregister(MaskAnimation resource) {
        boolean result = false;
        for (MaskAnimation entry : (ArrayList<MaskAnimation>) entries) {
            if (entry.equals(resource)) {
                result = entry.releaseRef();
            }
        }
        // result comes from the last entry equal to resource; when it is true, the caller's object
        // is released and removed.
        if (result) {
            resource.release();
            entries.remove(resource);
            return true;
        }
        return false;
    }

    public synchronized boolean isRegistered(String path) {
        for (MaskAnimation entry : (ArrayList<MaskAnimation>) entries) {
            if (entry.jsonPath.equals(path) && entry.isReady()) {
                return true;
            }
        }
        return false;
    }

    public synchronized MaskAnimation find(String path) {
        for (MaskAnimation entry : (ArrayList<MaskAnimation>) entries) {
            if (entry.jsonPath.equals(path)) {
                return entry;
            }
        }
        return null;
    }

    public synchronized void clear() {
        for (MaskAnimation resource : (ArrayList<MaskAnimation>) entries) {
            resource.release();
        }
        entries.clear();
    }
}
