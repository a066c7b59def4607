/*
 * Customizes ExoPlayer's default track selection for text only. It looks for a supported text
 * track whose language equals the first preferred text language and returns that track; otherwise
 * it defers to the parent's text choice. selectTextTrack stores the preferred language in a field
 * before scanning, and selectLanguageTrack reads that field, so the scan depends on that
 * assignment happening first.
 */
package com.bridevex.ringtones.player.engine;

import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ExoPlaybackException;

public class LanguageTrackSelector extends DefaultTrackSelector {


    /**
     * First preferred text language of the current selection pass, or null when none is set;
     * rewritten on every selectTextTrack call.
     */
    private String preferredLanguage;

    public LanguageTrackSelector(ExoTrackSelection.Factory trackSelectionFactory) {
        super(Parameters.DEFAULT_WITHOUT_CONTEXT, trackSelectionFactory);
    }

    // The 2.19.1 text selection: a track in the preferred text language wins, else the default choice.
    @Override
    protected Pair<ExoTrackSelection.Definition, Integer> selectTextTrack(MappedTrackInfo info, int[][][] formatSupports,
            Parameters params, String selectedAudioLanguage) throws ExoPlaybackException {
        // Only the first entry counts: with preferences de then en, a track tagged en is not
        // picked here.
        preferredLanguage = params.preferredTextLanguages.isEmpty() ? null : params.preferredTextLanguages.get(0);
        // Text renderers are tried in index order, and the first one with a match decides.
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) == C.TRACK_TYPE_TEXT) {
                Pair<ExoTrackSelection.Definition, Integer> match =
                        selectLanguageTrack(info.getTrackGroups(renderer), formatSupports[renderer], params, renderer);
                if (match != null) {
                    return match;
                }
            }
        }
        return super.selectTextTrack(info, formatSupports, params, selectedAudioLanguage);
    }


    private Pair<ExoTrackSelection.Definition, Integer> selectLanguageTrack(TrackGroupArray groups, int[][] formatSupport, Parameters params, int rendererIndex) {
        TrackGroup selectedGroup = null;
        int selectedTrackIndex = -1;

        // The break only leaves the track loop, so a later group with a match replaces an earlier
        // one: the result is the first matching track of the last matching group.
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup trackGroup = groups.get(groupIndex);

            int[] trackFormatSupport = formatSupport[groupIndex];
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                // Skips tracks the renderer cannot play, unless the parameters allow exceeding
                // renderer capabilities.
                if (isSupported(trackFormatSupport[trackIndex], params.exceedRendererCapabilitiesIfNecessary)) {
                    Format format = trackGroup.getFormat(trackIndex);

                    if (matchesLanguage(format, preferredLanguage)) {
                        selectedGroup = trackGroup;
                        selectedTrackIndex = trackIndex;
                        break;
                    }
                }
            }

        }
        // Null tells selectTextTrack to try the next text renderer.
        return selectedGroup == null ? null
                : Pair.create(
                new ExoTrackSelection.Definition(selectedGroup, selectedTrackIndex),
                rendererIndex);
    }

    private static boolean matchesLanguage(Format format, String language) {
        // Exact, case-sensitive comparison, so en does not match en-US; a null preference never
        // matches.
        return language != null && TextUtils.equals(language, format.language);
    }
}
