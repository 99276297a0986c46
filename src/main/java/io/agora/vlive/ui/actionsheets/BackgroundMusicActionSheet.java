/*
 * Builds a scrollable list of background music tracks inside a bottom-sheet panel and reports
 * track choices to its listener. setMusicList copies the given tracks, rebuilds one text row per
 * track and highlights the row whose index equals playing. A row tap goes to onTrackClicked, which
 * switches playing between that index and -1, calls the listener, then rebuilds the rows so the
 * highlight follows. Taps do nothing until setActionSheetListener has been called.
 */
package io.agora.vlive.ui.actionsheets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.agora.vlive.protocol.model.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists background music tracks; tapping a track selects it (rank = its index), tapping the
 * playing one again stops it.
 */
public class BackgroundMusicActionSheet extends AbstractActionSheet {
    public interface BackgroundMusicActionSheetListener extends AbsActionSheetListener {
        void onActionSheetMusicSelected(int rank, String name, String url);

        void onActionSheetMusicStopped();
    }

    /**
     * Vertical container inside the ScrollView with one row per track, emptied and refilled on
     * each setMusicList.
     */
    private final LinearLayout list;
    private final List<MusicInfo> tracks = new ArrayList<>();
    private BackgroundMusicActionSheetListener listener;
    /**
     * Index in tracks of the highlighted track, or -1 when none is playing.
     */
    private int playing = -1;

    public BackgroundMusicActionSheet(Context context) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows tracks; playingIndex is the rank of the current track or -1. */
    public void setMusicList(List<MusicInfo> musics, int playingIndex) {
        tracks.clear();
        // A null list leaves the sheet empty rather than failing.
        if (musics != null) tracks.addAll(musics);
        playing = playingIndex;
        list.removeAllViews();
        for (int i = 0; i < tracks.size(); i++) {
            final int rank = i;
            MusicInfo m = tracks.get(i);
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(40, 30, 40, 30);
            // Example: name "Rain" with a null singer shows "Rain"; with singer "Kai" it shows
            // "Rain - Kai".
            row.setText(m.getSinger() == null ? m.getMusicName() : m.getMusicName() + " - " + m.getSinger());
            row.setTextColor(rank == playing ? Color.rgb(255, 64, 129) : Color.WHITE);
            row.setOnClickListener(v -> onTrackClicked(rank));
            list.addView(row);
        }
    }

    private void onTrackClicked(int rank) {
        // Without a listener a tap changes nothing, not even the highlight.
        if (listener == null) return;
        if (rank == playing) {
            playing = -1;
            listener.onActionSheetMusicStopped();
        } else {
            playing = rank;
            MusicInfo m = tracks.get(rank);
            listener.onActionSheetMusicSelected(rank, m.getMusicName(), m.getUrl());
        }
        // Passes a copy because setMusicList clears tracks before adding the given list, so
        // passing tracks itself would empty the sheet.
        setMusicList(new ArrayList<>(tracks), playing);
    }

    @Override
    public void setActionSheetListener(AbsActionSheetListener listener) {
        // A listener that is not a BackgroundMusicActionSheetListener throws ClassCastException
        // here.
        this.listener = (BackgroundMusicActionSheetListener) listener;
    }
}
