package com.tencent.mtt.video.internal.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.R;
import com.tencent.mtt.video.internal.engine.VideoManager;

/**
 * Installed-app checks, build settings and plain file downloads for the share and download parts.
 */
public class ShareChecker
{
	/** Whether share targets are checked against the restricted hosts (a bool resource). */
	public static boolean isUrlCheckEnabled(Context context)
	{
		return context.getResources().getBoolean(R.bool.video_share_url_check);
	}

	/** Null when the package is not installed or there is no context. */
	public static PackageInfo getPackageInfo(String packageName, Context context, int flags)
	{
		if (context == null)
			return null;
		try
		{
			return context.getPackageManager().getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/** Whether this is a channel build (a bool resource). */
	public static boolean isChannelBuild()
	{
		return VideoManager.getInstance().getApplicationContext().getResources().getBoolean(R.bool.video_channel_build);
	}

	/** Downloads url with the system DownloadManager into Downloads/fileName, sending referer. */
	public static long downloadFile(String url, String fileName, String referer, Context context, String from)
	{
		LogUtils.d("ShareChecker", "downloadFile " + url + " from " + from);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		if (referer != null)
			request.addRequestHeader("Referer", referer);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		return manager.enqueue(request);
	}
}
