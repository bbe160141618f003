/*
 * Base class for effects tied to a begin and end time in milliseconds. It turns a time into an
 * eased progress in [0,1], reports whether the effect has begun or is running, and records a
 * one-time preparation. draw returns null here; subclasses supply the drawing.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class TimedEffect
{

	public long mBeginTimeMs = 0;
	public long mEndTimeMs = 0;
	public boolean mIsPrepared;

	public static final int SPEED_CHANGE_TYPE_UNIFORM_SPEED = 0;
	public static final int SPEED_CHANGE_TYPE_UNIFORM_DECELERATION = 1;
	public static final int SPEED_CHANGE_TYPE_CONSTANT_ACCELERATION = 2;
	public int mSpeedChangeType = SPEED_CHANGE_TYPE_UNIFORM_SPEED;

	public TimedEffect()
	{
	}

	public TimedEffect(long begin, long end)
	{
		this.mBeginTimeMs = begin;
		this.mEndTimeMs = end;
	}

	public float constantAcceleration(float progress)
	{
		float result = progress * progress;
		return result;
	}

	public BoundsMatrix draw(Canvas canvas, final long time, Bitmap... mImage)
	{
		return null;
	}

	public float getProgress(long time)
	{
		float mProgress;
		if (time < mBeginTimeMs)
		{
			mProgress = 0;
		} else if (time < (mEndTimeMs - 39))
		{
			// Progress is the linear fraction of the window, and the last 39 ms already count as
			// complete. Example: begin 0, end 1000 and time 250 give 0.25, which easing turns into
			// 0.125; time 970 gives 1.
			mProgress = 1.0f * (time - mBeginTimeMs) / (mEndTimeMs - mBeginTimeMs);
		} else
		{
			mProgress = 1;
		}
		mProgress = trans2EasyInEasyOut(mProgress);
		return mProgress;
	}

	public boolean isBegan(long time)
	{
		return time >= mBeginTimeMs;
	}

	public boolean isPrepared()
	{
		return mIsPrepared;
	}

	public boolean isRunning(long time)
	{
		return time >= mBeginTimeMs && time <= mEndTimeMs;
	}

	/**
	 * Returns true only if an earlier call already prepared the effect. The first call marks it
	 * prepared and returns false, so a caller can run one-time setup when it gets false.
	 */
	public boolean prepare(BoundsMatrix boundsMatrix)
	{
		if (isPrepared())
		{
			return true;
		}

		mIsPrepared = true;
		return false;
	}

	public void setSpeedChangeType(int idcSpeedChangeType)
	{
		mSpeedChangeType = idcSpeedChangeType;
	}

	/**
	 * Quadratic ease-in-out whose two halves meet at 0.5 with value 0.5. Input 0.25 maps to 0.125,
	 * 0.75 maps to 0.875, and 0 and 1 stay fixed.
	 */
	public float trans2EasyInEasyOut(float progress)
	{
		if (progress < 0.5f)
		{
			return 2 * progress * progress;
		} else
		{
			return -2 * progress * progress + 4 * progress - 1f;
		}
	}

	public float uniformDeceleration(float progress)
	{
		return 2 * progress - progress * progress;
	}
}
