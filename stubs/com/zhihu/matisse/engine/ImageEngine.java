// Stand-in for the Matisse media picker (not served by the registry): how a picker page loads its
// thumbnails and images.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** Loads a still thumbnail. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Loads a still thumbnail of a GIF. */
    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Loads an animated GIF at full size. */
    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /** Loads an image at full size. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
