/*
 * Opens the configured privacy URL in a plain WebView under the privacy policy title.
 */
package com.bridevex.ringtones;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the privacy policy page that the configuration names. */
public class PrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        WebView webView = new WebView(this);
        // A default WebViewClient keeps followed links inside this view instead of handing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // In offline mode config is null, so the page stays blank instead of throwing.
        if (AppState.get().config != null && AppState.get().config.configuration != null) {
            webView.loadUrl(AppState.get().config.configuration.privacyUrl);
        }
    }
}
