/*
 * Turns the picture paths from the intent into a looping GIF. The paths are loaded into the shared
 * `SelectedImages.images` list, and every screen action reads or updates that list by
 * `currentIndex`. The image, size and speed buttons each swap one panel into `menuLayout`. The
 * image panel also lays a crop view, shaped like the GIF, over the preview, and applying a crop
 * replaces that picture with the cropped bitmap. Generating renders each picture centred on a
 * black GIF-sized frame saved as a PNG, then runs ffmpeg through `VideoEditor` and reports the
 * output path or a failure.
 */
package com.dalmeren.gif;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.gif.data.SelectedImages;
import com.dalmeren.gif.model.ImageItem;
import com.dalmeren.gif.subview.CropImageView;
import com.dalmeren.gif.subview.SettingImageEditView;
import com.dalmeren.gif.subview.SettingResolutionView;
import com.dalmeren.gif.subview.SettingSpeedView;
import com.dalmeren.picture.bitmap.BitmapUtils2;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import rx.Observable;

/**
 * GIF制作：选好的图片按顺序做成GIF；可以逐张裁剪，设置尺寸和速度
 */
public class GifMakeActivity extends BaseActivity {

    /** 1倍速时每帧显示的毫秒数 */
    static final int FRAME_DELAY_MS = 500;

    private FrameLayout previewLayout;
    private ImageView previewImage;
    private FrameLayout menuLayout;
    private CropImageView cropView;
    /**
     * The GIF size defaults to 720x720. It changes only through the resolution panel and sets both
     * the frame size and the crop aspect.
     */
    private int width = 720;
    private int height = 720;
    /**
     * Speed multiplier chosen in the speed panel, which `frameDelay` turns into milliseconds per
     * frame.
     */
    private float speed = 1.0f;
    /**
     * Type last reported by the resolution panel, handed back as the selection the next time that
     * panel opens.
     */
    private int sizeIndex = 0;
    /**
     * Index into `SelectedImages.images` of the picture being previewed or cropped.
     */
    private int currentIndex = 0;

    /**
     * `paths` must be non-null and non-empty. `initViews` iterates over it, and `showPreview`
     * immediately reads index 0.
     */
    public static void start(Activity activity, ArrayList<String> paths) {
        Intent intent = new Intent(activity, GifMakeActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_make);
    }

    @Override
    protected void initViews() {
        setTitleBar("GIF制作", true).setRightText("生成", v -> makeGif());
        previewLayout = findViewById(R.id.gifPreviewLayout);
        previewImage = findViewById(R.id.gifPreviewImage);
        menuLayout = findViewById(R.id.gifMenuLayout);
        // The list is static and shared, so it is cleared first so that pictures from an earlier
        // session do not become frames.
        SelectedImages.images.clear();
        for (String path : getIntent().getStringArrayListExtra("paths")) {
            SelectedImages.images.add(new ImageItem(path));
        }
        showPreview();

        // The panel is shown before the crop view on purpose. `showMenu` calls `closeMenu`, which
        // removes any crop view, so creating the crop view first would throw it away.
        findViewById(R.id.gifImageButton).setOnClickListener(v -> {
            SettingImageEditView view = new SettingImageEditView(this, this::onImageSelected);
            view.setSelection(currentIndex);
            showMenu(view);
            showCrop();
        });
        findViewById(R.id.gifSizeButton).setOnClickListener(v -> {
            // Picking a size only stores it and leaves the menu open. Choosing an index closes it,
            // and a crop opened later uses the new aspect.
            SettingResolutionView view = new SettingResolutionView(this, new SettingResolutionView.ResolutionListener() {
                @Override
                public void onSizeSelected(int w, int h, int type) {
                    width = w;
                    height = h;
                    sizeIndex = type;
                }

                @Override
                public void onIndexSelected(int index) {
                    closeMenu();
                }
            });
            view.setSelection(sizeIndex);
            showMenu(view);
        });
        findViewById(R.id.gifSpeedButton).setOnClickListener(v -> {
            SettingSpeedView view = new SettingSpeedView(this, selected -> {
                speed = selected;
                closeMenu();
            });
            view.setSpeed(speed);
            showMenu(view);
        });
    }

    /**
     * 点图片换成裁剪这张图片，完成(-1)时按裁剪框裁下当前图片
     */
    private void onImageSelected(int index) {
        // Commits the crop of the picture currently shown before `currentIndex` moves, so choosing
        // another picture keeps the edit. An index of -1 means done.
        applyCrop();
        if (index >= 0) {
            currentIndex = index;
            showCrop();
        } else {
            closeMenu();
        }
    }

    private void showMenu(View view) {
        // Clearing first keeps at most one panel on screen. This also drops any crop view without
        // applying it.
        closeMenu();
        menuLayout.addView(view);
    }

    /**
     * Removes the crop overlay without cropping, then refreshes the preview so a picture cropped
     * earlier shows its new bitmap.
     */
    private void closeMenu() {
        menuLayout.removeAllViews();
        if (cropView != null) {
            previewLayout.removeView(cropView);
            cropView = null;
        }
        showPreview();
    }

