/*
 * Static bitmap helpers that save a bitmap to a file and queue it for media scanning, read image
 * dimensions and EXIF rotation, pick a subsampling factor, decode a file downsampled, upright and
 * fitted to limits, and apply a box blur. loadScaledBitmap chains the others: it reads the stored
 * size through getImageSize, swaps it for a quarter-turn EXIF rotation, turns a pixel budget into
 * a sample size through calculateSampleSize and computeSampleSize, then decodes, rotates and
 * scales. blur runs boxBlurPass twice over two int buffers, writing transposed output so one
 * routine handles both rows and columns. All state is local to each call.
 */
package com.dalmeren.picture.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalmeren.ui.DalmerenUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils2 {
    public static String saveBitmap(
            @Nullable File file,
            @Nullable Bitmap bitmap, @NonNull Bitmap.CompressFormat format, int quality) {
        // A null file gives null; a null bitmap also deletes any existing file at that path before
        // returning null.
        if (file == null) return null;

        if (bitmap == null) {
            file.delete();
            return null;
        }
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // compress reports whether encoding succeeded; quality goes to the encoder, which
            // ignores it for lossless formats such as PNG.
            boolean completed = bitmap.compress(format, quality, fos);
            fos.flush();
            // Only a successful encode asks the media scanner to index the file and returns its
            // absolute path; a false result returns null.
            if (completed) {
                scanFile(file.getAbsolutePath());
                return file.getAbsolutePath();
            }
            else {
                return null;
            }
        }
        catch (IOException ignored) {
            // A write failure deletes the partly written file.
            file.delete();
            return null;
        }
        finally {
            // The stream is closed on every path, and errors from close are swallowed so they
            // can't replace the return value.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Gives the dimensions as stored in the file, without applying EXIF rotation.
     */
    public static ImageSize getImageSize(@Nullable String path) {
        return readImageSize(path, true);
    }

    /**
     * Single-path form of scanFiles with no completion callback.
     */
    public static void scanFile(String path) {
        scanFiles(new String[]{path}, null);
    }

    // Up to 8 the sample size is rounded up to a power of two, above that to a multiple of 8.
    public static int calculateSampleSize(ImageSize imageSize, int minSize, int maxAreaPixels) {
        // For example a raw factor of 3 becomes 4 (t goes 1, 2, 4) and 11 becomes 16 through (11 +
        // 7) / 8 * 8; a raw factor of 1 or less leaves t at 1.
        int sampleSize = computeSampleSize(imageSize, minSize, maxAreaPixels);
        if (sampleSize <= 8) {
            int t = 1;
            while (t < sampleSize) {
                t <<= 1;
            }
            sampleSize = t;
        }
        else {
            sampleSize = (sampleSize + 7) / 8 * 8;
        }
        return sampleSize;
    }

    public static ImageSize readImageSize(@Nullable String path, boolean ignoreRotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // With inJustDecodeBounds only the header is read: decodeFile returns no pixels but fills
        // outWidth and outHeight, which are -1 when the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        ImageSize imageSize = new ImageSize(options.outWidth, options.outHeight);
        // When rotation is honoured, a 90 or 270 degree EXIF turn swaps the sides so the size
        // matches the upright image.
        if (!ignoreRotation) {
            int rotation = readExifRotation(path);
            if (rotation == 90 || rotation == 270) {
                imageSize.setWidth(options.outHeight);
                imageSize.setHeight(options.outWidth);
            }
        }
        return imageSize;
    }

    /**
     * Maps the EXIF orientation tag to the degrees needed to show the image upright. Only the
     * three pure rotations give 90, 180 or 270; normal, mirrored or transposed orientations, a
     * missing tag and read errors all give 0.
     */
    public static int readExifRotation(@Nullable String path) {
        int orientation = 1;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException ignored) {
            // IO error
        }
        return 0;
    }

    /**
     * Returns null when decoding fails. maxPixels bounds the decoded area through the sample size
     * alone; maxWidth and maxHeight, where positive, then fit the result with a further matrix
     * scale that keeps the aspect ratio.
     */
    @Nullable
    public static Bitmap loadScaledBitmap(@Nullable String path, int maxPixels, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // After the swap below, imageSize holds the upright size; it drives the sample size and
        // the limit check, while the final scale uses the decoded bitmap's own dimensions.
        ImageSize imageSize = getImageSize(path);
        int rotation = BitmapUtils2.readExifRotation(path);
        if (rotation == 90 || rotation == 270) {
            int temp = imageSize.getWidth();
            imageSize.setWidth(imageSize.getHeight());
            imageSize.setHeight(temp);
        }

        // minSize -1 turns off the minimum-side bound, so only maxPixels decides the factor.
        int inSampleSize = calculateSampleSize(imageSize, -1, maxPixels);
        options.inSampleSize = inSampleSize;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        if (bitmap == null) {
            return null;
        }

        // Rotating through a matrix returns a new bitmap, with sides swapped for 90 and 270.
        if (rotation == 90 || rotation == 180 || rotation == 270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }

        if (maxWidth > 0 || maxHeight > 0) {
            // A non-positive limit is replaced by the upright image's side, so only the other
            // limit constrains.
            if (maxWidth <= 0) {
                maxWidth = imageSize.getWidth();
            }
            if (maxHeight <= 0) {
                maxHeight = imageSize.getHeight();
            }
            // For a 4000 by 3000 upright image with maxWidth 1000 and maxHeight 0, maxHeight
            // becomes 3000 and scale is ceil(max(4, 1)) = 4; with inSampleSize 2 the 2000 by 1500
            // bitmap is then scaled by min(0.5, 2) to 1000 by 750.
            float scale = (float) Math.ceil(Math.max(
                    (double) imageSize.getWidth() / maxWidth,
                    (double) imageSize.getHeight() / maxHeight));
            // Extra scaling happens only when the limits demand more reduction than subsampling
            // already gave.
            if (scale > 1 && scale > inSampleSize) {
                float widthScale = (float) maxWidth / (float) bitmap.getWidth();
                float heightScale = (float) maxHeight / (float) bitmap.getHeight();
                float fScale = Math.min(widthScale, heightScale);
                Matrix matrix = new Matrix();
                matrix.postScale(fScale, fScale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
        }
        return bitmap;
    }


    /**
     * lowerBound is the smallest uniform factor s with (w / s) * (h / s) within maxPixels, e.g.
     * 4000 by 3000 with 1,000,000 gives ceil(sqrt(12)) = 4. upperBound is the largest factor that
     * keeps both sides at least minSide, or 128 when no minimum is set.
     */
    private static int computeSampleSize(ImageSize imageSize, int minSide, int maxPixels) {
        double w = imageSize.getWidth();
        double h = imageSize.getHeight();

        int lowerBound;
        if (maxPixels <= 0) {
            lowerBound = 1;
        }
        else {
            lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxPixels));
        }

        int upperBound;
        if (minSide <= 0) {
            upperBound = 128;
        }
        else {
            double side = minSide;
            upperBound = (int) Math.min(Math.floor(w / side), Math.floor(h / side));
        }

        // If the bounds conflict the pixel budget wins; otherwise no limits give 1, no minSide
        // gives lowerBound, and a set minSide gives the largest factor it allows.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxPixels <= 0 && minSide <= 0) {
            return 1;
        }
        if (minSide <= 0) {
            return lowerBound;
        }
        return upperBound;
    }

    /**
     * Blur with the default radius of 8.
     */
    public static Bitmap blur(Bitmap sentBitmap) {
        return blur(sentBitmap, 8);
    }

    /**
     * Returns a new ARGB_8888 bitmap and leaves the input untouched, using two int buffers of w *
     * h pixels. After the second pass pix again holds the result in the original orientation.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        int[] pix2 = new int[w * h];
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // One pass blurs horizontally then vertically; a larger count repeats both steps.
        int passes = 1;
        for (int c = 0; c < passes; c++) {
            // each pass writes its result transposed, so the second one blurs the columns
            boxBlurPass(pix, pix2, w, h, radius);
            boxBlurPass(pix2, pix, h, w, radius);
        }

        blurred.setPixels(pix, 0, w, 0, 0, w, h);

        return blurred;
    }

    // Box blur along each row of in; the result is stored transposed in out.
    private static void boxBlurPass(int[] in, int[] out, int width, int height, int radius) {
        int wm = width - 1;
        int div = radius * 2 + 1;

        // dv turns a channel sum into its average without a division per pixel: div values of at
        // most 255 sum below 256 * div. With radius 8, div is 17 and the table has 4352 entries.
        int[] dv = new int[256 * div];
        for (int i = 0; i < 256 * div; i++) {
            dv[i] = (i / div);
        }

        int p = 0;
        for (int y = 0; y < height; y++) {
            int bsum = 0;
            int gsum = 0;
            int rsum = 0;
            int asum = 0;
            // The first window is centred on x = 0; indices outside the row clamp to its ends, so
            // edge pixels count repeatedly.
            for (int i = -radius; i <= radius; i++) {
                int pi = in[clamp(i, 0, wm) + p];
                asum += (pi >> 24) & 0xff;
                rsum += (pi >> 16) & 0xff;
                gsum += (pi >> 8) & 0xff;
                bsum += (pi & 0xff);
            }
            // yi starts at y and steps by height, so pixel x of row y lands at out[x * height +
            // y].
            for (int x = 0, yi = y; x < width; x++, yi += height) {
                out[yi] = dv[asum] << 24
                        | dv[rsum] << 16
                        | dv[gsum] << 8
                        | dv[bsum];

                // slide the box: add the entering pixel, remove the leaving one
                int nextPixelIndex = x + radius + 1;
                // Both indices clamp to the row, matching the edge repetition of the first window.
                nextPixelIndex = nextPixelIndex > wm ? wm : nextPixelIndex;
                int removePixelIndex = x - radius;
                removePixelIndex = removePixelIndex < 0 ? 0 : removePixelIndex;
                int nextPixel = in[nextPixelIndex + p];
                int removePixel = in[removePixelIndex + p];

                // Alpha is shifted and masked before subtracting because the top byte would make a
                // masked int negative.
                asum += ((nextPixel >> 24) & 0xff) - ((removePixel >> 24) & 0xff);
                // Red and green subtract the masked values before shifting; the difference is an
                // exact multiple of the channel unit, so the shift gives the signed change.
                rsum += ((nextPixel & 0xff0000) - (removePixel & 0xff0000)) >> 16;
                gsum += ((nextPixel & 0x00ff00) - (removePixel & 0x00ff00)) >> 8;
                bsum += (nextPixel & 0xff) - (removePixel & 0xff);
            }
            // p moves to the start of the next input row.
            p += width;
        }
    }

    /**
     * Clamps an input value to a range between the lower and upper value. That is, if the value is less than the lower value then the lower value is returned.
     * If the value is greater than the upper value then the upper value is returned.
     * Otherwise the value is returned.
     *
     * @param value the input value to clamp
     * @param lower the lower limit for the value
     * @param upper the upper limit for the value
     * @return the clamped value
     */
    private static int clamp(int value, int lower, int upper) {
        if (value < lower) {
            return lower;
        }
        if (value > upper) {
            return upper;
        }
        return value;
    }

    /**
     * Null MIME types let the scanner infer types from file extensions, and the listener may be
     * null. Any exception from the request is swallowed, so scanning never disrupts the caller.
     */
    public static void scanFiles(String[] filePaths, @Nullable MediaScannerConnection.OnScanCompletedListener listener) {
        try {
            MediaScannerConnection.scanFile(DalmerenUI.getContext(), filePaths,
                    null, listener
            );
        }
        catch (Exception e) {}
    }

}
