/*
 * Draws only the current line, centered on the canvas, wiping it in over the first two thirds of
 * its duration. Earlier lines are not drawn here, and all layout margins are set to zero before
 * scales and frames are computed.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CenterAnimation extends TextLineEffect
{
	public CenterAnimation(ArrayList<LineInfo> lines)
	{
		super(lines);
		this.vertical = true;
	}

	@Override
	public void drawAt(Canvas canvas, long timeUs, boolean isExport)
	{
		if (this.cancelled && !isExport)
		{
			return;
		}
		if (!this.cancelled)
		{
			this.cancelled = true;
			this.offsetX = 10 * 0;
			this.offsetY = 10 * 0;
			this.spacing = 10 * 0;
			this.margin = 10 * 0;
			this.computeScales(canvas, true);
			this.prepareFrames(canvas);
			this.cancelled = false;
		}

		long timeMs = timeUs / 1000;

		int curLineIdx;
		if ((curLineIdx = this.findLineIndex(timeMs)) == -1)
		{
			return;
		}

		LineInfo curLine = lines.get(curLineIdx);

		float progress = progress(timeMs, curLine.getBeginTime(), curLine.getDuration() * 2 / 3);

		// These are integer halves of the canvas size; a width of 1081 pixels gives a center of
		// 540.
		float offsetX = canvas.getWidth() / 2;
		float offsetY = canvas.getHeight() / 2;
		float scale = scales.get(curLineIdx);

		Matrix current = makeLineMatrix(lineBitmaps.get(curLineIdx),
				scale, offsetX, offsetY, vertical);

		drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
				current);

		matrices.put(curLineIdx, current);

	}

}
