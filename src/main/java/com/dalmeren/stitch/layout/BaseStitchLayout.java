/*
 * Defines the shared base for stitch layouts that hold a list of source paths, a VideoStitcher and
 * an optional zoomable PhotoView used as a background preview. Subclasses supply getLayoutCount,
 * setupLayout, updateLayout and export. setPaths triggers setupLayout and updateLayout only once
 * the path count matches getLayoutCount. getBackgroundParam and createBackgroundParam turn the
 * part of a zoomed PhotoView that is currently visible into crop values in source pixels.
 */
package com.dalmeren.stitch.layout;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalmeren.common.FileManager;
import com.dalmeren.stitch.editor.BackgroundParam;
import com.dalmeren.stitch.editor.VideoStitcher;
import com.github.chrisbanes.photoview.PhotoView;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;

import java.util.ArrayList;

import rx.functions.Action1;

public abstract class BaseStitchLayout extends ConstraintLayout {
    protected Context context;
    protected ArrayList<String> paths;
    protected VideoStitcher player;
    protected PhotoView previewView;
    protected int layoutMode = 0;
    protected int previewWidth = 720;
    protected int previewHeight = 1280;
    /**
     * Per-source volume levels, four slots by default; setVolume replaces the whole array without
     * checking its length.
     */
    protected float[] volumes = {1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * A value starting with "#" is treated as a colour; any other value is treated as a file path,
     * and getBackgroundParam picks image or video handling from its extension.
     */
    protected String background = "#000000";

    public BaseStitchLayout(Context context) {
        this(context, null);
    }

    public BaseStitchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseStitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        player = new VideoStitcher();
        // Points LanSong's temporary file directory at the app temp root each time a layout is
        // constructed, before any editing runs.
        LanSongFileUtil.setTempDIR(FileManager.get().getTempRoot());
    }

    /**
     * Call this before getBackgroundParam: without a preview view, file backgrounds get no crop
     * values, only the background string and preview size.
     */
    public void bindPreview(PhotoView previewView, String background) {
        this.previewView = previewView;
        this.background = background;
    }

    protected BackgroundParam getBackgroundParam() {
        BackgroundParam backgroundParam = new BackgroundParam();
        // The default is written back into the field, so later calls also see black instead of an
        // empty string.
        if (TextUtils.isEmpty(background)) {
            background = "#000000";
        }
        backgroundParam.background = background;

        // Colour backgrounds skip cropping entirely, leaving the crop fields at their
        // BackgroundParam defaults.
        if (previewView != null && !backgroundParam.background.startsWith("#")) {
            // 不是颜色背景
            int bgWidth = 0;
            int bgHeight = 0;
            // Extension matching is case-sensitive, so a name like "a.JPG" falls through both
            // branches and leaves the width and height at 0.
            if (this.background.endsWith(".jpg") || this.background.endsWith(".jpeg") || this.background.endsWith(".png") || this.background.endsWith(".gif")) {
                // 图片背景
                // 读取背景宽高
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth
                // and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(this.background, options);
                bgWidth = options.outWidth;
                bgHeight = options.outHeight;
            } else if (this.background.endsWith(".mp4") || this.background.endsWith(".mov") || this.background.endsWith(".flv")) {
                MediaInfo info = new MediaInfo(this.background);
                // If prepare fails, the width and height stay 0, so every crop value below also
                // comes out as 0.
                if (info.prepare()) {
                    bgWidth = info.getWidth();
                    bgHeight = info.getHeight();
                }
            }
            // Example: view width 1000, display rect width 2000 (zoomed 2x), background width 1920
            // gives cropWidth 1920 * 0.5 = 960. If the image is smaller than the view, the ratio
            // exceeds 1 and the min clamps the crop to the full background width.
            RectF rectF = previewView.getDisplayRect();
            // 按照放大比例放大
            int cropWidth = (int) (bgWidth * (previewView.getWidth() / rectF.width()));
            cropWidth = Math.min(cropWidth, bgWidth);
            backgroundParam.cropWidth = cropWidth;
            int cropHeight = (int) (bgHeight * (previewView.getHeight() / rectF.height()));
            cropHeight = Math.min(cropHeight, bgHeight);
            backgroundParam.cropHeight = cropHeight;
            // 根据左右缩进确定裁剪位置
            int x = (int) (Math.abs(Math.min(rectF.left, 0)) / rectF.width() * bgWidth);
            backgroundParam.cropX = x;
            int y = (int) (Math.abs(Math.min(rectF.top, 0)) / rectF.height() * bgHeight);
            backgroundParam.cropY = y;
        }
        backgroundParam.previewWidth = previewWidth;
        backgroundParam.previewHeight = previewHeight;
        return backgroundParam;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        updateLayout();
    }

    public void setOnVideoEditorProgressListener(onVideoEditorProgressListener listener) {
        player.setOnProgressListener(listener);
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        // A null list or a wrong count still stores the paths, but setupLayout and updateLayout
        // are not run.
        if (paths != null && paths.size() == getLayoutCount()) {
            setupLayout(this.context);
            updateLayout();
        }
    }

    public void setVolume(float[] volumes) {
        this.volumes = volumes;
    }

    protected abstract void setupLayout(Context context);

    protected abstract int getLayoutCount();

    protected abstract void updateLayout();

    /**
     * Applies the same crop math as getBackgroundParam, but to a source's MediaInfo dimensions and
     * the given PhotoView. Background and preview size are left unset, and the media info must
     * already be prepared for its width and height to be valid.
     */
    protected BackgroundParam createBackgroundParam(MediaInfo mediaInfo, PhotoView photoView) {
        // 获取显示区域
        RectF rectF = photoView.getDisplayRect();
        BackgroundParam backgroundParam = new BackgroundParam();
        // 按照放大比例放大
        int cropWidth = (int) (mediaInfo.getWidth() * (photoView.getWidth() / rectF.width()));
        cropWidth = Math.min(cropWidth, mediaInfo.getWidth());
        backgroundParam.cropWidth = cropWidth;
        int cropHeight = (int) (mediaInfo.getHeight() * (photoView.getHeight() / rectF.height()));
        cropHeight = Math.min(cropHeight, mediaInfo.getHeight());
        backgroundParam.cropHeight = cropHeight;
        // 根据左右缩进确定裁剪位置
        int x = (int) (Math.abs(Math.min(rectF.left, 0)) / rectF.width() * mediaInfo.getWidth());
        backgroundParam.cropX = x;
        int y = (int) (Math.abs(Math.min(rectF.top, 0)) / rectF.height() * mediaInfo.getHeight());
        backgroundParam.cropY = y;
        return backgroundParam;
    }

    public abstract void export(Action1<String> listener);
}
