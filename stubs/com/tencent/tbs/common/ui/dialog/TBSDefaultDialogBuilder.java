// Stand-in for the host's default dialog builder: hands on to android.app.AlertDialog.Builder.
package com.tencent.tbs.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class TBSDefaultDialogBuilder extends AlertDialog.Builder
{
	public TBSDefaultDialogBuilder(Context context)
	{
		super(context);
	}
}
