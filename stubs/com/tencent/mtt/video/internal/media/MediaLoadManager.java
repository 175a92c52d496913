// Stand-in for the media engine's load manager: it logs each request it is asked to carry out.
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.util.Log;

public class MediaLoadManager
{
	public static final String TAG = "MediaLoadManager";

	private static MediaLoadManager instance;

	private MediaLoadManager()
	{
	}

	public static synchronized MediaLoadManager getInstance(Context context)
	{
		if (instance == null)
			instance = new MediaLoadManager();
		return instance;
	}

	public static synchronized boolean hasInstance()
	{
		return instance != null;
	}

	public void cancelLoad(String url, boolean keepCache)
	{
		Log.i(TAG, "cancelLoad " + url + " keepCache=" + keepCache);
	}

	public void releaseLoad(String url, boolean keepCache)
	{
		Log.i(TAG, "releaseLoad " + url + " keepCache=" + keepCache);
	}
}
