/*
 * Lays lines out right to left, top-aligned at offsetY, with a first group of three lines and then
 * pairs. The first line of each group sets the group's right edge from offsetX plus the group's
 * total width. Later lines step left from the previous line's mapped bounds, and the group's
 * earlier lines are redrawn while the newest one wipes in.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class StaggerAnimation extends TextLineEffect
{

	public StaggerAnimation(ArrayList<LineInfo> lines)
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
		// The layout is rebuilt unless cancelled, and export calls draw even while it is set.
		if (!this.cancelled)
		{
			this.cancelled = true;
			this.offsetX = canvas.getWidth() / 20;
			this.offsetY = canvas.getHeight() / 20;
			this.spacing = 10 * 0;
			this.margin = canvas.getHeight() / 30;
			this.extraGap = canvas.getWidth() / 30;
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
		int lastLineIdx = curLineIdx - 1;
		float progress = progress(timeMs, curLine.getBeginTime(), curLine.getDuration() * 2 / 3);

		int numType;
		// Indexes below 5 are their own slots, and after that 3 + (index - 3) % 2 alternates. So
		// index 5 is slot 3, index 6 is slot 4 and index 7 is slot 3; slots stay in 0 to 4.
		if (curLineIdx < 5)
		{
			numType = curLineIdx;
		} else
		{
			numType = 3 + (curLineIdx - 3) % 2;
		}
		switch (numType)
		{
			case 0:
			case 3:
				// offsetX here is still the field, because the local of the same name declared
				// below shadows it only from that point on.
				float totalX = offsetX;
				// The first group holds three lines, later groups two
				int numShow = numType == 0 ? 3 : 2;
				for (int i = 0; i < numShow; i++)
				{
					int nextLineIdx = curLineIdx + i;
					if (nextLineIdx < scales.size())
					{
						totalX += getLineWidth(nextLineIdx) * scales.get(nextLineIdx);
					} else
					{
						// Past the last line the group shrinks to the lines that exist.
						numShow = i;
						break;
					}
				}
				totalX += (numShow - 1) * extraGap;
				// Example: offsetX 36, scaled widths 100 and 80, and gap 24 give totalX 240. The
				// current line is then centered at 190, with its right edge at 240.
				float offsetX = totalX - getLineWidth(curLineIdx) * scales.get(curLineIdx) / 2;
				float offsetY = this.offsetY + (getLineHeight(curLineIdx) * scales.get(curLineIdx)) / 2;
				float scale = this.scales.get(curLineIdx);
				Matrix current = makeLineMatrix(lineBitmaps.get(curLineIdx),
						scale, offsetX, offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current);
				matrices.put(curLineIdx, current);
				break;
			case 1:
				RectF lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));

				// This needs a stored matrix for the previous line, whose mapped left edge anchors
				// this line's placement.
				Matrix lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) / 2;
				offsetY = this.offsetY + (getLineHeight(curLineIdx) * scales.get(curLineIdx)) / 2;
				scale = this.scales.get(curLineIdx);
				current = makeLineMatrix(lineBitmaps.get(curLineIdx),
						scale, offsetX, offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current);
				matrices.put(curLineIdx, current);
				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				break;
			case 2:

				lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));
				lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) * 0.5f;
				offsetY = this.offsetY + (getLineHeight(curLineIdx) * scales.get(curLineIdx)) / 2;
				scale = this.scales.get(curLineIdx);
				current = makeLineMatrix(lineBitmaps.get(curLineIdx),
						scale, offsetX, offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current);
				matrices.put(curLineIdx, current);
				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				// Slot 2 redraws both earlier lines of the first group.
				drawBitmaps(canvas, matrices.get(lastLineIdx - 1),
						lineBitmaps.get(lastLineIdx - 1), vertical);
				break;
			case 4:
				lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));
				lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) * 0.5f;
				offsetY = this.offsetY + (getLineHeight(curLineIdx) * scales.get(curLineIdx)) / 2;
				scale = this.scales.get(curLineIdx);
				current = makeLineMatrix(lineBitmaps.get(curLineIdx),
						scale, offsetX, offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current);
				matrices.put(curLineIdx, current);
				// Slot 4 is a pair's second line and redraws only the first.
				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				break;
		}

	}
}
