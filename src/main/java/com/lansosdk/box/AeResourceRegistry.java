/*
 * Shared registry of entries reached through getInstance, which creates one instance on its first
 * call under the class lock; the constructor stays public, so other instances can exist. release
 * walks the entries under the instance lock.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.model.AeTextDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public final class AeResourceRegistry
{
  private ArrayList entries;
  private static AeResourceRegistry instance;

public AeResourceRegistry(){
  this.entries = new ArrayList();
}

  public static synchronized AeResourceRegistry getInstance()
  {
    if (instance == null)
      instance = new AeResourceRegistry();
    return instance;
  }
  public final synchronized void release(String ownerTag) {
    Iterator it = this.entries.iterator();
    while (it.hasNext()) {
      AeTextDocument document = (AeTextDocument)it.next();
      if (((String) null).equals(ownerTag))
      {
        AtomicInteger refCount = null;
        refCount.set(refCount.get() - 1);
        if (refCount.get() == 0) {
          this.entries.remove(document);
        }return;  }
    }
  }
}
