/*
 * Enqueues the browser apk with the system DownloadManager into the app's external Downloads
 * directory, then polls the task every 500 ms on the main looper and turns its status into
 * listener callbacks. startDownload either opens the installer for an apk that has already
 * downloaded or enqueues a fresh task, and resumeDownload removes the current task and enqueues it
 * again. currentId, currentUrl and currentTitle hold the single tracked task. lastStatus and
 * lastPercent let polling report progress and pauses only when they change. Polling stops once the
 * task is gone, successful or failed, and each new enqueue starts it again.
 */
package com.tencent.mtt.video.internal.player.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.VideoInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the browser apk with Android's DownloadManager and follows the task, telling its
 * listeners what changed.
 */
public class BrowserDownloadManager
{
	private static final String APK_NAME = "browser.apk";
	private static final long POLL_INTERVAL_MS = 500;

	private static final BrowserDownloadManager INSTANCE = new BrowserDownloadManager();

	private final List<BrowserDownloadListener> listeners = new CopyOnWriteArrayList<BrowserDownloadListener>();
	/**
	 * Maps each requested URL to its latest DownloadManager id; enqueuing the same URL again
	 * overwrites the entry.
	 */
	private final HashMap<String, Long> taskIds = new HashMap<String, Long>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * -1 means no task has been enqueued yet; getState and resumeDownload check for it.
	 */
	private long currentId = -1;
	private String currentUrl;
	private String currentTitle;
	private int lastStatus;
	/**
	 * Starting at -1 makes the first poll count as a change, even at 0 percent.
	 */
	private int lastPercent = -1;

	/**
	 * Each run queries the task and schedules the next run, unless checkTask returns early on a
	 * final state.
	 */
	private final Runnable poll = new Runnable()
	{
		@Override
		public void run()
		{
			checkTask();
		}
	};

	public static BrowserDownloadManager getInstance()
	{
		return INSTANCE;
	}

	private Context context()
	{
		return VideoManager.getInstance().getApplicationContext();
	}

	private DownloadManager downloadManager()
	{
		return (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	private File apkFile()
	{
		return new File(context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
	}

	public void addListener(BrowserDownloadListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(BrowserDownloadListener listener)
	{
		listeners.remove(listener);
	}

	public void startDownload(VideoInfo host, String url, String title, String via, int downloadType, String taskId)
	{
		LogUtils.d("BrowserDownload", "startDownload " + url + " via " + via + " type " + downloadType + " task " + taskId);
		if (isApkDownloaded(host))
		{
			Intent install = new Intent(Intent.ACTION_VIEW);
			// currentId is the task that isApkDownloaded just found successful, so this content
			// URI points at the finished apk. The read grant lets the installer open it, and
			// NEW_TASK is required when starting an activity from the application context.
			install.setDataAndType(downloadManager().getUriForDownloadedFile(currentId),
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context().startActivity(install);
			for (BrowserDownloadListener listener : listeners)
				listener.onReady();
			return;
		}
		enqueue(url, title);
		for (BrowserDownloadListener listener : listeners)
			listener.onStart();
	}

	private void enqueue(String url, String title)
	{
		// Deleting any earlier apk lets the new task write to the same file name.
		apkFile().delete();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDestinationInExternalFilesDir(context(), Environment.DIRECTORY_DOWNLOADS, APK_NAME);
		currentId = downloadManager().enqueue(request);
		currentUrl = url;
		currentTitle = title;
		taskIds.put(url, currentId);
		lastStatus = 0;
		lastPercent = -1;
		// Dropping any pending poll first keeps a single polling chain after repeated enqueues.
		handler.removeCallbacks(poll);
		handler.postDelayed(poll, POLL_INTERVAL_MS);
	}

	/** Enqueues the paused task again. */
	public void resumeDownload(VideoInfo host, boolean silent)
	{
		if (currentId == -1)
			return;
		// The old task is removed before the same URL and title are enqueued again, so the new
		// task starts from zero bytes.
		downloadManager().remove(currentId);
		enqueue(currentUrl, currentTitle);
		for (BrowserDownloadListener listener : listeners)
			listener.onRetry();
	}

	/** The current task's DownloadManager status, 0 with none or when it is gone. */
	public int getState()
	{
		if (currentId == -1)
			return 0;
		Cursor cursor = downloadManager().query(new DownloadManager.Query().setFilterById(currentId));
		try
		{
			return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		} finally
		{
			cursor.close();
		}
	}

	public long getDownloadTaskId(String url)
	{
		Long id = taskIds.get(url);
		return id == null ? -1 : id;
	}

	public boolean isApkDownloaded(VideoInfo host)
	{
		return getState() == DownloadManager.STATUS_SUCCESSFUL && apkFile().exists();
	}

	private void checkTask()
	{
		Cursor cursor = downloadManager().query(new DownloadManager.Query().setFilterById(currentId));
		int status = 0;
		int percent = 0;
		try
		{
			if (cursor.moveToFirst())
			{
				status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				// Integer percent of bytes so far over the total, or 0 while the total is not
				// positive; e.g. 150 of 200 bytes gives 75.
				percent = total > 0 ? (int) (soFar * 100 / total) : 0;
			}
		} finally
		{
			cursor.close();
		}
		// Computed before lastStatus and lastPercent are overwritten, so it compares this poll
		// against the previous one.
		boolean changed = status != lastStatus || percent != lastPercent;
		lastStatus = status;
		lastPercent = percent;
		// No row means the task is gone; listeners get onCancel and polling stops.
		if (status == 0)
		{
			for (BrowserDownloadListener listener : listeners)
				listener.onCancel();
			return;
		}
		if (status == DownloadManager.STATUS_SUCCESSFUL)
		{
			for (BrowserDownloadListener listener : listeners)
				listener.onFinish();
			return;
		}
		if (status == DownloadManager.STATUS_FAILED)
		{
			for (BrowserDownloadListener listener : listeners)
				listener.onFailed();
			return;
		}
		// Running and paused only notify on a change, so two polls at 40 percent send a single
		// onProgress. Other statuses, such as pending, keep polling without notifying.
		if (changed && status == DownloadManager.STATUS_RUNNING)
		{
			for (BrowserDownloadListener listener : listeners)
				listener.onProgress(percent);
		} else if (changed && status == DownloadManager.STATUS_PAUSED)
		{
			for (BrowserDownloadListener listener : listeners)
				listener.onPaused(percent);
		}
		handler.postDelayed(poll, POLL_INTERVAL_MS);
	}
}
