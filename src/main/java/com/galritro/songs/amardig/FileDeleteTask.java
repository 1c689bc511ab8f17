/*
 * Deletes a file on one shared background thread and hands the result back on the main thread.
 * execute queues a job on the static executor, so deletes from every instance run one at a time in
 * call order. The job then posts the outcome through a Handler bound to the main looper, and the
 * callback, if one was given, receives it there.
 */
package com.galritro.songs.amardig;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Deletes a file off the main thread and reports the outcome on the main thread.
 */
public class FileDeleteTask {

	public interface TaskCallback {
		void onComplete(boolean success);
	}

	/**
	 * One thread for the whole class keeps deletes in submission order; as a daemon it never keeps
	 * the process from exiting.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "FileDeleteTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final TaskCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public FileDeleteTask(TaskCallback callback) {
		this.callback = callback;
	}

	/** Deletes path; success is true only if the file was there and is gone. */
	public void execute(final String path) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// A null path reports false without touching the file system, and the callback
				// still runs.
				final boolean success = path != null && new File(path).delete();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onComplete(success);
						}
					}
				});
			}
		});
	}
}
