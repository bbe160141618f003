package app.anim;

import com.valnero.animation.data.LineInfo;

/**
 * Fires each listener callback at most once, using whole milliseconds of player time.
 */
public class LineTrigger
{
	public LineInfo line;
	public boolean begun=false;
	public boolean ended=false;
	public long beginMs;
	public LineListener listener;

	public LineTrigger(long beginTime, LineInfo line, LineListener lineListener)
	{
		beginMs = beginTime;
		this.line = line;
		listener = lineListener;
	}

	public void update(long playerUs)
	{
		// Integer division drops microseconds, so 1999 us counts as millisecond 1.
		long playerMs = playerUs / 1000;
		if (playerMs >= beginMs)
		{
			// The end fires only after the line's duration has fully passed; a jump straight past
			// it fires the end without the start.
			if (playerMs > beginMs + line.getDuration())
			{
				if (listener != null && !ended)
				{
					listener.onLineEnd();
				}
				ended = true;
			} else
			{
				if (listener != null && !begun)
				{
					listener.onLineStart(line);
				}
				begun = true;
			}
		}
	}
}
