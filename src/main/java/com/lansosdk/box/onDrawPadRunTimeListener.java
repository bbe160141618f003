package com.lansosdk.box;

/**
 * Running time of a draw pad.
 */
public interface onDrawPadRunTimeListener {
	/**
	 * runTimeUs is the running time of pad v, in microseconds.
	 */
	void onRunTime(DrawPad v, long runTimeUs);
}
