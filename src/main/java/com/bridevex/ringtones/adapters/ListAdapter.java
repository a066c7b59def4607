/*
 * Shows configuration list entries as rows, each with a name and an image loaded from a URL.
 * setItems replaces the whole list and redraws it. A click is forwarded to an optional listener
 * together with the row's current position.
 */
package com.bridevex.ringtones.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.api.response.ConfigResponse;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.PlaylistItemHolder> {

    /**
     * Only this adapter changes the list, through setItems.
     */
    private ArrayList<ConfigResponse.AppConfiguration.ListEntry> items = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener listener;

    public ListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The given entries are copied, so the caller's list can change later without affecting the
     * adapter.
     */
    public void setItems(ArrayList<ConfigResponse.AppConfiguration.ListEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public PlaylistItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistItemHolder(inflateView(R.layout.item_playlist, parent));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PlaylistItemHolder holder, int position) {
        ConfigResponse.AppConfiguration.ListEntry entry = items.get(position);

        holder.text.setText(entry.name);
        // Glide first shows a copy at a tenth of the image's size, then the full image.
        // dummy_thumbnail is shown while loading and again if the load fails, so a recycled row
        // never keeps the previous entry's picture.
        Glide
                .with(activity)
                .load(entry.imgUrl)
                .thumbnail(0.1f)
                .placeholder(R.drawable.dummy_thumbnail)
                .error(R.drawable.dummy_thumbnail)
                .into(holder.img);
    }

    public interface OnItemClickListener {
        void onItemClick(ConfigResponse.AppConfiguration.ListEntry entry, int adapterPosition);
    }

    class PlaylistItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text)
        TextView text;
        @BindView(R.id.img)
        ImageView img;

        PlaylistItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(v -> {
                // The click is skipped when no listener is set, or when the row has no adapter
                // position, for example while it is being removed.
                if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
            });
        }
    }

    private View inflateView(int id, ViewGroup parent) {
        return LayoutInflater.from(activity)
                .inflate(id, parent, false);
    }
}
