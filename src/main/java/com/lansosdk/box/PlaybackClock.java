/*
 * Maps elapsed playback time to a position between currentTime and endTime, returning -1 once
 * unpaused playback reaches the end. The constructor's duration fills both startTime and endTime,
 * and setEndTime clamps to it.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlaybackClock
{
  private long startTime = 0L;
  private long endTime;
  private long currentTime;

  private AtomicBoolean pausedFlag = new AtomicBoolean(false);
  protected AtomicBoolean seekingFlag = new AtomicBoolean(false);
  private long lastSeekTime = -1L;
  private long offset;

  public PlaybackClock(long duration) {
    this.startTime = duration;
    this.endTime = this.startTime;
    this.currentTime = 0L;
    this.offset = (this.endTime - this.currentTime);
  }

  public final long getCurrentTime()
  {
    return this.currentTime;
  }

  public final void setCurrentTime(long time) {
    // Accepted only when at least 0 and more than 1,000,000 us before endTime; other values are
    // ignored.
    if ((time >= 0L) && (time < this.endTime - 1000000L)) {
      this.currentTime = time;
      this.offset = (this.endTime - this.currentTime);
    }
  }

  public final void setPaused(boolean paused) {
    this.pausedFlag.set(paused);
  }

  public final long getEndTime() {
    return this.endTime;
  }

  public final void setEndTime(long end) {
    if (end > this.startTime) end = this.startTime;
    // The end must be positive and more than 1,000,000 us past currentTime: with currentTime
    // 2,000,000, an end of 3,000,000 is ignored.
    if ((end > 0L) && (this.currentTime < end - 1000000L)) {
      this.endTime = end;
      this.offset = (this.endTime - this.currentTime);
    }
  }

  public final long computeTime(long elapsed) {
    long res = this.currentTime + elapsed;
    if ((res >= this.endTime) && (!this.pausedFlag.get())) {
      return -1L;
    }
    // seekingFlag is cleared when elapsed moved forward by at most 500,000 us since the last call,
    // and set on a bigger jump, a backward step or the first call.
    if ((this.lastSeekTime != -1L) && (elapsed >= this.lastSeekTime) && (elapsed <= this.lastSeekTime + 500000L))
    {
      this.seekingFlag.set(false);
    } else {
      this.seekingFlag.set(true);
    }
    this.lastSeekTime = elapsed;

    // The wrap below runs only while paused, since unpaused results at or past endTime already
    // returned -1: with currentTime 2,000,000, endTime 5,000,000 and elapsed 7,000,000, res
    // 9,000,000 wraps to 3,000,000.
    long loopEnd = this.endTime;
    if (loopEnd == Long.MAX_VALUE) {
      loopEnd = this.startTime;
    }
    long loopSpan = loopEnd - this.currentTime;

    // 超出结束时间时, 在当前时间与结束时间之间循环
    if (res >= loopEnd)
    {
      long rest;
      // loopSpan must be positive for this loop to end. The setters keep end more than 1,000,000 above
      // current.
      for (rest = res - this.currentTime; rest >= loopSpan; rest -= loopSpan) {
      }
      res = rest + this.currentTime;
    }
    return res;
  }

  public final boolean isPaused() {
    return this.pausedFlag.get();
  }
}
