package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

public class CascadeAnimation extends TextLineEffect
{

	public CascadeAnimation(ArrayList<LineInfo> lines)
	{
		super(lines);
		this.vertical = true;
	}

	@Override
	public void drawAt(Canvas canvas, long timeUs, boolean isExport)
	{
		// When cancelled, preview frames draw nothing but export still renders.
		if (this.cancelled && !isExport)
		{
			return;
		}
		// The flag stays raised while the layout is rebuilt, so a non-export call that reads it in
		// that span returns at the check above. An export call made while the flag is raised skips
		// the rebuild and reuses the existing layout.
		if (!this.cancelled)
		{
			this.cancelled = true;
			this.offsetX = canvas.getWidth() / 20;
			this.offsetY = canvas.getHeight() / 20;
			this.spacing = 0;
			this.margin = canvas.getHeight() / 30;
			this.extraGap = canvas.getWidth() / 30;
			this.computeScales(canvas, true);
			this.prepareFrames(canvas);
			this.cancelled = false;
		}
		long timeMs = timeUs / 1000;

		int curLineIdx;
		// No line covers this time, so nothing is drawn.
		if ((curLineIdx = this.findLineIndex(timeMs)) == -1)
		{
			return;
		}
		LineInfo curLineInfo = lines.get(curLineIdx);
		// The wipe spans two thirds of the line's duration in integer milliseconds; for example,
		// 3000 ms gives 2000.
		float progress = progress(timeMs, curLineInfo.getBeginTime(), curLineInfo.getDuration() * 2 / 3);

		int lastLineIdx = curLineIdx - 1;

		// Indexes below 7 are their own slots, and after that 3 + (index - 3) % 4 repeats slots 3
		// to 6. So index 7 maps to slot 3, index 8 to slot 4 and index 11 to slot 3 again.
		int lineType = curLineIdx < 7 ? curLineIdx : 3 + (curLineIdx - 3) % 4;
		float current_offsetX;
		float current_offsetY;
		float totalSpan;
		switch (lineType)
		{
			case 0:
			case 3:
				// The group's total width is the scaled widths of its lines, from the current one
				// onward, plus one gap between each pair.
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
						// Near the end of the list the group is cut to the lines that exist, so
						// the gap count uses only those lines.
						numShow = i;
						break;
					}
				}
				totalX += (numShow - 1) * extraGap;
				// The group's right edge sits at offsetX + totalX, and the current line is
				// centered half its width left of that edge. Example: scaled widths 100, 80 and
				// 60, gap 10 and offsetX 20 give totalX 260 and a center at 230.
				current_offsetX = offsetX + totalX - getLineWidth(curLineIdx) * scales.get(curLineIdx) / 2;
				current_offsetY = offsetY;
				totalSpan = lineType == 0 ? this.measureSpan(0, 3) : this.measureSpan(curLineIdx, 4);

				float current_real_offsetY = current_offsetY + totalSpan / 2;
				float current_scale = scales.get(curLineIdx);
				Matrix current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_real_offsetY, this.vertical);

				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				// The matrix is stored so the next line of the group can read this line's
				// placement and redraw it.
				matrices.put(curLineIdx, current_matrix);
				break;
			case 1:
				// The previous line's unscaled bounds are mapped through its stored matrix to find
				// its left edge on the canvas. The new line is centered one gap plus half its own
				// scaled width left of that edge.
				RectF lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));
				// This needs a matrix already stored for the previous line, which is put there
				// when that line was current.
				Matrix lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				current_offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) / 2;
				current_scale = scales.get(curLineIdx);
				totalSpan = this.measureSpan(0, 3);
				current_offsetY = offsetY + totalSpan / 2;

				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);

				// The earlier line is drawn whole from its stored matrix while the new line wipes
				// in.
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
				totalSpan = this.measureSpan(0, 3);
				current_offsetY = offsetY + totalSpan / 2;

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
			case 4:
				lastLastRect = new RectF(0, 0,
						getLineWidth(lastLineIdx),
						getLineHeight(lastLineIdx));
				lastLastMatrix = this.matrices.get(lastLineIdx);
				lastLastMatrix.mapRect(lastLastRect);

				current_offsetX = lastLastRect.left - extraGap - scales.get(curLineIdx) * getLineWidth(curLineIdx) / 2;
				current_scale = scales.get(curLineIdx);
				// Here the previous line is the group's first line, so the span matches the one
				// used for that line.
				totalSpan = this.measureSpan(lastLineIdx, 4);
				current_offsetY = offsetY + totalSpan / 2;

				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);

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
				// Slot 5 starts its group two lines back, and slot 6 three lines back, so every
				// line of a group gets the same span and center.
				totalSpan = this.measureSpan(curLineIdx - 2, 4);
				current_offsetY = offsetY + totalSpan / 2;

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
				totalSpan = this.measureSpan(curLineIdx - 3, 4);
				current_offsetY = offsetY + totalSpan / 2;

				current_matrix = makeLineMatrix(lineBitmaps.get(curLineIdx),
						current_scale, current_offsetX, current_offsetY, this.vertical);
				drawWipeTop(canvas, progress, lineBitmaps.get(curLineIdx),
						current_matrix);
				matrices.put(curLineIdx, current_matrix);
				drawBitmaps(canvas, matrices.get(lastLineIdx),
						lineBitmaps.get(lastLineIdx), vertical);
				drawBitmaps(canvas, matrices.get(lastLineIdx - 1),
						lineBitmaps.get(lastLineIdx - 1), vertical);
				drawBitmaps(canvas, matrices.get(lastLineIdx - 2),
						lineBitmaps.get(lastLineIdx - 2), vertical);
			default:
				break;
		}

	}

}
