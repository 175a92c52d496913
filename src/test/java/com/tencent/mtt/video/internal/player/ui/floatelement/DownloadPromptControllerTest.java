/*
 * Robolectric tests of DownloadPromptController, which decides between asking first and
 * downloading a video directly. Without a browser, startDownload shows an AlertDialog, and OK
 * enqueues the browser at BROWSER_URL in DownloadManager. Once that download has succeeded and its
 * apk exists, the prompt offers installation and starts a package-archive intent. With a browser
 * installed, the file is enqueued directly with a Referer header. TestPlayer's static helpers
 * installBrowser, downloads, report and lastTaskId fake the package and download state that these
 * checks read.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import static com.tencent.mtt.video.internal.TestPlayer.downloads;
import static com.tencent.mtt.video.internal.TestPlayer.installBrowser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;

import com.tencent.mtt.video.internal.TestPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.download.BrowserDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadPromptControllerTest
{
	/**
	 * The URL the controller is expected to enqueue for the browser itself.
	 */
	private static final String BROWSER_URL = "http://downloads.example/d/directdown.jsp?channel_id=10971";
	private static final String FILE_URL = "https://cdn.video.example/1.mp4";

	private TestPlayer player;
	private DownloadPromptController controller;

	@Before
	public void setUp()
	{
		VideoManager.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = new TestPlayer(activity);
		controller = new DownloadPromptController(player, activity);
		// Logs are cleared after construction, so the stat lists in each test hold only what that
		// test triggers.
		ShadowLog.clear();
	}

	/**
	 * Checks the latest dialog's message, presses OK, then drains the main looper so work posted
	 * by the button runs before the caller asserts.
	 */
	private void okPrompt(String message)
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void missingBrowserPromptsAndOkDownloadsIt()
	{
		controller.startDownload(FILE_URL, "1.mp4", "https://www.video.example/", 1);
		// Nothing is enqueued until the prompt is accepted.
		assertEquals(0, downloads().getRequestCount());
		okPrompt("下载视频需要浏览器，是否立即下载？");
		// getDownloadTaskId maps the browser URL to the DownloadManager id of its request.
		long id = BrowserDownloadManager.getInstance().getDownloadTaskId(BROWSER_URL);
		assertEquals(BROWSER_URL, shadowOf(downloads().getRequest(id)).getUri().toString());
		// Two stat keys, in this order: one when the prompt shows, one when OK is pressed.
		assertEquals("[ADNT1, ADNT7]", ShadowLog.getLogsForTag("TBSStatManager").stream().map(l -> l.msg).toList().toString());

		Dialog first = ShadowDialog.getLatestDialog();
		// Once the browser download is under way, no prompt is needed. The check still leaves a
		// different dialog as the latest one shown than the confirm prompt.
		assertFalse(controller.isPromptNeeded(1));
		assertNotSame(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void downloadedApkIsInstalledFromThePrompt() throws Exception
	{
		controller.startDownload(FILE_URL, "1.mp4", null, 1);
		okPrompt("下载视频需要浏览器，是否立即下载？");
		// Marks the browser download successful. The apk file is then created where the controller
		// looks for it.
		TestPlayer.report(BrowserDownloadManager.getInstance().getDownloadTaskId(BROWSER_URL),
				DownloadManager.STATUS_SUCCESSFUL, 200);
		new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				"browser.apk").createNewFile();

		controller.startDownload(FILE_URL, "1.mp4", null, 1);
		// The same call now uses the install wording.
		okPrompt("下载视频需要浏览器，是否立即安装？");
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// Installing reuses the finished file: the request count stays at one.
		assertEquals(1, downloads().getRequestCount());
	}

	@Test
	public void oldBrowserPromptsOnlyForLiteWindow()
	{
		// With 541000 installed, download type 2 still shows the floating tip window; with 541100
		// it does not.
		installBrowser(541000);
		assertTrue(controller.tryShowPrompt(2, null));
		assertTrue(ShadowDialog.getLatestDialog() instanceof FloatTipDialog);
		installBrowser(541100);
		assertFalse(controller.tryShowPrompt(2, null));
	}

	@Test
	public void installedBrowserDownloadsTheFileDirectly()
	{
		installBrowser(541000);
		controller.startDownload(FILE_URL, "1.mp4", "https://www.video.example/", 1);
		// No prompt when the browser is installed; the video itself is enqueued, with the page as
		// Referer.
		assertNull(ShadowDialog.getLatestDialog());
		DownloadManager.Request request = downloads().getRequest(TestPlayer.lastTaskId());
		assertEquals(FILE_URL, shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("Referer", "https://www.video.example/")));
		assertEquals("ADNT39", ShadowLog.getLogsForTag("TBSStatManager").get(0).msg);

		// An empty URL enqueues nothing, so the count stays at one.
		controller.startDownload("", "1.mp4", null, 1);
		assertEquals(1, downloads().getRequestCount());
	}

	@Test
	public void releaseDropsTheContext()
	{
		installBrowser(541100);
		controller.cancelMediaLoad();
		controller.release();
		assertFalse(controller.isPromptNeeded(1));
		controller.cancelMediaLoad();
		assertEquals("[cancelLoad null keepCache=false, releaseLoad null keepCache=false, cancelLoad null keepCache=false]",
				ShadowLog.getLogsForTag("MediaLoadManager").stream().map(l -> l.msg).toList().toString());
	}
}
