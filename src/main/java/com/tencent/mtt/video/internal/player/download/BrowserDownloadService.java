/*
 * Bridges BrowserDownloadManager to the download state views. The singleton registers itself as a
 * manager listener and maps each manager event to a DownloadStateListener call: start and retry
 * are shown as 0 percent progress, and ready is shown as completed. startDownload picks the
 * channel URL from the bundle's download type and passes the task id along. buildDownloadBundle
 * stores the fields under the same keys that startDownload reads back.
 */
package com.tencent.mtt.video.internal.player.download;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.ShareChecker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the browser download for the float window and tells the download state views what
 * BrowserDownloadManager reports.
 */
public class BrowserDownloadService implements BrowserDownloadListener
{
	private static final BrowserDownloadService INSTANCE = new BrowserDownloadService();

	private final List<DownloadStateListener> listeners = new CopyOnWriteArrayList<DownloadStateListener>();

	/**
	 * Registering in the constructor means manager events reach the views as soon as getInstance
	 * is first called.
	 */
	private BrowserDownloadService()
	{
		BrowserDownloadManager.getInstance().addListener(this);
	}

	public static BrowserDownloadService getInstance()
	{
		return INSTANCE;
	}

	public void addListener(DownloadStateListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(DownloadStateListener listener)
	{
		listeners.remove(listener);
	}

	public static Bundle buildDownloadBundle(String taskId, String pageUrl, String referer, int downloadType,
			int screenMode, String videoUrl, String videoTitle, String webUrl, String channelId)
	{
		Bundle bundle = new Bundle();
		bundle.putString("taskId", taskId);
		bundle.putString("pageUrl", pageUrl);
		bundle.putString("referer", referer);
		bundle.putInt("downloadType", downloadType);
		bundle.putInt("screenMode", screenMode);
		bundle.putString("videoUrl", videoUrl);
		bundle.putString("videoTitle", videoTitle);
		bundle.putString("webUrl", webUrl);
		bundle.putString("channelId", channelId);
		return bundle;
	}

	/** Starts the browser download at the channel URL of the bundle's download type. */
	public void startDownload(Context context, Bundle data)
	{
		int downloadType = data.getInt("downloadType");
		// Download type 1 selects one channel id; any other value selects the second.
		String url = "http://downloads.example/d/directdown.jsp?channel_id=" + (downloadType == 1 ? "10971" : "10972");
		// via is set only on channel builds, and the manager only logs it.
		String via = ShareChecker.isChannelBuild() ? "801097412" : null;
		BrowserDownloadManager.getInstance().startDownload(null, url,
				VideoResources.getText("video_download_qb_hint") + "", via, downloadType, data.getString("taskId"));
	}

	@Override
	public void onProgress(int percentage)
	{
		for (DownloadStateListener listener : listeners)
			listener.showDownloading(percentage);
	}

	@Override
	public void onPaused(int percentage)
	{
		for (DownloadStateListener listener : listeners)
			listener.showResumePrompt(percentage);
	}

	@Override
	public void onStart()
	{
		// A newly enqueued task is shown as downloading at 0 percent.
		onProgress(0);
	}

	@Override
	public void onReady()
	{
		// An apk that has already downloaded is shown the same way as a download that just
		// finished.
		onFinish();
	}

	@Override
	public void onFailed()
	{
		for (DownloadStateListener listener : listeners)
			listener.showFailed();
	}

	@Override
	public void onFinish()
	{
		for (DownloadStateListener listener : listeners)
			listener.showCompleted();
	}

	@Override
	public void onCancel()
	{
		for (DownloadStateListener listener : listeners)
			listener.hideDownloadState();
	}

	@Override
	public void onRetry()
	{
		// A re-enqueued task restarts from zero, so it is shown as 0 percent progress.
		onProgress(0);
	}
}
