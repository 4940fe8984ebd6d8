package com.garrira.hassan.amardig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The player screen: lists the playlist of its own playlist service, plays a tapped track and shows
 * a long-pressed track's details. Each screen names its service and its four callbacks.
 */
public abstract class Audioplayer extends Activity {
    String errorMessage;
    String trackTitle = "";
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackGenre;
    String trackComment;
    String trackDescription;
    String trackPath;
    boolean trackInfoReady;
    /** The text of the details dialog (id 2), made from the track fields by updateTrackInfo. */
    String trackInfoText = "";

    private RecyclerView trackList;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getPlaylistBroadcasts()[1].equals(intent.getAction())) {
                // First run, or the saved playlist is gone: build it from the arrays and save it.
                setCurrentPlaylist(new Playlist(getClass().getSimpleName()));
                startService(createExpandIntent(getPlaylistFilename()));
            } else {
                showPlaylist(getCurrentPlaylist());
            }
        }
    };

    /** The load intent of this screen's playlist service. */
    protected abstract Intent createLoadIntent(String filename);

    /** The expand intent of this screen's playlist service, made with expandIntent. */
    protected abstract Intent createExpandIntent(String filename);

    /** The service's PLAYLIST_LOADED, PLAYLIST_NOT_LOADED and PLAYLIST_EXPANDED broadcasts. */
    protected abstract String[] getPlaylistBroadcasts();

    protected abstract Playlist getCurrentPlaylist();

    protected abstract void setCurrentPlaylist(Playlist playlist);

    PlaylistFetcher.LoadCallback createLoadCallback(AudioItem item) {
        return new AudioplayerLookupItemCallback(this, item);
    }

    DialogCallback createDialogCallback(AudioItem item) {
        return new TrackInfoDialogCallback(this, item);
    }

    Runnable createFallbackRunnable(AudioItem item) {
        return new AudioplayerShowTrackInfoRunnable(this, item);
    }

    Runnable createErrorRunnable() {
        return new TrackInfoErrorRunnable(this);
    }

    /**
     * Puts the shipped playlist's four arrays, the filename and save-after-expanding on an expand
     * intent, under the extra names of the service that the intent is for.
     */
    static Intent expandIntent(Intent intent, String filename, String filenameKey, String filesKey,
            String titlesKey, String descriptionsKey, String trackTypesKey, String saveKey) {
        return intent.putExtra(filenameKey, filename)
                .putExtra(filesKey, R.array.playlist_files)
                .putExtra(titlesKey, R.array.playlist_titles)
                .putExtra(descriptionsKey, R.array.playlist_descriptions)
                .putExtra(trackTypesKey, R.array.playlist_track_types)
                .putExtra(saveKey, true);
    }

    String getPlaylistFilename() {
        return getClass().getSimpleName() + ".playlist";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        trackList = (RecyclerView) findViewById(R.id.track_list);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : getPlaylistBroadcasts()) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(createLoadIntent(getPlaylistFilename()));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    void showPlaylist(Playlist playlist) {
        trackList.setAdapter(new TrackAdapter(playlist.items));
    }

    void playTrack(AudioItem item) {
        startService(new Intent(AudioService.ACTION_PLAY, Uri.parse(item.path), this, AudioService.class));
    }

    /** Shows the progress dialog and fetches the track's file; the callbacks take it from there. */
    void showTrackInfo(AudioItem item) {
        showDialog(3);
        new PlaylistFetcher(this).fetch(item.path, createLoadCallback(item));
    }

    /**
     * Runs on the fetch thread: reads the tags of the fetched file and hands them to the screen's
     * callbacks on the main thread.
     */
    void handleLookupResult(final AudioItem item, DownloadResult result) {
        if (result.file == null) {
            runOnUiThread(createErrorRunnable());
            return;
        }
        final TrackInfo info = readTrackInfo(result.file);
        runOnUiThread(info == null ? createFallbackRunnable(item)
                : () -> createDialogCallback(item).onTrackInfo(info));
    }

    /** The tags of an MP3 file, or null when it has none or is no MP3 file. */
    private static TrackInfo readTrackInfo(File file) {
        try {
            Mp3File mp3 = new Mp3File(file);
            ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
            if (tag == null) {
                return null;
            }
            TrackInfo info = new TrackInfo();
            info.title = tag.getTitle();
            info.artist = tag.getArtist();
            info.album = tag.getAlbum();
            info.year = tag.getYear();
            info.genre = tag.getGenreDescription();
            return info;
        } catch (IOException | UnsupportedTagException | InvalidDataException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Clears the track fields before they are filled for another track. */
    void clearTrackInfo() {
        trackTitle = "";
        trackArtist = trackAlbum = trackYear = trackGenre = null;
        trackComment = trackDescription = trackPath = null;
        trackInfoReady = false;
    }

    /** Makes the details dialog's text from the track fields that are not blank. */
    void updateTrackInfo() {
        String[] labels = getResources().getStringArray(R.array.track_info_labels);
        String[] values = {trackArtist, trackAlbum, trackYear, trackGenre,
                trackDescription, trackComment, trackPath};
        StringBuilder details = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && !values[i].isEmpty()) {
                details.append(details.length() == 0 ? "" : "\n").append(labels[i]).append(": ").append(values[i]);
            }
        }
        trackInfoText = details.toString();
    }

    /** The lookup has ended with details to show: an earlier lookup's error no longer holds. */
    void clearLookupError() {
        errorMessage = null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 2:
            return new AlertDialog.Builder(this).setTitle(trackTitle).setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        case 3:
            ProgressDialog progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setMessage(getString(R.string.getting_track_info));
            return progress;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            dialog.setTitle(trackTitle);
            ((AlertDialog) dialog).setMessage(trackInfoText);
        }
    }

    /** A row a track: its title and description; a tap plays it, a long-press shows its details. */
    final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<AudioItem> items;

        TrackAdapter(List<AudioItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = items.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.title);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.description);
            holder.itemView.setOnClickListener(view -> playTrack(item));
            holder.itemView.setOnLongClickListener(view -> {
                showTrackInfo(item);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
