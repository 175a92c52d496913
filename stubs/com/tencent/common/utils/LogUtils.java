// Stand-in for the host's common logger: hands on to android.util.Log.
package com.tencent.common.utils;

import android.util.Log;

public class LogUtils
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}
}
