package com.bridevex.ringtones.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridevex.ringtones.download.DownloadManager;
import com.bridevex.ringtones.model.StreamType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * The files the lists show: downloaded audio and videos (the download folder's files, each with
 * a local id made from its path) and all audio on the device (the media store, with its row id),
 * and their renaming and deleting by local id.
 */
public class FileUtils {
    private static final String[] AUDIO = {".mp3", ".m4a"};
    private static final String[] VIDEO = {".mp4"};

    public static ArrayList<SearchHelper.MediaItem> getDownloadedAudio(Context context) {
        return listDownloads(context, AUDIO);
    }

    public static ArrayList<SearchHelper.MediaItem> getDownloadedVideos(Context context) {
        return listDownloads(context, VIDEO);
    }

    public static ArrayList<SearchHelper.MediaItem> getAllAudio(Context context) {
        ArrayList<SearchHelper.MediaItem> list = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(item(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3) / 1000,
                        cursor.getString(4)));
            }
        }
        return list;
    }

    /**
     * Renames the file (its extension stays) or, for a media store row, its title. Answers the
     * downloaded file's path after the rename, or null for a media store row.
     */
    public static String renameFile(Context context, String name, long localId) {
        File file = findDownload(context, localId);
        if (file != null) {
            String path = file.getName();
            File renamed = new File(file.getParentFile(), name + path.substring(path.lastIndexOf('.')));
            if (!renamed.exists() && file.renameTo(renamed)) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath(), renamed.getAbsolutePath()}, null, null);
                return renamed.getAbsolutePath();
            }
            return file.getAbsolutePath();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, name);
        context.getContentResolver().update(mediaUri(localId), values, null, null);
        return null;
    }

    /** Deletes the file, or the media store row and its file. */
    public static void deleteFile(Context context, long localId) {
        File file = findDownload(context, localId);
        if (file != null) {
            if (file.delete()) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            }
            return;
        }
        try (Cursor cursor = context.getContentResolver().query(mediaUri(localId),
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        context.getContentResolver().delete(mediaUri(localId), null, null);
    }

    private static Uri mediaUri(long localId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, localId);
    }

    private static ArrayList<SearchHelper.MediaItem> listDownloads(Context context, String[] suffixes) {
        ArrayList<SearchHelper.MediaItem> list = new ArrayList<>();
        File[] files = DownloadManager.getDownloadDir(context).listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isFile() && dot > 0 && Arrays.asList(suffixes).contains(name.substring(dot).toLowerCase())) {
                list.add(item(localId(file), name.substring(0, dot), null, duration(file), file.getAbsolutePath()));
            }
        }
        return list;
    }

    /**
     * A downloaded file's local id, above the range of media store row ids: made from what a
     * rename keeps (its time, size and extension), so a renamed row still finds its file.
     */
    private static long localId(File file) {
        String name = file.getName();
        return (1L << 40) + (Objects.hash(file.lastModified(), file.length(),
                name.substring(name.lastIndexOf('.') + 1)) & 0xffffffffL);
    }

    private static File findDownload(Context context, long localId) {
        File[] files = DownloadManager.getDownloadDir(context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (localId(files[i]) == localId) {
                return files[i];
            }
        }
        return null;
    }

    /** The file's playing time in seconds. */
    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) / 1000 : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static SearchHelper.MediaItem item(long localId, String title, String artist, long duration, String path) {
        SearchHelper.MediaItem item = new SearchHelper.MediaItem();
        item.id = String.valueOf(localId);
        item.localId = localId;
        item.title = title;
        item.channelTitle = artist;
        item.duration = duration;
        item.data = path;
        item.type = StreamType.FILE;
        return item;
    }
}
