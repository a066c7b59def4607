/*
 * Hosts the shared player screen: a bottom sheet with track info, seek bar, playback controls and
 * an editable play queue, plus a download summary panel, sliding banners for finished downloads
 * and an embedded video view. onCreate inflates the layout, initViews wires every view and
 * registers the activity as a download listener, and then the player service is bound. When the
 * service connects, a PlayerBinder supplies the controller, the queue list gets its layout, paging
 * and drag helper, the subclass hook runs and the sheet appears. Playback callbacks then refresh
 * the controls, while unbindPlayer tears the same state down. playerController is non-null only
 * between a successful connection and unbindPlayer, and the bound flag guards every unbind.
 */
package com.bridevex.ringtones.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.adapters.DownloadAdapter;
import com.bridevex.ringtones.adapters.MenuAdapter;
import com.bridevex.ringtones.download.DownloadItem;
import com.bridevex.ringtones.download.DownloadManager;
import com.bridevex.ringtones.events.PlayerServiceEvents;
import com.bridevex.ringtones.playback.PlayerHolder;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.player.BackgroundPlayer.PlayerBinder;
import com.bridevex.ringtones.player.PlayQueue.PlayQueueAdapter;
import com.bridevex.ringtones.player.PlayQueue.PlayQueueItemBuilder;
import com.bridevex.ringtones.player.queue.PlayQueueItem;
import com.bridevex.ringtones.player.PlayQueue.QueueMoveCallback;
import com.bridevex.ringtones.player.PlayQueue.QueueViewHolder;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import com.bumptech.glide.Glide;
import com.bridevex.ringtones.util.LineProgress;
import com.bridevex.ringtones.util.LegacyWebView;
import com.bridevex.ringtones.util.ScrollListener;
import com.bridevex.ringtones.util.TimeFormat;
import com.bridevex.ringtones.util.VideoLayoutHelper;
import com.bridevex.ringtones.util.VideoWebInterface;
import com.bridevex.ringtones.util.VideoWebview;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses supply the service intent and the connect and disconnect hooks; the activity itself
 * acts as the seek bar, click, playback and download listener for its views.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements
        PlayerServiceEvents,
        PlaybackEvents.PlaybackListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        DownloadManager.DownloadListener {
    /**
     * Comes from the PlayerBinder on connection and is cleared by unbindPlayer, so most callers
     * copy it to a local and check it for null before use.
     */
    protected PlayerController playerController;
    /**
     * True only after bindService reported success and until unbindPlayer runs, so unbindService
     * is never called twice for one binding.
     */
    private boolean bound;
    /**
     * When set, the next onResume recreates the activity once and clears the flag.
     */
    private boolean needsRecreate;
    /**
     * True from touch start to touch stop on the seek bar, so progress updates from the player do
     * not move the thumb under the user's finger.
     */
    private boolean seeking;
    /**
     * Runs the hide step of a download banner; kept apart from notificationHandler so each pending
     * step can be cancelled on its own.
     */
    private Handler handler = new Handler();
    /**
     * Runs the delayed dismiss step of a download banner.
     */
    private Handler notificationHandler = new Handler();
    /**
     * Completed downloads waiting for their banner, shown in arrival order by taking index 0 each
     * time.
     */
    private ArrayList<DownloadItem> pendingDownloads = new ArrayList<>();
    /**
     * Set while a banner is visible or sliding out; showNextNotification does nothing until the
     * hide step clears it.
     */
    private DownloadItem currentNotificationItem = null;

    private LinearLayout bottomSheet;
    private ImageView downArrow;
    private LinearLayout metadataLayout;
    private LinearLayout smallPartLayout;
    private LinearLayout progressLayout;
    private RelativeLayout controlsLayout;
    private RelativeLayout controlsLayout2;
    private RelativeLayout playbackControls;

    protected LineProgress downloadProgress;
    protected TextView downloadText;
    protected TextView downloadPercent;
    protected RelativeLayout downloadLayout;
    public RelativeLayout notificationLayout;
    public ImageView notificationIcon;
    public TextView notificationText;

    /**
     * Drives expand and collapse of the sheet; the click listeners and playVideo and hideVideo set
     * its state.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    private RecyclerView downloadList;
    private DownloadAdapter downloadAdapter;

    private RelativeLayout rootLayout;

    private RecyclerView menuList;
    protected MenuAdapter menuAdapter;

    private TextView songName;
    private TextView artistName;
    private RecyclerView playQueue;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView endTime;
    private TextView seekDisplay;
    private ImageButton repeatButton;
    private ImageButton backwardButton;
    private ImageButton playPauseButton;
    private ImageButton playPauseButton2;
    private ImageButton forwardButton;
    private ImageButton shuffleButton;
    private ProgressBar progressBar;
    private ProgressBar progressBar2;

    protected RelativeLayout playerContainer;
    ImageView albumArt;
    ImageView backgroundImage;
    private TextView statusText;
    /**
     * Built fresh for each connection in setupPlayQueue and detached and cleared in unbindPlayer,
     * so drag callbacks never outlive the binding.
     */
    private ItemTouchHelper itemTouchHelper;
    private ServiceConnection serviceConnection;
    /** The player service's binder while connected; subclasses register their listeners on it. */
    protected IBinder serviceBinder;

    private LinearLayout nonVideoLayout;
    private RelativeLayout videoLayout;
    private LinearLayout videoHeader;
    private VideoLayoutHelper videoLayoutHelper;
    /**
     * Null while no video is shown; playVideo creates it once and hideVideo destroys it and sets
     * it back to null.
     */
    private WebView videoWebView = null;
    private TextView closeButton;

    /**
     * Both runnables are rebuilt for each banner; the banner's click listener needs both to be
     * non-null before it can cancel and run them.
     */
    Runnable hideNotificationRunnable;
    Runnable dismissNotificationRunnable;

    /**
     * Views must exist before binding, because the connection callback and the download callbacks
     * write to the queue list, the sheet and the download panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        bindPlayerService();
        PlayerHolder.register(this);
    }

    /**
     * Stops download callbacks and releases the service binding, so neither can reach views of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.removeListener(this);
        unbindPlayer();
        PlayerHolder.unregister(this);
    }

    /**
     * Only user drags update the labels, and the bar counts milliseconds, so 125400 is shown as
     * 125 whole seconds.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            String time = TimeFormat.format(progress / 1000);
            currentTime.setText(time);
            seekDisplay.setText(time);
        }
    }

    /**
     * The flag is cleared after recreate() is requested, so one request leads to one recreation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needsRecreate) {
            recreate();
            needsRecreate = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        seekDisplay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (playerController != null) {
            playerController.seekTo(seekBar.getProgress());
        }
        seekDisplay.setVisibility(View.GONE);
        seeking = false;
    }

    @Override
    public void ensureBound() {
        if (!bound) {
            bindPlayerService();
        }
    }

    /**
     * Pages the play queue while the user scrolls; a scroll during a running load is skipped. If
     * the controller or queue is gone, every scroll listener on the list is removed, so paging
     * stops until setupPlayQueue adds a new one.
     */
    private ScrollListener createScrollListener() {
        return new ScrollListener() {
            @Override
            public void onNearEnd(RecyclerView recyclerView) {
                PlayerController controller = playerController;
                if (controller != null && controller.getQueue() != null &&
                        !controller.getQueue().isLoading()) {
                    playerController.getQueue().loadMore();
                } else if (playQueue != null && (controller == null || controller.getQueue() == null)) {
                    playQueue.clearOnScrollListeners();
                }
            }
        };
    }

    /**
     * A swipe removes the item at its adapter position, skipped for NO_POSITION; a drag moves the
     * item from src to target in the controller's queue.
     */
    private QueueMoveCallback createQueueListener() {
        return new QueueMoveCallback() {
            @Override
            public void onSwiped(int position) {
                if (position != RecyclerView.NO_POSITION) {
                    playerController.getQueue().removeAt(position);
                }
            }

            @Override
            public void onMove(int src, int target) {
                PlayerController controller = playerController;
                if (controller != null) {
                    controller.getQueue().move(src, target);
                }
            }
        };
    }

    /**
     * Each call builds a fresh connection. If bindService fails, that connection is unbound at
     * once and bound stays false, so unbindPlayer will not unbind it a second time.
     */
    protected void bindPlayerService() {
        serviceConnection = createServiceConnection();
        boolean isBound = bindService(createServiceIntent(),
                serviceConnection, Context.BIND_AUTO_CREATE);
        if (!isBound) {
            unbindService(serviceConnection);
        }
        bound = isBound;
    }

    /**
     * Only a PlayerBinder yields a controller; any other binder leaves the field unchanged. The
     * controller must also have a queue and a session, otherwise the binding is dropped through
     * unbindPlayer.
     */
    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                serviceBinder = service;
                if (service instanceof PlayerBinder) {
                    BaseActivity.this.playerController = ((PlayerBinder) service).getController();
                }
                PlayerController controller = BaseActivity.this.playerController;
                if (controller != null && controller.getQueue() != null && playerController.getSession() != null) {
                    // The layout manager, paging listener and drag helper are attached before the
                    // adapter, so the list is ready when items first arrive.
                    setupPlayQueue();
                    // An adapter already on the list is kept; the item listener is still set on
                    // the controller's adapter whenever one exists.
                    if (playQueue.getAdapter() == null) {
                        playQueue.setAdapter(playerController.getQueueAdapter());
                    }
                    if ((playerController.getQueueAdapter()) != null) {
                        playerController.getQueueAdapter().setItemListener(createItemListener());
                    }
                    // The subclass hook runs only after the queue is wired, so it sees a usable
                    // controller and list.
                    BaseActivity.this.onPlayerConnected();
                    showBottomSheet();
                } else {
                    unbindPlayer();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // A lost service goes through the same teardown as a closed one.
                unbindPlayer();
            }
        };
    }

    /**
     * Runs on every playback state change. It swaps in the controller's adapter only when it is a
     * different instance from the one on the list, then refreshes it and sets a new item listener;
     * with the same adapter it does nothing.
     */
    private void syncQueueAdapter() {
        if (playQueue != null && playerController != null) {
            PlayQueueAdapter adapter = playerController.getQueueAdapter();
            if (adapter != null && playQueue.getAdapter() != adapter) {
                playQueue.setAdapter(adapter);
                playerController.getQueueAdapter().refresh();
                playerController.getQueueAdapter().setItemListener(createItemListener());
            }
        }
    }

    /**
     * Runs at most once per binding because of the bound flag. The subclass hook runs while
     * playerController is still set; after that the adapter is refreshed and detached, drag
     * handling is removed, the sheet is hidden and the controller is dropped.
     */
    private void unbindPlayer() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            onPlayerDisconnected();
            PlayerController controller = playerController;
            if (controller != null && controller.getQueueAdapter() != null) {
                controller.getQueueAdapter().refresh();
            }
            if (playQueue != null) {
                playQueue.setAdapter(null);
            }
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            bottomSheet.setVisibility(View.GONE);
            itemTouchHelper = null;
            playerController = null;
        }
    }

    private void showBottomSheet() {
        // Only visibility changes here; the sheet keeps whatever expand state it had.
        bottomSheet.setVisibility(View.VISIBLE);
    }


    /**
     * The item menu opens only for items still present in the queue; removal goes through the
     * controller, and drags start only while a touch helper is attached.
     */
    private PlayQueueItemBuilder.QueueItemListener createItemListener() {
        return new PlayQueueItemBuilder.QueueItemListener() {
            @Override
            public void onItemMenu(PlayQueueItem item, View peekView) {
                PlayerController controller = playerController;
                if (controller == null) {
                    return;
                }
                if (controller.getQueue().indexOf(item) != RecyclerView.NO_POSITION) {
                    showQueueItemMenu(item, peekView);
                }
            }

            @Override
            public void onItemRemove(PlayQueueItem item, View peekView) {
                PlayerController controller = playerController;
                if (controller != null) {
                    controller.removeFromQueue(item);
                }
            }

            @Override
            public void onStartDrag(QueueViewHolder queueViewHolder) {
                if (itemTouchHelper != null) {
                    itemTouchHelper.startDrag(queueViewHolder);
                }
            }
        };
    }

    /**
     * Called after the queue list and adapter are wired to a freshly connected controller.
     */
    public abstract void onPlayerConnected();

    /**
     * Called from unbindPlayer before playerController is cleared.
     */
    public abstract void onPlayerDisconnected();

    /**
     * Intent used by bindPlayerService for every bind attempt.
     */
    public abstract Intent createServiceIntent();

    /**
     * Download callbacks are posted to the UI thread, so the adapter and panel are changed only
     * there, and each one recomputes the summary panel.
     */
    @Override
    public void onDownloadAdded(DownloadItem item) {
        runOnUiThread(() -> {
            downloadAdapter.addItem(item);
            updateDownloadProgress();
        });
    }

    @Override
    public void onDownloadUpdated(DownloadItem item) {
        runOnUiThread(() -> {
            downloadAdapter.updateItem(item);
            updateDownloadProgress();
        });
    }

    /**
     * Status 7 is the one value updateDownloadProgress does not count as in progress. Only those
     * items get a banner and add one to the "downloads" counter in this activity's private
     * preferences, so a stored 4 becomes 5.
     */
    @Override
    public void onDownloadCompleted(DownloadItem item) {
        runOnUiThread(() -> {
            downloadAdapter.updateItem(item);
            updateDownloadProgress();
            if (item.status == 7) {
                pendingDownloads.add(item);
                showNextNotification();
                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("downloads", preferences.getInt("downloads", 0) + 1);
                editor.apply();
            }
        });
    }

    @Override
    public void onDownloadRemoved(DownloadItem item) {
        runOnUiThread(() -> {
            downloadAdapter.removeItem(item);
            updateDownloadProgress();
        });
    }

    /**
     * Replaces the adapter's whole list in one step and then recomputes the summary, unlike the
     * single-item callbacks.
     */
    @Override
    public void onDownloadsAdded(ArrayList<DownloadItem> items) {
        downloadAdapter.setItems(items);
        updateDownloadProgress();
    }

    /**
     * Shows one banner at a time. The banner slides in, after 3000 ms the dismiss step slides it
     * out, and 600 ms later the hide step clears the current item and calls this method again for
     * the next one. Two quick completions therefore show about 3.6 seconds apart. With an empty
     * queue the layout is hidden.
     */
    private void showNextNotification() {
        if (currentNotificationItem == null) {
            if (pendingDownloads.size() > 0) {
                currentNotificationItem = pendingDownloads.remove(0);
                // Audio streams are labelled MP3; every other stream type is labelled MP4.
                String type = "MP4";
                if (currentNotificationItem.mediaInfo.getType() == StreamType.AUDIO_STREAM) {
                    type = "MP3";
                }
                notificationText.setText(String.format(Locale.getDefault(),
                        getString(R.string.downloaded),
                        type,
                        currentNotificationItem.mediaInfo.getName()));
                // Slide from the end edge over 250 ms, limited to the banner so the rest of the
                // root layout does not animate.
                Transition rightToLeft = new Slide(Gravity.END);
                rightToLeft.setDuration(250);
                rightToLeft.addTarget(notificationLayout);
                TransitionManager.beginDelayedTransition(rootLayout, rightToLeft);
                notificationLayout.setVisibility(View.VISIBLE);
                hideNotificationRunnable = () -> {
                    currentNotificationItem = null;
                    showNextNotification();
                };

                dismissNotificationRunnable = () -> {
                    Transition leftToRight = new Slide(Gravity.END);
                    leftToRight.setDuration(250);
                    leftToRight.addTarget(notificationLayout);
                    TransitionManager.beginDelayedTransition(rootLayout, leftToRight);
                    notificationLayout.setVisibility(View.GONE);
                    // The hide step is posted on the other handler, so a tap on the banner can
                    // cancel it separately from the dismiss step.
                    handler.postDelayed(hideNotificationRunnable, 600);
                };

                notificationHandler.postDelayed(dismissNotificationRunnable, 3000);
            } else {
                notificationLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPlayerServiceClosed() {
        unbindPlayer();
    }

    private void initViews() {
        playQueue = findViewById(R.id.play_queue);
        playerContainer = findViewById(R.id.layout_player_container);
        albumArt = findViewById(R.id.image);
        backgroundImage = findViewById(R.id.bg_image);
        statusText = findViewById(R.id.status);
        closeButton = findViewById(R.id.control_close);
        downloadProgress = findViewById(R.id.line_download);
        downloadText = findViewById(R.id.txt_download_text);
        downloadPercent = findViewById(R.id.txt_download_progress);
        downloadLayout = findViewById(R.id.layout_download);
        notificationLayout = findViewById(R.id.layoutNotification);
        notificationIcon = findViewById(R.id.imgNotificaiton);
        notificationText = findViewById(R.id.txtNotification);
        rootLayout = findViewById(R.id.root);

        // A tap cancels both pending steps and runs the dismiss step at once, which posts a new
        // hide step, so the queue still moves on 600 ms later.
        notificationLayout.setOnClickListener((view) -> {
            if (dismissNotificationRunnable != null && hideNotificationRunnable != null) {
                notificationHandler.removeCallbacks(dismissNotificationRunnable);
                handler.removeCallbacks(hideNotificationRunnable);
                dismissNotificationRunnable.run();
            }
        });

        // Tapping the download summary defers to PlayerHolder.show().
        downloadLayout.setOnClickListener((view) -> PlayerHolder.show());
        // Close is requested by sending an immutable broadcast PendingIntent with
        // BackgroundPlayer.ACTION_CLOSE; a cancelled intent is only logged.
        closeButton.setOnClickListener((view) -> {
            try {
                PendingIntent.getBroadcast(this, 123789,
                        new Intent(BackgroundPlayer.ACTION_CLOSE),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        });

        downloadList = findViewById(R.id.download_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        downloadList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(downloadList.getContext(),
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        downloadList.addItemDecoration(dividerItemDecoration);
        downloadAdapter = new DownloadAdapter(this);
        downloadList.setAdapter(downloadAdapter);
        // The activity registers as a download listener before calling restore; onDestroy removes
        // the same listener.
        DownloadManager.addListener(this);
        DownloadManager.restore();

        menuList = findViewById(R.id.menu_list);
        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        menuList.setLayoutManager(menuLayoutManager);

        DividerItemDecoration menuItemDecoration = new DividerItemDecoration(menuList.getContext(),
                menuLayoutManager.getOrientation());
        menuItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        menuList.addItemDecoration(menuItemDecoration);
        menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);

        initSongInfoViews();
        initSeekBar();
        initControlButtons();

        nonVideoLayout = findViewById(R.id.nonVideoLayout);
        videoLayout = findViewById(R.id.videoLayout);
        videoHeader = findViewById(R.id.videoHeader);

        bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // An empty click listener still makes the sheet clickable, so taps on its blank areas are
        // consumed by the sheet instead of reaching views beneath it.
        bottomSheet.setOnClickListener(view -> {

        });

        smallPartLayout = findViewById(R.id.small_part);
        controlsLayout = findViewById(R.id.controls);
        controlsLayout2 = findViewById(R.id.controls2);
        playbackControls = findViewById(R.id.playback_controls);
        progressLayout = findViewById(R.id.progress_bar);
        downArrow = findViewById(R.id.down);
        metadataLayout = findViewById(R.id.metadata);
        // Tapping the track info toggles between expanded and collapsed and sets the arrow
        // directly; the state callback below sets it again once the sheet moves.
        metadataLayout.setOnClickListener(view -> {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                downArrow.setVisibility(View.GONE);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                downArrow.setVisibility(View.VISIBLE);
            }
        });
        // The compact strip toggles the same way but leaves the arrow to the state callback.
        smallPartLayout.setOnClickListener(view -> {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                switch (i) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        controlsLayout2.setVisibility(View.GONE);
                        downArrow.setVisibility(View.VISIBLE);
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        controlsLayout2.setVisibility(View.VISIBLE);
                        downArrow.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });

        // Tapping the video header closes the video and restores the normal player.
        videoHeader.setOnClickListener(view -> hideVideo());
    }

    /**
     * Every control button routes to onClick, which dispatches on the view id.
     */
    private void initControlButtons() {
        repeatButton = findViewById(R.id.control_repeat);
        backwardButton = findViewById(R.id.control_backward);
        playPauseButton = findViewById(R.id.control_play_pause);
        playPauseButton2 = findViewById(R.id.control_play_pause2);
        forwardButton = findViewById(R.id.control_forward);
        shuffleButton = findViewById(R.id.control_shuffle);
        progressBar = findViewById(R.id.control_progress_bar);
        progressBar2 = findViewById(R.id.control_progress_bar2);
        repeatButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        playPauseButton2.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
    }

    private void initSongInfoViews() {
        songName = findViewById(R.id.song_name);
        artistName = findViewById(R.id.artist_name);
    }

    /**
     * Old scroll listeners are cleared first, so repeated connections do not stack paging
     * listeners, and a new touch helper replaces any earlier one.
     */
    private void setupPlayQueue() {
        playQueue.setLayoutManager(new LinearLayoutManager(this));
        playQueue.setClickable(true);
        playQueue.setLongClickable(true);
        playQueue.clearOnScrollListeners();
        playQueue.addOnScrollListener(createScrollListener());
        itemTouchHelper = new ItemTouchHelper(createQueueListener());
        itemTouchHelper.attachToRecyclerView(playQueue);
    }

    private void initSeekBar() {
        currentTime = findViewById(R.id.current_time);
        seekBar = findViewById(R.id.seek_bar);
        endTime = findViewById(R.id.end_time);
        seekDisplay = findViewById(R.id.seek_display);
        // The activity receives both drag callbacks and programmatic progress changes;
        // onProgressChanged filters on fromUser.
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * One "remove" entry, in group 47 with id 0. The item's index is looked up at click time
     * because the queue may change while the menu is open; an item already gone is skipped and the
     * click still counts as handled.
     */
    private void showQueueItemMenu(PlayQueueItem item, View peekView) {
        PopupMenu popup = new PopupMenu(this, peekView);
        final int ID_REMOVE = 0;
        popup.getMenu().add(47,
                ID_REMOVE, 0, getString(R.string.remove)).setOnMenuItemClickListener(menuItem -> {
            PlayerController controller = playerController;
            if (controller == null) {
                return false;
            }
            int itemIndex = controller.getQueue().indexOf(item);
            if (itemIndex != RecyclerView.NO_POSITION) {
                playerController.getQueue().removeAt(itemIndex);
            }
            return true;
        });
        popup.show();
    }

    /**
     * Buttons update first, then the list adapter is resynced, then repeat and shuffle; the
     * playback parameters are not used here.
     */
    @Override
    public void onPlaybackStateChanged(int state, int repeatMode, boolean shuffle,
            com.google.android.exoplayer2.PlaybackParameters parameters) {
        updatePlayPauseIcon(state);
        syncQueueAdapter();
        updateRepeatAndShuffle(repeatMode, shuffle);
    }

    @Override
    public void updatePlaybackProgress(int progress, int duration, int buffered) {
        // The max is set first because the buffered amount below is scaled by getMax().
        seekBar.setMax(duration);
        // buffered is a percentage scaled to the bar's new max. For example, 50 with a max of
        // 200000 gives 100000.
        seekBar.setSecondaryProgress((int) (buffered / 100.0f * seekBar.getMax()));
        endTime.setText(TimeFormat.format(duration / 1000));
        // While the user drags, the thumb and the current-time label are left alone; the end time
        // and buffer still update.
        if (!seeking) {
            seekBar.setProgress(progress);
            currentTime.setText(TimeFormat.format(progress / 1000));
        }
    }

    /**
     * A null item is ignored, leaving the last track shown.
     */
    @Override
    public void onTrackChanged(MediaInfo item) {
        if (item == null) {
            return;
        }

        // Artwork is loaded from the item's thumbnail and drawn into both the album art and the
        // blurred background. Placeholder, error and clear callbacks leave the images as they are.
        Glide.with(this).asBitmap().load(item.getThumbnailUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,
                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                albumArt.setImageBitmap(resource);
                backgroundImage.setImageBitmap(resource);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {

            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        // Text is set right away, without waiting for the artwork load.
        songName.setText(item.getName());
        artistName.setText(item.getArtist());
        endTime.setVisibility(View.VISIBLE);
    }

    /**
     * The work is posted to the UI thread, and a null info is ignored. Artwork is loaded through
     * ArtworkTarget and the names are refreshed before the status text is chosen.
     */
    @Override
    public void onTrackStateChanged(MediaInfo info, int state, int progress) {
        if (info == null) {
            return;
        }

        runOnUiThread(() -> {
            Glide.with(this)
                    .asBitmap()
                    .load(info.getThumbnailUrl()).into(new ArtworkTarget(this));
            songName.setText(info.getName());
            artistName.setText(info.getArtist());

            String status = "";
            // Each case from -2 to 3 shows a label, and 1 to 3 always append the progress; "%s -
            // %%%d" with progress 40 renders as "label - %40". Case 4 makes the text INVISIBLE, so
            // it keeps its space, and any other value leaves the text as it was.
            switch (state) {
                case -2:
                    status = getString(R.string.state_error);
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case -1:
                    status = getString(R.string.state_load_error);
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 0:
                    status = getString(R.string.state_wait);
                    // The waiting label gets a percentage only once progress is above zero.
                    if (progress > 0) {
                        status = String.format(Locale.getDefault(), "%s - %%%d",
                                status, progress);
                    }
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    status = String.format(Locale.getDefault(), "%s - %%%d", getString(R.string.state_queue), progress);
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    status = String.format(Locale.getDefault(), "%s - %%%d",
                            getString(R.string.state_preparing), progress);
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    status = String.format(Locale.getDefault(), "%s - %%%d",
                            getString(R.string.state_converting), progress);
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                    break;

                case 4: {
                    statusText.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        });
    }

    /**
     * Repeat modes other than off, one and all leave the icon unchanged. Shuffle is shown by
     * opacity alone: 255 when on, 77 (about 30 percent) when off.
     */
    private void updateRepeatAndShuffle(int repeatMode,
                                        boolean shuffleEnabled) {
        switch (repeatMode) {
            case Player.REPEAT_MODE_OFF:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_off);
                break;

            case Player.REPEAT_MODE_ONE:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_one);
                break;

            case Player.REPEAT_MODE_ALL:
                repeatButton.setImageResource(R.drawable.exo_controls_repeat_all);
                break;
        }
        int unselectedAlpha = 77;
        int selectedAlpha = 255;
        shuffleButton.setImageAlpha(shuffleEnabled ? selectedAlpha : unselectedAlpha);
    }

    /**
     * Playing shows pause, paused shows play and completed shows replay on both the full and
     * compact buttons; other states keep their last icon.
     */
    private void updatePlayPauseIcon(int state) {
        switch (state) {
            case AudioPlayer.STATE_PLAYING:
                // Playing closes an open video before showing the pause icon.
                if (videoWebView != null) {
                    this.hideVideo();
                }
                playPauseButton.setImageResource(R.drawable.ic_pause_white);
                playPauseButton2.setImageResource(R.drawable.ic_pause_white);
                break;
            case AudioPlayer.STATE_PAUSED:
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
                playPauseButton2.setImageResource(R.drawable.ic_play_arrow_white);
                break;
            case AudioPlayer.STATE_COMPLETED:
                playPauseButton.setImageResource(R.drawable.ic_replay_white);
                playPauseButton2.setImageResource(R.drawable.ic_replay_white);
                break;
        }
        // Only playing, paused and completed show clickable play/pause buttons. Every other state swaps
        // them for spinners, so a tap cannot land in a transitional state.
        if (state == AudioPlayer.STATE_PLAYING ||
                state == AudioPlayer.STATE_PAUSED ||
                state == AudioPlayer.STATE_COMPLETED) {
            playPauseButton.setClickable(true);
            playPauseButton2.setClickable(true);
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton2.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBar2.setVisibility(View.GONE);
        } else {
            playPauseButton.setClickable(false);
            playPauseButton2.setClickable(false);
            playPauseButton.setVisibility(View.INVISIBLE);
            playPauseButton2.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Statuses 0 to 6 count as in progress and their progress values are averaged; 30 and 50 give
     * 40, shown as "%40". No active downloads hides the panel. One download shows its type and
     * name, several show a count, and an average of zero leaves the percent text empty.
     */
    public void updateDownloadProgress() {
        ArrayList<DownloadItem> items = downloadAdapter.items;
        ArrayList<DownloadItem> downloading = new ArrayList<>();
        for (DownloadItem downloadItem : items) {
            // statuses 0 to 6 are downloads still in progress
            switch (downloadItem.status) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    downloading.add(downloadItem);
                    break;
                case 7:
                    break;
            }
        }
        int totalProgress = 0;
        for (DownloadItem item : downloading) {
            totalProgress += item.progress;
        }
        // Computed before the size check; an empty list returns just below and never uses it.
        int avg = (int) (totalProgress / ((float) downloading.size()));
        String type;
        if (downloading.size() == 0) {
            downloadLayout.setVisibility(View.GONE);
            return;
        } else if (downloading.size() == 1) {
            type = "MP4";
            if (downloading.get(0).mediaInfo.getType() == StreamType.AUDIO_STREAM) {
                type = "MP3";
            }
            downloadText.setText(String.format(Locale.getDefault(),
                    getString(R.string.downloading),
                    type,
                    downloading.get(0).mediaInfo.getName()));
            if (avg > 0) {
                String p = String.format(Locale.getDefault(), "%%%d",
                        avg);
                downloadPercent.setText(p);
            } else {
                downloadPercent.setText("");
            }
            downloadProgress.setProgress(avg);
        } else {
            downloadText.setText(String.format(Locale.getDefault(),
                    getString(R.string.cont),
                    downloading.size()));
            if (avg > 0) {
                String p = String.format(Locale.getDefault(), "%%%d",
                        avg);
                downloadPercent.setText(p);
            } else {
                downloadPercent.setText("");
            }
            downloadProgress.setProgress(avg);
        }
        downloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Taps are ignored without a controller. Each button is matched by view id, and both
     * play/pause buttons toggle the same state.
     */
    @Override
    public void onClick(View view) {
        if (playerController == null) {
            return;
        }
        if (view.getId() == repeatButton.getId()) {
            playerController.toggleRepeat();
        } else if (view.getId() == backwardButton.getId()) {
            playerController.previous();
        } else if (view.getId() == playPauseButton.getId()
        || view.getId() == playPauseButton2.getId()) {
            playerController.togglePlayPause();
        } else if (view.getId() == forwardButton.getId()) {
            playerController.next();
        } else if (view.getId() == shuffleButton.getId()) {
            playerController.toggleShuffle();
        }
    }

    /**
     * Swaps the player and queue for the video area and creates the web view on first use: above
     * KitKat a VideoWebview with a layout helper that handles fullscreen, otherwise a
     * LegacyWebView. The video is loaded from the configured server host and the sheet is
     * expanded. Any exception is only logged.
     */
    public void playVideo(String videoId) {
        try {
            playerContainer.setVisibility(View.GONE);
            playQueue.setVisibility(View.GONE);
            nonVideoLayout.setVisibility(View.VISIBLE);

            if (this.videoWebView == null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    videoWebView = new VideoWebview(this);
                    videoLayoutHelper = new
                            VideoLayoutHelper(nonVideoLayout, videoLayout,
                            null, (VideoWebInterface) videoWebView);
                    // Entering fullscreen allows sensor rotation, sets fullscreen and
                    // keep-screen-on and dims the system bars; leaving it locks portrait and
                    // clears the same flags, so the two branches mirror each other.
                    videoLayoutHelper.setFullscreenListener(isFullscreen -> {
                        WindowManager.LayoutParams attrs = getWindow().getAttributes();
                        if (isFullscreen) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            videoLayout.setVisibility(View.VISIBLE);
                        } else {
                            videoLayout.setVisibility(View.GONE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    });
                    videoWebView.setWebChromeClient(videoLayoutHelper);
                } else {
                    videoWebView = new LegacyWebView(this);
                }
                videoWebView.setWebViewClient(new VideoWebInterface.VideoWebViewClient());
                // A zero height with weight 1 lets the web view take the layout's leftover height.
                nonVideoLayout.addView(videoWebView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

            }

            // The two web view types share no shared load method here, so each is cast to its own
            // class.
            if (videoWebView instanceof VideoWebview) {
                ((VideoWebview) videoWebView).loadVideo(AppState.getInstance().config.server.host, videoId);
            } else if (videoWebView instanceof LegacyWebView) {
                ((LegacyWebView) videoWebView).loadVideo(AppState.getInstance().config.server.host, videoId);
            }
            bottomSheet.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses playVideo: it restores the player and queue, removes and destroys the web view and
     * nulls it so the next playVideo builds a new one. The sheet stays visible only while a
     * controller is connected and is always collapsed. Any exception is only logged.
     */
    public void hideVideo() {
        try {
            playerContainer.setVisibility(View.VISIBLE);
            playQueue.setVisibility(View.VISIBLE);
            nonVideoLayout.setVisibility(View.GONE);
            nonVideoLayout.removeView(videoWebView);
            videoLayout.removeAllViews();
            videoWebView.destroy();
            videoWebView = null;

            if (playerController != null) {
                bottomSheet.setVisibility(View.VISIBLE);
            } else {
                bottomSheet.setVisibility(View.GONE);
            }

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
