/*
 * Holds a microsecond time span with a loop count and a float value; endUs defaults to -1 and
 * enabled to true, and each extra constructor sets one optional field.
 */
package com.lansosdk.box;

public class LSOTimeRange {
	public long  startUs=0;
	public long endUs=-1;
	public int loopCnt=1;
	public float value=1.0f;
	protected boolean enabled=true;// 默认是显示的状态.
	
	public LSOTimeRange(long start,long end) {
		this.startUs=start;
		this.endUs=end;
	}

	public LSOTimeRange(long start,long end,float defaultValue) {
		this.startUs=start;
		this.endUs=end;
		this.value=defaultValue;
	}
	public LSOTimeRange(long start,long end,int loopCnts) {
		this.startUs=start;
		this.endUs=end;
		this.loopCnt=loopCnts;
	}
}
