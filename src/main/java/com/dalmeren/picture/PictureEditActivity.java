/*
 * Edits a picture in steps (crop, mosaic, filter) and saves the result as PNG. Each start method
 * first calls cancel to tear down the previous step, then sets mode and prepares its view. confirm
 * applies the pending step to picture according to mode and then cancels. Only confirm and save
 * read picture as a result, and each confirm replaces it. The filter step swaps CropImageView for
 * PicFilterView, so onPause and onResume are forwarded to it only while mode is MODE_FILTER.
 */
package com.dalmeren.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.effect.subviews.ImageFilterView;
import com.dalmeren.picture.bitmap.BitmapUtils2;
import com.dalmeren.picture.view.CropHelper;
import com.dalmeren.picture.view.CropImageView;
import com.dalmeren.picture.view.MosaicView;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.PicFilterView;

import java.io.File;

/**
 * 图片编辑：裁剪、马赛克、滤镜，每一步按"确定"后作用到图片上，最后保存成PNG
 */
public class PictureEditActivity extends BaseActivity {

    /**
     * Only one step is active at a time; MODE_NONE means the plain picture is shown.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_CROP = 1;
    private static final int MODE_MOSAIC = 2;
    private static final int MODE_FILTER = 3;

    /** 滤镜列表(ImageFilterView)的每一项在滤镜预览(PicFilterView)里的名字 */
    private static final String[] FILTER_NAMES = {"无", "美颜", "1AMARO", "2RISE", "3HUDSON", "4XPROII", "5SIERRA", "6LOMOFI",
            "7EARLYBIRD", "8SUTRO", "9TOASTER", "10BRANNAN", "11INKWELL", "12WALDEN", "13HEFE", "14VALENCIA", "15NASHVILLE",
            "17LORDKELVIN", "16If1977"};

