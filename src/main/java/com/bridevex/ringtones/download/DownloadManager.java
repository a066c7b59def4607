package com.bridevex.ringtones.download;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.errors.SourceResolver;
import com.bridevex.ringtones.model.AudioFormat;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.Stream;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.util.PermissionUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs the downloads on RxJava's io threads: resolves the item's stream (MediaInfo.resolve), saves
 * the file into the download folder, has it scanned, and tells the listeners of every state
 * (DownloadItem) on the thread it happens on. The list of downloads, newest first, lives as long
 * as the process.
 */
public class DownloadManager {
    /** The request code MainActivity.onRequestPermissionsResult answers with the pending download. */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private static final List<DownloadItem> items = new CopyOnWriteArrayList<>();
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Disposable> tasks = new ConcurrentHashMap<>();

    public interface DownloadListener {
        void onDownloadAdded(DownloadItem item);

        void onDownloadUpdated(DownloadItem item);

        void onDownloadCompleted(DownloadItem item);

        void onDownloadRemoved(DownloadItem item);

        void onDownloadsAdded(ArrayList<DownloadItem> items);
    }

    /**
     * Starts the download once storage (media from Android 13) may be used; otherwise asks for the
     * permission and keeps the item in AppState.pendingDownload for MainActivity to start.
     */
    public static void enqueue(DownloadItem item, Context context) {
        if (context instanceof Activity && !hasPermission((Activity) context)) {
            AppState.getInstance().pendingDownload = item;
            return;
        }
        startDownload(item, context);
    }

    private static boolean hasPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return PermissionUtils.checkStoragePermission(activity, PERMISSION_REQUEST_CODE);
        }
        return PermissionUtils.checkMediaPermission(activity, PERMISSION_REQUEST_CODE);
    }

    public static void startDownload(DownloadItem item, Context context) {
        Context appContext = context.getApplicationContext();
        items.add(0, item);
        item.setState(0, 0);
        for (DownloadListener listener : listeners) {
            listener.onDownloadAdded(item);
        }
        Disposable task = item.mediaInfo.resolve(appContext, (state, progress) -> update(item, state, progress))
                .subscribeOn(Schedulers.io())
                .map(info -> save(appContext, item, info))
                .onErrorReturn(e -> false)
                .subscribe(saved -> {
                    tasks.remove(item.getId());
                    if (!saved && items.contains(item)) {
                        item.setState(-1, 0);
                    }
                    for (DownloadListener listener : listeners) {
                        listener.onDownloadCompleted(item);
                    }
                });
        if (item.status != 7 && item.status >= 0) {
            tasks.put(item.getId(), task);
        }
    }

    private static void update(DownloadItem item, int state, int progress) {
        if (items.contains(item)) {
            item.setState(state, progress);
            for (DownloadListener listener : listeners) {
                listener.onDownloadUpdated(item);
            }
        }
    }

    /** Saves the item's first stream of its type; false when it has none or it could not be had. */
    private static boolean save(Context context, DownloadItem item, MediaInfo info) throws IOException {
        boolean audio = info.getType() != StreamType.VIDEO_STREAM;
        List<? extends Stream> streams = audio ? info.getAudioStreams() : info.getVideoStreams();
        if (streams.isEmpty() || !items.contains(item)) {
            return false;
        }
        Stream stream = streams.get(0);
        AudioFormat format = stream.getFormat() != null ? stream.getFormat() : audio ? AudioFormat.MP3 : AudioFormat.MPEG_4;
        File dir = getDownloadDir(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        item.file = newFile(dir, info, format.suffix);
        update(item, 5, 0);
        Request request = new Request.Builder().url(AppState.serverUrl(stream.getUrl())).build();
        try (Response response = SourceResolver.createHttpClient(true).newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            long length = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[16384];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(item.file)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (!items.contains(item)) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != item.progress) {
                        update(item, 5, percent);
                    }
                }
            }
        } catch (IOException e) {
            item.file.delete();
            throw e;
        }
        update(item, 6, 100);
        MediaScannerConnection.scanFile(context, new String[]{item.file.getAbsolutePath()},
                new String[]{format.mimeType}, null);
        update(item, 7, 100);
        return true;
    }

    /** A file in dir named after the item's title, numbered when the name is taken. */
    private static File newFile(File dir, MediaInfo info, String suffix) {
        String name = info.getName() == null ? "" : info.getName().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (name.isEmpty()) {
            name = info.getId();
        }
        if (name.length() > 100) {
            name = name.substring(0, 100);
        }
        File file = new File(dir, name + "." + suffix);
        for (int i = 2; file.exists(); i++) {
            file = new File(dir, name + " (" + i + ")." + suffix);
        }
        return file;
    }

    /** AppState.downloadDir when set, else the app's external files folder, else its files folder. */
    public static File getDownloadDir(Context context) {
        String dir = AppState.getInstance().downloadDir;
        if (dir != null) {
            return new File(dir);
        }
        File external = context.getExternalFilesDir(null);
        return external != null ? external : context.getFilesDir();
    }

    public static void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** Hands the downloads of this process, newest first, to the listeners (main thread). */
    public static void restore() {
        ArrayList<DownloadItem> list = new ArrayList<>(items);
        for (DownloadListener listener : listeners) {
            listener.onDownloadsAdded(list);
        }
    }

    /** Takes the download off the list; a saved file stays. */
    public static void remove(int id) {
        for (DownloadItem item : items) {
            if (item.getId() == id) {
                items.remove(item);
                for (DownloadListener listener : listeners) {
                    listener.onDownloadRemoved(item);
                }
            }
        }
    }

    /** Stops a running download, drops its partial file and takes it off the list. */
    public static void cancel(int id) {
        Disposable task = tasks.remove(id);
        if (task != null) {
            task.dispose();
        }
        for (DownloadItem item : items) {
            if (item.getId() == id && item.status != 7 && item.file != null) {
                item.file.delete();
            }
        }
        remove(id);
    }
}
