package app.anim.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Helpers shared by the caption drawers and draw-pad views: typefaces loaded from font files
 * (cached per path), character classes, touch geometry and bitmap loading.
 */
public class FontLoader {

    /**
     * Never cleared, so each distinct font path keeps its Typeface for the life of the process. It
     * is read and written only inside the synchronized load.
     */
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * Typeface of the font file at path; an empty path or a missing file gives the default face.
     */
    public static synchronized Typeface load(String path) {
        // Checked before the cache, so a file deleted after loading falls back to the default face
        // rather than the cached one.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = sTypefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromFile(path);
            sTypefaces.put(path, typeface);
        }
        return typeface;
    }

    public static Typeface loadTypeface(String path) {
        return load(path);
    }

    public static Typeface getTypeface(String path) {
        return load(path);
    }

    /**
     * True for a character that stands alone; false for the first half of a surrogate pair (an
     * emoji, say), which is drawn together with the char after it.
     */
    public static boolean isBasicChar(char c) {
        return !Character.isHighSurrogate(c);
    }

    public static boolean isWideChar(char c) {
        return isBasicChar(c);
    }

    /**
     * Angle in radians of (x, y) seen from (centerX, centerY), as Math.atan2 gives it.
     */
    public static double angleOf(float x, float y, float centerX, float centerY) {
        // Result lies in (-π, π]. Screen y grows downwards, so angles increase clockwise.
        return Math.atan2(y - centerY, x - centerX);
    }

    public static double angleRadians(float x, float y, float centerX, float centerY) {
        return angleOf(x, y, centerX, centerY);
    }

    /**
     * Rotates point by radians around center (positive turns clockwise on screen).
     */
    public static Point rotatePoint(Point point, Point center, double radians) {
        double dx = point.x - center.x;
        double dy = point.y - center.y;
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Rounded to the nearest pixel, e.g. (10, 0) turned by π/2 about (0, 0) gives (0, 10).
        int x = (int) Math.round(center.x + dx * cos - dy * sin);
        int y = (int) Math.round(center.y + dx * sin + dy * cos);
        return new Point(x, y);
    }

    /**
     * Copy of rect moved by (dx, dy).
     */
    public static RectF translateRect(RectF rect, float dx, float dy) {
        // Copied first so the caller's rect is left where it was.
        RectF result = new RectF(rect);
        result.offset(dx, dy);
        return result;
    }

    /**
     * Bitmap of width x height filled with color ("#rrggbb"); null when no colour is set.
     */
    public static Bitmap createColorBitmap(int width, int height, String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        new Canvas(bitmap).drawColor(Color.parseColor(color));
        return bitmap;
    }

    public static Bitmap createBackgroundBitmap(int width, int height, String color) {
        return createColorBitmap(width, height, color);
    }

    /**
     * Decodes the image file, subsampled by a power of two while it stays at least reqWidth x
     * reqHeight; null when the file can't be decoded.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass fills only outWidth/outHeight, so the sample size is chosen before any pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Context context, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // Doubles while the next halving still meets both minimums. For 4000x3000 with 1000x1000
        // asked: 2000x1500 passes, 1000x750 fails, so sample is 2. An unreadable file leaves
        // outWidth at -1 and sample at 1.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Copy of bitmap scaled by factor in both directions.
     */
    public static Bitmap scale(Bitmap bitmap, float factor) {
        // Sizes are rounded; a factor that brings a side to 0 makes createScaledBitmap throw.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor), Math.round(bitmap.getHeight() * factor), true);
    }
}
