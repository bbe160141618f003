package com.dalmeren.common.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Glide-based image loader that Matisse calls for thumbnails and previews.
 */
public class GlideImageEngine implements ImageEngine {

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.e(context)
                .e()
                .a(uri)
                .a(new RequestOptions().a(resizeX, resizeY).a(Priority.HIGH).e())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.e(context)
                .a(uri)
                .a(new RequestOptions().a(resizeX, resizeY).a(Priority.HIGH).e())
                .a(imageView);
    }


    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.e(context).c()
                .a(uri)
                .a(new RequestOptions().a(resize, resize)
                        .a(placeholder)
                        .b())
                .a(imageView);
    }

    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.e(context).c()
                .a(uri)
                .a(new RequestOptions().a(resize, resize)
                        .a(placeholder)
                        .b())
                .a(imageView);
    }
}
