/*
 * Hosts a gesture-driven image view and a crop overlay, both inflated from one layout, and links
 * them when a bitmap is set. The aspect passed at construction is kept and reapplied by resetCrop,
 * while setAspect changes only the overlay. The two width and height pairs are plain holders that
 * callers fill: resetCrop copies the origin size into the image size.
 */
package com.dalmeren.gif.subview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.alexvasilkov.gestures.commons.CropAreaView;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.dalmeren.ui.R;
import com.dalmeren.util.BitmapUtils;

public class CropImageView extends FrameLayout {

    GestureImageView imageView;
    CropAreaView cropAreaView;

    // 原始宽高
    private int originWidth;
    private int originHeight;

    // 图片宽高, 重置裁剪时恢复为原始宽高
    private int imageWidth;
    private int imageHeight;
    /**
     * Always overwritten by initView, which every constructor calls, so the 1 here is never what
     * the overlay sees.
     */
    private float aspect = 1;

    public CropImageView(@NonNull Context context) {
        // Passing 1 gives a square crop by default.
        this(context, 1);
    }

    public CropImageView(@NonNull Context context, float aspect) {
        super(context);
        initView(context, aspect);
    }

    public void initView(Context context, float aspect) {
        this.aspect = aspect;

        inflate(context, R.layout.layout_gif_image_edit, this);
        imageView = findViewById(R.id.image_crop_viewer);
        cropAreaView = findViewById(R.id.image_crop_area);
        // The aspect is applied to the overlay and also saved, so resetCrop can return to it.
        cropAreaView.setRulesCount(1, 1);
        cropAreaView.setAspect(aspect);
    }

    public CropAreaView getCropAreaView() {
        return cropAreaView;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public GestureImageView getImageView() {
        return imageView;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    /**
     * The saved aspect is not changed, so a later resetCrop goes back to the aspect from
     * construction.
     */
    public void setAspect(float aspect) {
        cropAreaView.setAspect(aspect);
        cropAreaView.setRounded(false);
        cropAreaView.update(true);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageDrawable(BitmapUtils.toDrawable(getContext(), bitmap));
        // The overlay is attached only after the new drawable is in place, so it works with the
        // current image.
        cropAreaView.setImageView(imageView);
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }



    /**
     * If the origin setters were never called, image width and height both become 0 here.
     */
    public void resetCrop() {
        cropAreaView.setAspect(aspect);
        cropAreaView.setRounded(false);
        cropAreaView.update(true);
        setImageWidth(originWidth);
        setImageHeight(originHeight);
    }
}
