/*
 * Task base holding a total duration, an optional ProgressCancelCheck and a finished flag for
 * subclasses to set.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public class SliceTask extends TaggedResource
{
  private long totalDuration;
  private ProgressCancelCheck progressListener = null;

  protected AtomicBoolean finished = new AtomicBoolean(false);

  public final void setTotalDuration(long totalDuration)
  {
    this.totalDuration = totalDuration;
  }

  public final void setProgressListener(ProgressCancelCheck progress) {
    this.progressListener = progress;
  }

  protected final boolean reportProgress(long currentPts) {
    if (this.progressListener != null) {
      // Capped at 100: 1,500,000 of 3,000,000 gives 50; with a listener set, totalDuration must
      // not be 0, or the long division throws.
      int percent = (int)(currentPts * 100L / this.totalDuration);
      if (percent > 100) percent = 100;
      return this.progressListener.isCancelled(percent);
    }

    return false;
  }

  public final boolean isFinished() {
    return this.finished.get();
  }
}
