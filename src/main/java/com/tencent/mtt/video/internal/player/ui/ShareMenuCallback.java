package com.tencent.mtt.video.internal.player.ui;

/**
 * Implemented by the caller: shows and hides the share bubble in its own view.
 */
public interface ShareMenuCallback
{
	/** The menu item text colour: 0 white, 1 light grey. */
	int getMenuStyle();

	void showShareView(VideoShareBubble bubble);

	void hideShareView(VideoShareBubble bubble);
}
