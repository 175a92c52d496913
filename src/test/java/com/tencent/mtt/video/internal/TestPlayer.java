package com.tencent.mtt.video.internal;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.player.ui.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/** The player as a caller hands it in: an Activity host and a log of what the UI asked of it. */
public class TestPlayer implements VideoInfo
{
	public final Activity activity;
	public final List<String> calls = new ArrayList<String>();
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
}
