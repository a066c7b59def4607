/*
 * Declares how sources are built and released for queue items, how an item's playback range is set
 * in milliseconds, and how items are dropped, seeks tried, and the provider prepared or reset.
 */
package com.bridevex.ringtones.player.engine;

import com.google.android.exoplayer2.source.MediaSource;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.player.queue.PlayQueueItem;

public interface MediaSourceProvider {

    MediaSource createSource(PlayQueueItem item, MediaInfo mediaInfo);

    void releaseSource(MediaSource source);

    void updateRange(MediaInfo mediaInfo, int offsetCurrentMS, int durationMS);

    void removeItem(PlayQueueItem item);

    boolean trySeekTo(long posMS);

    void prepare();

    void reset();

}
