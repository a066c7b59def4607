/*
 * Bottom sheet of actions for one download: it reads the DownloadItem from its arguments, shows
 * only the buttons that fit the item's status, and routes each button to the download manager, the
 * host activity or an external viewer before closing. Any failure while setting up, including
 * missing arguments, closes the sheet instead of showing it half-built.
 */
package com.bridevex.ringtones.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bridevex.ringtones.R;
import com.bridevex.ringtones.download.DownloadItem;
import com.bridevex.ringtones.download.DownloadManager;
import com.bridevex.ringtones.model.StreamType;
import com.bridevex.ringtones.player.MainActivity;

public class DownloadMenuItemListDialogFragment extends BottomSheetDialogFragment {

    @BindView(R.id.btn_cancel)
    LinearLayout btn_cancel;

    @BindView(R.id.btn_play)
    LinearLayout btn_play;

    @BindView(R.id.btn_try_again)
    LinearLayout btn_try_again;

    @BindView(R.id.btn_remove)
    LinearLayout btn_remove;

    @BindView(R.id.text)
    TextView text;

    /**
     * Set by newInstance but not kept when the system recreates the fragment, hence the fallback
     * in onViewCreated.
     */
    public Activity activity;

    public static DownloadMenuItemListDialogFragment newInstance(DownloadItem item, Activity activity) {
        final DownloadMenuItemListDialogFragment fragment = new DownloadMenuItemListDialogFragment();
        final Bundle args = new Bundle();
        // The item must be serializable; onViewCreated reads it back under the same key.
        args.putSerializable("item_count", item);
        fragment.setArguments(args);
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_menu_item_list_dialog_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DownloadItem item;
        try {
            item = (DownloadItem) getArguments().getSerializable("item_count");
            if (item == null) {
                dismiss();
                return;
            }
            // Binding comes after the null check, so a missing item closes the sheet before any
            // view lookup.
            ButterKnife.bind(this, view);
            // after the system recreates the dialog, the activity comes from the host
            if (activity == null) {
                activity = getActivity();
            }
            // status 7: play or remove; negative status: try again or remove; otherwise only cancel
            if (item.status == 7) {
                btn_cancel.setVisibility(View.GONE);
                btn_try_again.setVisibility(View.GONE);
            } else {
                // Example: status -1 leaves try again and remove visible; status 3 leaves only
                // cancel.
                if (item.status < 0) {
                    btn_play.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.GONE);
                } else {
                    btn_play.setVisibility(View.GONE);
                    btn_try_again.setVisibility(View.GONE);
                    btn_remove.setVisibility(View.GONE);
                }
            }
            btn_play.setOnClickListener(x -> {
                if (item.mediaInfo.getType() == StreamType.AUDIO_STREAM) {
                    try {
                        ((MainActivity) activity).showDownloadedMusic();
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The authority is the package name plus .files, which must match a
                        // FileProvider declared for the app; the read grant lets the viewer app
                        // open the file through the content URI.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", item.file);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Every non-audio item is opened as MP4 video.
                        intent.setDataAndType(uri, "video/mp4");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            btn_remove.setOnClickListener(x -> {
                DownloadManager.remove(item.getId());
                dismiss();
            });
            btn_cancel.setOnClickListener(x -> {
                DownloadManager.cancel(item.getId());
                dismiss();
            });
            btn_try_again.setOnClickListener(x -> {
                // The old entry is cancelled and a fresh DownloadItem built from the same media
                // info is queued, rather than the old item object being reused.
                DownloadManager.cancel(item.getId());
                DownloadManager.enqueue(new DownloadItem(item.mediaInfo), activity);
                dismiss();
            });

            text.setText(item.mediaInfo.getTitle());
        } catch (Exception e) {
            dismiss();
            return;
        }
    }

}
