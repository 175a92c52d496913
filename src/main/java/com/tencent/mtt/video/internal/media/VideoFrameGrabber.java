package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

public class VideoFrameGrabber
{
	/** The frame at positionSeconds of the video at url, or null when it can't be had. */
	public static Bitmap getFrameAtPosition(Context context, String url, int positionSeconds,
			Map<String, String> headers)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(url, headers != null ? headers : new HashMap<String, String>());
			return retriever.getFrameAtTime(positionSeconds * 1000000L);
		} catch (RuntimeException e)
		{
			return null;
		} finally
		{
			try
			{
				retriever.release();
			} catch (Exception e)
			{
			}
		}
	}
}
