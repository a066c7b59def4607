/*
 * Holds one row of the favourites table. The two converters copy the same eight fields to and from
 * SearchHelper.MediaItem, and the stream type is stored as its enum name.
 */
package com.bridevex.ringtones.database;

import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.util.SearchHelper;

import java.util.ArrayList;
import java.util.List;

/** A stored favourite: what a result row needs to show and play the item again. */
public class FavouriteEntity {
    public String id;
    public String title;
    public String details;
    public long duration;
    public String thumbnailUrl;
    public String channelTitle;
    public String type;
    public boolean fallbackSound;

    public static FavouriteEntity fromMediaItem(SearchHelper.MediaItem item) {
        FavouriteEntity entity = new FavouriteEntity();
        entity.id = item.id;
        entity.title = item.title;
        entity.details = item.details;
        entity.duration = item.duration;
        entity.thumbnailUrl = item.thumbnailUrl;
        entity.channelTitle = item.channelTitle;
        // A missing type is stored as AUDIO_STREAM, so each row written here has a name that
        // toMediaItems can parse back.
        entity.type = item.type == null ? StreamType.AUDIO_STREAM.name() : item.type.name();
        entity.fallbackSound = item.fallbackSound;
        return entity;
    }

    /**
     * Builds a new list in the input's order; an empty input gives an empty list.
     */
    public static ArrayList<SearchHelper.MediaItem> toMediaItems(List<FavouriteEntity> entities) {
        ArrayList<SearchHelper.MediaItem> items = new ArrayList<>();
        for (FavouriteEntity entity : entities) {
            SearchHelper.MediaItem item = new SearchHelper.MediaItem();
            item.id = entity.id;
            item.title = entity.title;
            item.details = entity.details;
            item.duration = entity.duration;
            item.thumbnailUrl = entity.thumbnailUrl;
            item.channelTitle = entity.channelTitle;
            // valueOf throws IllegalArgumentException for a name that is not in StreamType and
            // NullPointerException for null; rows written by fromMediaItem always hold a valid
            // name.
            item.type = StreamType.valueOf(entity.type);
            item.fallbackSound = entity.fallbackSound;
            items.add(item);
        }
        return items;
    }
}
