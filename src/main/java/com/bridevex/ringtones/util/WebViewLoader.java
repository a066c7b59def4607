/*
 * Runs one extraction in a WebView built by each load call. The chrome client forwards progress.
 * The view client checks navigations and page starts for the target link, and runs the script when
 * a page finishes. The download listener catches file downloads. Every outcome goes through finish
 * or fail, which share the done flag, so only the first result reaches the listener and the
 * pending timeout is cancelled. destroy stops and frees the view.
 */
package com.bridevex.ringtones.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.model.ExtractorConfig;

/**
 * Opens an extractor's page (config.url with the video id for %s) in a hidden web view, runs the
 * extractor's script (config.js) when the page has loaded, and reports the page's progress, the
 * file link it finds (an address containing config.opens, or a download the page starts, of an
 * audio or video type when config.checkMimeType), or an error (a failed page, or config.timeout
 * milliseconds passing).
 */
public class WebViewLoader {
    private final Context context;
    /**
     * Main-looper handler that holds the timeout; finish, fail and destroy remove everything
     * queued on it, including runnables given to post.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebViewListener listener;
    private WebView webView;
    private ExtractorConfig config;
    /**
     * Set by the first finish or fail; after that, progress, script runs and further results are
     * dropped.
     */
    private boolean done;

    public WebViewLoader(Context context) {
        this.context = context;
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void load(ExtractorConfig config, String videoId) {
        this.config = config;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (!done && listener != null) {
                    listener.onProgress(progress, WebViewLoader.this);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true cancels the navigation: a matching link is reported instead of
                // loaded, and any other address loads in this view.
                return !check(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The first loadUrl does not go through shouldOverrideUrlLoading, so addresses are
                // also checked here; a match reports the link but the page keeps loading.
                check(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!done && WebViewLoader.this.config.js != null) {
                    view.evaluateJavascript(WebViewLoader.this.config.js, null);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts or subframes are ignored; only a failing main page
                // ends the load.
                if (request.isForMainFrame()) {
                    fail(String.valueOf(error.getDescription()));
                }
            }
        });
        webView.setDownloadListener((url, userAgent, disposition, mimeType, length) -> {
            // A null MIME type counts as media. Example: with checkMimeType set, "audio/mpeg"
            // finishes and "text/html" fails; without it, every download finishes.
            if (!config.checkMimeType || mimeType == null
                    || mimeType.startsWith("audio/") || mimeType.startsWith("video/")) {
                finish(url);
            } else {
                fail("not a media file: " + mimeType);
            }
        });
        // Checked after the clients are set, so this failure still goes through fail and the done
        // flag; no timeout is armed and nothing loads.
        if (config.url == null) {
            fail("no page for " + config.type);
            return;
        }
        if (config.timeout > 0) {
            // The timeout counts from here; a finish or fail before then removes this runnable.
            handler.postDelayed(() -> fail("timeout"), config.timeout);
        }
        // config.url is a format pattern: a pattern ending in "?v=%s" with id "abc" ends in
        // "?v=abc" before AppState.serverUrl is applied.
        webView.loadUrl(AppState.serverUrl(String.format(config.url, videoId)));
    }

    /** True when url may be loaded; false, reporting the link, when url is the file. */
    private boolean check(String url) {
        // A null or empty opens never matches, so such configs end only by a download, a main-page
        // error or the timeout.
        if (config.opens != null && !config.opens.isEmpty() && url.contains(config.opens)) {
            finish(url);
            return false;
        }
        return true;
    }

    private void finish(String url) {
        if (!done) {
            done = true;
            handler.removeCallbacksAndMessages(null);
            listener.onFinish(url, this);
        }
    }

    private void fail(String error) {
        if (!done) {
            done = true;
            handler.removeCallbacksAndMessages(null);
            listener.onError(error, this);
        }
    }

    /**
     * The runnable runs on the main looper and is dropped if finish, fail or destroy comes first.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    public interface WebViewListener {
        void onProgress(int progress, WebViewLoader worker);

        void onFinish(String url, WebViewLoader worker);

        void onError(String error, WebViewLoader worker);
    }
}
