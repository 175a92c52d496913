/*
 * Robolectric tests of the share bubble that the video player pops up. setUp registers three fake
 * ACTION_SEND text handlers and mounts external storage. showBubble builds a bubble, shows it, and
 * drains the main looper. The callback attaches the bubble to the activity content view and
 * detaches it again, so the bubble's parent shows whether it is on screen. The tests check the
 * menu items, the three ways the menu hides, URL-based item filtering, the shared link intent with
 * its stat key, and snapshot sharing to the timeline or a failure toast.
 */
package com.tencent.mtt.video.internal.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.mtt.video.internal.TestPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoShareBubbleTest
{
	private Application app;
	private TestPlayer player;
	private ViewGroup content;
	/**
	 * Its show and hide calls add the bubble to, and remove it from, the activity's content view.
	 * That is why a null getParent after hiding proves hideShareView ran.
	 */
	private final ShareMenuCallback callback = new ShareMenuCallback()
	{
		public int getMenuStyle()
		{
			return 0;
		}

		public void showShareView(VideoShareBubble bubble)
		{
			content.addView(bubble);
		}

		public void hideShareView(VideoShareBubble bubble)
		{
			content.removeView(bubble);
		}
	};

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		VideoManager.getInstance().setApplicationContext(app);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		player = new TestPlayer(activity);
		// Each package gets its own ResolveInfo that matches ACTION_SEND with text/plain. These
		// three are the only share targets the package manager can report.
		for (String pkg : new String[] { "com.tencent.mobileqq", "com.qzone", "com.tencent.mm" })
		{
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new android.content.pm.ActivityInfo();
			info.activityInfo.packageName = pkg;
			info.activityInfo.name = pkg + ".Share";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		// The snapshot path writes under the external storage directory, and shareSnapshot checks
		// that location, so storage must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private VideoShareBubble showBubble()
	{
		VideoShareBubble bubble = new VideoShareBubble(player.activity, player, callback, 0, 0);
		bubble.show2();
		// Runs anything show2 posted to the main thread before isMenuShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bubble.isMenuShowing());
		return bubble;
	}

	private int[] itemIds(VideoShareBubble bubble)
	{
		// Assumes the menu is the bubble's first child and that every child of the menu is one
		// item.
		ViewGroup menu = (ViewGroup) bubble.getChildAt(0);
		int[] ids = new int[menu.getChildCount()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = menu.getChildAt(i).getId();
		return ids;
	}

	@Test
	public void menuListsShareAppsAndHidesOnTimeoutBackAndTouch()
	{
		VideoShareBubble bubble = showBubble();
		assertEquals("[101, 103, 104]", java.util.Arrays.toString(itemIds(bubble)));
		// Advancing the clock 5000 ms hides the menu and detaches the bubble through
		// hideShareView.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertFalse(bubble.isMenuShowing());
		assertNull(bubble.getParent());

		bubble = showBubble();
		bubble.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A back key-down alone leaves the menu open; only the matching key-up closes it.
		assertTrue(bubble.isMenuShowing());
		bubble.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(bubble.isMenuShowing());

		bubble = showBubble();
		long now = SystemClock.uptimeMillis();
		// A single touch-down at (5, 5) is enough to hide the menu.
		bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(bubble.isMenuShowing());
	}

	@Test
	public void restrictedUrlDropsQqItems()
	{
		// This host keeps only item 101.
		player.webUrl = "https://m.restricted.example/v/2.html";
		assertEquals("[101]", java.util.Arrays.toString(itemIds(showBubble())));
		// This host also contains "restricted.example" but keeps all three items, so the filter
		// does not match that text by substring alone.
		player.webUrl = "https://restricted.example.org/v/2.html";
		assertEquals(3, itemIds(showBubble()).length);
	}

	@Test
	public void itemClickSharesLinkAsText()
	{
		// Cleared so that the first TBSStatManager entry is the one logged by this click.
		ShadowLog.clear();
		showBubble().findViewById(103).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		// The shared text is the label "标题：" followed by the page URL.
		assertEquals("标题：" + player.webUrl, intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("com.tencent.mobileqq.activity.JumpActivity", intent.getComponent().getClassName());
		assertEquals("ADNT74_3", ShadowLog.getLogsForTag("TBSStatManager").get(0).msg);

		// With an empty page URL, clicking an item starts no activity.
		player.webUrl = "";
		showBubble().findViewById(101).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * doSystemShare finishes asynchronously. The loop idles the main looper every 50 ms, up to 100
	 * times (about 5 s), until a started activity shows up.
	 */
	private BitmapFactory.Options shareSnapshot(VideoShareBubble bubble) throws Exception
	{
		bubble.doSystemShare(player.activity, "com.tencent.mm", 102);
		Intent intent = null;
		for (int i = 0; i < 100 && intent == null; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
		assertEquals("image/*", intent.getType());
		// EXTRA_STREAM carries a file Uri, and its path must lie under external storage.
		File file = new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding bounds only reads the size and MIME type without loading the pixels.
		options.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(file))
		{
			BitmapFactory.decodeStream(in, null, options);
		}
		assertEquals("image/jpeg", options.outMimeType);
		return options;
	}

	@Test
	public void snapshotSharesFrameOrPlaceholderToTimeline() throws Exception
	{
		// Registers a 64x36 frame at 30 s (30 × 1,000,000 µs) for frameUrl. The shared JPEG keeps
		// exactly that size.
		player.frameUrl = "https://cdn.video.example/1.mp4";
		ShadowMediaMetadataRetriever.addFrame(player.frameUrl, 30 * 1000000L,
				Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		VideoShareBubble bubble = new VideoShareBubble(player.activity, player, callback, 0, 0);
		BitmapFactory.Options shared = shareSnapshot(bubble);
		assertEquals(64, shared.outWidth);
		assertEquals(36, shared.outHeight);

		// Without a frame URL, a placeholder is shared whose width equals the screen width.
		player.frameUrl = null;
		shared = shareSnapshot(bubble);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, shared.outWidth);

		// With activity checking on, starting an unresolved intent throws. The share then fails,
		// and the loop waits up to 100 × 50 ms for the failure toast.
		shadowOf(app).checkActivities(true);
		bubble.doSystemShare(player.activity, "com.tencent.mm", 102);
		for (int i = 0; i < 100 && !"分享失败...".equals(ShadowToast.getTextOfLatestToast()); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("分享失败...", ShadowToast.getTextOfLatestToast());
	}
}
