// Stand-in for the host's device helpers: the status bar height that the system declares.
package com.tencent.mtt.base.utils;

import android.content.res.Resources;

public class DeviceUtilsF
{
	public static int getStatusBarHeightFromSystem()
	{
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
