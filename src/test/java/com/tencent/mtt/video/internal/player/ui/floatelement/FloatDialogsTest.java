/*
 * Robolectric tests of the floating tip windows that DownloadPromptController opens for download
 * types 2, 21 and 13, and of CacheDownloadDialog. The helper floatWindow starts a browser-less
 * download and returns the FloatTipDialog it shows. Button id 2 in that window drives a browser
 * download whose DownloadManager status reports rewrite the button text. CacheDownloadDialog
 * forwards its button 74 to the player and mirrors the same download's progress. Back keys in that
 * dialog go to the anonymous VideoController, which counts them in backKeys.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import static com.tencent.mtt.video.internal.TestPlayer.downloads;
import static com.tencent.mtt.video.internal.TestPlayer.lastTaskId;
import static com.tencent.mtt.video.internal.TestPlayer.report;
import static com.tencent.mtt.video.internal.TestPlayer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mtt.video.internal.TestPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.DemoVideoView;
import com.tencent.mtt.video.internal.player.ui.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatDialogsTest
{
	private TestPlayer player;
	private int backKeys;
	/**
	 * Only handleBackKey is overridden, so backKeys counts exactly the back keys routed to this
	 * controller.
	 */
	private final VideoController controller = new VideoController()
	{
		public void handleBackKey()
		{
			backKeys++;
		}
	};

	@Before
	public void setUp()
	{
		VideoManager.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = new TestPlayer(activity);
	}

	private FloatTipDialog floatWindow(int downloadType)
	{
		new DownloadPromptController(player, player.activity).startDownload("https://cdn.video.example/1.mp4", "1.mp4",
				null, downloadType);
		FloatTipDialog dialog = (FloatTipDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private String buttonText(android.app.Dialog dialog, int id)
	{
		// Takes the first text found under the view.
		return texts(dialog.findViewById(id)).get(0);
	}

	@Test
	public void liteWindowDownloadsTheBrowserFromItsButton()
	{
		FloatTipDialog dialog = floatWindow(2);
		assertEquals("[安装浏览器后, 可用小窗边看视频边做别的事, 下载浏览器]", texts(dialog.rootLayout).toString());
		assertTrue(dialog.videoView instanceof DemoVideoView);
		// Opening the window pauses the player; player.calls records each call in order.
		assertEquals("[pause]", player.calls.toString());

		dialog.findViewById(2).performClick();
		assertEquals(1, downloads().getRequestCount());
		// Reported values map to percentages as value out of 200: 80 gives 40%, 100 gives 50%, 120
		// gives 60%.
		report(lastTaskId(), DownloadManager.STATUS_RUNNING, 80);
		assertEquals("正在下载浏览器 40%", buttonText(dialog, 2));
		report(lastTaskId(), DownloadManager.STATUS_PAUSED, 100);
		assertEquals("已暂停 50%，点击继续", buttonText(dialog, 2));
		long paused = lastTaskId();
		// Tapping while paused moves on to the next task id without adding a DownloadManager
		// request, and the button goes back to its start label.
		dialog.findViewById(2).performClick();
		assertEquals(paused + 1, lastTaskId());
		assertEquals(1, downloads().getRequestCount());
		assertEquals("下载浏览器", buttonText(dialog, 2));

		report(lastTaskId(), DownloadManager.STATUS_FAILED, 0);
		assertEquals("下载失败,请点击重试", buttonText(dialog, 2));
		// After a failure, tapping retries under the next task id again.
		dialog.findViewById(2).performClick();
		assertEquals(paused + 2, lastTaskId());

		report(lastTaskId(), DownloadManager.STATUS_SUCCESSFUL, 200);
		// On success the window closes once the looper drains, and the player is resumed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(player.calls.contains("resume"));
	}

	private int imageColor(FloatTipDialog dialog)
	{
		// Expects the content image to be the first child of contentLayout, holding a bitmap.
		ImageView image = (ImageView) dialog.contentLayout.getChildAt(0);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void speedAndCacheWindowsShowTheirOwnContentAndCloseOnBack()
	{
		FloatTipDialog speed = floatWindow(21);
		// The speed and cache windows draw different image colours, and a back key-down alone
		// closes the window.
		assertEquals(0xFFEF6C00, imageColor(speed));
		assertEquals("[安装浏览器后, 可倍速播放视频, 下载浏览器]", texts(speed.rootLayout).toString());
		speed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(speed.isShowing());

		FloatTipDialog cache = floatWindow(13);
		assertEquals(0xFF2E7D32, imageColor(cache));
		assertEquals("[安装浏览器后, 可将视频缓存到本地，随时观看, 下载浏览器]", texts(cache.rootLayout).toString());
	}

	private CacheDownloadDialog showCacheDialog()
	{
		// Built directly with the counting controller, not through DownloadPromptController.
		CacheDownloadDialog dialog = new CacheDownloadDialog(player, controller, player.activity, 0);
		dialog.show();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void cacheDialogCountdownClicksForThePlayer()
	{
		CacheDownloadDialog dialog = showCacheDialog();
		dialog.startCountdown();
		// The countdown starts at 2; after 2 s of looper time the dialog clicks button 74 for the
		// player and closes itself.
		assertEquals("打开QQ浏览器缓存该视频...2", buttonText(dialog, 74));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(74, player.clicked.get(0).getId());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cacheDialogClickShowsProgressAndBackGoesToController()
	{
		CacheDownloadDialog dialog = showCacheDialog();
		View button = dialog.findViewById(74);
		button.performClick();
		// The click hands the player the same button view, and the player records "ability".
		assertEquals(button, player.clicked.get(0));
		assertEquals("[ability]", player.calls.toString());
		new DownloadPromptController(player, player.activity).startDownload("https://cdn.video.example/1.mp4", "1.mp4",
				null, 13);
		((FloatTipDialog) ShadowDialog.getLatestDialog()).findViewById(2).performClick();
		report(lastTaskId(), DownloadManager.STATUS_RUNNING, 120);
		assertEquals("正在下载浏览器 60%", buttonText(dialog, 74));

		// A key-down is enough for the back key to reach the controller, once.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, backKeys);
		dialog.release();
	}
}
