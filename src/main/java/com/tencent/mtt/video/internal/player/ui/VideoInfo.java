/*
 * Gives the UI parts read access to the player's page, video and layout state, plus callbacks they
 * use to pause and resume around dialogs, refresh layout and pass clicks back to the player.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.internal.media.IMediaPlayer;

/**
 * The player object that the caller hands to the UI parts.
 */
public interface VideoInfo
{
	Context getHostContext();

	Context getWindowContext();

	String getWebUrl();

	String getVideoUrl();

	String getVideoTitle();

	String getVideoFrameUrl();

	boolean isLiveStreaming();

	/** Seconds. */
	int getCurrentPosition();

	/** Seconds. */
	int getDuration();

	boolean isFullScreen();

	int getPlayerScreenMode();

	IMediaPlayer.PlayerType getPlayerType();

	boolean isPlayerAttached();

	int getPlayerWidth();

	int getPlayerHeight();

	void syncLayout();

	void resetControlPanel();

	boolean isPausedByUser();

	/**
	 * Paired with resumeAfterDialog around a dialog's lifetime.
	 */
	void pauseForDialog();

	void resumeAfterDialog();

	void onAbilityButtonClicked();

	void onClick(View view);
}
