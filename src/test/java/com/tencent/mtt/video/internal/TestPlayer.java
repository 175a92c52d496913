/*
 * A VideoInfo test double backed by a Robolectric Activity. It returns fixed video data (position
 * 30 of 100 seconds, screen mode 102, 1080 × 1920), records pause, resume and ability calls as
 * strings in calls, and records clicked views in clicked. Static helpers install a browser
 * package, reach the shadow DownloadManager, find the newest task id, and set a task's status
 * before advancing the main looper by one poll interval. Another helper collects the text of every
 * TextView under a view.
 */
package com.tencent.mtt.video.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.player.ui.VideoInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/** The player as a caller hands it in: an Activity host and a log of what the UI asked of it. */
public class TestPlayer implements VideoInfo
{
	public final Activity activity;
	/**
	 * Entries are appended in call order; e.g. pauseForDialog then resumeAfterDialog gives [pause,
	 * resume].
	 */
	public final List<String> calls = new ArrayList<String>();
	/**
	 * Public fields let callers change the state that the getters return.
	 */
	public String webUrl = "https://www.video.example/v/1.html";
	public String frameUrl;
	public boolean fullScreen;
	public boolean attached;
	public int width = 1080;
	public int height = 1920;
	public List<View> clicked = new ArrayList<View>();

	public TestPlayer(Activity activity)
	{
		this.activity = activity;
	}

	public Context getHostContext() { return activity; }
	public Context getWindowContext() { return activity; }
	public String getWebUrl() { return webUrl; }
	public String getVideoUrl() { return "https://cdn.video.example/1.mp4"; }
	public String getVideoTitle() { return "标题"; }
	public String getVideoFrameUrl() { return frameUrl; }
	public boolean isLiveStreaming() { return false; }
	public int getCurrentPosition() { return 30; }
	public int getDuration() { return 100; }
	public boolean isFullScreen() { return fullScreen; }
	public int getPlayerScreenMode() { return 102; }
	public IMediaPlayer.PlayerType getPlayerType() { return IMediaPlayer.PlayerType.WONDER_PLAYER; }
	public boolean isPlayerAttached() { return attached; }
	public int getPlayerWidth() { return width; }
	public int getPlayerHeight() { return height; }
	public void syncLayout() { }
	public void resetControlPanel() { }
	public boolean isPausedByUser() { return false; }
	public void pauseForDialog() { calls.add("pause"); }
	public void resumeAfterDialog() { calls.add("resume"); }
	public void onAbilityButtonClicked() { calls.add("ability"); }
	public void onClick(View view) { clicked.add(view); }

	public static void installBrowser(int versionCode)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mtt";
		info.versionCode = versionCode;
		// Registers the package with the shadow PackageManager, so ShareChecker.getPackageInfo
		// finds it with the given versionCode.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static ShadowDownloadManager downloads()
	{
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The id of the newest DownloadManager task. */
	public static long lastTaskId()
	{
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = manager.query(new DownloadManager.Query());
		long id = -1;
		// Takes the largest id over all rows, and stays -1 when there are none.
		while (cursor.moveToNext())
			id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
		return id;
	}

	/** DownloadManager reports the task at status with soFar of 200 bytes; the next poll sees it. */
	public static void report(long id, int status, long soFar)
	{
		DownloadManager.Request request = downloads().getRequest(id);
		shadowOf(request).setStatus(status);
		// A fixed total of 200 bytes makes the percent soFar divided by 2; e.g. soFar 150 reads as
		// 75 percent in checkTask.
		shadowOf(request).setTotalSize(200);
		shadowOf(request).setBytesSoFar(soFar);
		// Advancing the main looper by 500 ms runs the poll that BrowserDownloadManager scheduled
		// with that delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The texts of the text views under root, in order. */
	public static List<String> texts(View root)
	{
		List<String> texts = new ArrayList<String>();
		if (root instanceof TextView)
			texts.add(((TextView) root).getText().toString());
		// Walks depth-first, parent before children, so the texts come out in layout order.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return texts;
	}
}
