// Stand-in for the host's bitmap helpers: scaling hands on to android.graphics.Bitmap.
package com.tencent.common.utils.bitmap;

import android.graphics.Bitmap;

public class BitmapUtils
{
	/** Scales src to width x height; mode is the host's scale mode, which this stand-in does not use. */
	public static Bitmap createScaleBitmap(Bitmap src, int width, int height, int mode, boolean filter)
	{
		return Bitmap.createScaledBitmap(src, width, height, filter);
	}
}
