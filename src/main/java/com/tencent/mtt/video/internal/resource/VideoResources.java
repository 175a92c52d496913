/*
 * Resolves each resource by name and type through getIdentifier in the application context that
 * VideoManager holds, then reads it with the matching Resources getter.
 * VideoManager.setApplicationContext must therefore be called first.
 */
package com.tencent.mtt.video.internal.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.video.internal.engine.VideoManager;

/**
 * Looks the library's resources up by name in VideoManager's application context.
 */
public class VideoResources
{
	private static Resources resources()
	{
		return VideoManager.getInstance().getApplicationContext().getResources();
	}

	private static int getId(String name, String type)
	{
		Context context = VideoManager.getInstance().getApplicationContext();
		// Returns 0 when no resource of that name and type exists, and the getters then throw
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static CharSequence getText(String name)
	{
		return resources().getText(getId(name, "string"));
	}

	public static String getFormattedString(String name, Object... args)
	{
		// args fill the string's format specifiers, as in String.format.
		return resources().getString(getId(name, "string"), args);
	}

	/** The dimension in pixels. */
	public static int getDimension(String name)
	{
		return resources().getDimensionPixelSize(getId(name, "dimen"));
	}

	public static int getColor(String name)
	{
		return resources().getColor(getId(name, "color"));
	}

	public static Drawable getDrawable(String name)
	{
		// A null theme means theme attributes in the drawable are not resolved.
		return resources().getDrawable(getId(name, "drawable"), null);
	}

	/** A new bitmap on each call, so the caller may recycle it. */
	public static Bitmap getBitmap(String name)
	{
		return BitmapFactory.decodeResource(resources(), getId(name, "drawable"));
	}
}
