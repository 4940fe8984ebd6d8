package com.garrira.hassan.amardig;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, title and descriptive fields, and its tracks. PlaylistLoader keeps one in a
 * file in the app's files folder; PlaylistExpander builds one from four parallel string arrays.
 */
public class Playlist {
    public final String id;
    public String title;
    public String author;
    public String category;
    public String description;
    public String artwork;
    public final List<AudioItem> items = new ArrayList<>();

    public Playlist(String id) {
        this.id = id;
    }

    /**
     * What the loader and the expander share: a state that the playlist services read, and set to
     * CANCELLED from the main thread while the work runs on their worker thread.
     */
    abstract static class Step {
        public volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        /**
         * Moves to the given state unless cancelled, and says whether it did.
         */
        boolean moveTo(PlaylistLoader.LoaderState next) {
            if (isCancelled()) {
                return false;
            }
            state = next;
            return true;
        }
    }

    /**
     * Saves a playlist to, and reads one from, a file in the app's files folder. The file holds a
     * header (a format tag and the time of the save) and then the playlist: its id and fields, the
     * track count and each track's path, title, description and type; a text may be null. A
     * cancel stops a read or save between tracks.
     */
    public static class PlaylistLoader extends Step {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        private static final String FORMAT = "amardig playlist 1";

        /**
         * When the file was saved, in milliseconds since the epoch: set by open and by save.
         */
        public long timestamp;
        private final Playlist playlist;
        private String filename;

        public PlaylistLoader() {
            this(null);
        }

        /**
         * A loader that saves the given playlist.
         */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        /**
         * Reads the header of the named file, and so its timestamp. A missing file throws
         * FileNotFoundException. An empty file, left by a save that never got to write, leaves
         * the loader FAILED.
         */
        public void open(Context context, String filename) throws IOException {
            this.filename = filename;
            try (DataInputStream in = input(context)) {
                if (context.getFileStreamPath(filename).length() == 0) {
                    moveTo(LoaderState.FAILED);
                } else {
                    readHeader(in);
                    moveTo(LoaderState.PENDING);
                }
            } catch (IOException e) {
                moveTo(LoaderState.FAILED);
                throw e;
            }
        }

        /**
         * Reads the playlist of the file that open read the header of. Returns null when
         * cancelled.
         */
        public Playlist read(Context context) throws IOException {
            try (DataInputStream in = input(context)) {
                readHeader(in);
                Playlist loaded = new Playlist(readText(in));
                loaded.title = readText(in);
                loaded.author = readText(in);
                loaded.category = readText(in);
                loaded.description = readText(in);
                loaded.artwork = readText(in);
                for (int count = in.readInt(); count > 0 && !isCancelled(); count--) {
                    loaded.items.add(new AudioItem(readText(in), readText(in), readText(in), readText(in)));
                }
                return moveTo(LoaderState.DONE) ? loaded : null;
            } catch (IOException e) {
                moveTo(LoaderState.FAILED);
                throw e;
            }
        }

        /**
         * Writes the playlist given to the constructor to the named file, stamped with the current
         * time. A cancel throws InterruptedIOException and leaves a file that does not read.
         */
        public void save(Context context, String filename) throws IOException {
            moveTo(LoaderState.RUNNING);
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                timestamp = System.currentTimeMillis();
                out.writeUTF(FORMAT);
                out.writeLong(timestamp);
                for (String text : new String[] {playlist.id, playlist.title, playlist.author,
                        playlist.category, playlist.description, playlist.artwork}) {
                    writeText(out, text);
                }
                out.writeInt(playlist.items.size());
                for (AudioItem item : playlist.items) {
                    if (isCancelled()) {
                        break;
                    }
                    writeText(out, item.path);
                    writeText(out, item.title);
                    writeText(out, item.description);
                    writeText(out, item.trackType);
                }
                if (!moveTo(LoaderState.DONE)) {
                    throw new InterruptedIOException("saving " + filename + " was cancelled");
                }
            } catch (IOException e) {
                moveTo(LoaderState.FAILED);
                throw e;
            }
        }

        private DataInputStream input(Context context) throws IOException {
            moveTo(LoaderState.RUNNING);
            return new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        }

        private void readHeader(DataInputStream in) throws IOException {
            if (!FORMAT.equals(in.readUTF())) {
                throw new IOException(filename + " is not a playlist file");
            }
            timestamp = in.readLong();
        }

        private static String readText(DataInputStream in) throws IOException {
            return in.readBoolean() ? in.readUTF() : null;
        }

        private static void writeText(DataOutputStream out, String text) throws IOException {
            out.writeBoolean(text != null);
            if (text != null) {
                out.writeUTF(text);
            }
        }
    }

    /**
     * Builds a playlist from an old one's id, title and fields and four parallel string arrays:
     * one track per index. A cancel stops addTracks between tracks.
     */
    public static class PlaylistExpander extends Step {
        public String author;
        public String category;
        public String description;
        public String artwork;
        private final Playlist playlist;

        public PlaylistExpander(String id, String title) {
            playlist = new Playlist(id);
            playlist.title = title;
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                String[] trackTypes) {
            moveTo(PlaylistLoader.LoaderState.RUNNING);
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            moveTo(PlaylistLoader.LoaderState.DONE);
            return this;
        }

        public Playlist build() {
            playlist.author = author;
            playlist.category = category;
            playlist.description = description;
            playlist.artwork = artwork;
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }
    }
}
