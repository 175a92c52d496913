/*
 * Runs a fixed show sequence for float elements: onInit, then the subclass's size stored in
 * dialogWidth and dialogHeight, then its content view and layout params, then the dialog is shown
 * and its window params applied. The dialog sits inside the player, can be cancelled, and routes
 * its keys to onKey. updatePosition only writes the subclass's coordinates into the window params,
 * so a later updateLayout call is what moves the window.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.player.ui.VideoController;
import com.tencent.mtt.video.internal.player.ui.VideoInfo;
import com.tencent.mtt.video.internal.player.ui.base.BaseVideoDialog;

/**
 * A float element over the player: show() asks the subclass for its content, size and position.
 */
public abstract class FloatElementDialog extends BaseVideoDialog implements View.OnClickListener {
	protected VideoInfo player;
	protected VideoController controller;
	protected Context context;
	protected int dialogWidth;
	protected int dialogHeight;

	public FloatElementDialog(VideoInfo player, VideoController controller, Context context) {
		super(player, context, 1, true);
		this.player = player;
		this.controller = controller;
		this.context = context;
		setInterceptKeys(true);
	}

	public abstract void onInit();

	protected abstract FrameLayout createContentView();

	protected abstract ViewGroup.LayoutParams createLayoutParams();

	/** { width, height } */
	protected abstract int[] getDialogSize();

	/** { x, y } */
	protected abstract int[] getDialogPosition();

	@Override
	public void show() {
		onInit();
		// The size is read before the content is created, so createContentView and
		// createLayoutParams can use dialogWidth and dialogHeight.
		int[] size = getDialogSize();
		dialogWidth = size[0];
		dialogHeight = size[1];
		setContentLayout(createContentView(), createLayoutParams());
		super.show();
		updateLayout();
	}

	protected void updatePosition() {
		int[] position = getDialogPosition();
		WindowManager.LayoutParams params = getWindowLayoutParams();
		params.x = position[0];
		params.y = position[1];
	}
}
