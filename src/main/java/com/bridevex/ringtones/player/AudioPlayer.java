/*
 * Wraps one ExoPlayer and a media session, and keeps three structures aligned by index: the
 * PlaybackQueue, the PlaylistManager's sources and the queue list adapter. setQueue builds one
 * placeholder per item and calls load, which resolves the current item's MediaInfo off the main
 * thread; replace then swaps the result into the playlist. The player applies playlist edits
 * asynchronously, so seeks wait for afterPlaylistUpdate or the swap callback, and followSwap
 * re-checks on later events. Listeners get the track, the state and a progress tick.
 */
package com.bridevex.ringtones.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.player.PlayQueue.PlayQueueAdapter;
import com.bridevex.ringtones.player.engine.LanguageTrackSelector;
import com.bridevex.ringtones.player.engine.MediaSourceProvider;
import com.bridevex.ringtones.player.engine.PlayerSessionCallback;
import com.bridevex.ringtones.player.engine.StreamSourceProvider;
import com.bridevex.ringtones.player.playlist.FailedMediaSource;
import com.bridevex.ringtones.player.playlist.ItemMediaSource;
import com.bridevex.ringtones.player.playlist.PlaylistManager;
import com.bridevex.ringtones.player.queue.PlaybackQueue;
import com.bridevex.ringtones.player.queue.PlayQueueItem;
import com.bridevex.ringtones.player.session.PlayWhenReadyListener;
import com.bridevex.ringtones.player.session.QueueSyncListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The audio player on ExoPlayer 2.19.1. The play queue maps one to one onto the playlist's media
 * sources: an item is a placeholder until it becomes current, then its MediaInfo is resolved and a
 * real source takes the placeholder's place. Screens follow it through PlaybackListener callbacks;
 * the media session shows its queue and routes play, pause and skips here.
 */
