package com.tencent.mtt.video.internal.utils;

import android.net.Uri;

import com.tencent.mtt.video.internal.R;
import com.tencent.mtt.video.internal.engine.VideoManager;

public class UrlUtils
{
	/**
	 * True when the URL's host is one of the restricted hosts (a string-array resource) or a
	 * subdomain of one.
	 */
	public static boolean isShareRestricted(String url)
	{
		String host = Uri.parse(url).getHost();
		if (host == null)
			return false;
		host = host.toLowerCase();
		String[] hosts = VideoManager.getInstance().getApplicationContext().getResources()
				.getStringArray(R.array.video_share_restricted_hosts);
		for (String restricted : hosts)
		{
			if (host.equals(restricted) || host.endsWith("." + restricted))
				return true;
		}
		return false;
	}
}
