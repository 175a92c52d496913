// Stand-in for the host's statistics service: each key is logged through android.util.Log.
package com.tencent.tbs.common.stat;

import android.util.Log;

public class TBSStatManager
{
	public static final String TAG = "TBSStatManager";

	private static final TBSStatManager INSTANCE = new TBSStatManager();

	public static TBSStatManager getInstance()
	{
		return INSTANCE;
	}

	public void userBehaviorStatistics(String key)
	{
		Log.i(TAG, key);
	}
}
