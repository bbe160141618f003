/*
 * Lays lines out right to left in a row through the canvas's vertical center, with a first group
 * of three lines and then groups of four. The first line of a group positions the whole group so
 * it is centered horizontally on the canvas. Later lines step left from the previous line's mapped
 * bounds, and all earlier lines of the group are redrawn while the newest one wipes in.
 */
package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class RowAnimation extends TextLineEffect
{

	public RowAnimation(ArrayList<LineInfo> lines)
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
		// The layout is rebuilt from the canvas size unless cancelled; the flag stays raised
		// during the rebuild, and export calls draw even while it is set.
		if (!this.cancelled)
		{
			this.cancelled = true;
			this.offsetX = canvas.getWidth() / 20;
			this.offsetY = canvas.getHeight() / 20;
			this.spacing = canvas.getWidth() / 20;
			this.margin = canvas.getHeight() / 20;
			this.extraGap = canvas.getWidth() / 30;
			this.computeScales(canvas, true);
			this.prepareFrames(canvas);
			this.cancelled = false;
		}
		long timeMs = timeUs / 1000;

		int curLineIdx = findLineIndex(timeMs);
		// A value of -1 means no line covers this time, so nothing is drawn.
		if (curLineIdx == -1)
		{
			return;
		}
		LineInfo curLineInfo = lines.get(curLineIdx);
        // The wipe spans the first two thirds of the line's duration.
        float progress = progress(timeMs, curLineInfo.getBeginTime(), curLineInfo.getDuration() * 2 / 3);

		int lastLineIdx = curLineIdx - 1;

		// Indexes below 7 are their own slots, and then 3 + (index - 3) % 4 cycles through slots 3
		// to 6.
		int lineType = curLineIdx < 7 ? curLineIdx : 3 + (curLineIdx - 3) % 4;
		float current_offsetX;
		RectF lastLastRect;
		Matrix lastLastMatrix;
		Matrix current_matrix;
		float current_scale;
		float current_offsetY;
		switch (lineType)
		{
			case 0:
			case 3:
				// The group width is the scaled widths of up to numShow lines from the current
				// one, plus one gap between each pair.
				float totalX = 0;
				// The first group holds three lines, later groups four
				int numShow = lineType == 0 ? 3 : 4;
				for (int i = 0; i < numShow; i++)
				{
					int nextLineIdx = curLineIdx + i;
					if (nextLineIdx < scales.size())
					{
						totalX += getLineWidth(nextLineIdx) * scales.get(nextLineIdx);
					} else
					{
						// Past the last line the group shrinks to the lines that exist, so only
						// real lines add gaps.
						numShow = i;
						break;
					}
				}
				totalX += (numShow - 1) * extraGap;
				// The group's center lands on the canvas center, with the current line at its
				// right end. Example: canvas width 720, scaled widths 100, 80 and 60, and gap 24
				// give totalX 288. The center is then 360 + 144 - 50 = 454, and the group spans
				// 216 to 504.
				current_offsetX = canvas.getWidth() / 2 + totalX
						/ 2 - scales.get(curLineIdx) * getLineWidth(curLineIdx) * 0.5f;
				current_scale = scales.get(curLineIdx);
				// Every line shares the canvas's vertical center, taken as the integer half of the
				// height.
				current_offsetY = canvas.getHeight() / 2;
				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);
				break;
			case 1:
				lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));

				// This needs a stored matrix for the previous line. The new line is centered one
				// gap plus half its scaled width left of that line's mapped left edge.
				lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				current_offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) / 2;
				current_scale = scales.get(curLineIdx);
				current_offsetY = canvas.getHeight() / 2;

				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);

				// The previous line is redrawn whole so it stays visible.
				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				break;
			case 2:
				lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));
				lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				current_offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) / 2;
				current_scale = scales.get(curLineIdx);
				current_offsetY = canvas.getHeight() / 2;

				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);

				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				// Slot 2 also redraws the group's first line.
				drawBitmaps(canvas, matrices.get(lastLineIdx - 1),
						lineBitmaps.get(lastLineIdx - 1), vertical);
				break;
			case 4:
				lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));
				lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				current_offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) / 2;
				current_scale = scales.get(curLineIdx);
				current_offsetY = canvas.getHeight() / 2;

				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);

				// Slot 4 redraws only the group's first line, just before it.
				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				break;
			case 5:
				lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));
				lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				current_offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) / 2;
				current_scale = scales.get(curLineIdx);
				current_offsetY = canvas.getHeight() / 2;
				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);
				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				drawBitmaps(canvas, matrices.get(lastLineIdx - 1),
						lineBitmaps.get(lastLineIdx - 1), vertical);
				break;
			case 6:
				lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));
				lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				current_offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) / 2;
				current_scale = scales.get(curLineIdx);
				current_offsetY = canvas.getHeight() / 2;
				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);
				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				drawBitmaps(canvas, matrices.get(lastLineIdx - 1),
						lineBitmaps.get(lastLineIdx - 1), vertical);
				// Slot 6 redraws all three earlier lines of its group.
				drawBitmaps(canvas, matrices.get(lastLineIdx - 2),
						lineBitmaps.get(lastLineIdx - 2), vertical);
			default:
				break;
		}

	}

}
