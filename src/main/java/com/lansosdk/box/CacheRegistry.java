/*
 * Shared list of ResourceRef entries keyed by name, reached through getInstance, with every
 * instance method synchronized on the registry. addEntry refuses a name that is already present,
 * findEntry returns the first match or null, and totalCount sums the entries' type values.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 缓存注册表
 * @hide
 *
 */
public final class CacheRegistry
{
  private static CacheRegistry instance;
  private ArrayList entries;

public CacheRegistry(){
  this.entries = new ArrayList();
}

  public static synchronized CacheRegistry getInstance()
  {
    if (instance == null)
      instance = new CacheRegistry();
    return instance;
  }

  public final synchronized boolean removeExpired(String id)
  {
    Iterator it;
    it = this.entries.iterator();
    while (it.hasNext()) {
      ResourceRef entry = (ResourceRef)it.next();
      // A match returns true at once and skips pruning; only when nothing matches are entries with
      // needsReload removed, back to front so indexes stay valid, and false is returned.
      if (entry.matches(id)) { return true; }
    }

    for (int i = -1 + this.entries.size(); i >= 0; i--) {
      if (((ResourceRef)this.entries.get(i)).needsReload)
        this.entries.remove(i);
    }
    return false;
  }

  public final synchronized boolean addEntry(String keyName, int cacheIndex, VideoSliceSource source) {
    Iterator it = this.entries.iterator();

    while (it.hasNext()) {
      ResourceRef entry = (ResourceRef)it.next();
      if (entry.name.equals(keyName)) {
        return false;
      }
    }
    this.entries.add(new ResourceRef(keyName, cacheIndex, source));

    return true;
  }

  protected final synchronized int totalCount() {
    int sum = 0;
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext()) {
      ResourceRef entry = (ResourceRef)iterator.next();
      sum += entry.type;
    }
    return sum;
  }

  public final synchronized ResourceRef findEntry(String name)
  {
    Iterator iterator = this.entries.iterator();

    while (iterator.hasNext()) {
      ResourceRef entry = (ResourceRef)iterator.next();
      if (entry.name.equals(name)) {
        return entry;
      }
    }
    return null;
  }
}
