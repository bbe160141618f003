package com.lansosdk.common;

import android.util.SparseArray;

/**
 * 按帧号存放的缓存, 值一般是WeakReference.
 */
public final class RefCache extends SparseArray<Object> {
}
