/*
 * Converts dp to pixels with the system display density, rounding to the nearest pixel.
 */
package com.tencent.mtt.video.internal.util;

import android.content.res.Resources;

public class DimenUtils
{
	public static int dp2px(int dp)
	{
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