    private CropImageView imageView;
    private PicFilterView filterView;
    private FrameLayout menuLayout;
    private MosaicView mosaicView;
    /**
     * Replaced on each confirmed step; it is what is displayed, edited and saved.
     */
    private Bitmap picture;
    private int mode = MODE_NONE;

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, PictureEditActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_edit);
    }

    @Override
    protected void initViews() {
        setTitleBar("图片编辑", true).setRightText("保存", v -> save());
        imageView = findViewById(R.id.pictureImage);
        filterView = findViewById(R.id.pictureFilterView);
        menuLayout = findViewById(R.id.pictureMenuLayout);
        // The file comes from the "path" extra given to start.
        picture = BitmapUtils2.loadScaledBitmap(getIntent().getStringExtra("path"), 4096 * 4096, 4096, 4096);
        imageView.setImageBitmap(picture);

        findViewById(R.id.pictureCropButton).setOnClickListener(v -> startCrop());
        findViewById(R.id.pictureMosaicButton).setOnClickListener(v -> startMosaic());
        findViewById(R.id.pictureFilterButton).setOnClickListener(v -> startFilter());
        findViewById(R.id.pictureDoneButton).setOnClickListener(v -> confirm());
    }

    /**
     * 裁剪框从图片四周各缩进十分之一开始
     */
    private void startCrop() {
        // Closes any earlier step first so only one editor is attached to the image.
        cancel();
        mode = MODE_CROP;
        int width = picture.getWidth();
        int height = picture.getHeight();
        imageView.setImageRect(new Rect(0, 0, width, height));
        // A 1000 x 800 picture starts with the crop box at (100, 80, 900, 720).
        imageView.setCropHelper(new CropHelper(imageView, width, height, new RectF(width / 10f, height / 10f, width * 9 / 10f, height * 9 / 10f)));
        imageView.setEnabled(true);
    }

    /**
     * 方格边长取图片短边的三十分之一
     */
    private void startMosaic() {
        cancel();
        mode = MODE_MOSAIC;
        // A 1200 x 900 picture gets 900 / 30 = 30 px cells; a picture under 30 px on its short
        // side would give 0, so the size is raised to 1.
        mosaicView = new MosaicView(imageView, picture, Math.max(1, Math.min(picture.getWidth(), picture.getHeight()) / 30));
        imageView.setMosaicView(mosaicView);
    }

    private void startFilter() {
        cancel();
        mode = MODE_FILTER;
        ImageFilterView filterList = new ImageFilterView(this, 0);
        // Each tap previews one filter; the picture does not change until confirm.
        filterList.setListener((position, multi) -> filterView.setFilter(FILTER_NAMES[position]));
        menuLayout.addView(filterList);
        // The filter preview replaces the image view until cancel.
        imageView.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
        filterView.setBitmap(picture);
        // Started at once because the activity is already resumed.
        filterView.onActivityResume();
    }

    /**
     * 把当前这一步作用到图片上
     */
    private void confirm() {
        // In MODE_NONE confirm does nothing.
        switch (mode) {
            case MODE_CROP:
                Bitmap cropped = crop(picture, imageView.getCropRatioRect());
                // When the crop box misses the picture, picture is kept and the step still ends.
                if (cropped == null) {
                    showToast("裁剪框不在图片上");
                } else {
                    picture = cropped;
                }
                cancel();
                break;
            case MODE_MOSAIC:
                picture = mosaicView.getBitmap();
                cancel();
                break;
            case MODE_FILTER:
                // The exported bitmap is applied on the UI thread and the step ends only then, so
                // mode stays MODE_FILTER until the export returns.
                filterView.exportBitmap(bitmap -> runOnUiThread(() -> {
                    picture = bitmap;
                    cancel();
                }));
                break;
        }
    }

    /**
     * 结束当前这一步，显示图片
     */
    private void cancel() {
        // Only the filter step owns the preview and the menu list, so only it needs them removed.
        if (mode == MODE_FILTER) {
            filterView.onActivityPause();
            filterView.setVisibility(View.GONE);
            menuLayout.removeAllViews();
        }
        // The crop state and mosaic overlay are always cleared, whichever step ran.
        imageView.resetCrop();
        imageView.setMosaicView(null);
        imageView.setVisibility(View.VISIBLE);
        // Shows the latest picture, so a confirmed step appears and a dropped one disappears.
        imageView.setImageBitmap(picture);
        mode = MODE_NONE;
    }

    /**
     * 按比例(相对图片宽高)裁剪；超出图片的部分不要，完全在图片外时返回null
     */
    static Bitmap crop(Bitmap picture, RectF ratio) {
        // Ratios are scaled by the picture size and rounded, e.g. (0.1, 0.1, 0.9, 0.9) on 1000 x
        // 800 gives (100, 80, 900, 720).
        Rect rect = new Rect(Math.round(ratio.left * picture.getWidth()), Math.round(ratio.top * picture.getHeight()),
                Math.round(ratio.right * picture.getWidth()), Math.round(ratio.bottom * picture.getHeight()));
        // intersect clips rect to the picture in place, e.g. a left of -200 becomes 0, and returns
        // false when there is no overlap.
        if (!rect.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
            return null;
        }
        // The new bitmap covers the clipped rectangle.
        return Bitmap.createBitmap(picture, rect.left, rect.top, rect.width(), rect.height());
    }

    private void save() {
        // Each save writes a new file named by the current millis, so earlier saves are kept.
        File file = new File(FileManager.get().getOutVideoPath("picture_" + System.currentTimeMillis() + ".png"));
        String path = BitmapUtils2.saveBitmap(file, picture, Bitmap.CompressFormat.PNG, 100);
        // saveBitmap returns null on failure; the screen stays open either way.
        showToast(path != null ? "图片已保存：" + path : "图片保存失败");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The filter preview is paused and resumed with the activity only while it is in use.
        if (mode == MODE_FILTER) {
            filterView.onActivityPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mode == MODE_FILTER) {
            filterView.onActivityResume();
        }
    }
}
