/*
 * Downloads a URL to a local file on a background thread and reports to a Handler: progress
 * messages carrying bytes so far and percent, then a completion or failure message. URL, path and
 * handler come from the constructor, so arguments passed to execute are ignored.
 */
package com.norrevex.mantouandroid.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MTDownloadFile extends AsyncTask<String, Integer, Boolean> {
	private Handler		mDownloadHandler;
	private String		mDownloadUrl;
	private String		mSavePathname;
	private int			mOldProgress;

	public MTDownloadFile(Handler downHandler, String downUrl, String savePathname){
		mDownloadHandler = downHandler;
		mDownloadUrl = downUrl;
		mSavePathname = savePathname;
		mOldProgress = 0;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		int count;
		try {
			URL url = new URL(mDownloadUrl);
			URLConnection connection = url.openConnection();
			connection.connect();

			// -1 when the length is unknown, which keeps the reported percent at 0.
			int lengthOfFile = connection.getContentLength();

			InputStream input = new BufferedInputStream(url.openStream(), 4096);

			// Output stream
			OutputStream output = new FileOutputStream(mSavePathname);

			byte data[] = new byte[1024];

			long total = 0;

			// Each chunk publishes bytes so far and percent; for a 2048-byte file, after 1024
			// bytes total*100/2048 gives 50.
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				publishProgress(new Integer[] { new Integer((int) total),
						new Integer(lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0) });
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();
		} catch (Exception e) {
			// Any failure sends the failure message and returns false, so onPostExecute sends no
			// completion.
			if (mDownloadHandler != null) {
				mDownloadHandler.sendEmptyMessage(MTNetConst.MSG_DOWNLOAD_FAILED);
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Message msg = new Message();
		msg.what = MTNetConst.MSG_DOWNLOAD_PROGRESS;
		msg.arg1 = progress[0];
		msg.arg2 = progress[1];
		// Only a change in percent is sent; since mOldProgress starts at 0, a 0 percent update is
		// never sent.
		if (msg.arg2 != mOldProgress) {
			mOldProgress = msg.arg2;
			if (mDownloadHandler != null) {
				mDownloadHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mDownloadHandler != null && result) {
			mDownloadHandler.sendEmptyMessage(MTNetConst.MSG_DOWNLOAD_COMPLETE);
		}
	}
}
