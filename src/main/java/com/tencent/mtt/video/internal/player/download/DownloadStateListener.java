package com.tencent.mtt.video.internal.player.download;

/**
 * A view that shows the browser download's state, as BrowserDownloadService reports it.
 */
public interface DownloadStateListener
{
	void showDownloading(int progress);

	void showResumePrompt(int progress);

	void hideOnStop();

	void hideOnClose();

	void showFailed();

	void showCompleted();

	void hideDownloadState();

	void hideDownloadStateQuietly();
}
