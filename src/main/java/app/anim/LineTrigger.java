package app.anim;

import com.valnero.animation.data.LineInfo;

/**
 * Fires each listener callback at most once, using whole seconds of player time.
 */
public class LineTrigger
{
	public LineInfo line;
	public boolean begun=false;
	public boolean ended=false;
	public long beginSec;
	public LineListener listener;

	public LineTrigger(long begin2, LineInfo line, LineListener listener2)
	{
		beginSec = begin2;
		this.line = line;
		listener = listener2;
	}

	public void update(long playerMs)
	{
		// Integer division drops milliseconds, so 1999 ms counts as second 1.
		long playerSec = playerMs / 1000;
		if (playerSec >= beginSec)
		{
			// The end fires only after the line's duration has fully passed; a jump straight past
			// it fires the end without the start.
			if (playerSec > beginSec + line.getDuration())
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
