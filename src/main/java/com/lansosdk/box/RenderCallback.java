/*
 * Single-method callback; implementers receive onComplete, which takes no arguments.
 */
package com.lansosdk.box;

public interface RenderCallback {

	public void onComplete();
}
