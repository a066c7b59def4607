/*
 * Maps the favourites table to FavouriteEntity objects behind RxJava types. Each call returns a
 * deferred Single or Completable, so the database is touched only on subscription, on whatever
 * scheduler the subscriber picks. Booleans are stored as 0 or 1.
 */
package com.bridevex.ringtones.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/** The favourites table: queries answer lists, writes complete. */
public class FavouriteDao {
    static final String TABLE = "favourites";
    /**
     * The order here must match the column indexes read in query, from 0 for id to 7 for
     * fallback_sound; a new column means changing both.
     */
    private static final String[] COLUMNS = {"id", "title", "details", "duration", "thumbnail_url",
            "channel_title", "type", "fallback_sound"};

    private final SQLiteOpenHelper helper;

    FavouriteDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public Single<List<FavouriteEntity>> getAll() {
        // A null selection and null args select every row.
        return Single.fromCallable(() -> query(null, null));
    }

    public Single<List<FavouriteEntity>> getById(String id) {
        // id is the primary key, so the list holds zero or one entity; an unknown id gives an
        // empty list, not an error.
        return Single.fromCallable(() -> query("id = ?", new String[]{id}));
    }

    public Completable insert(FavouriteEntity entity) {
        return Completable.fromAction(() -> {
            ContentValues values = new ContentValues();
            values.put("id", entity.id);
            values.put("title", entity.title);
            values.put("details", entity.details);
            values.put("duration", entity.duration);
            values.put("thumbnail_url", entity.thumbnailUrl);
            values.put("channel_title", entity.channelTitle);
            values.put("type", entity.type);
            values.put("fallback_sound", entity.fallbackSound ? 1 : 0);
            // With CONFLICT_REPLACE, saving an id that already exists replaces that row instead of
            // failing, so saving twice leaves one favourite. The replaced row gets a new rowid,
            // which moves it to the end of getAll's order.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    public Completable deleteById(String id) {
        // Deleting an id that is not stored affects no rows and still completes.
        return Completable.fromAction(() ->
                helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{id}));
    }

    private List<FavouriteEntity> query(String selection, String[] args) {
        List<FavouriteEntity> entities = new ArrayList<>();
        // try-with-resources closes the cursor even if a read throws; sorting by rowid returns
        // rows in the order they were inserted.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, selection, args,
                null, null, "rowid")) {
            while (cursor.moveToNext()) {
                FavouriteEntity entity = new FavouriteEntity();
                entity.id = cursor.getString(0);
                entity.title = cursor.getString(1);
                entity.details = cursor.getString(2);
                entity.duration = cursor.getLong(3);
                entity.thumbnailUrl = cursor.getString(4);
                entity.channelTitle = cursor.getString(5);
                entity.type = cursor.getString(6);
                entity.fallbackSound = cursor.getInt(7) != 0;
                entities.add(entity);
            }
        }
        return entities;
    }
}
