/*
 * Started through start with a video id, it puts a web view and a second layout into one frame and
 * loads the video from the configured server host. Newer platforms get a VideoWebview whose chrome
 * client, VideoLayoutHelper, receives that second layout; older ones get a LegacyWebView. The web
 * view is destroyed along with the activity.
 */
package com.bridevex.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bridevex.ringtones.util.LegacyWebView;
import com.bridevex.ringtones.util.VideoLayoutHelper;
import com.bridevex.ringtones.util.VideoWebInterface;
import com.bridevex.ringtones.util.VideoWebview;

/** Plays a video's watch page on its own screen, for hosts that have no player sheet. */
public class WatchActivity extends AppCompatActivity {
    static final String EXTRA_VIDEO_ID = "videoId";

    private WebView webView;

    public static void start(Context context, String videoId) {
        Intent intent = new Intent(context, WatchActivity.class).putExtra(EXTRA_VIDEO_ID, videoId);
        // startActivity from a context that is not an Activity, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK or it throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout videoLayout = new FrameLayout(this);
        // The host is null when no configuration was loaded or it has no server section, and then
        // nothing is loaded.
        String host = AppState.getInstance().config != null && AppState.getInstance().config.server != null
                ? AppState.getInstance().config.server.host : null;
        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        // The comparison is strictly greater, so API 19 itself takes the LegacyWebView path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            VideoWebview video = new VideoWebview(this);
            video.setWebChromeClient(new VideoLayoutHelper(video, videoLayout, null, video));
            webView = video;
        } else {
            webView = new LegacyWebView(this);
        }
        webView.setWebViewClient(new VideoWebInterface.VideoWebViewClient());
        root.addView(webView);
        // Added second, so it is drawn above the web view in the FrameLayout.
        root.addView(videoLayout);
        setContentView(root);
        if (host != null && videoId != null) {
            // The field is typed as plain WebView, so the cast picks the loadVideo of the class
            // actually built.
            if (webView instanceof VideoWebview) {
                ((VideoWebview) webView).loadVideo(host, videoId);
            } else {
                ((LegacyWebView) webView).loadVideo(host, videoId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
