package com.tencent.mtt.video.internal.player.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.video.internal.player.ui.VideoInfo;

/**
 * A dialog over the player. style tells where it lies (1: inside the player, 2: outside it), and
 * both get the same window; cancelable tells whether Back and touches outside may cancel it.
 */
public class BaseVideoDialog extends Dialog implements DialogInterface.OnKeyListener
{
	protected VideoInfo videoHost;

	public BaseVideoDialog(VideoInfo host, Context context, int style, boolean cancelable)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.videoHost = host;
		setCancelable(cancelable);
	}

	/** Routes the dialog's keys to onKey. */
	public void setInterceptKeys(boolean intercept)
	{
		setOnKeyListener(intercept ? this : null);
	}

	public void setTranslucent(boolean translucent)
	{
		if (translucent)
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setContentLayout(View view, ViewGroup.LayoutParams params)
	{
		setContentView(view, params);
	}

	public WindowManager.LayoutParams getWindowLayoutParams()
	{
		return getWindow().getAttributes();
	}

	/** Slides in from the side, or for false from the bottom. */
	public void setSlideAnimation(boolean fromSide)
	{
		getWindow().setWindowAnimations(fromSide ? android.R.style.Animation_Translucent
				: android.R.style.Animation_InputMethod);
	}

	/** Applies the window params. */
	public void updateLayout()
	{
		getWindow().setAttributes(getWindowLayoutParams());
	}

	/** Shows the dialog if it isn't showing, and lays it out. */
	public void updateLayoutParams()
	{
		if (!isShowing())
			show();
		updateLayout();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		return false;
	}
}
