/*
 * Shows one web page whose URL and title arrive as a WebPageArgument in the intent extras.
 * onCreate builds an HTML5WebView and reads the argument, finishing at once when it is absent;
 * initViews places the view's wrapper under the root layout and sets the title; onStart loads the
 * URL. The WebViewClient built in the constructor drives the progress bar and, through a Handler,
 * shows the error panel when the main URL fails. The inner chrome client reports progress and
 * grants geolocation only to the argument URL's origin, and Back steps through page history before
 * closing.
 */
package com.dorteto.shouhui.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.util.SystemUtils;
import com.dorteto.shouhui.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebPageActivity extends BaseActivity {

    WebViewClient webViewClient;
    private HTML5WebView webView;
    private FrameLayout webContainer;
    private MyWebChromeClient chromeClient;
    private WebPageArgument argument;

    public WebPageActivity() {
        // Built in the constructor, so it posts to the looper of the thread that creates the
        // activity.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Code sent by onReceivedError: shows the error panel with no text and removes the
                // progress bar.
                if (msg.what == 0x111) {
                    webView.showError(true, R.drawable.ico_none, "");
                    webView.hideProgress();
                }
            }
        };
        webViewClient = new WebViewClient() {

            // 开始加载
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebPageActivity.this.webView.showProgress();
                super.onPageStarted(view, url, favicon);
            }

            // 加载结束
            public void onPageFinished(WebView view, String url) {
                WebPageActivity.this.webView.hideProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                webView.requestFocus();
                webView.requestFocusFromTouch();
            }

            // Only a failure of the argument URL itself reaches the handler: with argument URL A,
            // an error for an image at URL B returns early. Pages reached through links have other
            // URLs, so their failures are passed over too.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (!TextUtils.isEmpty(argument.getUrl())
                        && !failingUrl.equals(argument.getUrl())) {
                    return;
                }
                handler.sendEmptyMessage(0x111);
            }

            // Every link opens inside this WebView rather than in another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Finishes when the extras are missing or hold nothing under WebPageArgument.ARGUMENT.
     */
    private void readArgument() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            argument = (WebPageArgument) bundle.getSerializable(WebPageArgument.ARGUMENT);
        }
        if (argument == null) {
            finish();
        }
    }

    private void setupWebView() {

        chromeClient = new MyWebChromeClient();
        // Replaces the chrome client HTML5WebView set up, so its full-screen video and poster
        // handling no longer apply here.
        webView.setWebChromeClient(chromeClient);

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 设置标识
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " ANDROID/" + SystemUtils.getVersionName());

        registerForContextMenu(webView);
    }

    /**
     * Loads the argument URL with the error panel cleared; an empty URL leaves the view as it is.
     * Called from onStart, so it runs again whenever the activity returns from being stopped.
     */
    public void loadPage() {
        if (!TextUtils.isEmpty(argument.getUrl())) {
            String url = argument.getUrl();
            webView.setWebViewClient(webViewClient);
            // A reload starts without the error view of a previous failure.
            webView.showError(false, R.drawable.ico_none, "");
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initViews() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.root);
        layout.addView(webContainer);

        // 设置标题
        setTitleBar(argument.getTitle(), true);
        // 去除默认背景色
        webView.getRootView().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setupWebView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new HTML5WebView(this);
        webContainer = webView.getLayout();

        // 读取参数
        readArgument();
        // After finish() in onCreate Android skips onStart, so loadPage never runs with a null
        // argument.
        if (argument == null) {
            return;
        }
        // 读取布局
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a held Back key acts; repeats go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            goBackOrFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
        loadPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            // Granted only to the argument URL's origin and not retained, so each request is
            // decided again.
            callback.invoke(origin, isArgumentOrigin(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * Scheme and host are compared ignoring case, ports exactly; Uri.getPort gives -1 when no
         * port is written, so an origin with :443 does not match an argument URL without a port.
         */
        private boolean isArgumentOrigin(String origin) {
            if (origin == null || argument == null || TextUtils.isEmpty(argument.getUrl())) {
                return false;
            }
            Uri page = Uri.parse(argument.getUrl());
            Uri requested = Uri.parse(origin);
            return page.getScheme() != null && page.getScheme().equalsIgnoreCase(requested.getScheme())
                    && page.getHost() != null && page.getHost().equalsIgnoreCase(requested.getHost())
                    && page.getPort() == requested.getPort();
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {

            super.onProgressChanged(view, progress);

            // At 100 the bar is hidden rather than drawn full.
            if (progress == 100) {
                webView.hideProgress();
            } else {
                webView.setLoadProgress(progress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }
}
