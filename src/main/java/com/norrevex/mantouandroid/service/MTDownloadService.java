/*
 * Downloads a file named by the starting Intent into the downloads directory, shows its progress
 * in a custom notification, and opens the system installer on the result. onStartCommand reads the
 * extras and checks that the target path stays inside that directory. It then hands an
 * MTDownloadFile the URL, the path and an inner Handler. That Handler reacts to completion,
 * failure, progress or any other code, and stops the service on completion or failure. The handler
 * reads mFileAbsPath, so that field must be set before the download starts.
 */
package com.norrevex.mantouandroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.activity.MTHomeActivity;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTDownloadFile;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTProtoBase;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

import java.io.File;
import java.io.IOException;

public class MTDownloadService extends Service {

	public static final String TAG_DOWN_URL = "TAG_DOWN_URL";
	public static final String TAG_TITLE = "TAG_TITLE";
	public static final String TAG_CONTENT = "TAG_CONTENT";
	public static final String TAG_FILE_NAME = "TAG_FILE_NAME";
	public static final String TAG_FILE_TYPE = "TAG_FILE_TYPE";

	private String mDownUrl;
	private String mTitle;
	private String mContent;
	private String mFileName;
	private String mFileType;
	/**
	 * Downloads directory plus mFileName; set in onStartCommand before the download begins and
	 * read by the handler on completion to build the installer Uri.
	 */
	private String mFileAbsPath;

	private MTDownloadFile mDownloadFile;
	private MTDownloadFileHandler mDownFileHandler;

	private final String TAG = MTDownloadService.class.getSimpleName();

	/**
	 * Built in onStartCommand, which runs on the main thread, so the no-argument Handler binds to
	 * the main Looper and its notification and Toast calls run on the UI thread.
	 */
	private class MTDownloadFileHandler extends Handler {

		private NotificationManager mNotificationManager;
		private Notification mNotification;
		private PendingIntent mPendingIntent;

		public MTDownloadFileHandler() {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent updateIntent = new Intent(MTDownloadService.this, MTHomeActivity.class);
			mPendingIntent = PendingIntent.getActivity(MTDownloadService.this, 0, updateIntent, 0);

			Notification.Builder builder = new Notification.Builder(MTDownloadService.this);
			builder.setTicker(getString(R.string.is_back_downloading))
					.setAutoCancel(false)
					.setContentTitle(getString(R.string.app_update))
					.setContentText(getString(R.string.is_downloading))
					.setSmallIcon(R.mipmap.ic_launcher)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(null);
			// Notification.Builder.build() exists only from API 16; earlier versions must use
			// getNotification().
			if (Build.VERSION.SDK_INT >= MTConsts.VERSION_SDK16) {
				mNotification = builder.build();
			} else {
				mNotification = builder.getNotification();
			}

			// 通知栏使用自定义布局显示下载进度
			mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_update_app);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_DOWNLOAD_COMPLETE: // 下载完成
				MTLog.trace(TAG, "download complete !");
				// Removes the progress notification, which every progress update posts under the
				// same id 0.
				mNotificationManager.cancel(0);

				MTDownloadService.this.stopSelf();

				Toast.makeText(
						MTDownloadService.this,
						String.format(getString(R.string.newest_apk_format),
								getString(R.string.app_name)),
						Toast.LENGTH_SHORT).show();

				// Hands the file to the installer through the APK MIME type;
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
				// Service context.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(mFileAbsPath)), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MTDownloadService.this.startActivity(intent);

				break;

			case MTNetConst.MSG_DOWNLOAD_FAILED: // 下载失败
				MTLog.error(TAG, "download failed!");

				MTConfig.setLastUpdateTime(0L);
				MTConfig.setSkipVersion(0);

				MTDownloadService.this.stopSelf();
				break;

			case MTNetConst.MSG_DOWNLOAD_PROGRESS: // 下载中,更新进度
				// arg2 carries the percentage; with the bar maximum of 100, arg2 = 42 shows the
				// title formatted with 42 and a bar 42% full.
				mNotification.contentView.setTextViewText(
						R.id.notificationTitle,
						String.format(getString(R.string.is_downloading_format),
								msg.arg2));
				mNotification.contentView.setProgressBar(R.id.notificationProgress, 100, msg.arg2, false);
				mNotificationManager.notify(0, mNotification);

				break;

			default:
				// Any other what value is treated as an error code and translated by MTProtoBase;
				// the service keeps running in this case.
				MTLog.error(TAG, "error : " + MTProtoBase.LookupErrorMessages(msg.what));
				Toast.makeText(MTDownloadService.this, R.string.network_conn_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mDownUrl = intent.getStringExtra(TAG_DOWN_URL);
		mTitle = intent.getStringExtra(TAG_TITLE);
		mContent = intent.getStringExtra(TAG_CONTENT);
		mFileName = intent.getStringExtra(TAG_FILE_NAME);
		mFileType = intent.getStringExtra(TAG_FILE_TYPE);

		String absPath = MTCommonUtils.getAbsPath(Environment.DIRECTORY_DOWNLOADS);
		if(absPath != null) {
			mFileAbsPath = absPath + File.separator + mFileName;
			// Rejects names whose canonical path leaves the downloads directory and stops without
			// downloading.
			if (!isInsideFolder(absPath, mFileAbsPath)) {
				MTLog.error(TAG, "invalid file name: " + mFileName);
				MTDownloadService.this.stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
			mDownFileHandler = new MTDownloadFileHandler();
			mDownloadFile = new MTDownloadFile(mDownFileHandler, mDownUrl,
					mFileAbsPath);
			mDownloadFile.execute("");
			Toast.makeText(MTDownloadService.this, R.string.is_back_downloading, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MTDownloadService.this, R.string.check_external_storage, Toast.LENGTH_LONG).show();
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// repeat the download.
		return START_NOT_STICKY;
	}

	/**
	 * Both paths go through getCanonicalPath, so .. segments and links are resolved before the
	 * prefix test. With folder /x/Download, the name ../a.apk resolves to /x/a.apk and fails. The
	 * added trailing separator stops /x/Download2/a.apk from matching by prefix. Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
