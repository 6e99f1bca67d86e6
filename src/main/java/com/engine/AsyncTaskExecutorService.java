package com.engine;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the deprecated AsyncTask: doInBackground runs on a background thread, then
 * onPostExecute, or onCancelled after cancel(), runs on the main thread.
 */
public abstract class AsyncTaskExecutorService<Params, Progress, Result> {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;

	protected abstract Result doInBackground(Params params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public void execute() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			// A task cancelled before it starts skips its work.
			final Result result = cancelled ? null : doInBackground(null);
			mainHandler.post(() -> {
				if (cancelled)
					onCancelled();
				else
					onPostExecute(result);
			});
		});
		// The thread ends once the task has run.
		executor.shutdown();
	}

	public void cancel() {
		cancelled = true;
	}
}
