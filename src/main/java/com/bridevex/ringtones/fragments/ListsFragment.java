/*
 * Shows the configured lists in a RecyclerView built in code with no layout file, and hands a
 * tapped entry's name and id to the hosting activity. The config is read once, when the view is
 * created.
 */
package com.bridevex.ringtones.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevex.ringtones.AppState;
import com.bridevex.ringtones.adapters.ListAdapter;
import com.bridevex.ringtones.playback.PlayerHolder;

/** The configured lists (name and image); a tapped list opens its items. */
public class ListsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        ListAdapter adapter = new ListAdapter(requireActivity());
        // A tap is dropped unless the activity implements PlayerHolder.PlayerListener, so another
        // host does not crash here.
        adapter.setOnItemClickListener((entry, position) -> {
            if (getActivity() instanceof PlayerHolder.PlayerListener) {
                ((PlayerHolder.PlayerListener) getActivity()).onInfoItemSelected(entry.name, entry.id);
            }
        });
        // With no loaded config, or a config without lists, setItems is never called; a config
        // loaded later only shows once the view is recreated.
        if (AppState.get().config != null && AppState.get().config.configuration.lists != null) {
            adapter.setItems(AppState.get().config.configuration.lists);
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
