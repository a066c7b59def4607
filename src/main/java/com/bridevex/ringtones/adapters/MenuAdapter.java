/*
 * Builds a text-only menu from configuration list entries. Entries are added one at a time through
 * addItem. A tap passes the tapped entry and its position to an optional listener.
 */
package com.bridevex.ringtones.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridevex.ringtones.R;
import com.bridevex.ringtones.api.response.ConfigResponse;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.PlaylistItemHolder> {

    private ArrayList<ConfigResponse.AppConfiguration.ListEntry> items = new ArrayList<>();
    private Activity activity;
    private OnItemClickListener listener;

    public MenuAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The entry is appended at the end, so the menu keeps the order in which entries were added.
     * The whole list is redrawn after each addition.
     */
    public void addItem(ConfigResponse.AppConfiguration.ListEntry entry) {
        items.add(entry);
        notifyDataSetChanged();
    }

    @Override
    public PlaylistItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistItemHolder(inflateView(R.layout.item_menu, parent));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PlaylistItemHolder holder, int position) {
        ConfigResponse.AppConfiguration.ListEntry entry = items.get(position);
        holder.text.setText(entry.name);
    }

    public interface OnItemClickListener {
        void onItemClick(ConfigResponse.AppConfiguration.ListEntry entry, int adapterPosition);
    }

    class PlaylistItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text)
        TextView text;

        PlaylistItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The position is not checked here. A NO_POSITION click makes items.get throw, and the
            // catch then swallows the error, so the listener is not called.
            itemView.setOnClickListener(v -> {
                try {
                    if(listener != null && items != null) {
                        listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private View inflateView(int id, ViewGroup parent) {
        return LayoutInflater.from(activity)
                .inflate(id, parent, false);
    }
}
