/*
 * Drives a RecyclerView list that mixes search results, query suggestions, ad rows and a trailing
 * loading row, all held as MediaSource items. getItemViewType maps each item's class to a view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only
 * search-result and suggestion rows. Click handlers read the shared items list by adapter position
 * at click time and pass the whole list plus that index to the listener. Each mutating method
 * calls notifyDataSetChanged, and AppState's remote config decides which buttons a row gets when
 * its holder is created.
 */
package com.bridevex.ringtones.adapters;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.WatchActivity;
import com.bridevex.ringtones.model.FileSource;
import com.bridevex.ringtones.model.LiveSource;
import com.bridevex.ringtones.model.MediaSource;
import com.bridevex.ringtones.model.StreamSource;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.model.TextSource;
import com.bridevex.ringtones.player.MainActivity;
import com.bridevex.ringtones.util.DualClickListener;
import com.bumptech.glide.Glide;
import com.bridevex.ringtones.util.SearchHelper;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A single placeholder instance that setLoadingItemVisible adds and removes; being a
     * LiveSource, it is shown as LOADING_ITEM.
     */
    private LiveSource loadingItem = new LiveSource();

    /**
     * Callbacks fired by row clicks; every call passes a position taken from getAdapterPosition
     * after the NO_POSITION check, except the music and video buttons.
     */
    public interface ItemActionListener {
        void onItemAction(MediaSource item, View view);

        /**
         * @param currentIndex Index of just selected item.
         */
        void playItems(ArrayList<MediaSource> items, int currentIndex, boolean queue);

        /**
         * Called by the video button with the row's item and position; the item is cast to
         * MediaItem first, so a failed cast never reaches this call.
         */
        void onVideoClick(SearchHelper.MediaItem item, int index);

        void onMusicClick(SearchHelper.MediaItem item, int index);
    }

    /**
     * Dereferenced in click handlers without a null check, so it must be set before any row can be
     * tapped.
     */
    public ItemActionListener listener;
    /**
     * Handed by reference to playItems, so the callee sees later changes the adapter makes to this
     * same list.
     */
    public ArrayList<MediaSource> items = new ArrayList<>();
    private Activity activity;

    public SearchAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends without removing duplicates; if the loading row is visible, the new results land
     * after it.
     */
    public void addItems(ArrayList<MediaSource> results) {
        this.items.addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MediaSource item = items.get(position);
        if (item instanceof SearchHelper.MediaItem) {
            if (((SearchHelper.MediaItem) item).type == StreamType.AUDIO_STREAM) {
                return ViewType.AUDIO_ITEM;
            }

            return ViewType.VIDEO_ITEM;

        } else if (item instanceof TextSource) {
            return ViewType.SUGGESTION_ITEM;
        } else if (item instanceof FileSource) {
            return ViewType.AD_ITEM;
        } else if (item instanceof LiveSource) {
            return ViewType.LOADING_ITEM;
        } else if (item instanceof StreamSource) {
            return ViewType.IMAGE_AD;
        }

        // An unmatched class returns -1, the same value as AUDIO_ITEM, so onCreateViewHolder
        // builds a search-result holder for it.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaSource item = items.get(position);
        if (item instanceof SearchHelper.MediaItem) {
            SearchHelper.MediaItem searchResult = (SearchHelper.MediaItem) item;

            SearchViewHolder searchHolder = (SearchViewHolder) holder;
            searchHolder.titleView.setText(searchResult.title);
            searchHolder.detailsView.setText(searchResult.details);
            // The duration is formatted as elapsed seconds, so 185 becomes "03:05".
            searchHolder.itemDurationView.setText(DateUtils.formatElapsedTime(searchResult.duration));

            // A bitmap already on the item is used as is. Otherwise Glide loads the URL resized to
            // 160x80, shows a 10% thumbnail first, and falls back to the dummy drawable while
            // loading or on error.
            if (searchResult.thumbnail != null) {
                Log.d("SearchAdapter", "loading thumbnail directly from item");
                searchHolder.imageView.setImageBitmap(searchResult.thumbnail);
            } else {
                Log.d("SearchAdapter", "loading thumbnail via url");
                Glide
                        .with(activity)
                        .load(searchResult.thumbnailUrl)
                        .override(160, 80)
                        .thumbnail(0.1f)
                        .placeholder(R.drawable.dummy_thumbnail)
                        .error(R.drawable.dummy_thumbnail)
                        .into(searchHolder.imageView);
            }

            // Holders are recycled between rows, so visibility is set in both branches. The handle
            // is hidden only for video streams.
            if (searchResult.type == StreamType.VIDEO_STREAM) {
                searchHolder.itemHandle.setVisibility(View.GONE);
            } else {
                searchHolder.itemHandle.setVisibility(View.VISIBLE);
            }

        } else if (item instanceof TextSource) {

            SuggestionViewHolder suggestionHolder = (SuggestionViewHolder) holder;
            TextSource textSource = (TextSource) item;
            suggestionHolder.queryView.setText(textSource.text);

        } else if (item instanceof FileSource) {

            AdViewHolder adHolder = (AdViewHolder) holder;
            FileSource ad = (FileSource) item;

        } else if (item instanceof LiveSource) {

            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
            LiveSource live = (LiveSource) item;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ViewType.SUGGESTION_ITEM:
                return new SuggestionViewHolder(inflateView(R.layout.item_suggestion, parent));
            case ViewType.VIDEO_ITEM:
                return new SearchViewHolder(inflateView(R.layout.item_search_result, parent));
            case ViewType.AD_ITEM:
                return new AdViewHolder(inflateView(R.layout.item_ad_2, parent));
            case ViewType.AUDIO_ITEM:
                // If config or its features are missing, the thrown exception is caught and
                // control falls through to the with-buttons layout below.
                try {
                    // show/hide buttons
                    if (AppState.getInstance().config.features.showButtons) {
                        return new SearchViewHolder(
                                inflateView(R.layout.item_search_result_with_buttons, parent));
                    } else {
                        return new SearchViewHolder(inflateView(R.layout.item_search_result, parent));
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                }

                return new SearchViewHolder(
                        inflateView(R.layout.item_search_result_with_buttons, parent));
            case ViewType.LOADING_ITEM:
                return new LoadingViewHolder(inflateView(R.layout.item_loading, parent));

            case ViewType.IMAGE_AD:
                return new ImageAdViewHolder(inflateView(R.layout.item_img_ad, parent));

            default:
                return new EmptyViewHolder(inflateView(R.layout.item_empty, parent));
        }
    }

    /**
     * Removes the first equal element. If none matches, the list is unchanged but the view is
     * still refreshed.
     */
    public void removeItem(SearchHelper.MediaItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Copies the given elements rather than keeping the list. Passing the adapter's own items list
     * empties it, because clear runs before addAll.
     */
    public void replaceItems(ArrayList<MediaSource> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removing before adding keeps at most one loading row and moves it to the end: [a, L, b]
     * becomes [a, b, L] when visible is true.
     */
    public void setLoadingItemVisible(boolean visible) {
        if (visible) {
            items.remove(loadingItem);
            items.add(loadingItem);
        } else {
            items.remove(loadingItem);
        }
        notifyDataSetChanged();

    }

    private View inflateView(@LayoutRes int layout, ViewGroup viewGroup) {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView
        // attaches the view itself.
        return LayoutInflater.from(activity).inflate(layout, viewGroup, false);
    }

    /**
     * Tapping a suggestion asks the listener to play from that position with queue false.
     */
    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_query)
        TextView queryView;

        SuggestionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            view.setOnClickListener(v -> {
                // The position is NO_POSITION while a row is being removed or awaiting layout, so
                // the click is dropped rather than passing -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.playItems(items, getAdapterPosition(), false);
            });
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View loadingView) {
            super(loadingView);
        }
    }

    /**
     * The content view is hidden as soon as the holder is created, and this constructor never
     * shows it again.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout adContent;

        AdViewHolder(View view) {
            super(view);

            adContent = view.findViewById(R.id.content);
            adContent.setVisibility(View.GONE); // hide

            // Ad-free users stop here, before the ad URL is read from config.
            if (AppState.getInstance().isAdFree) {
                return;
            }

            String adUrl = AppState.getInstance().config.ads.adUrl;
            if (adUrl != null && adUrl.length() > 0) {
                // the ad content stays hidden either way
            }
        }
    }

    /**
     * Image-ad rows are never rebound, so the image is loaded once per holder and each row built
     * from it shows the config's adImageUrl.
     */
    class ImageAdViewHolder extends RecyclerView.ViewHolder {

        private ImageView adImage ;

        public ImageAdViewHolder(View view){
            super(view);

            view.setOnClickListener(view1 -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The listener receives the image-ad item's own position in the full list.
                listener.playItems(items, getAdapterPosition(), false);
            });


            adImage = view.findViewById(R.id.img_ad);
            // This needs AppState's config and its ads object at holder creation, with no
            // exception handling around it.
            Glide.with(activity)
                    .load(AppState.getInstance().config.ads.adImageUrl)
                    .into(adImage);

        }


    }

    /**
     * Serves both audio and video rows. All listeners are attached once here and look up the
     * current item by adapter position at click time.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.itemThumbnailView)
        ImageView imageView;

        @BindView(R.id.itemVideoTitleView)
        TextView titleView;

        @BindView(R.id.itemAdditionalDetails)
        TextView detailsView;

        @BindView(R.id.itemDurationView)
        TextView itemDurationView;

        @BindView(R.id.itemHandle)
        ImageView itemHandle;

        @Nullable
        @BindView(R.id.btn_music)
        LinearLayout btnMusic;

        @Nullable
        @BindView(R.id.btn_video)
        LinearLayout btnVideo;

        @Nullable
        @BindView(R.id.btn_play)
        LinearLayout btnPlay;

        SearchViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);



            if (btnPlay != null) {
                // onDoubleClick passes queue true and onSingleClick passes queue false; both are
                // dropped when the position is NO_POSITION.
                btnPlay.setOnClickListener(new DualClickListener() {

                    @Override
                    public void onDoubleClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // getOuterAdapter().listener and the bare listener refer to the same
                        // adapter field.
                        getOuterAdapter().listener.playItems(items, getAdapterPosition(), true);
                    }

                    @Override
                    public void onSingleClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        listener.playItems(items, getAdapterPosition(), false);
                    }
                });
            }

            if (btnMusic != null) {
                // There is no NO_POSITION check here. items.get(-1) throws
                // IndexOutOfBoundsException, and a non-MediaItem row throws ClassCastException;
                // the catch logs both.
                btnMusic.setOnClickListener(view1 -> {
                    try {
                        listener.onMusicClick((SearchHelper.MediaItem) items.get(getAdapterPosition()), getAdapterPosition());
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                });
            }

            if (btnVideo != null) {
                // A missing config or features object lands in the catch, which hides the button
                // just like a false flag.
                try {
                    // show/hide video button
                    if (AppState.getInstance().config.features.showVideoButton) {
                        btnVideo.setOnClickListener(view1 -> {
                            try {
                                listener.onVideoClick((SearchHelper.MediaItem) items.get(getAdapterPosition()), getAdapterPosition());
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        });
                        btnVideo.setVisibility(View.VISIBLE);
                    } else {
                        btnVideo.setVisibility(View.GONE);
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                    btnVideo.setVisibility(View.GONE);
                }

            }

            // Tapping the row itself behaves like btnPlay, with a single tap playing and a double
            // tap queueing.
            view.setOnClickListener(new DualClickListener() {

                @Override
                public void onDoubleClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    getOuterAdapter().listener.playItems(items, getAdapterPosition(), true);
                }

                @Override
                public void onSingleClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.playItems(items, getAdapterPosition(), false);
                }
            });

            // Returning true consumes the long press. With no position it returns false and the
            // press is not handled.
            view.setOnLongClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return false;
                }
                listener.onItemAction(items.get(getAdapterPosition()), v);
                return true;
            });

            // Set onclick listener for the image thumbnail.
            if (AppState.getInstance().config != null) {
                // The thumbnail listener exists only when layoutMode is 1 and showImageAd is on at
                // creation time. A later config change does not affect holders that already exist.
                if ((AppState.getInstance().config.layoutMode == 1) && AppState.getInstance().config.features.showImageAd) {
                    imageView.setOnClickListener(view1 -> {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        MediaSource item = items.get(getAdapterPosition());
                        if (item instanceof SearchHelper.MediaItem) {
                            SearchHelper.MediaItem searchResult = (SearchHelper.MediaItem) item;
                            // Only audio rows react. Inside MainActivity the id is played in
                            // place; from any other activity, WatchActivity is started.
                            if (searchResult.type == StreamType.AUDIO_STREAM) {
                                if (activity != null) {
                                    if (activity instanceof MainActivity) {
                                        ((MainActivity) activity).playVideo(searchResult.id);
                                    } else {
                                        WatchActivity.start(activity, searchResult.id);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // The handle fires the same onItemAction as a long press, passing the handle view
            // instead of the row.
            itemHandle.setOnClickListener(view1 -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onItemAction(items.get(getAdapterPosition()), view1);
            });
        }

        /**
         * Returns the enclosing adapter instance.
         */
        final SearchAdapter getOuterAdapter() {
            return SearchAdapter.this;
        }

    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The values must stay distinct because onCreateViewHolder switches on them. AUDIO_ITEM's -1
     * is also what getItemViewType returns for unknown classes.
     */
    class ViewType {
        public static final int SUGGESTION_ITEM = 1;
        public static final int VIDEO_ITEM = 0;
        public static final int AUDIO_ITEM = -1;
        public static final int AD_ITEM = 2;
        public static final int LOADING_ITEM = 3;
        public static final int IMAGE_AD = 4;
    }
}