public class AudioPlayer implements PlayerController, com.google.android.exoplayer2.Player.Listener,
        PlaybackQueue.Listener {
    /**
     * Values reported to listeners in place of ExoPlayer's own states; getState maps onto them.
     */
    public static final int STATE_BLOCKED = 123;
    public static final int STATE_PLAYING = 124;
    public static final int STATE_BUFFERING = 125;
    public static final int STATE_PAUSED = 126;
    public static final int STATE_COMPLETED = 128;
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final Context context;
    private final ExoPlayer player;
    private final MediaSessionCompat session;
    private final MediaSessionConnector sessionConnector;
    /**
     * Callbacks and the progress tick run on the main thread through this handler, which also
     * receives the playlist callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a listener remove itself inside a callback without breaking the loops
     * that notify the listeners.
     */
    private final CopyOnWriteArrayList<PlaybackEvents.PlaybackListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One Runnable instance, so removeCallbacks cancels exactly the pending tick.
     */
    private final Runnable progressTask = this::updateProgress;

    private PlaybackQueue queue;
    private PlayQueueAdapter queueAdapter;
    private PlaylistManager playlist;
    private MediaSourceProvider sources;
    /**
     * The resolve in flight; dispose cancels it, so at most one runs and a stale result is not
     * delivered.
     */
    private Disposable resolving;
    /**
     * When true, each resolved current item starts at its own saved position instead of
     * startPositionMs.
     */
    private boolean resume;
    /**
     * The queue's start position; the first current item that resolves uses it once, then it is
     * reset to 0.
     */
    private long startPositionMs;
    /** The current item whose source was just swapped in, until the player has taken it. */
    private PlayQueueItem swapped;

    public AudioPlayer(Context context) {
        this.context = context;
        player = new ExoPlayer.Builder(context)
                .setTrackSelector(new LanguageTrackSelector(new AdaptiveTrackSelection.Factory()))
                .build();
        player.addListener(this);
        session = new MediaSessionCompat(context, "BackgroundPlayer");
        session.setActive(true);
        PlayerSessionCallback controls = new PlayerSessionCallback(this);
        // The connector publishes the player to the system. QueueSyncListener supplies queue
        // navigation and PlayWhenReadyListener wraps the player, and both route commands through
        // PlayerSessionCallback.
        sessionConnector = new MediaSessionConnector(session);
        sessionConnector.setQueueNavigator(new QueueSyncListener(session, controls));
        sessionConnector.setPlayer(new PlayWhenReadyListener(player, controls));
    }

    /**
     * A new listener at once receives the current track and state, so a screen that binds
     * mid-playback starts in sync; adding it twice only replays these.
     */
    public void addListener(PlaybackEvents.PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (queue != null) {
            PlayQueueItem item = queue.getItem(queue.getIndex());
            listener.onTrackChanged(item == null ? null : item.getMediaInfo());
            listener.onPlaybackStateChanged(getState(), player.getRepeatMode(), player.getShuffleModeEnabled(),
                    player.getPlaybackParameters());
        }
    }

    public void removeListener(PlaybackEvents.PlaybackListener listener) {
        listeners.remove(listener);
    }

    // The queue

    /** Replaces the queue and plays its current item. */
    public void setQueue(PlaybackQueue newQueue, boolean resumePlayback) {
        // The old resolve is cancelled and the old queue unhooked first, so none of their
        // callbacks touch the new playlist.
        dispose();
        if (queue != null) {
            queue.setListener(null);
        }
        queue = newQueue;
        resume = resumePlayback;
        queue.setListener(this);
        queueAdapter = new PlayQueueAdapter(queue);
        playlist = new PlaylistManager();
        // One placeholder per queue item makes playlist index i match queue index i; the queue
        // callbacks below keep that mapping.
        for (int i = 0; i < queue.size(); i++) {
            playlist.appendPlaceholder();
        }
        sources = new StreamSourceProvider(context, player, playlist);
        sources.prepare();
        startPositionMs = queue.getStartPosition();
        // The player is pointed at the current index before load, so it already sits there when
        // the real source is swapped in.
        player.seekToDefaultPosition(queue.getIndex());
        player.setPlayWhenReady(true);
        load(queue.getIndex());
    }

    /** Appends the queue's items; select plays the appended current item at once. */
    public void append(PlaybackQueue more, boolean select) {
        // queue.append returns where the new items start: with 5 items queued and more's index at
        // 2, the selected item is queue index 7.
        int start = queue.append(more);
        if (select) {
            selectQueueItem(queue.getItem(start + more.getIndex()));
        }
    }

    public PlaybackQueue getPlayQueue() {
        return queue;
    }

    public void selectQueueItem(PlayQueueItem item) {
        if (queue == null || queue.indexOf(item) < 0) {
            return;
        }
        // The player's playlist takes changes on its own thread: the seek waits until it holds the item.
        afterPlaylistUpdate(() -> {
            // The index is looked up again because removals or moves may have shifted the item
            // meanwhile; an item no longer queued is ignored.
            int now = queue.indexOf(item);
            if (now >= 0) {
                player.seekToDefaultPosition(now);
                play();
                load(now);
            }
        });
    }

    public void playNext() {
        if (queue == null) {
            return;
        }
        int next = player.getNextMediaItemIndex();
        // getNextMediaItemIndex follows repeat and shuffle. When it has none, the next queue
        // position is tried; on the last item with repeat off, nothing happens.
        if (next == C.INDEX_UNSET && queue.getIndex() + 1 < queue.size()) {
            next = queue.getIndex() + 1;
        }
        if (next != C.INDEX_UNSET) {
            selectQueueItem(queue.getItem(next));
        }
    }

    public void playPrevious() {
        if (queue == null) {
            return;
        }
        int previous = player.getPreviousMediaItemIndex();
        // More than 3 seconds into a track, or with no previous item, this restarts the current
        // track instead of moving back.
        if (previous == C.INDEX_UNSET || player.getCurrentPosition() > 3000) {
            player.seekTo(0);
        } else {
            selectQueueItem(queue.getItem(previous));
        }
    }

    public void play() {
        // An idle player (after an error or a stop) needs prepare; an ended one is rewound to the
        // current item's start, so play replays it.
        if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_IDLE) {
            player.prepare();
        } else if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_ENDED) {
            player.seekToDefaultPosition();
        }
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /** Stops playback and drops the queue; the screens let the player go. */
    public void close() {
        // The resolve and the progress tick are cancelled before stopping, so no late callback
        // writes to the cleared player.
        dispose();
        handler.removeCallbacks(progressTask);
        player.stop();
        player.clearMediaItems();
        if (queue != null) {
            queue.setListener(null);
        }
        queue = null;
        queueAdapter = null;
        for (PlaybackEvents.PlaybackListener listener : listeners) {
            listener.onPlayerServiceClosed();
        }
    }

    public void release() {
        // close runs first, so listeners still hear onPlayerServiceClosed before they are dropped;
        // the session and the player are released last.
        close();
        listeners.clear();
        sessionConnector.setPlayer(null);
        session.release();
        player.release();
    }

    /** Makes the item at index current: it plays at once when its source is ready, else it resolves. */
    private void load(int index) {
        PlayQueueItem item = queue.getItem(index);
        if (item == null) {
            return;
        }
        // The index is stored and the queue list refreshed before listeners are told, so they read
        // the new current item.
        queue.setIndex(index);
        queueAdapter.refresh();
        MediaInfo info = item.getMediaInfo();
        for (PlaybackEvents.PlaybackListener listener : listeners) {
            listener.onTrackChanged(info);
        }
        ItemMediaSource source = playlist.getMediaSource(index);
        // A source already in the playlist is kept unless shouldBeReplaced says otherwise, so
        // returning to a resolved item does not resolve it again.
        if (source != null && !source.shouldBeReplaced(item, true)) {
            return;
        }
        dispose();
        // Resolving runs on the io scheduler and its result is handled on the main thread;
        // progress reaches listeners through trackState.
        resolving = info.resolve(context, (state, progress) -> trackState(info, state, progress))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resolved -> {
                    MediaSource created = sources.createSource(item, resolved);
                    // A source that could not be built is still swapped in, so the playlist keeps
                    // its one-to-one shape; listeners get state -1.
                    if (created instanceof FailedMediaSource) {
                        trackState(info, -1, 0);
                    }
                    replace(item, (ItemMediaSource) created);
                }, error -> {
                    trackState(info, -1, 0);
                    replace(item, new FailedMediaSource(item, new FailedMediaSource.CauseException(error)));
                });
    }

    /** Runs the task once the player has taken every playlist change made so far. */
    private void afterPlaylistUpdate(Runnable task) {
        // Adding an empty list changes nothing but queues the task behind every earlier playlist
        // edit; the task runs on handler once the player has taken them.
        playlist.getPlaylist().addMediaSources(java.util.Collections.<MediaSource>emptyList(), handler, task);
    }

    private void replace(PlayQueueItem item, ItemMediaSource source) {
        // The position is looked up from the item because the queue may have changed while it
        // resolved; an item no longer queued is dropped.
        int index = queue == null ? -1 : queue.indexOf(item);
        if (index < 0) {
            return;
        }
        playlist.insertPreparedAt(index, source, handler, () -> {
            // The player may have moved past the swapped placeholder: the current item plays from
            // its start position (the queue's for the first item, the saved one when resuming).
            int now = queue == null ? -1 : queue.indexOf(item);
            if (now >= 0 && now == queue.getIndex()) {
                // With a queue start position of 30000 ms, the first resolved current item seeks
                // to 30000 and startPositionMs becomes 0, so later items start at 0; with resume,
                // each item's saved position is used instead.
                long start = resume ? item.getMediaInfo().getPosition() : startPositionMs;
                startPositionMs = 0;
                if (start > 0) {
                    player.seekTo(now, start);
                } else {
                    // With no offset, the player is only steered onto the item, and followSwap
                    // repeats this until the item is ready.
                    swapped = item;
                    followSwap();
                }
            }
            notifyState();
        });
    }

    /**
     * Keeps the player on the swapped item: the swap's callback can run before the player's own
     * state shows the swap, so each timeline or state change checks again until it plays.
     */
    private void followSwap() {
        int now = swapped == null || queue == null ? -1 : queue.indexOf(swapped);
        // An item that was removed or is no longer current ends the watch. A player on another
        // index, or one that has ended, is moved back. Once the player is ready on the item, the
        // watch ends.
        if (now < 0 || now != queue.getIndex()) {
            swapped = null;
        } else if (player.getCurrentMediaItemIndex() != now
                || player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_ENDED) {
            player.seekToDefaultPosition(now);
        } else if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY) {
            swapped = null;
        }
    }

    private void trackState(MediaInfo info, int state, int progress) {
        for (PlaybackEvents.PlaybackListener listener : listeners) {
            listener.onTrackStateChanged(info, state, progress);
        }
    }

    private void dispose() {
        if (resolving != null) {
            resolving.dispose();
            resolving = null;
        }
    }

    private int getState() {
        switch (player.getPlaybackState()) {
            case com.google.android.exoplayer2.Player.STATE_READY:
                return player.getPlayWhenReady() ? STATE_PLAYING : STATE_PAUSED;
            case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                return STATE_BUFFERING;
            case com.google.android.exoplayer2.Player.STATE_ENDED:
                return STATE_COMPLETED;
            default:
                // Idle after an error: the play button retries.
                return player.getPlayerError() != null ? STATE_PAUSED : STATE_BLOCKED;
        }
    }

    private void notifyState() {
        int state = getState();
        for (PlaybackEvents.PlaybackListener listener : listeners) {
            listener.onPlaybackStateChanged(state, player.getRepeatMode(), player.getShuffleModeEnabled(),
                    player.getPlaybackParameters());
        }
        // The pending tick is cancelled, so at most one is queued; updateProgress schedules the
        // next one only while playing.
        handler.removeCallbacks(progressTask);
        if (queue != null) {
            updateProgress();
        }
    }

    private void updateProgress() {
        long duration = player.getDuration();
        for (PlaybackEvents.PlaybackListener listener : listeners) {
            // Positions are cast to int milliseconds, and an unknown duration is reported as 0.
            listener.updatePlaybackProgress((int) player.getCurrentPosition(),
                    duration == C.TIME_UNSET ? 0 : (int) duration, player.getBufferedPercentage());
        }
        if (player.isPlaying()) {
            handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
        }
    }

    // ExoPlayer events

    @Override
    public void onEvents(com.google.android.exoplayer2.Player eventPlayer,
                         com.google.android.exoplayer2.Player.Events events) {
        // Timeline, transition and state changes are the events where a pending swap may have
        // taken effect.
        if (swapped != null && events.containsAny(com.google.android.exoplayer2.Player.EVENT_TIMELINE_CHANGED,
                com.google.android.exoplayer2.Player.EVENT_MEDIA_ITEM_TRANSITION,
                com.google.android.exoplayer2.Player.EVENT_PLAYBACK_STATE_CHANGED)) {
            followSwap();
        }
        if (events.containsAny(com.google.android.exoplayer2.Player.EVENT_PLAYBACK_STATE_CHANGED,
                com.google.android.exoplayer2.Player.EVENT_PLAY_WHEN_READY_CHANGED,
                com.google.android.exoplayer2.Player.EVENT_IS_PLAYING_CHANGED,
                com.google.android.exoplayer2.Player.EVENT_REPEAT_MODE_CHANGED,
                com.google.android.exoplayer2.Player.EVENT_SHUFFLE_MODE_ENABLED_CHANGED)) {
            notifyState();
        }
        if (queue != null && player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY
                && events.contains(com.google.android.exoplayer2.Player.EVENT_PLAYBACK_STATE_CHANGED)) {
            PlayQueueItem item = queue.getItem(queue.getIndex());
            if (item != null) {
                trackState(item.getMediaInfo(), 4, 100);
            }
        }
    }

    /**
     * Only automatic transitions reach load here; selectQueueItem loads the item itself after a
     * seek.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // The player moved on by itself at an item's end: the new current item loads.
        if (queue != null && reason == com.google.android.exoplayer2.Player.MEDIA_ITEM_TRANSITION_REASON_AUTO
                && player.getCurrentMediaItemIndex() != queue.getIndex()) {
            load(player.getCurrentMediaItemIndex());
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // a source that failed to resolve has already shown its load error
        if (queue != null && !(playlist.getMediaSource(queue.getIndex()) instanceof FailedMediaSource)) {
            PlayQueueItem item = queue.getItem(queue.getIndex());
            if (item != null) {
                trackState(item.getMediaInfo(), -2, 0);
            }
        }
    }

    // Queue changes keep the playlist and the queue list in step.

    @Override
    public void onItemsAdded(int start, int count) {
        // Placeholders go at the end, matching the queue's append. Only rows the queue already
        // shows are announced: with 20 shown and start at 25, none are.
        for (int i = 0; i < count; i++) {
            playlist.appendPlaceholder();
        }
        queueAdapter.notifyItemRangeInserted(start, Math.max(0, queue.shownCount() - start));
    }

    @Override
    public void onItemRemoved(int index, boolean wasCurrent) {
        queueAdapter.refresh();
        // Removing the last item closes the player instead of leaving an empty playlist.
        if (queue.size() == 0) {
            close();
            return;
        }
        playlist.removeAt(index);
        if (wasCurrent) {
            // When the current item was removed, the queue's new current index loads once the
            // player has dropped the removed source.
            afterPlaylistUpdate(() -> {
                if (queue != null) {
                    load(queue.getIndex());
                }
            });
        }
    }

    @Override
    public void onItemMoved(int from, int to) {
        playlist.moveItem(from, to);
        queueAdapter.notifyItemMoved(from, to);
    }

    @Override
    public void onRowsShown(int start, int count) {
        queueAdapter.notifyItemRangeInserted(start, count);
    }

    // PlayerController

    @Override
    public PlaybackQueue getQueue() {
        return queue;
    }

    @Override
    public MediaSessionCompat getSession() {
        return session;
    }

    @Override
    public PlayQueueAdapter getQueueAdapter() {
        return queueAdapter;
    }

    @Override
    public void seekTo(int positionMs) {
        // Before the first setQueue there is no source provider, and the seek is ignored.
        if (sources != null) {
            sources.trySeekTo(positionMs);
        }
    }

    @Override
    public void toggleRepeat() {
        // Cycles 0, 1, 2 and back to 0, which in ExoPlayer are off, repeat one and repeat all.
        player.setRepeatMode((player.getRepeatMode() + 1) % 3);
    }

    @Override
    public void previous() {
        playPrevious();
    }

    @Override
    public void togglePlayPause() {
        // Buffering with play-when-ready counts as playing, so a tap during buffering pauses.
        if (getState() == STATE_PLAYING || (player.getPlayWhenReady() && getState() == STATE_BUFFERING)) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void next() {
        playNext();
    }

    @Override
    public void toggleShuffle() {
        player.setShuffleModeEnabled(!player.getShuffleModeEnabled());
    }

    @Override
    public void removeFromQueue(PlayQueueItem item) {
        if (queue != null) {
            queue.removeAt(queue.indexOf(item));
        }
    }
}
