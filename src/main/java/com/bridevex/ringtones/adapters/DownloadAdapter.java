/*
 * Shows the app's download list in a RecyclerView, one row per DownloadItem, newest first. Callers
 * change the backing list through setItems, addItem, updateItem and removeItem, and each of these
 * notifies the view. onBindViewHolder turns an item's numeric status and progress into a status
 * label, a type label and a choice between a spinner and an icon. Tapping a row opens a menu
 * dialog for that item.
 */
package com.bridevex.ringtones.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridevex.ringtones.R;
import com.bridevex.ringtones.dialogs.DownloadMenuItemListDialogFragment;
import com.bridevex.ringtones.download.DownloadItem;
import com.bridevex.ringtones.model.StreamType;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * Public and shared with callers; changing it directly bypasses the notify calls that keep the
     * RecyclerView in step.
     */
    public ArrayList<DownloadItem> items = new ArrayList<>();

    private AppCompatActivity activity;
    private Drawable errorIcon;
    private Drawable doneIcon;

    public DownloadAdapter(AppCompatActivity activity) {
        this.activity = activity;
        // Both icons are loaded once here and reused on every bind, instead of being fetched per
        // row.
        errorIcon = activity.getResources().getDrawable(R.drawable.ic_error_outline_black_24dp);
        doneIcon = activity.getResources().getDrawable(R.drawable.ic_done_all_black_24dp);
    }

    /**
     * Items are matched by id, not by reference, so a fresh copy of a listed download can be
     * passed. With duplicate ids the last match wins, and an id that is not listed changes
     * nothing.
     */
    public void removeItem(DownloadItem item) {
        int rid = -1;
        for(int i=0; i<items.size(); i++) {
            if(items.get(i).getId() == item.getId()) {
                rid = i;
            }
        }
        if(rid >= 0) {
            items.remove(rid);
            notifyItemRemoved(rid);
        }
    }

    /**
     * The matching item is replaced and the whole list is redrawn, not just the changed row.
     */
    public void updateItem(DownloadItem item) {
        int uid = -1;
        for(int i=0; i<items.size(); i++)
            if(items.get(i).getId() == item.getId())
                uid = i;
        if(uid >= 0) {
            items.set(uid, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * have no effect here.
     */
    public void setItems(ArrayList<DownloadItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(inflateView(R.layout.item_download, parent));
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        DownloadItem item = items.get(position);
        holder.titleView.setText(item.mediaInfo.getTitle());

        String state;
        // AUDIO_STREAM items show "MP3", and every other stream type shows "MP4".
        if(item.mediaInfo.getType() == StreamType.AUDIO_STREAM)
            holder.typeView.setText("MP3");
        else holder.typeView.setText("MP4");

        // map the download state code to a status label, with the progress percentage where known
        switch (item.status) {
            // Both negative codes count as errors: the spinner is hidden and the error icon is
            // shown in its place.
            case -1:
            case -2:
                state = activity.getString(R.string.state_error);
                holder.progressView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(errorIcon);
                break;
            case 1:
                state = activity.getString(R.string.state_queue);
                // A positive progress is added to the label, with the percent sign placed before
                // the number. For example, label Q with progress 42 becomes "Q - %42". A progress
                // of 0 or below leaves just the label.
                if(item.progress > 0)
                    state = String.format(Locale.getDefault(), "%s - %%%d", state, item.progress);
                else state = String.format(Locale.getDefault(), "%s", state);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 2:
                state = activity.getString(R.string.state_preparing);
                if(item.progress > 0)
                    state = String.format(Locale.getDefault(), "%s - %%%d", state, item.progress);
                else state = String.format(Locale.getDefault(), "%s", state);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 3:
                state = activity.getString(R.string.state_converting);
                if(item.progress > 0)
                    state = String.format(Locale.getDefault(), "%s - %%%d", state, item.progress);
                else state = String.format(Locale.getDefault(), "%s", state);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            // The waiting state never shows a percentage, even when progress is set.
            case 4:
                state = activity.getString(R.string.state_wait);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 5:
                state = activity.getString(R.string.state_downloading);
                if(item.progress > 0)
                    state = String.format(Locale.getDefault(), "%s - %%%d", state, item.progress);
                else state = String.format(Locale.getDefault(), "%s", state);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            // Scanning shows the spinner but no percentage.
            case 6:
                state = activity.getString(R.string.state_scanning);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 7:
                // Completed is the only state that shows the done icon.
                state = activity.getString(R.string.state_completed);
                holder.progressView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(doneIcon);
                break;
            // Any code not listed above, including 0, shows the waiting label, with the percentage
            // when progress is positive.
            default:
                state = activity.getString(R.string.state_wait);
                if(item.progress > 0)
                    state = String.format(Locale.getDefault(), "%s - %%%d", state, item.progress);
                else state = String.format(Locale.getDefault(), "%s", state);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
        }
        holder.statusView.setText(state);
    }

    /**
     * New downloads are inserted at index 0, so the list runs newest first.
     */
    public void addItem(DownloadItem item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.status)
        TextView statusView;
        @BindView(R.id.type)
        TextView typeView;
        @BindView(R.id.icon)
        ImageView iconView;
        @BindView(R.id.progress)
        ProgressBar progressView;

        DownloadViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The position is read at click time, not at bind time. If it is NO_POSITION (-1),
            // items.get throws, and the catch swallows the error so no dialog opens.
            itemView.setOnClickListener(v -> {
                try {
                    DownloadMenuItemListDialogFragment.newInstance(items.get(getAdapterPosition()), activity).show(activity.getSupportFragmentManager(), "DOWNLOAD_ITEM_MENU");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Passing false inflates the view with the parent's layout params but leaves attaching it to
     * the RecyclerView.
     */
    private View inflateView(int id, ViewGroup parent) {
        return LayoutInflater.from(activity)
                .inflate(id, parent, false);
    }
}
