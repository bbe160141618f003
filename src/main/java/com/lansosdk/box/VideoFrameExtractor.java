/*
 * Gives the displayed size of an image file and decodes it into an upright Bitmap. For .jpg or
 * .jpeg paths, the constructor reads the size and orientation from EXIF and swaps width and height
 * for 90 and 270 degrees. Other files get their size from LayerShader. getBitmap decodes lazily,
 * applies the EXIF rotation and caches the result until it is recycled.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public final class VideoFrameExtractor {

    private Bitmap bitmap;
    private String path;
    private int width, height;
    private int rawWidth, rawHeight;
    private int rotation = 0;

    public VideoFrameExtractor(String filePath) {

        path = filePath;

        String s="";
        if(filePath != null)
        {
            // The extension is the text after the last '.', compared without case, so photo.JPG
            // counts; a path with no '.' is not read as JPEG.
            int k = filePath.lastIndexOf('.');
            if(k >= 0)
            {
                s = filePath.substring(k + 1);
            }
        }

        if("jpg".equalsIgnoreCase(s) || "JPEG".equalsIgnoreCase(s))
        {
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If EXIF cannot be opened, rotation stays 0 and both sizes stay 0.
            if(exifInterface != null)
            {
                // A missing size tag leaves that raw size at 0.
                rawWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                rawHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
                {
                    rotation = 90;
                }
                else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
                {
                    rotation = 180;
                }
                else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
                {
                    rotation = 270;
                }
            }

            // For example, a 4000x3000 EXIF size with ROTATE_90 gives width 3000 and height 4000.
            if(rotation == 90 || rotation == 270)
            {
                width = rawHeight;
                height = rawWidth;
            }
            else
            {
                width = rawWidth;
                height = rawHeight;
            }

        }
        else
        {
            width = LayerShader.getImageWidth(filePath);
            height = LayerShader.getImageHeight(filePath);
        }
    }

    public Bitmap getBitmap() {

        // make sure not recycled
        synchronized (this) {
            // Checked under this object's lock, so concurrent callers decode only once while the
            // cached bitmap is valid.
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            } else {
                if (path != null) {

                    bitmap = BitmapFactory.decodeFile(path);

                    // rotation is only non-zero for JPEG files; the rotated copy replaces the
                    // decoded bitmap, which is recycled.
                    if(rotation != 0)
                    {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        Bitmap tempOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmap.recycle();
                        bitmap = tempOut;
                    }
                    return bitmap;

                } else {
                    return null;
                }
            }
        }
    }

}
