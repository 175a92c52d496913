package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.tencent.mtt.video.internal.R;

/**
 * The demo clip that the float window previews, shipped as a raw resource.
 */
public class DemoVideoProvider
{
	private static DemoVideoProvider instance;

	private final Context context;

	private DemoVideoProvider(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static synchronized DemoVideoProvider getInstance(Context context)
	{
		if (instance == null)
			instance = new DemoVideoProvider(context);
		return instance;
	}

	public String getDemoVideoPath()
	{
		return "android.resource://" + context.getPackageName() + "/" + R.raw.video_demo;
	}
}
