/*
 * Lets the user replace an AE template's images with their own photos and export a video.
 * initViews loads the template from its unpacked folder, or downloads and unzips it first.
 * loadTemplate parses the template inside an Observable and copies its replaceable elements.
 * showTemplate then creates one zoomable TouchImageView per image slot. Picking a photo replaces
 * the bitmap of the selected view. export renders each view at the template image size into the
 * replace image files, reloads AePreviewView's style and starts the export. selectedIndex,
 * touchImageViews, replaceImages and template.getImages() all use the same slot index and must
 * stay in step.
 */
package com.dalmeren.effect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.effect.model.AeElement;
import com.dalmeren.effect.model.AeTemplate;
import com.dalmeren.effect.model.EffectItem;
import com.dalmeren.effect.subviews.ImageEditView;
import com.dalmeren.effect.template.TemplateLoader;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.view.TouchImageView;
import com.lansosdk.videoeditor.LanSongFileUtil;
import com.valnero.ae.data.AeStyleConfig;
import com.valnero.ae.widget.AePreviewView;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * AE模板详情：下载并解压模板，逐张替换模板里的图片(双指缩放、拖动摆好位置)，导出视频后去预览
 */
public class AEffectInfoActivity extends BaseActivity {

    private EffectItem effectItem;
    private AeTemplate template;
    /** 模板文件放在 ae/模板名/模板id 下 */
    private String folder;
    private String projectId;
    /** 模板解压到的目录 */
    private String templateDir;
    private AePreviewView previewView;
    private FrameLayout touchLayout;
    private final List<TouchImageView> touchImageViews = new ArrayList<>();
    /** 菜单里缩略图的路径 */
    private ArrayList<String> replaceImages;
    private ImageEditView imageEditView;
    private int selectedIndex;

