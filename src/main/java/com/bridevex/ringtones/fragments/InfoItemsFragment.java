/*
 * Lists media items in a scrolling list and turns taps and per-item menu choices into downloads,
 * playback, favourites changes and file edits. A constructor records one pending request: a search
 * query, a channel, or a local list mode. onViewCreated binds the views, installs the adapter
 * listener and scroll listener, then runs that request. Search results arrive through showResults
 * and page through loadMore and appendResults, which share the query, page, nextPageUrl and the
 * loadingMore, allLoaded and hasMore flags. The single disposable field holds whichever network
 * request is current, so a new search or channel load cancels the previous one, and onDestroyView
 * cancels it too.
 */
package com.bridevex.ringtones.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.WatchActivity;
import com.bridevex.ringtones.adapters.SearchAdapter;
import com.bridevex.ringtones.api.ChannelService;
import com.bridevex.ringtones.n.PurchaseManager;
import com.bridevex.ringtones.database.DBManager;
import com.bridevex.ringtones.database.FavouriteEntity;
import com.bridevex.ringtones.dialogs.ConfirmDialog;
import com.bridevex.ringtones.dialogs.RenameDialog;
import com.bridevex.ringtones.download.DownloadItem;
import com.bridevex.ringtones.download.DownloadManager;
import com.bridevex.ringtones.model.AudioFormat;
import com.bridevex.ringtones.model.FileSource;
import com.bridevex.ringtones.model.MediaInfo;
import com.bridevex.ringtones.model.MediaSource;
import com.bridevex.ringtones.model.SizedStream;
import com.bridevex.ringtones.model.StreamSource;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.model.TextSource;
import com.bridevex.ringtones.playback.PlayerHolder;
import com.bridevex.ringtones.player.MainActivity;
import com.bridevex.ringtones.player.queue.PlaybackQueue;
import com.bridevex.ringtones.util.AppConfig;
import com.bridevex.ringtones.util.FileUtils;
import com.bridevex.ringtones.util.QueueHelper;
import com.bridevex.ringtones.util.SearchHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InfoItemsFragment extends Fragment {

    /**
     * Selects which local source onViewCreated loads when the fragment is built with a list mode
     * instead of a query or channel.
     */
    public enum ListMode {
        DOWNLOADED,
        DOWNLOADED_VIDEOS,
        ALL,
        FAVOURITES
    }

    /**
     * Shown only by showResults when it gets an empty list with no message. The list view is not
     * hidden or cleared in that case.
     */
    @BindView(R.id.noResultLayout)
    public RelativeLayout noResultLayout;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    /**
     * Overlay made visible while search or loadChannel is waiting for its first response, and
     * hidden again on success or error.
     */
    @BindView(R.id.loaderLayout)
    public RelativeLayout loaderLayout;


    /**
     * Holds the current search, loadMore or loadChannel request. Each new assignment replaces the
     * last, and only search and loadChannel dispose the old one before replacing it.
     */
    protected Disposable disposable;
    /**
     * Created fresh in every onViewCreated. Its items list is read by the scroll listener and by
     * queueAll, so it must exist before either runs.
     */
    protected SearchAdapter adapter;

    /**
     * Set when a next-page load is posted, and cleared by showResults or appendResults. It stops
     * the scroll listener from firing a second load while one is pending.
     */
    private boolean loadingMore = false;
    /**
     * Set by appendResults when a page comes back empty, which stops further paging until
     * showResults resets it.
     */
    private boolean allLoaded = false;
    /**
     * Only search passes true to showResults. File, favourites and channel lists pass false, so
     * those lists never page.
     */
    private boolean hasMore = false;

    /**
     * Search paging state. page starts at 1 for the first request, and loadMore increments it
     * before each further request. nextPageUrl keeps the last non-null nextPage from a response.
     */
    public String query = "";
    public int page = 1;
    public String nextPageUrl = null;
    /**
     * Set by the query constructor before any view exists. onViewCreated runs the search once and
     * then clears it, so recreating the view does not repeat the search.
     */
    public String pendingQuery = null;

    /**
     * Channel id and name are consumed together in onViewCreated, and only when both are non-null,
     * then both are cleared.
     */
    public String pendingChannelId = null;

    public String pendingChannelName = null;

    /**
     * Unlike the pending query and channel, this is never cleared, so every recreation of the view
     * reloads the chosen local list.
     */
    public ListMode listMode = null;

    /**
     * Reads all favourites on an IO thread and shows them on the main thread with paging off. It
     * does nothing when the fragment is detached, and it is called again after a favourite is
     * added or removed while in FAVOURITES mode.
     */
    private void loadFavourites() {
        if (getActivity() != null) {
            DBManager.getInstance(getActivity()).favouriteDao().getAll()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(favouriteEntities -> showResults(FavouriteEntity.toMediaItems(favouriteEntities), null, false), throwable -> {
                        // A failed read only shows a toast, and the list keeps whatever it showed
                        // before.
                        Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show();
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_items, container, false);
        // Binding must happen here, before onViewCreated touches noResultLayout, recyclerView or
        // loaderLayout, which stay null until then.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the in-flight search, page or channel request, so its callback cannot touch
        // views that no longer exist.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Empty click handlers make these overlays consume taps, so touches do not reach the list
        // underneath them.
        noResultLayout.setOnClickListener(v -> { });
        loaderLayout.setOnClickListener(v -> { });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The divider follows the layout manager's orientation, which is vertical as set on the
        // line above.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        mDividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view));
        recyclerView.addItemDecoration(mDividerItemDecoration);
        adapter = new SearchAdapter(getActivity());

        // Routes adapter events. Download taps enqueue a DownloadItem, playItems decides between
        // an external app and the player queue, and the item action opens the popup menu.
        adapter.listener = new SearchAdapter.ItemActionListener() {
            @Override
            public void onVideoClick(SearchHelper.MediaItem mediaItem, int position) {

                // Enqueues a video download built from the tapped item's metadata. The
                // fallbackSound flag is not copied here, unlike the audio path.
                MediaInfo mediaInfo = new MediaInfo(StreamType.VIDEO_STREAM, mediaItem.id, mediaItem.title);
                mediaInfo.setDuration(mediaItem.duration);
                mediaInfo.setThumbnailUrl(mediaItem.thumbnailUrl);
                mediaInfo.setArtist(mediaItem.channelTitle);
                DownloadItem downloadItem = new DownloadItem(mediaInfo);
                DownloadManager.enqueue(downloadItem, getActivity());

            }

            @Override
            public void onMusicClick(SearchHelper.MediaItem mediaItem, int position) {
                // Enqueues an audio download, carrying the item's fallbackSound flag into the
                // MediaInfo.
                MediaInfo mediaInfo = new MediaInfo(StreamType.AUDIO_STREAM, mediaItem.id, mediaItem.title);
                mediaInfo.setFallbackSound(mediaItem.fallbackSound);
                mediaInfo.setDuration(mediaItem.duration);
                mediaInfo.setThumbnailUrl(mediaItem.thumbnailUrl);
                mediaInfo.setArtist(mediaItem.channelTitle);
                DownloadItem downloadItem = new DownloadItem(mediaInfo);
                DownloadManager.enqueue(downloadItem, getActivity());
            }

            @Override
            public void playItems(final ArrayList<MediaSource> items, final int index, boolean queue) {
                // items is the adapter's full list, including header rows, and index points into
                // that list. Search items are handled by type: files may go to an external player,
                // video streams open externally, and everything else is queued. Text rows and
                // promo rows take the branches at the end.
                MediaSource item = items.get(index);
                if (item instanceof SearchHelper.MediaItem) {
                    SearchHelper.MediaItem mediaItem = (SearchHelper.MediaItem) item;
                    if (mediaItem.type == StreamType.FILE) {

                        // Offer the configured external player once if it is not installed
                        try {
                            // Each config access is inside try, so a missing config section
                            // throws, gets logged, and the code falls through to the next step.
                            if (AppState.getInstance().config.features.externalPlayer.packageName != null && AppState.getInstance().config.features.externalPlayer.packageName.trim().length() > 0) {
                                if (!AppState.isPackageInstalled(AppState.getInstance().config.features.externalPlayer.packageName.trim(), Objects.requireNonNull(getActivity()).getPackageManager())) {
                                    // getPreferences is scoped to the hosting activity, so the
                                    // "shown once" flag is kept per activity, not app-wide.
                                    SharedPreferences preferences = Objects.requireNonNull(getActivity()).getPreferences(Context.MODE_PRIVATE);

                                    if (!preferences.getBoolean("external-player-popup-shown", false)) {

                                        // The flag is saved before the dialog appears. Dismissing
                                        // the dialog still counts as shown, so the offer never
                                        // repeats.
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("external-player-popup-shown", true);
                                        editor.apply();
                                        // Confirming opens the configured package through
                                        // AppState. This tap then returns without playing
                                        // anything.
                                        ConfirmDialog dialog = new ConfirmDialog(getActivity(), () -> {
                                            AppState.openPackage(getActivity(), AppState.getInstance().config.features.externalPlayer.packageName.trim());
                                        });
                                        dialog.setTitleText(AppState.getInstance().config.features.externalPlayer.title);
                                        dialog.setMessage(AppState.getInstance().config.features.externalPlayer.message);
                                        dialog.setImageUrl(AppState.getInstance().config.features.externalPlayer.imageUrl);
                                        dialog.setPositiveText(AppState.getInstance().config.features.externalPlayer.positiveText);
                                        dialog.setNegativeText(AppState.getInstance().config.features.externalPlayer.negativeText);
                                        dialog.setDismissible(true);
                                        dialog.show();
                                        return;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        try {
                            // This runs when the package is installed or the offer was already
                            // shown. If the package is missing, startActivity throws
                            // ActivityNotFoundException, which is caught below, and playback falls
                            // through.
                            if (AppState.getInstance().config.features.externalPlayer.packageName != null && AppState.getInstance().config.features.externalPlayer.packageName.trim().length() > 0) {
                                SearchHelper.MediaItem mediaItem1 = ((SearchHelper.MediaItem) item);
                                // Sends the file's path, metadata, local id and the app's download
                                // directory as extras to the configured package.
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setPackage(AppState.getInstance().config.features.externalPlayer.packageName.trim());
                                i.setType("audio/mpeg");
                                i.putExtra("title", mediaItem1.title);
                                i.putExtra("channelTitle", mediaItem1.channelTitle);
                                i.putExtra("data", mediaItem1.data);
                                i.putExtra("thumbnailUrl", mediaItem1.thumbnailUrl);
                                i.putExtra("localID", mediaItem1.localId);
                                i.putExtra("dir", AppState.getInstance().downloadDir);
                                Objects.requireNonNull(getActivity()).startActivity(i);
                                return;
                            }
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // On API 19 and below, local files go to any app that handles ACTION_VIEW
                        // for the file URI. On newer versions a file falls through to the in-app
                        // queue.
                        if (Build.VERSION.SDK_INT <= 19) {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(mediaItem.data)), "audio/mpeg");
                            startActivity(intent);
                            return;
                        }
                    }
                    try {
                        // Video-stream items open their data URI in an external video viewer. If
                        // that fails, it is logged and nothing else is tried.
                        if (((SearchHelper.MediaItem) item).type == StreamType.VIDEO_STREAM) {
                            Uri webpage = Uri.parse(((SearchHelper.MediaItem) item).data);
                            Intent mIntent = new Intent(Intent.ACTION_VIEW);
                            mIntent.setDataAndType(webpage, "video/mp4");
                            Objects.requireNonNull(getActivity()).startActivity(mIntent);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                    // Converts every search item into a MediaInfo, skipping header rows, and maps
                    // the tapped adapter position to its position in infoList. For example, with
                    // items [FileSource, TextSource, A, B] and index 3, the match happens when
                    // index2 is 1, so B is picked.
                    List<MediaInfo> infoList = new ArrayList<>();
                    int iIndex = 0;
                    int index2 = 0;
                    int currentIndex = 0;

                    for (MediaSource mediaSource : items) {
                        if (mediaSource instanceof SearchHelper.MediaItem) {
                            SearchHelper.MediaItem mediaItem1 = (SearchHelper.MediaItem) mediaSource;
                            MediaInfo info = new MediaInfo(StreamType.AUDIO_STREAM, mediaItem1.id, mediaItem1.title);
                            info.setDuration(mediaItem1.duration);
                            info.setThumbnailUrl(mediaItem1.thumbnailUrl);
                            if (mediaItem1.type == StreamType.FILE) {
                                // Local files get a single MP3 stream pointing at their path, plus
                                // their local id as a string, so the player can play them without
                                // resolving anything online.
                                info.getAudioStreams().add(new SizedStream(mediaItem1.data, AudioFormat.MP3, 250, null));
                                Log.d("XXXTEST", mediaItem1.title + " => " + mediaItem1.data);
                                info.setLocalId("" + mediaItem1.localId);
                            }
                            // This overrides the AUDIO_STREAM type given to the constructor with
                            // the item's real type, such as FILE.
                            info.setType(mediaItem1.type);
                            info.setArtist(mediaItem1.channelTitle);
                            info.setFallbackSound(mediaItem1.fallbackSound);
                            infoList.add(info);

                            if (iIndex == index) {
                                currentIndex = index2;
                            }
                            index2++;
                        }
                        iIndex++;
                    }
                    // Only the tapped item goes into the new queue, not the whole list. The flag
                    // passed to QueueHelper is the inverse of queue.
                    PlaybackQueue playbackQueue = new PlaybackQueue(infoList.get(currentIndex));
                    QueueHelper.addToQueue(InfoItemsFragment.this.getActivity(), playbackQueue, !queue, false);
                    // The confirmation toast appears only when appending. Errors, such as a
                    // detached fragment, are logged instead.
                    if (queue){
                        try {
                            Toast.makeText(InfoItemsFragment.this.getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return;
                }
                // Non-search rows: a message row forwards its text to PlayerHolder, and the promo
                // row opens the configured promo URL. A FileSource row does nothing here.
                if (item instanceof TextSource) {
                    PlayerHolder.onTextItemClick(((TextSource) item).text);
                } else if (item instanceof StreamSource) {
                    openInBrowser(AppState.getInstance().config.promo.url);
                }
            }

            @Override
            public void onItemAction(MediaSource item, View anchor) {
                // Only search items have a menu. Header and promo rows ignore the action.
                if (item instanceof SearchHelper.MediaItem) {
                    showItemMenu((SearchHelper.MediaItem) item, anchor);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Triggers paging when the last row is fully laid out as last visible and more
                // pages are expected. It is skipped while a load is pending or after an empty
                // page.
                if (hasMore && !loadingMore && layoutManager != null && layoutManager.findLastVisibleItemPosition() == adapter.items.size() - 1 && !allLoaded) {

                    // The flag is set at once, before the posted work runs, so further scroll
                    // events cannot queue a duplicate load.
                    loadingMore = true;
                    // Posting defers the adapter change and the request out of the scroll
                    // callback, where RecyclerView does not allow adapter updates.
                    recyclerView.post(() -> {
                        adapter.setLoadingItemVisible(true);
                        loadMore();
                    });

                }
            }

        });
        // At most one pending request normally exists, since each constructor sets only one. If
        // several were set, all of them would run in this order, and the last result to arrive
        // would be the one shown.
        if (pendingQuery != null) {
            search(pendingQuery);
            pendingQuery = null;
        }

        if (pendingChannelId != null && pendingChannelName != null) {
            loadChannel(pendingChannelName, pendingChannelId);
            pendingChannelId = null;
            pendingChannelName = null;
        }

        // Local sources load synchronously through FileUtils, except favourites, which come from
        // the database asynchronously.
        if (listMode != null && getActivity() != null) {
            if (listMode == ListMode.DOWNLOADED) {
                showResults(FileUtils.getDownloadedAudio(getActivity()), null, false);
            } else if (listMode == ListMode.ALL) {
                showResults(FileUtils.getAllAudio(getActivity()), null, false);
            } else if (listMode == ListMode.FAVOURITES) {
                loadFavourites();
            }else if (listMode == ListMode.DOWNLOADED_VIDEOS) {
                showResults(FileUtils.getDownloadedVideos(getActivity()), null, false);
            }
        }

    }

    /**
     * Fetches the next search page with the stored query and nextPageUrl. An error response or a
     * thrown error is passed on as an empty page, which makes appendResults mark the list as fully
     * loaded.
     */
    public void loadMore() {
        Log.d("MainActivity", "loadMoreQuery: nextPageUrl=" + nextPageUrl);
        // page rises before the request, so the second page is requested as 2. A failed request
        // still leaves page raised.
        page++;

        disposable = SearchHelper.search(query, page, getString(R.string.lang), nextPageUrl).subscribe(response -> {
            if (response.error != null) {

                appendResults(new ArrayList<SearchHelper.MediaItem>());

            } else {

                // A null nextPage keeps the previous URL, so a later loadMore reuses it instead of
                // clearing it.
                if (response.nextPage != null) {
                    nextPageUrl = response.nextPage;
                }
                appendResults(response.items);

            }
        }, throwable -> {
            appendResults(new ArrayList<SearchHelper.MediaItem>());
            throwable.printStackTrace();
        });

    }

    /**
     * Cancels any earlier request, shows the loader and fetches the channel's items off the main
     * thread. Results replace the list with paging off, and errors show the throwable's message in
     * a toast.
     */
    public void loadChannel(String channelTitle, String channelId) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        loaderLayout.setVisibility(View.VISIBLE);
        disposable = ChannelService.getChannelItems(channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchResponse -> {
                    showResults(searchResponse.items, null, false);
                    loaderLayout.setVisibility(View.GONE);
                }, throwable -> {
                    loaderLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });

    }

    /**
     * Stores the channel for onViewCreated to load, because the views do not exist yet when the
     * fragment is constructed.
     */
    public InfoItemsFragment(String channelId, String channelName) {
        new AppConfig();
        this.pendingChannelId = channelId;
        this.pendingChannelName = channelName;
    }

    /**
     * With no pending request, onViewCreated shows only an empty list until search or loadChannel
     * is called.
     */
    public InfoItemsFragment() {
        new AppConfig();
    }

    /**
     * Starts a fresh search: it cancels the previous request, resets the paging state and shows
     * the loader. Because views are touched here, it must run after onViewCreated; earlier queries
     * go through pendingQuery.
     */
    public void search(String query) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        loaderLayout.setVisibility(View.VISIBLE);
        this.query = query;
        // Resetting here means a later loadMore asks for page 2 of this query, not the next page
        // of the old one.
        page = 1;
        nextPageUrl = null;


        disposable = SearchHelper.search(query, 1, getString(R.string.lang), nextPageUrl)
                .subscribe(response -> {
                    if (response.error != null) {
                        // An error response still shows the server's message as a text row, with
                        // paging left on.
                        showResults(new ArrayList<SearchHelper.MediaItem>(), response.message, true);
                    } else {
                        if (response.nextPage != null) {
                            nextPageUrl = response.nextPage;
                        }
                        showResults(response.items, response.message, true);
                    }
                    loaderLayout.setVisibility(View.GONE);
                }, throwable -> {
                    // A thrown error with no message ends in the no-results layout.
                    showResults(new ArrayList<SearchHelper.MediaItem>(), null, true);
                    throwable.printStackTrace();
                    loaderLayout.setVisibility(View.GONE);
                });

    }

    /**
     * Tries Chrome first. If Chrome is not installed, it clears the package so the system chooses
     * any browser.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setPackage(null);
            startActivity(intent);
        }
    }

    /**
     * Adds the promo row only for non-premium users with a non-blank promo title. If config or
     * promo is null, the exception is caught and no row is added.
     */
    private void addBrowserItem(ArrayList<MediaSource> list) {
        if (!AppState.getInstance().premium) {
            try {
                if (AppState.getInstance().config.promo.title != null && AppState.getInstance().config.promo.title.trim().length() > 0) {
                    list.add(new StreamSource());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores the query for onViewCreated to search once the views exist.
     */
    public InfoItemsFragment(final String query) {
        new AppConfig();
        this.pendingQuery = query;
    }

    /**
     * Stores which local list onViewCreated should load.
     */
    public InfoItemsFragment(ListMode listMode){
        new AppConfig();
        this.listMode = listMode;
    }

    /**
     * Replaces the whole list. Rows come in this order: FileSource header and promo row (both only
     * when PurchaseManager is enabled), then the message row, then the items, scrolled to the top.
     * hasMore decides whether scrolling can page further.
     */
    public void showResults(final ArrayList<SearchHelper.MediaItem> list, final String msg, boolean hasMore) {
        // Any previous end-of-list or pending-load state is cleared, because this is a new list.
        allLoaded = false;
        loadingMore = false;
        this.hasMore = hasMore;
        if (list.size() > 0) {
            ArrayList<MediaSource> sources = new ArrayList<>();
            if (PurchaseManager.getInstance().getEnabled()) {
                sources.add(new FileSource());
                addBrowserItem(sources);
            }
            if (msg != null) {
                sources.add(new TextSource(msg));
            }
            sources.addAll(list);
            adapter.replaceItems(sources);
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
        } else {
            // An empty result that has a message still shows the headers and the message instead
            // of the no-results layout.
            if (msg != null) {
                final ArrayList<MediaSource> sources = new ArrayList<>();
                if (PurchaseManager.getInstance().getEnabled()) {
                    sources.add(new FileSource());
                    addBrowserItem(sources);
                }
                sources.add(new TextSource(msg));
                adapter.replaceItems(sources);
                recyclerView.scrollToPosition(0);
                recyclerView.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);

            } else {
                noResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds one page to the end of the list after hiding the loading row. An empty page shows the
     * "all loaded" toast and sets allLoaded, which stops the scroll listener from paging again.
     */
    public void appendResults(final ArrayList<SearchHelper.MediaItem> list) {
        adapter.setLoadingItemVisible(false);
        if (list.size() > 0) {
            ArrayList<MediaSource> sources = new ArrayList<>();
            // Each appended page repeats the FileSource header and promo row in the middle of the
            // list, in front of that page's items.
            if (PurchaseManager.getInstance().getEnabled()) {
                sources.add(new FileSource());
                addBrowserItem(sources);
            }
            sources.addAll(list);
            adapter.addItems(sources);
            allLoaded = false;
        }else{
            Toast.makeText(getActivity(), getString(R.string.all_loaded), Toast.LENGTH_SHORT).show();
            allLoaded = true;
        }
        loadingMore = false;

    }

    /**
     * All entries share one group. Because the order equals the id, entries sort by id whatever
     * order they are added in; this matters for the favourites entry, which is added later, inside
     * a callback.
     */
    private void addMenuItem(PopupMenu popup, int id, String title, MenuItem.OnMenuItemClickListener listener) {
        popup.getMenu().add(47, id, id, title).setOnMenuItemClickListener(listener);
    }

    /**
     * Builds a MediaInfo list from every search item in the adapter, converted the same way as in
     * playItems, and either plays it as a new queue or appends it. playAfter true appends and
     * shows a toast, and false plays.
     */
    private void queueAll(boolean playAfter) {

        final ArrayList<MediaSource> items = adapter.items;

        int iIndex = 0;
        int index2 = 0;
        List<MediaInfo> infoList = new ArrayList<>();
        int currentIndex = 0;

        for (MediaSource mediaSource : items) {
            if (mediaSource instanceof SearchHelper.MediaItem) {
                SearchHelper.MediaItem mediaItem1 = (SearchHelper.MediaItem) mediaSource;
                MediaInfo info = new MediaInfo(StreamType.AUDIO_STREAM, mediaItem1.id, mediaItem1.title);
                info.setDuration(mediaItem1.duration);
                info.setThumbnailUrl(mediaItem1.thumbnailUrl);
                if (mediaItem1.type == StreamType.FILE) {
                    info.getAudioStreams().add(new SizedStream(mediaItem1.data, AudioFormat.MP3, 250, null));
                    Log.d("XXXTEST", mediaItem1.title + " => " + mediaItem1.data);
                    info.setLocalId("" + mediaItem1.localId);
                }
                info.setType(mediaItem1.type);
                info.setArtist(mediaItem1.channelTitle);
                info.setFallbackSound(mediaItem1.fallbackSound);
                infoList.add(info);

                // index2 is still 0 whenever iIndex is 0, so currentIndex ends up 0 and the queue
                // starts at the first search item.
                if (iIndex == 0) {
                    currentIndex = index2;
                }
                index2++;
            }
            iIndex++;
        }
        PlaybackQueue playbackQueue = new PlaybackQueue(infoList, currentIndex, 0);
        if (playAfter) {
            QueueHelper.addToQueue(getActivity(), playbackQueue, false, false);
        } else {
            QueueHelper.playQueue(getActivity(), playbackQueue, false);
        }
        if (playAfter) {
            try {
                Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Builds the popup for one item based on its type. Local files get rename, delete, play all
     * and append all. Regular audio streams get download, optional video actions, favourites,
     * queueing and share. Fallback-sound items that are not files get only the MP3 download. Any
     * other type gets an empty menu.
     */
    @SuppressLint("CheckResult")
    private void showItemMenu(final SearchHelper.MediaItem mediaItem, View anchor) {
        final PopupMenu popup = new PopupMenu(getActivity(), anchor);
        StreamType streamType = mediaItem.type;
        if (streamType == StreamType.FILE) {
            addMenuItem(popup, 1, getString(R.string.item_rename), item -> {
                RenameDialog dialog = new RenameDialog(getActivity(), name -> {
                    // renameFile returns the new path or null. The path is updated only on
                    // success, but the title and the list are updated either way.
                    String renamed = FileUtils.renameFile(getActivity(), name, mediaItem.localId);
                    if (renamed != null) mediaItem.data = renamed;
                    mediaItem.setTitle(name);
                    adapter.notifyDataSetChanged();
                });
                dialog.setName(mediaItem.title);
                dialog.show();

                return true;
            });
            addMenuItem(popup, 2, getString(R.string.item_delete), p1 -> {
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), () -> {
                    // The file is deleted only after the user confirms, and its row is then
                    // removed from the adapter.
                    FileUtils.deleteFile(getActivity(), mediaItem.localId);
                    adapter.removeItem(mediaItem);
                });
                dialog.setTitleText(getString(R.string.title_delete));
                dialog.setMessage(getString(R.string.text_delete));
                dialog.setNegativeText(getString(R.string.btn_no));
                dialog.setPositiveText(getString(R.string.btn_yes));
                dialog.show();
                return true;
            });

            addMenuItem(popup, 4, getString(R.string.play_all), item -> {
                queueAll(false);
                return true;
            });

            addMenuItem(popup, 5, getString(R.string.append_all), item -> {
                queueAll(true);
                return true;
            });

        } else if (streamType == StreamType.AUDIO_STREAM && !mediaItem.fallbackSound) {

            try {
                // The whole download section is inside try, so a missing config or features object
                // leaves out both download entries without failing the menu.
                if (!AppState.getInstance().config.features.downloadDisabled) {
                    addMenuItem(popup, 0, getString(R.string.button_download_mp3), p1 -> {
                        MediaInfo mediaInfo = new MediaInfo(StreamType.AUDIO_STREAM, mediaItem.id, mediaItem.title);
                        mediaInfo.setFallbackSound(mediaItem.fallbackSound);
                        mediaInfo.setDuration(mediaItem.duration);
                        mediaInfo.setThumbnailUrl(mediaItem.thumbnailUrl);
                        mediaInfo.setArtist(mediaItem.channelTitle);
                        DownloadItem downloadItem = new DownloadItem(mediaInfo);
                        DownloadManager.enqueue(downloadItem, getActivity());

                        return true;
                    });

                    // The MP4 download needs appMode 1 and the mp4 flag, checked on top of
                    // downloads being enabled.
                    if (AppState.getInstance().config != null && AppState.getInstance().config.appMode == 1 && AppState.getInstance().config.features.mp4DownloadEnabled) {
                        addMenuItem(popup, 1, getString(R.string.button_download_mp4), p1 -> {

                            MediaInfo mediaInfo = new MediaInfo(StreamType.VIDEO_STREAM, mediaItem.id, mediaItem.title);
                            mediaInfo.setDuration(mediaItem.duration);
                            mediaInfo.setThumbnailUrl(mediaItem.thumbnailUrl);
                            mediaInfo.setArtist(mediaItem.channelTitle);
                            DownloadItem downloadItem = new DownloadItem(mediaInfo);
                            DownloadManager.enqueue(downloadItem, getActivity());

                            return true;
                        });
                    }


                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (AppState.getInstance().config != null && AppState.getInstance().config.appMode == 1 && AppState.getInstance().config.features.watchVideoEnabled) {
                addMenuItem(popup, 2, getString(R.string.button_watch_video), p1 -> {
                    // This check is always true here, because this branch handles only
                    // AUDIO_STREAM items. Inside MainActivity the video plays in place; anywhere
                    // else WatchActivity is started.
                    if (mediaItem.type == StreamType.AUDIO_STREAM) {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).playVideo(mediaItem.id);
                        } else {
                            WatchActivity.start(getActivity(), mediaItem.id);
                        }
                    }
                    return true;
                });
            }

            try {
                // Looks up whether the item is already a favourite. The add or remove entry (id 3)
                // is added in the callback, which can run after popup.show() below; its order
                // value still places it between ids 2 and 4.
                DBManager.getInstance(getActivity()).favouriteDao().getById(mediaItem.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(favouriteEntities -> {
                            try {
                                if (favouriteEntities.size() == 0) {
                                    addMenuItem(popup, 3, getString(R.string.add_to_favourites), p1 -> {

                                        DBManager.getInstance(getContext())
                                                .favouriteDao()
                                                .insert(FavouriteEntity.fromMediaItem(mediaItem))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(() -> {
                                                    Toast.makeText(getContext(), getString(R.string.added_to_favourites), Toast.LENGTH_SHORT).show();
                                                    // When this fragment is showing favourites, the list
                                                    // is reloaded so the change appears at once.
                                                    if (listMode == ListMode.FAVOURITES) {
                                                        loadFavourites();
                                                    }
                                                }, throwable -> Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show());

                                        return true;
                                    });
                                } else {
                                    addMenuItem(popup, 3, getString(R.string.remove_from_favourites), p1 -> {

                                        DBManager.getInstance(getContext())
                                                .favouriteDao()
                                                .deleteById(mediaItem.id)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(() -> {
                                                    Toast.makeText(getContext(), getString(R.string.removed_from_favourites), Toast.LENGTH_SHORT).show();
                                                    if (listMode == ListMode.FAVOURITES) {
                                                        loadFavourites();
                                                    }
                                                }, throwable -> Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show());

                                        return true;
                                    });
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }, throwable -> {
                            throwable.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.state_error), Toast.LENGTH_SHORT).show();
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            addMenuItem(popup, 4, getString(R.string.play_all), item -> {
                queueAll(false);
                return true;
            });

            addMenuItem(popup, 5, getString(R.string.append_all), item -> {
                queueAll(true);
                return true;
            });

            // Shares the app's name and a Play Store link built from this package's name, not a
            // link to the item itself.
            addMenuItem(popup, 6, getString(R.string.share), p2 -> {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://play.google.com/store/apps/details?id=%s",
                            getString(R.string.app_name), Objects.requireNonNull(getActivity()).getPackageName()));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, null));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            });

        } else if (mediaItem.fallbackSound) {
            // Fallback-sound items only offer the MP3 download, with the fallbackSound flag
            // carried into the MediaInfo.
            addMenuItem(popup, 0, getString(R.string.button_download_mp3), p1 -> {
                MediaInfo mediaInfo = new MediaInfo(StreamType.AUDIO_STREAM, mediaItem.id, mediaItem.title);
                mediaInfo.setFallbackSound(mediaItem.fallbackSound);
                mediaInfo.setDuration(mediaItem.duration);
                mediaInfo.setThumbnailUrl(mediaItem.thumbnailUrl);
                mediaInfo.setArtist(mediaItem.channelTitle);
                DownloadItem downloadItem = new DownloadItem(mediaInfo);
                DownloadManager.enqueue(downloadItem, getActivity());

                return true;
            });
        }
        // The menu is shown right away, while the favourites lookup may still be running.
        popup.show();
    }
}
