/*
 * Pairs a name, a type and a VideoSliceSource with a reference count that starts at 1. matches
 * returns true only when the name equals the url, the resource is non-null and it has pending
 * output; the same name without pending output sets needsReload and returns false.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicInteger;

public final class ResourceRef {
	String name;
	int type;
	public VideoSliceSource resource;
	private AtomicInteger refCount = new AtomicInteger(0);
	protected boolean needsReload = false;
	
    public ResourceRef(String name, int type, VideoSliceSource source) {
        this.name = name;
        this.type = type;
        this.resource = source;
        this.refCount.set(1);
    }
    
	public final boolean matches(String inputUrl) {
		if (this.name != null && this.name.equals(inputUrl) && this.resource != null) {
			if (!this.resource.hasPendingOutput()) {
				this.needsReload = true;
			} else {
				return true;
			}
		}
		return false;
	}
}