    /**
     * The item goes in under the key "effect", which initViews reads back with
     * getSerializableExtra.
     */
    public static void start(BaseActivity activity, EffectItem item) {
        Intent intent = new Intent(activity, AEffectInfoActivity.class);
        intent.putExtra("effect", item);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeffect_info);
    }

    @Override
    protected void initViews() {
        effectItem = (EffectItem) getIntent().getSerializableExtra("effect");
        folder = effectItem.getSource();
        projectId = effectItem.getId();
        // templateDir is the parent folder of the data.json path. Whether data.json already exists
        // there decides between loading and downloading.
        templateDir = new File(FileManager.get().getAEFilePath(folder, projectId, "data.json")).getParent();
        setTitleBar(effectItem.getTitle(), true).setRightText("导出", v -> export());
        previewView = findViewById(R.id.aePreviewView);
        touchLayout = findViewById(R.id.touchLayout);
        // The button works as soon as the screen opens, but replaceImage ignores picks until a
        // template has loaded.
        findViewById(R.id.replaceButton).setOnClickListener(v -> new MediaSelector(this).selectImage(this::replaceImage));

        if (new File(templateDir, "data.json").exists()) {
            loadTemplate();
        } else {
            download();
        }
    }

    /**
     * 下载模板压缩包，解压到模板目录
     */
    private void download() {
        showProgressDialog("下载模板");
        // The zip is named after the source folder, and its parent directory is created before the
        // download writes into it.
        String zipPath = FileManager.get().getResource(folder + ".zip");
        File zipFile = new File(zipPath);
        zipFile.getParentFile().mkdirs();
        DownloadRequest request = new DownloadRequest(effectItem.getSourceUrl(), RequestMethod.GET, zipFile.getParent(), zipFile.getName(), false, true);
        NoHttp.newDownloadQueue().add(0, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                dismissProgressDialog();
                showToast("模板下载失败");
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                try {
                    // The archive must put data.json directly in templateDir, or the check in
                    // initViews will download it again next time. The progress dialog stays open,
                    // and loadTemplate shows it again with new text.
                    new ZipFile(filePath).extractAll(templateDir);
                    loadTemplate();
                } catch (Exception e) {
                    dismissProgressDialog();
                    showToast("模板解压失败");
                }
            }

            @Override
            public void onCancel(int what) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 读模板，把可替换的图片和音乐复制一份作为替换素材
     */
    private void loadTemplate() {
        showProgressDialog("加载模板");
        // A null template is passed on as a value rather than an error and reported as an
        // incomplete template. Exceptions from copying the replaceable elements go to the error
        // branch.
        ObservableDecorator.decorate(Observable.<AeTemplate>create(subscriber -> {
            AeTemplate loaded = new TemplateLoader().loadTemplate(templateDir);
            try {
                if (loaded != null) {
                    loaded.copyReplaceElements(folder, projectId);
                }
                subscriber.onNext(loaded);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        })).subscribe(loaded -> {
            dismissProgressDialog();
            if (loaded == null) {
                showToast("模板文件不完整");
                return;
            }
            template = loaded;
            showTemplate();
        }, e -> {
            dismissProgressDialog();
            // The toast text is the exception's own message.
            showToast(e.getMessage());
        });
    }

    /**
     * 每张可替换的图片一个可缩放拖动的视图，下方列出所有图片；菜单加上后编辑区变小，
     * 重新布局后再按编辑区的大小和模板里图片的宽高比把视图摆在中间
     */
    private void showTemplate() {
        // replaceImages holds one path per image slot and is read with the same index i as
        // template.getImages() below.
        replaceImages = template.getReplaceImages(folder, projectId);
        List<AeElement> elements = template.getImages();
        for (int i = 0; i < elements.size(); i++) {
            TouchImageView imageView = new TouchImageView(this);
            // Only the view at selectedIndex is visible; selectImage later hides it and shows
            // another.
            imageView.setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
            touchImageViews.add(imageView);
        }
        imageEditView = new ImageEditView(this, selectedIndex, replaceImages);
        imageEditView.setTouchImageViews(touchImageViews);
        imageEditView.setListener((position, object) -> selectImage(position));
        ((FrameLayout) findViewById(R.id.menuLayout)).addView(imageEditView);
        touchLayout.post(() -> {
            for (int i = 0; i < elements.size(); i++) {
                AeElement element = elements.get(i);
                // Each view is the largest box with the template image's aspect ratio that fits
                // the area. A 1000x1000 area and a 720x1280 image give scale min(1.389, 0.781) =
                // 0.781 and a 562x1000 view.
                float scale = Math.min(touchLayout.getWidth() * 1f / element.getWidth(), touchLayout.getHeight() * 1f / element.getHeight());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (element.getWidth() * scale), (int) (element.getHeight() * scale));
                params.gravity = android.view.Gravity.CENTER;
                // The photo is cropped and scaled to exactly the view size, so the view starts out
                // filled without any zoom.
                touchImageViews.get(i).setImageBitmap(fitBitmap(BitmapFactory.decodeFile(replaceImages.get(i)), params.width, params.height));
                touchLayout.addView(touchImageViews.get(i), params);
            }
        });
        // The preview style loads right away, before the posted sizing above has run.
        previewView.loadStyle(styleConfig(), null);
    }

    /**
     * The index comes from ImageEditView's listener and must point into touchImageViews.
     */
    private void selectImage(int index) {
        touchImageViews.get(selectedIndex).setVisibility(View.GONE);
        selectedIndex = index;
        touchImageViews.get(selectedIndex).setVisibility(View.VISIBLE);
    }

    /**
     * 选中的图片换成相册里的图片，菜单里的缩略图也换成它
     */
    private void replaceImage(String path) {
        // Does nothing until loadTemplate has set template, which also means the views exist.
        if (template == null) {
            return;
        }
        Bitmap picked = BitmapFactory.decodeFile(path);
        if (picked == null) {
            return;
        }
        TouchImageView imageView = touchImageViews.get(selectedIndex);
        // The target size is taken from the view's layout params, which the posted block in
        // showTemplate set.
        imageView.setImageBitmap(fitBitmap(picked, imageView.getLayoutParams().width, imageView.getLayoutParams().height));
        // Only the path list changes here. The template's replace files are written later, in
        // export, from what the views show.
        replaceImages.set(selectedIndex, path);
        imageEditView.setTouchImageViews(touchImageViews);
    }

    /**
     * 把图片居中裁成宽高比一样后缩放到width x height，让视图不经缩放就正好铺满
     */
    private static Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        // Example: a 2000x1000 bitmap fitted to 500x500 gets scale max(0.25, 0.5) = 0.5 and a
        // 1000x1000 crop at offset (500, 0), which is then scaled to 500x500. The min calls keep
        // the crop inside the source when rounding overshoots.
        float scale = Math.max(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    private AeStyleConfig styleConfig() {
        String videoBg = template.getVideoBgMp4(folder, projectId);
        // The replacement audio path is used only when the template declares audio; otherwise null
        // is passed.
        String audio = template.getAudioMp3() != null ? template.getReplaceAudioMp3(folder, projectId) : null;
        // An empty background video path is passed as null.
        AeStyleConfig config = new AeStyleConfig(template.getDataJson(folder, projectId), TextUtils.isEmpty(videoBg) ? null : videoBg,
                template.getColorMp4(folder, projectId), template.getMaskMp4(folder, projectId), audio);
        config.setKeys(template.getReplaceImages(folder, projectId));
        return config;
    }

    /**
     * 把每张图片视图里看到的画面按模板图片的大小存成替换图片，重新加载后导出
     */
    private void export() {
        if (template == null) {
            return;
        }
        showProgressDialog("导出中");
        List<AeElement> elements = template.getImages();
        try {
            for (int i = 0; i < elements.size(); i++) {
                TouchImageView imageView = touchImageViews.get(i);
                // The output bitmap uses the template image's size, not the view's size.
                Bitmap bitmap = Bitmap.createBitmap(elements.get(i).getWidth(), elements.get(i).getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Scaling the canvas by the template size over the view size makes drawing the
                // view capture what it shows at template resolution. For a 562x1000 view of a
                // 720x1280 image, both factors are about 1.28.
                canvas.scale(bitmap.getWidth() * 1f / imageView.getLayoutParams().width, bitmap.getHeight() * 1f / imageView.getLayoutParams().height);
                imageView.draw(canvas);
                // Overwrites the i-th replacement file as a PNG, whose quality argument is
                // ignored. try-with-resources closes the stream even if compress throws.
                try (OutputStream out = new FileOutputStream(template.getReplaceImage(folder, projectId, i))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Exception e) {
            dismissProgressDialog();
            showToast("图片保存失败");
            return;
        }
        // LanSong's temporary files go under the app's temp root.
        LanSongFileUtil.setTempDIR(FileManager.get().getTempRoot());
        // The style is reloaded so the preview uses the files just written, and the export starts
        // only in the load callback. The message and path callbacks go through runOnUiThread
        // before touching the dialog, and progress updates are ignored.
        previewView.loadStyle(styleConfig(), () -> previewView.startExport(message -> runOnUiThread(() -> {
            dismissProgressDialog();
            showToast(message);
        }), (ptsUs, percent) -> {
        }, path -> runOnUiThread(() -> {
            dismissProgressDialog();
            VideoPreviewActivity.start(this, path, effectItem.getTitle(), DalmerenUI.VIDEO_TYPE_AE, true);
        })));
    }
}
