/*
 * Wraps VideoView so that looping is applied once the MediaPlayer is prepared, and so that the
 * MediaController is attached or left off at start time, depending on an extra parameter set
 * beforehand.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a demo clip, looping it when asked to.
 */
public class DemoVideoView extends VideoView
{
	private boolean showToolsBar = true;

	public DemoVideoView(Context context, final boolean loop)
	{
		super(context);
		setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.setLooping(loop);
			}
		});
	}

	/** "disableToolsBar" = "true" plays without a MediaController. */
	public void setExtraParam(String key, String value)
	{
		if ("disableToolsBar".equals(key))
			showToolsBar = !"true".equals(value);
	}

	public void startPlay()
	{
		// The controller is picked here, so setExtraParam must be called before startPlay to take
		// effect.
		setMediaController(showToolsBar ? new MediaController(getContext()) : null);
		start();
	}
}
