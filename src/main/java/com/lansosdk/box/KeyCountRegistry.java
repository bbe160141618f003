/*
 * A lazily created, process-wide registry of unique string keys, each holding a count, with totals
 * summed on demand. Every method locks the instance, so add, remove and totalCount never
 * interleave.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;

public final class KeyCountRegistry {
    private static KeyCountRegistry instance;
    private ArrayList entries = new ArrayList();

    /**
     * Lazy creation under the class lock ensures that callers racing on first use share one
     * instance.
     */
    protected static synchronized KeyCountRegistry getInstance() {
        if (instance == null)
            instance = new KeyCountRegistry();
        return instance;
    }

    protected final synchronized void remove(String key) {
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            KeyCountEntry e = (KeyCountEntry) iter.next();
            if (e.key.equals(key)) {
                // The break is needed because the list is modified directly; continuing with the
                // same iterator would throw ConcurrentModificationException on the next call to
                // next().
                entries.remove(e);
                break;
            }
        }
    }

    /**
     * A duplicate key returns false and keeps the first count. For example, add("a", 3) then
     * add("a", 5) leaves a count of 3.
     */
    protected final synchronized boolean add(String key, int count) {
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            KeyCountEntry e = (KeyCountEntry) iter.next();
            if (e.key.equals(key))
                return false;
        }
        entries.add(new KeyCountEntry(this, key, count));
        return true;
    }

    /**
     * An empty registry yields 0. The int sum wraps on overflow.
     */
    protected final synchronized int totalCount() {
        int totalCount = 0;
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            KeyCountEntry e = (KeyCountEntry) iter.next();
            totalCount += e.count;
        }
        return totalCount;
    }
}
