package com.tencent.mtt.video.internal.player.ui;

/**
 * The player's controller, handed in by the caller.
 */
public interface VideoController
{
	void handleBackKey();
}
