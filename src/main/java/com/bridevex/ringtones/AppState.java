package com.bridevex.ringtones;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bridevex.ringtones.api.response.ConfigResponse;
import com.bridevex.ringtones.api.response.Params;
import com.bridevex.ringtones.download.DownloadItem;
import com.bridevex.ringtones.model.StreamType;

/**
 * What the app holds while it runs: the configuration EntryActivity loaded (or offline mode when
 * none could be had), the purchase state, the download folder and the converter parameters.
 */
public final class AppState {
    /** The one setting that points every server address the code names at another host. */
    public static final String SERVER_PROPERTY = "ringtones.server";

    private static final AppState INSTANCE = new AppState();

    public ConfigResponse config;
    public boolean offlineMode;
    public boolean premium;
    public boolean isAdFree;
    public String downloadDir;
    public Params cachedParams;
    /** A download that waits for the storage permission. */
    public DownloadItem pendingDownload;

    private AppState() {
    }

    public static AppState get() {
        return INSTANCE;
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    /**
     * The given address, or the same path on the host that the ringtones.server setting names
     * (system property or RINGTONES_SERVER environment variable), when it is set.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY, System.getenv("RINGTONES_SERVER"));
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        String rest = path < 0 ? "/" : url.substring(path);
        return server.replaceAll("/+$", "") + rest;
    }

    /** The status URL that the "api" extractor polls for a video's audio or video file. */
    public static String buildStatusUrl(StreamType streamType, String videoId, boolean skipMimeCheck) {
        String format = streamType == StreamType.AUDIO_STREAM ? "mp3" : "mp4";
        return String.format("%sstatus/%s/%s?check=%d", serverUrl(get().config.api2.url),
                format, videoId, skipMimeCheck ? 0 : 1);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openPackage(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
            return;
        }
        // not installed: its store page, as MainActivity.openPlayStore opens it
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
