package com.tencent.mtt.video.internal.player.download;

/**
 * Events of the browser download, as BrowserDownloadManager reports them on the main looper.
 */
public interface BrowserDownloadListener
{
	void onProgress(int percentage);

	void onPaused(int percentage);

	void onStart();

	/** The apk was already downloaded and its installer was opened. */
	void onReady();

	void onFailed();

	void onFinish();

	/** The task is gone from DownloadManager. */
	void onCancel();

	void onRetry();
}
