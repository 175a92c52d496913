/*
 * Robolectric test of VideoBottomDownloadView following a browser download started through
 * BrowserDownloadService. The bar's container stays hidden until a download starts. Each
 * DownloadManager status report rewrites its text or progress. The bar hides within 500 ms of the
 * task being removed from DownloadManager. After unregisterFromPlayer it stops reacting to
 * reports.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import static com.tencent.mtt.video.internal.TestPlayer.lastTaskId;
import static com.tencent.mtt.video.internal.TestPlayer.report;
import static com.tencent.mtt.video.internal.TestPlayer.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.download.BrowserDownloadManager;
import com.tencent.mtt.video.internal.player.download.BrowserDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoBottomDownloadViewTest
{
	@Test
	public void barFollowsTheBrowserDownload()
	{
		VideoManager.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
		VideoBottomDownloadView bar = new VideoBottomDownloadView(RuntimeEnvironment.getApplication());
		// The bar's first child is the container whose visibility the test tracks.
		View container = bar.getChildAt(0);
		assertEquals(View.GONE, container.getVisibility());

		BrowserDownloadService.getInstance().startDownload(null,
				BrowserDownloadService.buildDownloadBundle(null, null, null, 2, 0, null, null, null, "10972"));
		// Starting the download shows the container at once, before any status is reported.
		assertEquals(View.VISIBLE, container.getVisibility());
		report(lastTaskId(), DownloadManager.STATUS_RUNNING, 50);
		assertEquals("[正在下载QQ浏览器]", texts(bar).toString());
		report(lastTaskId(), DownloadManager.STATUS_PAUSED, 80);
		assertEquals("[点击继续下载QQ浏览器]", texts(bar).toString());
		// The progress view (id 78) holds 40 after a paused report of 80, that is 80 out of 200.
		assertEquals(40, (int) ReflectionHelpers.getField(bar.findViewById(78), "progress"));
		report(lastTaskId(), DownloadManager.STATUS_FAILED, 80);
		assertEquals("[下载失败，请稍后再试]", texts(bar).toString());

		// Resuming starts a new task. Removing that task from the system DownloadManager then
		// hides the bar within 500 ms of looper time.
		BrowserDownloadManager.getInstance().resumeDownload(null, false);
		((DownloadManager) bar.getContext().getSystemService(Context.DOWNLOAD_SERVICE)).remove(lastTaskId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, container.getVisibility());

		BrowserDownloadManager.getInstance().resumeDownload(null, false);
		report(lastTaskId(), DownloadManager.STATUS_SUCCESSFUL, 200);
		assertEquals("[下载完成]", texts(bar).toString());

		// After unregistering, a running report for a new task leaves the earlier "下载完成" text
		// untouched.
		bar.unregisterFromPlayer();
		BrowserDownloadManager.getInstance().resumeDownload(null, false);
		report(lastTaskId(), DownloadManager.STATUS_RUNNING, 50);
		assertEquals("[下载完成]", texts(bar).toString());
	}
}
