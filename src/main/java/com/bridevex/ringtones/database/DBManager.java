/*
 * Opens favourites.db at schema version 1 through a single helper built on the application
 * context. It creates the favourites table on first open and hands out the FavouriteDao bound to
 * it.
 */
package com.bridevex.ringtones.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's SQLite database (favourites.db). */
public class DBManager extends SQLiteOpenHelper {
    private static DBManager instance;

    private final Context context;

    private final FavouriteDao favouriteDao = new FavouriteDao(this);

    private DBManager(Context context) {
        super(context, "favourites.db", null, 1);
        this.context = context;
    }

    /**
     * Only the application context is kept, so no Activity is held; synchronized so two threads
     * cannot build two helpers at once.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    public FavouriteDao favouriteDao() {
        return favouriteDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is the primary key, which the REPLACE insert in FavouriteDao relies on to
        // overwrite an existing favourite.
        db.execSQL("CREATE TABLE " + FavouriteDao.TABLE + " (id TEXT PRIMARY KEY, title TEXT, details TEXT,"
                + " duration INTEGER, thumbnail_url TEXT, channel_title TEXT, type TEXT,"
                + " fallback_sound INTEGER)");
    }

    /**
     * With only version 1 there is nothing to migrate here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
