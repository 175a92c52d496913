package com.tencent.mtt.video.internal.utils;

public class StatUtils
{
	/** The suffix that tells the player's screen mode in a statistics key, e.g. "_102". */
	public static String getScreenModeSuffix(int screenMode)
	{
		return "_" + screenMode;
	}
}
