/*
 * Callback given a progress percentage; it answers whether to cancel.
 */
package com.lansosdk.box;

public abstract interface ProgressCancelCheck
{
  public abstract boolean isCancelled(int percent);
}
