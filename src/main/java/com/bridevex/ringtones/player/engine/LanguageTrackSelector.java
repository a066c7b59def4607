package com.bridevex.ringtones.player.engine;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.h1.e_2;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.i_2;
import com.google.android.exoplayer2.x;

public class LanguageTrackSelector extends DefaultTrackSelector {


    private String preferredLanguage;

    public LanguageTrackSelector(i_2.b trackSelectionFactory) {
        super(trackSelectionFactory);
    }

    @Override
    protected Pair<i_2.a, c> a(TrackGroupArray groups, int[][] formatSupport, Parameters params, String selectedAudioLanguage) throws x {
        TrackGroup selectedGroup = null;
        int selectedTrackIndex = -1;
        c selectedFormat = null;

        TrackGroupArray rendererTrackGroups = groups;
        for (int groupIndex = 0; groupIndex < rendererTrackGroups.a; groupIndex++) {
            TrackGroup trackGroup = rendererTrackGroups.a(groupIndex);

            int[] trackFormatSupport = formatSupport[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                if (DefaultTrackSelector.a(trackFormatSupport[trackIndex], params.y)) {
                    Format format = trackGroup.a(trackIndex);
                    c trackScore = new c(format, params, trackFormatSupport[trackIndex], selectedAudioLanguage);

                    if (matchesLanguage(format, preferredLanguage)) {
                        selectedGroup = trackGroup;
                        selectedTrackIndex = trackIndex;
                        selectedFormat = trackScore;
                        break;
                    }

                    if (trackScore.a
                            && (selectedFormat == null || trackScore.compareTo(selectedFormat) > 0)) {
                        selectedGroup = trackGroup;
                        selectedTrackIndex = trackIndex;
                        selectedFormat = trackScore;
                    }
                }
            }

        }
        return selectedGroup == null ? null
                : Pair.create(
                new i_2.a(selectedGroup, selectedTrackIndex),
                e_2.a(selectedFormat));
    }

    private static boolean matchesLanguage(Format format, String selectedLanguage) {
        return selectedLanguage != null && TextUtils.equals(selectedLanguage, format.A);
    }
}
