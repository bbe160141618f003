package com.valnero.animation.widget.handdraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an SVG file for the hand-drawn widget: its outlines as separate strokes, to be drawn
 * gradually with the source paint, and the finished picture in its own colours.
 */
public class SvgUtils {

    /**
     * One stroke of the picture, with its measure for drawing part of it.
     */
    public static class SvgPath {
        public Path path;
        public Paint paint;
        public PathMeasure measure;
        public float length;

        public SvgPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
            // Open paths are measured as they stand, not closed, so the length matches the stroke
            // as drawn.
            this.measure = new PathMeasure(path, false);
            this.length = measure.getLength();
        }
    }

    /**
     * Paint of the strokes; the caller may style it until getPathsForViewport runs.
     */
    public Paint mSourcePaint;
    public SVG mSvg;

    public SvgUtils(Paint sourcePaint) {
        mSourcePaint = sourcePaint;
    }

    /**
     * A missing or unreadable file leaves nothing loaded: no strokes, an empty view box.
     */
    public void load(String filePath) {
        mSvg = null;
        // Try-with-resources closes the stream on both success and failure.
        try (InputStream in = new FileInputStream(filePath)) {
            mSvg = SVG.getFromInputStream(in);
        } catch (IOException | SVGParseException e) {
            e.printStackTrace();
            return;
        }
        // 没有 viewBox 时按文档宽高, 以便缩放到任意区域
        if (mSvg.getDocumentViewBox() == null && mSvg.getDocumentWidth() > 0 && mSvg.getDocumentHeight() > 0) {
            mSvg.setDocumentViewBox(0, 0, mSvg.getDocumentWidth(), mSvg.getDocumentHeight());
        }
    }

    public RectF getViewBox() {
        if (mSvg == null || mSvg.getDocumentViewBox() == null) {
            return new RectF();
        }
        return mSvg.getDocumentViewBox();
    }

    /**
     * Draws the whole picture, filled and in its own colours, fitted into width x height.
     */
    public void drawSvgAfter(Canvas canvas, int width, int height) {
        if (mSvg != null) {
            mSvg.renderToCanvas(canvas, new RectF(0, 0, width, height));
        }
    }

    /**
     * The picture's outlines fitted into width x height, in drawing order, one entry per contour,
     * all with the source paint.
     */
    public List<SvgPath> getPathsForViewport(final int width, final int height) {
        final List<SvgPath> paths = new ArrayList<>();
        if (mSvg == null) {
            return paths;
        }
        // The recorder has no bitmap. It catches the geometry the renderer passes to drawPath
        // instead of pixels, and reports the viewport size as its own.
        Canvas recorder = new Canvas() {
            // 同一图形的填充和描边只取一次
            private Path mLast;

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                // This compares by reference and only against the previous call, so the fill and
                // then the stroke of one shape are taken once.
                if (path == mLast) {
                    return;
                }
                mLast = path;
                Path placed = new Path();
                // The current matrix holds the view-box fit and any group transforms, so the
                // stored path is in viewport pixels.
                path.transform(getMatrix(), placed);
                PathMeasure measure = new PathMeasure(placed, false);
                // The measure starts on the first contour, so a do-while is needed. Contours of
                // zero length are skipped, and each kept one starts with its own moveTo.
                do {
                    Path contour = new Path();
                    if (measure.getLength() > 0 && measure.getSegment(0, measure.getLength(), contour, true)) {
                        paths.add(new SvgPath(contour, mSourcePaint));
                    }
                } while (measure.nextContour());
            }
        };
        mSvg.renderToCanvas(recorder, new RectF(0, 0, width, height));
        return paths;
    }
}
