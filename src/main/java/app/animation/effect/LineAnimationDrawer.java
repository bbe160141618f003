package app.animation.effect;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Declares no fields of its own; skipDraw, offsetX, lines, scales, bitmaps, matrices and
 * frameMatrices all come from the superclass, and lines, scales, bitmaps and both matrix maps are
 * read with the same line index.
 */
public class LineAnimationDrawer extends BitmapTransitionEffect {

	/**
	 * Hands the line list to the superclass, which the draw method later reads as lines alongside
	 * the per-line scales and bitmaps.
	 */
	public LineAnimationDrawer(ArrayList<LineInfo> lineInfos) {
		super(lineInfos);
	}

	/**
	 * Draws one frame for time usec, given in microseconds and divided by 1000 into ms before
	 * lookup. With preview set, each earlier-lines transform is stored at its end value, while the
	 * entering line itself is still drawn according to fraction.
	 */
	@Override
	public void drawAt(Canvas canvas, long usec, boolean preview) {
		// A draw that arrives while skipDraw is true is dropped unless it is a preview, and such a
		// preview carries on without re-running the preparation below.
		if (skipDraw && !preview) {
			return ;
		}
		// offsetX is the left margin every line is aligned to. It is filled once, while still
		// zero, with an integer tenth of the canvas width, for example 1085 / 10 = 108. A canvas
		// narrower than 10 pixels leaves it at 0, so this check runs again on later calls.
		if (offsetX == 0) {
			offsetX = canvas.getWidth() / 10;
		}
		// skipDraw is raised only while computeScales and prepareFrames run and is lowered right
		// after. Within this method, each call that reaches here with the flag down therefore
		// redoes both steps before drawing. computeScales is passed offsetX, so the margin must
		// already be set above.
		if (!skipDraw) {
			skipDraw = true;
			computeScales(canvas, offsetX);
			prepareFrames(canvas);
			skipDraw = false;
		}
		// findLineIndex is given milliseconds; a result of -1 means no line covers ms, and the
		// canvas is left untouched for this frame.
		long ms = usec / 1000;
		int index = findLineIndex(ms);
		if (index == -1) {
			return;
		}
		LineInfo line = lines.get(index);
		// prevIndex is read only by types 1, 4 and 10. Type 1 occurs only for index 1, and types 4
		// and 10 only for index 4 or more, so prevIndex is never -1 where it is used.
		int prevIndex = index - 1;
		// The span passed to progress is two thirds of the line's duration. Where a case lists
		// breakpoints p, the slice between p[k-1] and p[k] is rescaled as ff = (fraction - p[k-1])
		// / (p[k] - p[k-1]). For example, in type 1 a fraction of 0.65 lies in [0.6, 0.7) and
		// gives ff = 0.5.
		float fraction = progress(ms, line.getBeginTime(), line.getDuration() * 2 / 3);

		// lines after the twelfth cycle through effects 2..11
		int type = index < 12 ? index : ((index - 2) % 10) + 2;

		// Indices 0 to 11 map to themselves, and later ones wrap: 12 gives (10 % 10) + 2 = 2, 21
		// gives 9 + 2 = 11, and 22 gives 2 again. Each case draws the entering line and stores its
		// resting matrix in matrices. Every case except 0 also stores an earlier-lines transform
		// in frameMatrices and then calls drawUpTo.
		switch (type) {
		// The first line grows from nothing at the canvas centre, drawn at its full scale times
		// fraction; a scale of 0.5 at fraction 0.4 gives 0.2.
		case 0: {
			float cx = canvas.getWidth() / 2;
			float cy = canvas.getHeight() / 2;
			float maxScale = scales.get(0) * fraction;
			drawBitmapScaled(canvas, bitmaps.get(0), maxScale, cx, cy);

			Matrix matrix = makeCenteredMatrix(bitmaps.get(0), scales.get(0), cx, cy);
			matrices.put(0, matrix);
		}
		break;

		case 1: {
			// Type 1 has an arrival during the first half, then four 0.1 slices of drawFlipY, with
			// the last slice taking the remaining 0.2.
			Float progress[] = { 0.5f, 0.6f, 0.7f, 0.8f, 1.0f };

			if (fraction < progress[0]) {
				// In the first half the line travels from one scaled width right of the margin and
				// one scaled height below the middle to its rest centre at (offsetX + half its
				// scaled width, canvas middle). For example, with offsetX 108, scale 0.5, an
				// 800×200 bitmap and canvas height 1920, x goes from 508 to 308 and y from 1060 to
				// 960. Meanwhile the first scale argument grows from 0 to 0.5 and the second stays
				// at 0.5.
				float ff = fraction / progress[0];
				float sx = offsetX + scales.get(index) * bitmaps.get(index).getWidth();
				float ex = sx + (offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f - sx) * ff;

				float sy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
				float ey = sy + (canvas.getHeight() / 2 - sy) * ff;
				float scale = scales.get(index) * ff;
				drawScaledAt(canvas, bitmaps.get(index), scale, scales.get(index), ex, ey);

			} else if (fraction < progress[1]) {
				// The following slices repeat drawFlipY at the rest position, alternating the
				// argument pairs 0, 30 and 30, 0 so that consecutive slices swap their start and
				// end values.
				float ff = (fraction - progress[0]) / (progress[1] - progress[0]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 0, 30, matrix, false);
			} else if (fraction < progress[2]) {
				float ff = (fraction - progress[1]) / (progress[2] - progress[1]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 30, 0, matrix, false);
			} else if (fraction < progress[3]) {
				float ff = (fraction - progress[2]) / (progress[3] - progress[2]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 0, 30, matrix, false);
			} else {
				// The last slice divides by 1 - 0.8 = 0.2, twice the width of the others, so its
				// ff advances at half their rate.
				float ff = (fraction - progress[3]) / (1 - progress[3]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 30, 0, matrix, false);
			}

			// Whatever phase was drawn, matrices receives the line's resting centred placement, so
			// any reader of this entry sees the finished position rather than a mid-animation one.
			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2;
			Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, matrix);

			// slide the previous line from the centre to its left-aligned place
			float startX;
			float moveX;
			// Once the first half is over, or in preview, the previous line sits at its target
			// centre, offsetX plus half its own scaled width. Before that, its centre moves
			// linearly from the canvas middle. For example, with canvas width 1080, target 308 and
			// fraction 0.25, the centre is 540 + (308 - 540) × 0.5 = 424, and it reaches 308
			// exactly at fraction 0.5.
			if (preview || !(fraction < progress[0])) {
				startX = offsetX;
				moveX = scales.get(prevIndex) * bitmaps.get(prevIndex).getWidth() / 2f;
			} else {
				startX = canvas.getWidth() / 2;
				moveX = (offsetX + scales.get(prevIndex) * bitmaps.get(prevIndex).getWidth() / 2f - startX) * fraction / progress[0];
			}
			ex = startX + moveX;
			ey = canvas.getHeight() / 2;
			matrix = makeCenteredMatrix(bitmaps.get(prevIndex), scales.get(prevIndex), ex, ey);
			matrices.put(prevIndex, matrix);

			// transform for the lines already on screen
			if (preview) {
				// A scale of 1 about the pivot does no scaling, so this transform only lifts the
				// earlier lines by gapHeight(index). The pivot is offsetX together with the new
				// line's resting bottom edge, the canvas middle plus half its scaled height.
				matrix = new Matrix();
				matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				// Outside preview the lift grows with fraction over the first half and then holds;
				// at fraction 0.25 the earlier lines are raised by half of gapHeight(index).
				if (fraction < progress[0]) {
					matrix = new Matrix();
					matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index) * fraction / progress[0]);
				} else {
					matrix = new Matrix();
					matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index));
				}
			}

			// Both map entries are in place before drawUpTo runs. Since it receives only the
			// canvas and the index, shared fields such as these maps are how this method passes
			// the frame's transforms to it.
			frameMatrices.put(index, matrix);

			drawUpTo(canvas, index);
		}
		break;

		case 2: {
			// Type 2 fades the line in while it rises during the first 40%, then uses six 0.1
			// slices that settle the scale with a damped overshoot.
			Float progress[] = { 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f };
			if (fraction < progress[0]) {
				// The line starts one scaled height below the middle and reaches the middle as
				// fraction hits 0.4, while drawFadeIn receives the same 0 to 1 ratio. For example,
				// fraction 0.2 places the line halfway up with a ratio of 0.5.
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
				ey = ey + (canvas.getHeight() / 2 - ey) * fraction / progress[0];

				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), scales.get(index), ex, ey);
				drawFadeIn(canvas, fraction / progress[0], bitmaps.get(index), matrix);
			} else if (fraction < progress[1]) {
				float ff = (fraction - progress[0]) / (progress[1] - progress[0]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				// Across the slices the scale runs 1, 1.2, 0.9, 1.05, 0.97, 1.01 and back to 1
				// times the line's scale. Each slice starts where the previous one ended, so there
				// is no jump; with scale 0.5 this slice goes from 0.5 to 0.6.
				float s = scales.get(index) + (scales.get(index) * 1.2f - scales.get(index)) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), s, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[2]) {
				float ff = (fraction - progress[1]) / (progress[2] - progress[1]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 1.2f + (scales.get(index) * 0.9f - scales.get(index) * 1.2f) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), s, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[3]) {
				float ff = (fraction - progress[2]) / (progress[3] - progress[2]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 0.9f + (scales.get(index) * 1.05f - scales.get(index) * 0.9f) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), s, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[4]) {
				float ff = (fraction - progress[3]) / (progress[4] - progress[3]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 1.05f + (scales.get(index) * 0.97f - scales.get(index) * 1.05f) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), s, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[5]) {
				float ff = (fraction - progress[4]) / (progress[5] - progress[4]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 0.97f + (scales.get(index) * 1.01f - scales.get(index) * 0.97f) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), s, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else {
				float ff = (fraction - progress[5]) / (progress[6] - progress[5]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 1.01f + (scales.get(index) * 1f - scales.get(index) * 1.01f) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), s, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			}

			// matrices again records only the resting placement, unaffected by the overshoot drawn
			// above.
			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2;
			Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, matrix);

			if (preview) {
				matrix = new Matrix();
				// Earlier lines shrink to half size about the point (offsetX, middle plus half the
				// new line's scaled height) and rise by gapHeight(index).
				matrix.preScale(0.5f, 0.5f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				if (fraction < progress[0]) {
					matrix = new Matrix();
					// s is 0.5 × fraction, so the factor 1 - s / 0.4 falls from 1 to 0.5 over the
					// first 40%. Fraction 0.2 gives s = 0.1 and a factor of 0.75, which coincides
					// with half the lift.
					float s = 0.5f * fraction;
					matrix.preScale(1 - s / progress[0], 1 - s / progress[0], offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index) * fraction / progress[0]);
				} else {
					matrix = new Matrix();
					matrix.preScale(0.5f, 0.5f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index));
				}
			}

			frameMatrices.put(index, matrix);

			drawUpTo(canvas, index);
		}
		break;

		case 3: {
			// Type 3 has no breakpoints; the line rises from one scaled height below the middle
			// while drawWipeLeft runs over the whole of fraction.
			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
			ey = ey + (canvas.getHeight() / 2 - ey) * fraction;
			Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), scales.get(index), ex, ey);
			drawWipeLeft(canvas, fraction, bitmaps.get(index), m);

			ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			ey = canvas.getHeight() / 2;
			Matrix m2 = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, m2);

			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				matrix = new Matrix();
				// Earlier lines shrink linearly to 0.8 and lift by gapHeight(index) over the full
				// span. Fraction 0.5 gives a factor of 0.9 and half the lift, while preview jumps
				// to the end values.
				float scale = 1 - 0.2f * fraction;
				matrix.preScale(scale, scale, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index) * fraction);
			}

			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;

		case 4: {
			// Type 4 swings the line in over 60% about the previous line's corner, then runs four
			// 0.1 slices of drawFlipX.
			Float progress[] = { 0.6f, 0.7f, 0.8f, 0.9f, 1f };

			// rect is the previous bitmap's bounds mapped through that line's stored resting
			// matrix, so an entry for prevIndex must already exist in matrices. Each case stores
			// one for its own index whenever it runs.
			float width = bitmaps.get(prevIndex).getWidth();
			float height = bitmaps.get(prevIndex).getHeight();

			RectF rect = new RectF(0, 0, width, height);
			this.matrices.get(prevIndex).mapRect(rect);

			if (fraction < progress[0]) {
				float ff1 = fraction / progress[0];
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 1;
				// The second scale argument grows from 0 to full while the first stays full. The
				// angle falls from 90 to 0 about the previous line's bottom-left corner
				// (rect.left, rect.bottom); ff 0.5 gives 45.
				float s2 = scales.get(index) * ff1;

				Matrix m = makeCenteredMatrix(bitmaps.get(index), s, s2, ex, ey);
				float angle = (1 - ff1) * 90;

				drawRotated(canvas, m, bitmaps.get(index), angle, rect.left, rect.bottom);
			} else if (fraction < progress[1]) {
				float ff1 = (fraction - progress[0]) / (progress[1] - progress[0]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 1;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), s, ex, ey);
				drawFlipX(canvas, ff1, bitmaps.get(index), 0, 30, m, false);
			} else if (fraction < progress[2]) {
				float ff1 = (fraction - progress[1]) / (progress[2] - progress[1]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipX(canvas, ff1, bitmaps.get(index), 30, 0, m, false);
			} else if (fraction < progress[3]) {
				float ff1 = (fraction - progress[2]) / (progress[3] - progress[2]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipX(canvas, ff1, bitmaps.get(index), 0, 30, m, false);
			} else {
				float ff1 = (fraction - progress[3]) / (progress[4] - progress[3]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipX(canvas, ff1, bitmaps.get(index), 30, 0, m, false);
			}

			// The resting matrix here is built directly: scale first, then translate. This puts
			// the left edge at offsetX and the top at the middle minus half the scaled height,
			// which places the scaled line's vertical centre on the canvas middle.
			Matrix m = new Matrix();
			m.preScale(scales.get(index), scales.get(index));
			m.postTranslate(offsetX, canvas.getHeight() / 2 - scales.get(index) * bitmaps.get(index).getHeight() / 2f);
			matrices.put(index, m);

			// rotate the earlier lines around the previous line's bottom-left corner
			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				matrix.postRotate(-90, rect.left, rect.bottom);
			} else {
				if (fraction < progress[0]) {
					matrix = new Matrix();
					// The earlier lines turn from 0 to -90 degrees over the first 60%; fraction
					// 0.3 gives -45.
					matrix.postRotate(fraction * -90 / progress[0], rect.left, rect.bottom);
				} else {
					matrix = new Matrix();
					matrix.postRotate(-90, rect.left, rect.bottom);
				}
			}

			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;

		case 5: {
			// Type 5 enters exactly as type 3 does, rising with a left wipe over the whole span;
			// only the treatment of the earlier lines differs.
			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
			ey = ey + (canvas.getHeight() / 2 - ey) * fraction;
			Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), scales.get(index), ex, ey);
			drawWipeLeft(canvas, fraction, bitmaps.get(index), m);

			ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			ey = canvas.getHeight() / 2;
			Matrix m2 = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, m2);

			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				float scax = 2;
				float scay = 2;
				matrix.preScale(scax, scay, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				matrix = new Matrix();
				// Earlier lines grow instead of shrinking, linearly from 1 to 2 times their size.
				// Fraction 0.25 gives 1.25 and a quarter of the lift, while preview uses 2 and the
				// full lift.
				float scax = 1 + fraction * 1f;
				float scay = scax;
				matrix.preScale(scax, scay, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index) * fraction);
			}

			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;

		case 6: {
			// Type 6 repeats type 2's entrance and scale overshoot, written with explicit start
			// and end values s and e per slice; it differs in how far the earlier lines shrink.
			Float progress[] = { 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f };
			if (fraction < progress[0]) {
				float ff = fraction / progress[0];
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
				ey = ey + (canvas.getHeight() / 2 - ey) * ff;

				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), scales.get(index), ex, ey);
				drawFadeIn(canvas, ff, bitmaps.get(index), matrix);
			} else if (fraction < progress[1]) {
				float ff = (fraction - progress[0]) / (progress[1] - progress[0]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index);
				float e = scales.get(index) * 1.2f;
				float scale = s + (e - s) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[2]) {
				float ff = (fraction - progress[1]) / (progress[2] - progress[1]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 1.2f;
				float e = scales.get(index) * 0.9f;
				float scale = s + (e - s) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[3]) {
				float ff = (fraction - progress[2]) / (progress[3] - progress[2]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 0.9f;
				float e = scales.get(index) * 1.05f;
				float scale = s + (e - s) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[4]) {
				float ff = (fraction - progress[3]) / (progress[4] - progress[3]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 1.05f;
				float e = scales.get(index) * 0.97f;
				float scale = s + (e - s) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[5]) {
				float ff = (fraction - progress[4]) / (progress[5] - progress[4]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 0.97f;
				float e = scales.get(index) * 1.01f;
				float scale = s + (e - s) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else {
				float ff = (fraction - progress[5]) / (progress[6] - progress[5]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float s = scales.get(index) * 1.01f;
				float e = scales.get(index) * 1;
				float scale = s + (e - s) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, ex, ey);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			}


			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2;
			Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, m);

			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				if (fraction < progress[0]) {
					matrix = new Matrix();
					// s = 0.2 × fraction, so the factor 1 - s / 0.4 goes from 1 to 0.8 across the
					// first 40%; fraction 0.2 gives 0.9.
					float s = 0.2f * fraction;
					matrix.preScale(1 - s / progress[0], 1 - s / progress[0], offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index) * fraction / progress[0]);
				} else {
					matrix = new Matrix();
					matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index));
				}
			}

			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;

		case 7: {
			// Type 7 has a 60% arrival phase followed by four 0.1 slices of drawFlipX.
			Float progress[] = { 0.6f, 0.7f, 0.8f, 0.9f, 1f };
			if (fraction < progress[0]) {
				float ff = fraction / progress[0];
				// In this phase ex is the starting x, one scaled width right of the margin. ey
				// holds the x interpolated from there toward the rest centre, and ty is the y
				// rising from one scaled height below the middle. The first scale argument grows
				// from 0 while the second stays full.
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth();
				float ey = ex + (offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f - ex) * ff;

				float sy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
				float ty = sy + (canvas.getHeight() / 2 - sy) * ff;
				float scale = scales.get(index) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, scales.get(index), ey, ty);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[1]) {
				float ff = (fraction - progress[0]) / (progress[1] - progress[0]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipX(canvas, ff, bitmaps.get(index), 0, 30, m, false);
			} else if (fraction < progress[2]) {
				float ff = (fraction - progress[1]) / (progress[2] - progress[1]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipX(canvas, ff, bitmaps.get(index), 30, 0, m, false);
			} else if (fraction < progress[3]) {
				float ff = (fraction - progress[2]) / (progress[3] - progress[2]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipX(canvas, ff, bitmaps.get(index), 0, 30, m, false);
			} else {
				float ff = (fraction - progress[3]) / (progress[4] - progress[3]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipX(canvas, ff, bitmaps.get(index), 30, 0, m, false);
			}

			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2;
			Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, m);

			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				// Earlier lines get the same 1 to 0.8 shrink and the same lift as in type 6,
				// completed by fraction 0.6 instead of 0.4.
				if (fraction < progress[0]) {
					matrix = new Matrix();
					float s = 0.2f * fraction;
					matrix.preScale(1 - s / progress[0], 1 - s / progress[0], offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index) * fraction / progress[0]);
				} else {
					matrix = new Matrix();
					matrix.preScale(0.8f, 0.8f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index));
				}
			}

			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;

		case 8: {
			// Type 8 arrives over 60% with both scale arguments growing, then runs four 0.1 slices
			// of drawFlipY.
			Float progress[] = { 0.6f, 0.7f, 0.8f, 0.9f, 1f };
			if (fraction < progress[0]) {
				float ff = fraction / progress[0];
				float ex = offsetX;
				// ey works out to offsetX + half the scaled width × ff, because the + ex - ex
				// terms cancel. With both scales at scale × ff, a bitmap centred there keeps its
				// left edge at offsetX as it grows. For example, half width 200, ff 0.5 and
				// offsetX 108 give centre 208 and a scaled half width of 100.
				float ey = ex + (scales.get(index) * bitmaps.get(index).getWidth() / 2f + ex - ex) * ff;

				float sy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
				float ty = sy + (canvas.getHeight() / 2 - sy) * ff;
				float scale = scales.get(index) * ff;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, scale, ey, ty);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[1]) {
				float ff = (fraction - progress[0]) / (progress[1] - progress[0]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float scale_x = scales.get(index);
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale_x, ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 0, 30, m, false);
			} else if (fraction < progress[2]) {
				float ff = (fraction - progress[1]) / (progress[2] - progress[1]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				float scale_y = scales.get(index);
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale_y, ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 30, 0, m, false);
			} else if (fraction < progress[3]) {
				float ff = (fraction - progress[2]) / (progress[3] - progress[2]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 0, 30, m, false);
			} else {
				float ff = (fraction - progress[3]) / (progress[4] - progress[3]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 30, 0, m, false);
			}

			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2;
			Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, m);

			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				// Earlier lines are only lifted, not scaled, in the same way as in types 1 and 11.
				matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				if (fraction < progress[0]) {
					matrix = new Matrix();
					matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index) * fraction / progress[0]);
				} else {
					matrix = new Matrix();
					matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index));
				}
			}

			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;

		case 9: {
			// Type 9 arrives during the first 40%, then runs six 0.1 slices of drawBounce.
			Float progress[] = { 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f };
			if (fraction < progress[0]) {
				float ff = fraction / progress[0];
				// The line's centre x starts at the canvas middle and moves to the rest centre
				// while y rises, with both scale arguments growing from 0 to full.
				float ex = canvas.getWidth() / 2;
				float ey = ex + (offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f - ex) * ff;
				float sy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
				float ty = sy + (canvas.getHeight() / 2 - sy) * ff;
				float scale = scales.get(index) * ff;

				Matrix m = makeCenteredMatrix(bitmaps.get(index), scale, scale, ey, ty);
				drawWithMatrix(canvas, m, bitmaps.get(index));
			} else if (fraction < progress[1]) {
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;

				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);

				float ff = (fraction - progress[0]) / (progress[1] - progress[0]);
				// Bounce heights are fractions of the line's scaled height and decay in pairs of
				// 20%, 10% and 5%. Each pair is passed as (0, h) and then (h, 0); a scaled height
				// of 100 gives 20, 10 and 5.
				float h = scales.get(index) * bitmaps.get(index).getHeight() * 0.2f;
				drawBounce(canvas, ff, bitmaps.get(index), 0, h, m);
			} else if (fraction < progress[2]) {
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;

				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);

				float ff = (fraction - progress[1]) / (progress[2] - progress[1]);
				float h = scales.get(index) * bitmaps.get(index).getHeight() * 0.2f;
				drawBounce(canvas, ff, bitmaps.get(index), h, 0, m);
			} else if (fraction < progress[3]) {
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;

				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);

				float ff = (fraction - progress[2]) / (progress[3] - progress[2]);
				float h = scales.get(index) * bitmaps.get(index).getHeight() * 0.1f;
				drawBounce(canvas, ff, bitmaps.get(index), 0, h, m);
			} else if (fraction < progress[4]) {
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;

				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);

				float ff = (fraction - progress[3]) / (progress[4] - progress[3]);
				float h = scales.get(index) * bitmaps.get(index).getHeight() * 0.1f;
				drawBounce(canvas, ff, bitmaps.get(index), h, 0, m);
			} else if (fraction < progress[5]) {
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;

				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);

				float ff = (fraction - progress[4]) / (progress[5] - progress[4]);
				float h = scales.get(index) * bitmaps.get(index).getHeight() * 0.05f;
				drawBounce(canvas, ff, bitmaps.get(index), 0, h, m);
			} else {
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;

				Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);

				float ff = (fraction - progress[5]) / (progress[6] - progress[5]);
				float h = scales.get(index) * bitmaps.get(index).getHeight() * 0.05f;
				drawBounce(canvas, ff, bitmaps.get(index), h, 0, m);
			}

			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2;
			Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, m);

			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				matrix.preScale(1.5f, 1.5f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				if (fraction < progress[0]) {
					matrix = new Matrix();
					// Earlier lines grow from 1 to 1.5 over the first 40%: s = 0.5 × fraction, so
					// fraction 0.2 gives 0.1 / 0.4 + 1 = 1.25.
					float s = 0.5f * fraction;
					matrix.preScale(s / progress[0] + 1, s / progress[0] + 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index) * fraction / progress[0]);
				} else {
					matrix = new Matrix();
					matrix.preScale(1.5f, 1.5f, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index));
				}
			}

			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;

		case 10: {
			// As in type 4, the previous line's stored resting matrix must already exist; its
			// mapped bounds set the pivot for the earlier lines' rotation.
			RectF rect = new RectF(0, 0, bitmaps.get(prevIndex).getWidth(), bitmaps.get(prevIndex).getHeight());
			this.matrices.get(prevIndex).mapRect(rect);

			// With no breakpoints, the centre x moves along fraction from the canvas middle to the
			// rest centre. The line stays on the middle row, and both scales grow as fraction ×
			// scale.
			float ex = canvas.getWidth() / 2 + (offsetX + scales.get(index) * bitmaps.get(index).getWidth()  / 2f - canvas.getWidth() / 2) * fraction;
			float ey = canvas.getHeight() / 2;
			float scale = scales.get(index);
			Matrix m = makeCenteredMatrix(bitmaps.get(index), fraction * scale, scale * fraction, ex, ey);
			drawWithMatrix(canvas, m, bitmaps.get(index));

			ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			ey = canvas.getHeight() / 2;
			Matrix m2 = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, m2);

			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				// Earlier lines rotate by up to 90 degrees (90 × fraction outside preview) about a
				// point 1.1 canvas widths across and one previous-line height above that line's
				// top. With canvas width 1080, for example, the pivot x is 1188.
				matrix.postRotate(90, canvas.getWidth() * 1.1f, rect.top - rect.height());
			} else {
				matrix = new Matrix();
				matrix.postRotate(90 * fraction, canvas.getWidth() * 1.1f, rect.top - rect.height());
			}
			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;

		case 11: {
			// Type 11 draws the same entrance as type 1 but leaves the previous line's matrices
			// entry unchanged; it only lifts the earlier lines.
			Float progress[] = { 0.5f, 0.6f, 0.7f, 0.8f, 1f };
			if (fraction < progress[0]) {
				float ff = fraction / progress[0];
				float sx = offsetX + scales.get(index) * bitmaps.get(index).getWidth();
				float ex = sx + (offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f - sx) * ff;
				float sy = canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight();
				float ey = sy + (canvas.getHeight() / 2 - sy) * ff;
				float scale = scales.get(index) * ff;
				drawScaledAt(canvas, bitmaps.get(index), scale, scales.get(index), ex, ey);
			} else if (fraction < progress[1]) {
				float ff = (fraction - progress[0]) / (progress[1] - progress[0]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 0, 30, matrix, false);
			} else if (fraction < progress[2]) {
				float ff = (fraction - progress[1]) / (progress[2] - progress[1]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 30, 0, matrix, false);
			} else if (fraction < progress[3]) {
				float ff = (fraction - progress[2]) / (progress[3] - progress[2]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 0, 30, matrix, false);
			} else {
				float ff = (fraction - progress[3]) / (1 - progress[3]);
				float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
				float ey = canvas.getHeight() / 2;
				Matrix matrix = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
				drawFlipY(canvas, ff, bitmaps.get(index), 30, 0, matrix, false);
			}

			float ex = offsetX + scales.get(index) * bitmaps.get(index).getWidth() / 2f;
			float ey = canvas.getHeight() / 2;

			Matrix m = makeCenteredMatrix(bitmaps.get(index), scales.get(index), ex, ey);
			matrices.put(index, m);

			Matrix matrix;
			if (preview) {
				matrix = new Matrix();
				matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
				matrix.postTranslate(0, -gapHeight(index));
			} else {
				// The lift reaches gapHeight(index) at fraction 0.5 and then holds until the
				// line's span ends.
				if (fraction < progress[0]) {
					matrix = new Matrix();
					matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index) * fraction / progress[0]);
				} else {
					matrix = new Matrix();
					matrix.preScale(1, 1, offsetX, canvas.getHeight() / 2 + scales.get(index) * bitmaps.get(index).getHeight() / 2f);
					matrix.postTranslate(0, -gapHeight(index));
				}
			}

			frameMatrices.put(index, matrix);
			drawUpTo(canvas, index);
		}
		break;
		}
	}
}
