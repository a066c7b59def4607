/*
 * Swaps a page's fullscreen video view in and out of a separate container. onShowCustomView hides
 * nonVideoLayout and puts the given view into videoLayout at full size. onHideCustomView reverses
 * this, tells WebView through its callback, and clears the stored view and callback. Both set the
 * web view's fullscreen flag and then tell the optional listener. A loading view, when given,
 * shows while page progress is under 100.
 */
package com.bridevex.ringtones.util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The video web view's chrome client: a video that asks for fullscreen moves into videoLayout
 * (nonVideoLayout hides) and the listener is told; leaving fullscreen moves it back.
 */
public class VideoLayoutHelper extends WebChromeClient {

    public interface FullscreenListener {
        void onToggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VideoWebInterface webView;
    private FullscreenListener fullscreenListener;
    /**
     * Set only while a video is fullscreen; onHideCustomView uses null to ignore a hide when
     * nothing is shown.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    public VideoLayoutHelper(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                             VideoWebInterface webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page's layout in place behind the video.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        webView.setVideoFullscreen(true);
        if (fullscreenListener != null) {
            fullscreenListener.onToggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        videoLayout.removeView(customView);
        videoLayout.setVisibility(View.GONE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (customViewCallback != null) {
            // Tells WebView that the custom view is gone; this runs before the fields are cleared
            // so the stored callback is still there.
            customViewCallback.onCustomViewHidden();
        }
        customView = null;
        customViewCallback = null;
        webView.setVideoFullscreen(false);
        // The listener hears of the change only after the views and the web view's flag are
        // already back in their normal state.
        if (fullscreenListener != null) {
            fullscreenListener.onToggledFullscreen(false);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (loadingView != null) {
            loadingView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }
}
