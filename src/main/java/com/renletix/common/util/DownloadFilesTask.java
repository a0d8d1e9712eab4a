/*
 * Runs as an AsyncTask. doInBackground fetches and decodes the URLs on a worker thread, and
 * onPostExecute then passes the list, or null, to the listener on the UI thread.
 */
package com.renletix.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads each URL of the list as a Bitmap in the background and hands the bitmaps, in the
 * order of the URLs, to the listener on the UI thread. Images that do not decode are left out; a
 * failed download, or no image at all, gives null.
 */
public class DownloadFilesTask extends AsyncTask<List<String>, Void, List<Object>> {
	private downloadFilesTaskListener _listener = null;

	public DownloadFilesTask(downloadFilesTaskListener listener) {
		_listener = listener;
	}

	@Override
	protected List<Object> doInBackground(List<String>... urls) {
		List<Object> bitmapList = new ArrayList<Object>();
		try {
			// Only urls[0] is read; any further lists passed to execute are ignored.
			for (String url : urls[0]) {
				InputStream in = new URL(url).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null)
					bitmapList.add(bitmap);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// One IOException throws away the bitmaps that were already downloaded, and the whole
			// result becomes null.
			return null;
		}
		// The listener gets null both for a failure and for an empty result, so it has only one
		// case to check.
		return bitmapList.isEmpty() ? null : bitmapList;
	}

	@Override
	protected void onPostExecute(List<Object> bitmapList) {
		// Runs on the UI thread; with a null _listener this throws.
		_listener.onFinished(bitmapList);
	}
}
