/*
 * Keeps a playback position in microseconds, derived from System.currentTimeMillis(): wall time
 * since the start, minus the total paused time, times 1000, plus the base time of the last seek.
 * seekTo rebases the clock. setPaused freezes getTime at its cached value and adds up paused spans
 * when the clock resumes. Past duration, getTime either restarts from zero when loop is set, or
 * clamps to duration and raises finished. The time fields are guarded by lock.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 以微秒计时的播放时钟.
 * 
 * 有暂停和恢复的功能.
 */
public final class PlaybackClock2 {
	private long startMillis;// 开始的时间
	private long baseTime;// 基础时间(seek时传入的时间)
	private long pauseMillis;// 暂停的时间。
	private long pausedTotal;// 暂停总体的时间.

	private AtomicBoolean paused = new AtomicBoolean(false);

	// 上次返回的时间, 暂停时返回它.
	private long cachedTime = 0;
	private Object lock = new Object();

	private boolean loop = false;
	protected AtomicBoolean finished = new AtomicBoolean(false);

	private boolean seekPending = false;
    /**
     * The default length is 20,000,000 microseconds, that is 20 seconds.
     */
    private long duration=20*1000*1000;
    
	public PlaybackClock2() {
		reset();
	}

	/**
	 * Reset the internal state.
	 *
	 */
	private void resetState() {
		paused.set(false);
		finished.set(false);
		synchronized (lock) {
			pausedTotal = 0;
			baseTime = 0;
			cachedTime = 0;
			startMillis = System.currentTimeMillis();
			pauseMillis = -1;
		}
	}

	public final void setDuration(long duration) {
		synchronized (lock) {
			this.duration = duration;
		}
	}

	public final long getDuration() {
		synchronized (lock) {
			return this.duration;
		}
	}
	
	protected final void setLoop(boolean loop) {
		this.loop = loop;
	}

	 /**
	  获取时间戳,如果暂停了,那就返回上次的时间.

	  未暂停时,会计算当前的时间,如果大于总时长,那么就会判断,是否是loop循环的,否则是结束了.
	  */
	public synchronized final long getTime() {

		
		// While paused, the last computed value is returned without reading the wall clock, so the
		// reported time stays frozen.
		if (paused.get())
			return cachedTime;

		synchronized (lock) {
			long t = System.currentTimeMillis() - startMillis - pausedTotal;
			// Worked example: a seek to 2,000,000 µs, then 1,500 ms elapsed with 300 ms of it
			// paused, gives 2,000,000 + 1,200 × 1000 = 3,200,000 µs.
			t = baseTime + (t * 1000);
			if (t > duration) {
				// A looping clock restarts at 0 through resetState, which also clears the paused
				// and finished flags. Otherwise the time is clamped to duration and finished is
				// set.
				if (loop) {
					resetState();
					t = 0;
				} else {
					finished.set(true);
					t = this.duration;
				}
			}
			cachedTime = t;
			return t;
		}
	} 
	
	
	/**
	 * 把当前时钟的时间和传入的时间绑定一下
	 */
	public final void seekTo(long microSeconds) {
		synchronized (lock) {
			pausedTotal = 0;
			baseTime = microSeconds;
			startMillis = System.currentTimeMillis();
			pauseMillis = -1;
			cachedTime = microSeconds;
			finished.set(false);
			// When paused, makes the next resume restart timing from that moment, so a pause that
			// began before the seek is not subtracted.
			seekPending = paused.get();
		}
	}

	public final void setPaused(boolean value) {
		// A second pause request is ignored, so pauseMillis keeps the start time of the first
		// pause.
		if (value && paused.get())
			return;

		paused.set(value);
		synchronized (lock) {
			finished.set(false);
			if (value) {
				pauseMillis = System.currentTimeMillis();
			} else {
				if (seekPending) {
					seekPending = false;
					startMillis = System.currentTimeMillis();
					pausedTotal = 0;
				} else if (pauseMillis <= 0) {
					return;
				} else {
					pausedTotal = pausedTotal + (System.currentTimeMillis() - pauseMillis);
				}
				pauseMillis = -1;
			}
		}
	}

	public final void reset() {
		synchronized (lock) {
			resetState();
		}
	}
}