    private void showPreview() {
        previewImage.setImageBitmap(frameBitmap(SelectedImages.images.get(currentIndex)));
    }

    /**
     * 当前图片放进宽高比和GIF一样的裁剪框
     */
    private void showCrop() {
        Bitmap bitmap = frameBitmap(SelectedImages.images.get(currentIndex));
        // The multiplication by `1f` avoids integer division. For example, 720x1280 gives a ratio
        // of 0.5625 rather than 0.
        cropView = new CropImageView(this, width * 1f / height);
        cropView.setOriginWidth(bitmap.getWidth());
        cropView.setOriginHeight(bitmap.getHeight());
        cropView.setImageWidth(bitmap.getWidth());
        cropView.setImageHeight(bitmap.getHeight());
        cropView.setBitmap(bitmap);
        previewLayout.addView(cropView);
    }

    private void applyCrop() {
        if (cropView != null) {
            // `crop()` may return null. In that case the picture stays as it was, but the overlay
            // is still removed.
            Bitmap cropped = cropView.getImageView().crop();
            if (cropped != null) {
                // `setBitmap` switches the item to the bitmap type, so `frameBitmap` and `encode`
                // use the cropped picture from now on.
                SelectedImages.images.get(currentIndex).setBitmap(cropped);
            }
            previewLayout.removeView(cropView);
            cropView = null;
        }
    }

    private static Bitmap frameBitmap(ImageItem item) {
        if (item.getType() == ImageItem.TYPE_FILE) {
            // File pictures are decoded again on every call, with limits of 1920 passed to
            // `BitmapUtils2`. Cropped pictures return the bitmap held in memory.
            return BitmapUtils2.loadScaledBitmap(item.getPath(), 1920 * 1920, 1920, 1920);
        }
        return item.getBitmap();
    }

    /**
     * 每帧显示的毫秒数：速度越快越短，2倍速时一半
     */
    static int frameDelay(float speed) {
        // Milliseconds per frame: a speed of 1 gives 500, 2 gives 250, and 0.75 gives
        // round(666.67) = 667. Speed must be positive, because 0 divides to infinity, which rounds
        // to `Integer.MAX_VALUE`.
        return Math.round(FRAME_DELAY_MS / speed);
    }

    private void makeGif() {
        // The dialog is dismissed in both the success and the error callback, so it never stays up
        // after encoding ends.
        showProgressDialog("生成中");
        ObservableDecorator.decorate(Observable.<String>create(subscriber -> {
            String result;
            // Any throwable from encoding, including out-of-memory, goes to `onError` so that the
            // error callback still runs.
            try {
                result = encode();
            } catch (Throwable e) {
                subscriber.onError(e);
                return;
            }
            subscriber.onNext(result);
            subscriber.onCompleted();
        })).subscribe(path -> {
            dismissProgressDialog();
            // A null path means ffmpeg returned a non-zero exit code.
            if (path != null) {
                BitmapUtils2.scanFile(path);
                showToast("GIF已保存：" + path);
            } else {
                showToast("GIF生成失败");
            }
        }, error -> {
            dismissProgressDialog();
            showToast("GIF生成失败");
        });
    }

    /**
     * 每张图片居中放进GIF大小的画面(多出的地方是黑色)存成一帧，再由ffmpeg按帧间隔做成循环播放的GIF
     */
    private String encode() {
        // The same timestamp names both the temporary frame folder and the output GIF, pairing
        // them and keeping separate runs apart.
        long time = System.currentTimeMillis();
        File dir = new File(FileManager.get().getTemp("gif_" + time));
        dir.mkdirs();
        for (int i = 0; i < SelectedImages.images.size(); i++) {
            // Every frame has exactly the GIF size, whatever the picture's shape, so all frames
            // match.
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.BLACK);
            Bitmap picture = frameBitmap(SelectedImages.images.get(i));
            Matrix matrix = new Matrix();
            // `CENTER` keeps the aspect ratio. A 1080x1920 picture in a 720x720 frame scales by
            // 0.375 to 405x720, leaving 157.5 px of black on each side.
            matrix.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(picture, matrix, null);
            // Zero-padded names (`frame_000`, `frame_001` and so on) match the `frame_%03d` input
            // pattern below in list order.
            BitmapUtils2.saveBitmap(new File(dir, String.format(Locale.US, "frame_%03d.png", i)), frame, Bitmap.CompressFormat.PNG, 100);
        }
        String output = FileManager.get().getOutVideoPath("gif_" + time + ".gif");
        // The frame rate is 1000 divided by the delay, so 500 ms gives 2 fps. The filter builds a
        // palette from one copy of the stream and applies it to the other. `-loop 0` repeats
        // forever, and `-y` overwrites the output.
        String[] cmd = {"-framerate", "1000/" + frameDelay(speed), "-i", new File(dir, "frame_%03d.png").getPath(),
                "-filter_complex", "split[a][b];[a]palettegen[p];[b][p]paletteuse", "-loop", "0", "-y", output};
        // Exit code 0 returns the output path. Anything else returns null, which `makeGif` reports
        // as a failure.
        return new VideoEditor().executeVideoEditor(cmd) == 0 ? output : null;
    }
}
