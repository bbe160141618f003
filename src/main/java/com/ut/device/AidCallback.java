/*
 * An empty public interface that declares no methods or constants.
 */
package com.ut.device;

public interface AidCallback {
}
