package com.tencent.mtt.video.internal.engine;

import android.content.Context;

/**
 * Holds the application context that the player hands in; resources, settings and downloads are
 * looked up through it.
 */
public class VideoManager
{
	private static final VideoManager INSTANCE = new VideoManager();

	private Context applicationContext;

	public static VideoManager getInstance()
	{
		return INSTANCE;
	}

	public void setApplicationContext(Context context)
	{
		applicationContext = context.getApplicationContext();
	}

	public Context getApplicationContext()
	{
		return applicationContext;
	}
}
