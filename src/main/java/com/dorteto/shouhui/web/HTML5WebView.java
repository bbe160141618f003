/*
 * Wraps a JavaScript-enabled WebView in its own inflated layout, which adds a progress bar, an
 * error panel and a frame for full-screen custom views. Construction inflates that layout, puts
 * the WebView inside its content frame and wraps everything in a FrameLayout, so callers add
 * getLayout() to their hierarchy, not the WebView itself. Callers drive the progress bar through
 * showProgress, setLoadProgress and hideProgress, and the error panel through showError. The inner
 * chrome client swaps the WebView for a full-screen view and back, using the shared customView and
 * customViewCallback fields, and downloads go to another app through a view intent.
 */
package com.dorteto.shouhui.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorteto.shouhui.R;

public class HTML5WebView extends WebView {

    /**
     * Outer frame returned by getLayout; it holds the inflated layout, which in turn holds this
     * WebView.
     */
    private FrameLayout layout;
    private RelativeLayout webviewLayout, rootLayout;
    private Context context;
    /**
     * Full-screen view now shown by the chrome client, or null when none is showing.
     */
    private View customView;
    private FrameLayout customContentLayout, contentLayout;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ProgressBar progressBar;

    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;

    public HTML5WebView(Context context) {

        super(context);
        initLayout(context);
    }

    public FrameLayout getLayout() {
        return layout;
    }

    /**
     * Returns the root RelativeLayout of the inflated layout rather than the window root the base
     * method would find, so styling the root view styles this wrapper.
     */
    @Override
    public View getRootView() {
        return rootLayout;
    }

    public RelativeLayout getWebviewLayout() {
        return webviewLayout;
    }

    public void setLoadProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initLayout(context);
    }

    /**
     * Run by every constructor: inflates the wrapper, looks up its children, applies the settings
     * and then adds this WebView to the content frame. Once it has that parent, adding the WebView
     * straight to another ViewGroup fails, so add getLayout() instead.
     */
    @SuppressWarnings("deprecation")
    private void initLayout(final Context context) {

        this.context = context;
        layout = new FrameLayout(context);
        webviewLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_webview, null);
        rootLayout = (RelativeLayout) webviewLayout.findViewById(R.id.root);

        customContentLayout = (FrameLayout) webviewLayout.findViewById(R.id.custom_content_layout);
        contentLayout = (FrameLayout) webviewLayout.findViewById(R.id.content_layout);
        LinearLayout layout = (LinearLayout) webviewLayout.findViewById(R.id.float_layout);
        progressBar = (ProgressBar) webviewLayout.findViewById(R.id.progressbar);

        errorLayout = (RelativeLayout) webviewLayout.findViewById(R.id.error_layout);
        errorImage = (ImageView) webviewLayout.findViewById(R.id.error_iv);
        errorText = (TextView) webviewLayout.findViewById(R.id.error_tv);

        // The this. prefix picks the field, because a local named layout hides it here.
        this.layout.addView(webviewLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setWebChromeClient(new MyWebChromeClient());
        setDownloadListener(new MyWebViewDownLoadListener());

        // Wide viewport with overview mode fits the page to the screen width, and built-in zoom
        // stays on while its on-screen buttons are hidden below.
        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        // Every load goes to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");
        // setDisplayZoomControls exists only from API 11, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(this.context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setDomStorageEnabled(true);

        contentLayout.addView(this);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    // 视频播放全屏
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * Both are built on first request and then reused.
         */
        private Bitmap defaultVideoPoster;
        private View videoLoadingProgressView;

        @Override
        public Bitmap getDefaultVideoPoster() {

            if (defaultVideoPoster == null) {
                defaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.ico_moren);
            }

            return defaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {

            if (videoLoadingProgressView == null) {

                LayoutInflater inflater = LayoutInflater.from(context);
                videoLoadingProgressView =  inflater.inflate(R.layout.layout_webview_loading, null);
            }

            return videoLoadingProgressView;
        }

        /**
         * Undoes onShowCustomView: removes and forgets the full-screen view, hides its frame,
         * tells WebView through the stored callback, and shows the WebView again. Does nothing
         * when no view is showing.
         */
        @Override
        public void onHideCustomView() {

            if (customView == null) {
                return;
            }

            customView.setVisibility(View.GONE);
            customContentLayout.removeView(customView);
            customView = null;
            customContentLayout.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            setVisibility(View.VISIBLE);
        }

        /**
         * Hides the WebView and puts the page's full-screen view in the custom frame; if one is
         * already showing, the new request is turned down at once through its own callback.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            setVisibility(View.GONE);

            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customContentLayout.addView(view);
            customView = view;
            customViewCallback = callback;
            customContentLayout.setVisibility(View.VISIBLE);
        }
    }


    // 下载文件
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Any download is handed to the system as a view intent for its URL; the other arguments
         * are not used.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            // 链接网址、、 下载
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * show only switches visibility; the image and text are set either way.
     */
    public void showError(boolean show, int image, String msg) {
        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        errorImage.setVisibility(show ? View.VISIBLE : View.GONE);
        errorImage.setImageResource(image);
        errorText.setVisibility(show ? View.VISIBLE : View.GONE);
        errorText.setText(msg);
    }
}
