/*
 * Holds a playlist in memory, plus two helpers that fill it. PlaylistFile saves and reads it in a
 * fixed binary layout in the app's files directory: the save time, id, title, author, description
 * and track count, then four strings per track, with every string written by writeUTF.
 * PlaylistExpander builds a playlist from parallel string arrays. Both keep a volatile TaskState;
 * another thread may set it to CANCELLED, which stops the loop at the next track.
 */
package com.galritro.songs.amardig;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, title, author, description and tracks.
 */
public class Playlist {
	public final String id;
	public String title;
	public String author;
	public String description;
	public final List<AudioItem> items = new ArrayList<>();

	public Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * A playlist file in the app's files dir, with the time it was saved.
	 */
	public static class PlaylistFile {
		/**
		 * PENDING until load or save starts. Either ends FAILED on an IOException; otherwise load
		 * ends FINISHED unless cancelled.
		 */
		public enum TaskState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

		public volatile TaskState state = TaskState.PENDING;
		/** When the file was saved, in milliseconds since the epoch. */
		public long timestamp;
		private Playlist playlist;

		public PlaylistFile() {
		}

		public PlaylistFile(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Reads the file; a cancel between tracks stops the read.
		 *
		 * @throws FileNotFoundException when there is no such file
		 */
		public void load(Context context, String filename) throws IOException {
			state = TaskState.RUNNING;
			File file = new File(context.getFilesDir(), filename);
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
				timestamp = in.readLong();
				Playlist read = new Playlist(in.readUTF(), in.readUTF());
				read.author = in.readUTF();
				read.description = in.readUTF();
				// The stored count bounds the loop. A cancel ends it early, the playlist keeps the
				// tracks read so far, and the state stays CANCELLED.
				for (int i = in.readInt(); i > 0 && state != TaskState.CANCELLED; i--) {
					read.items.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
				}
				// Assigned only after the read completes, so a failed read leaves any earlier
				// playlist in place.
				playlist = read;
			} catch (IOException e) {
				state = TaskState.FAILED;
				throw e;
			}
			// Only RUNNING becomes FINISHED, so a cancel made during the read is not overwritten.
			if (state == TaskState.RUNNING) {
				state = TaskState.FINISHED;
			}
		}

		/**
		 * Returns null until load, or the constructor that takes a playlist, has set it.
		 */
		public Playlist toPlaylist(Context context) {
			return playlist;
		}

		public void save(Context context, String filename) throws IOException {
			state = TaskState.RUNNING;
			timestamp = System.currentTimeMillis();
			File file = new File(context.getFilesDir(), filename);
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
				out.writeLong(timestamp);
				// writeUTF throws on null, so every field goes through text, and a null comes back
				// from load as "". A string over 65535 encoded bytes throws
				// UTFDataFormatException, an IOException, so the save ends FAILED.
				out.writeUTF(text(playlist.id));
				out.writeUTF(text(playlist.title));
				out.writeUTF(text(playlist.author));
				out.writeUTF(text(playlist.description));
				// The count comes before the tracks so that load knows how many groups of four
				// strings follow.
				out.writeInt(playlist.items.size());
				for (AudioItem item : playlist.items) {
					out.writeUTF(text(item.file));
					out.writeUTF(text(item.title));
					out.writeUTF(text(item.description));
					out.writeUTF(text(item.trackType));
				}
			} catch (IOException e) {
				state = TaskState.FAILED;
				throw e;
			}
			// save has no cancel check, so on success it always ends FINISHED.
			state = TaskState.FINISHED;
		}

		private static String text(String value) {
			return value == null ? "" : value;
		}

		public boolean isPending() {
			return state == TaskState.PENDING;
		}

		public boolean isRunning() {
			return state == TaskState.RUNNING;
		}

		public boolean isCancelled() {
			return state == TaskState.CANCELLED;
		}

		public boolean hasFailed() {
			return state == TaskState.FAILED;
		}
	}

	/**
	 * Builds a playlist from the four string arrays of a screen; can be cancelled.
	 */
	public static class PlaylistExpander {
		private final Playlist playlist;
		public String author;
		public String description;
		private volatile PlaylistFile.TaskState state = PlaylistFile.TaskState.PENDING;

		public PlaylistExpander(String id, String title) {
			playlist = new Playlist(id, title);
		}

		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
				String[] trackTypes) {
			// Only a PENDING expander moves to RUNNING. A cancel before expand leaves it CANCELLED
			// and adds nothing. A second expand after FINISHED appends the arrays again, and the
			// state stays FINISHED.
			if (state == PlaylistFile.TaskState.PENDING) {
				state = PlaylistFile.TaskState.RUNNING;
			}
			// The length of files drives the loop. Any other array that is shorter throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < files.length && state != PlaylistFile.TaskState.CANCELLED; i++) {
				playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
			}
			if (state == PlaylistFile.TaskState.RUNNING) {
				state = PlaylistFile.TaskState.FINISHED;
			}
			return this;
		}

		/**
		 * author and description are copied only at build time, so they can be set on the expander
		 * any time before that.
		 */
		public Playlist build() {
			playlist.author = author;
			playlist.description = description;
			return playlist;
		}

		public void cancel() {
			state = PlaylistFile.TaskState.CANCELLED;
		}

		public boolean isPending() {
			return state == PlaylistFile.TaskState.PENDING;
		}

		public boolean isRunning() {
			return state == PlaylistFile.TaskState.RUNNING;
		}

		public boolean isCancelled() {
			return state == PlaylistFile.TaskState.CANCELLED;
		}
	}
}
