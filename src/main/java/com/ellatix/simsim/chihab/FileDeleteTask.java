/*
 * Runs one File.delete on a worker thread and hands the boolean to a DeleteCallback on the UI
 * thread, where the service state is changed.
 */
package com.ellatix.simsim.chihab;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the UI thread and reports the result to its callback on the UI thread.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	final DeleteCallback callback;

	public FileDeleteTask(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		// Only the first parameter is read. The result is false when the file is absent or could
		// not be removed, and the callback then does nothing.
		return new File(params[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		// The Boolean from the worker is unboxed here.
		callback.onDeleted(deleted);
	}
}
