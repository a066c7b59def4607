/*
 * Creates one AudioPlayer per service lifetime and feeds it queues from start intents:
 * EXTRA_APPEND adds to a running queue, and any other intent replaces the queue. Screens bind to
 * get a PlayerBinder for controls and listeners. The ACTION_CLOSE broadcast stops playback, and
 * onDestroy releases everything.
 */
package com.bridevex.ringtones.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.bridevex.ringtones.player.queue.PlaybackQueue;

/**
 * The playback service: owns the AudioPlayer, takes queues from QueueHelper's intents and stops on
 * the CLOSE broadcast.
 */
public class BackgroundPlayer extends Service {
    public static final String ACTION_CLOSE = "com.bridevex.ringtones.player.BackgroundPlayer.CLOSE";
    public static final String EXTRA_QUEUE = "queue";
    public static final String EXTRA_APPEND = "append";
    public static final String EXTRA_SELECT = "select";
    public static final String EXTRA_RESUME = "resume";

    private AudioPlayer player;
    private PlayerBinder binder;

    /**
     * Any broadcast matching the filter closes the service, whatever its extras.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            close();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new AudioPlayer(this);
        binder = new PlayerBinder(player);
        IntentFilter filter = new IntentFilter(ACTION_CLOSE);
        // From API 33 a receiver must declare whether it is exported; as not exported, it only
        // takes broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without a queue, leaves playback as it is.
        PlaybackQueue queue = intent == null ? null : (PlaybackQueue) intent.getSerializableExtra(EXTRA_QUEUE);
        if (queue != null) {
            // An append with no current queue falls back to setQueue, so it starts playback
            // afresh.
            if (intent.getBooleanExtra(EXTRA_APPEND, false) && player.getQueue() != null) {
                player.append(queue, intent.getBooleanExtra(EXTRA_SELECT, false));
            } else {
                player.setQueue(queue, intent.getBooleanExtra(EXTRA_RESUME, false));
            }
        }
        // Not sticky, so after being killed the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Stops playback, drops the queue, tells the screens and ends the service. */
    void close() {
        player.close();
        // player.close notifies the screens before stopSelf; the player itself is released in
        // onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, so a late close broadcast cannot reach a released
        // player.
        unregisterReceiver(closeReceiver);
        player.release();
        super.onDestroy();
    }

    /** The player service's binder: hands out the controller and takes playback listeners. */
    public static class PlayerBinder extends Binder {
        private final AudioPlayer player;

        public PlayerBinder(AudioPlayer player) {
            this.player = player;
        }

        /**
         * The controller is the service's own AudioPlayer, usable until onDestroy releases it.
         */
        public PlayerController getController() {
            return player;
        }

        /**
         * Through addListener, the listener gets the current track and state right away.
         */
        public void registerListener(PlaybackEvents.PlaybackListener listener) {
            player.addListener(listener);
        }

        public void unregisterListener(PlaybackEvents.PlaybackListener listener) {
            player.removeListener(listener);
        }
    }
}
