/*
 * A float dialog over the video player that offers to cache the current video by starting a
 * browser download. createContentView builds, once, a translucent dark panel holding a demo image,
 * two description lines and a ProgressButton. updateLayout places the panel on the right in
 * landscape and at the bottom in portrait. A two-step countdown, driven by main-looper messages
 * with what 1, ends by passing the button to player.onClick and dismissing. A manual click cancels
 * the countdown, registers this dialog as a download listener once and forwards the click;
 * download callbacks then repaint the button, and onFinish dismisses the dialog.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.download.BrowserDownloadListener;
import com.tencent.mtt.video.internal.player.download.BrowserDownloadManager;
import com.tencent.mtt.video.internal.player.ui.VideoController;
import com.tencent.mtt.video.internal.player.ui.VideoInfo;
import com.tencent.mtt.video.internal.player.ui.widget.ProgressButton;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.util.DimenUtils;

public class CacheDownloadDialog extends FloatElementDialog implements Handler.Callback,
		BrowserDownloadListener {
	FrameLayout rootLayout = null;
	LinearLayout contentLayout = null;
	ImageView demoImage = null;
	private ProgressButton button;
	/**
	 * Number shown after the button text; startCountdown resets it to 2 and each what-1 message
	 * lowers it by one.
	 */
	private int countdown = 2;
	Bitmap demoBitmap = null;
	CharSequence buttonText = "";
	/**
	 * Set on the first manual click; it keeps listener registration to a single time and enables
	 * the resume path in onClick.
	 */
	boolean clicked = false;
	private int mode;
	/**
	 * Bound to the main looper with this dialog as its callback, so handleMessage and the Runnable
	 * posted in onFinish run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);

	public CacheDownloadDialog(VideoInfo player,
			VideoController controller, Context ctx, int mode) {
		super(player, controller, ctx);
		this.mode = mode;
	}

	@Override
	public void onInit() {
	}

	@Override
	public void updateLayout() {
		WindowManager.LayoutParams laypar = getWindowLayoutParams();
		laypar.height = dialogHeight;
		laypar.width = dialogWidth;
		// A landscape player (width greater than height) pins the window to the top-right;
		// otherwise it sits at the bottom, with the slide animation turned off.
		if (videoHost.getPlayerWidth() > videoHost.getPlayerHeight()) {
			laypar.gravity = Gravity.TOP | Gravity.RIGHT;
		} else {
			setSlideAnimation(false);
			laypar.gravity = Gravity.BOTTOM;
		}
		updatePosition();
		super.updateLayout();
	}

	@Override
	protected FrameLayout createContentView() {
		// The bitmap and text are reloaded on every call, but the views below are built only once,
		// so a reload does not reach views that already exist.
		demoBitmap = VideoResources.getBitmap("video_download_demo_pic");
		buttonText = VideoResources.getText("video_download_btn_text2");
		// These null guards make repeated calls return the same rootLayout instead of stacking new
		// views.
		if (rootLayout == null) {
			setTranslucent(true);
			rootLayout = new FrameLayout(context);
			// ARGB colour: black with alpha 0xcc, so the video stays faintly visible behind the
			// panel.
			rootLayout.setBackgroundColor(0xcc000000);
		}

		if (contentLayout == null) {
			contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			FrameLayout.LayoutParams laypar = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			laypar.gravity = Gravity.CENTER;
			rootLayout.addView(contentLayout, laypar);

			// pic
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
					DimenUtils.dp2px(248), DimenUtils.dp2px(168));
			ImageView img = new ImageView(context);
			img.setImageBitmap(demoBitmap);
			imgParams.setMargins(0, 0, 0, DimenUtils.dp2px(20));

			contentLayout.addView(img, imgParams);

			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			CharSequence[] list = { VideoResources.getText("video_ability_cache_text1"),
					VideoResources.getText("video_ability_cache_text2"), };
			for (CharSequence cs : list) {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER_HORIZONTAL);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				text.setTextColor(Color.WHITE);
				text.setText(cs);
				contentLayout.addView(text, textParams);
			}

			button = new ProgressButton(context, ProgressButton.STYLE_PLAIN);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimension("video_dp_14"));
			button.setText(buttonText);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(Color.WHITE);
			// onClick recognises the button by this id, so the two values must stay equal.
			button.setId(74);
			button.setOnClickListener(this);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					DimenUtils.dp2px(128), DimenUtils.dp2px(36), 17);
			buttonParams.setMargins(0, DimenUtils.dp2px(12), 0, DimenUtils.dp2px(12));

			contentLayout.addView(button, buttonParams);
		}
		return rootLayout;
	}

	@Override
	protected ViewGroup.LayoutParams createLayoutParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	@Override
	protected int[] getDialogSize() {
		// The orientation test reads videoHost, while the size comes from player; for example,
		// 1920x1080 gives {960, 1080} and 1080x1920 gives {1080, 960}.
		if (videoHost.getPlayerWidth() > videoHost.getPlayerHeight()) {
			return new int[] { player.getPlayerWidth() / 2, player.getPlayerHeight() };
		} else {
			return new int[] { player.getPlayerWidth(), player.getPlayerHeight() / 2 };
		}
	}

	@Override
	protected int[] getDialogPosition() {
		// syncLayout is called for its side effect only; the origin stays 0,0 and the gravity set
		// in updateLayout places the window.
		player.syncLayout();
		return new int[] { 0, 0 };
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key-down of Back goes to the controller and is consumed; key-up and other keys
		// go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			controller.handleBackKey();
			return true;
		}
		return super.onKey(dialog, keyCode, event);
	}

	public void release() {
		stopCountdown();
		BrowserDownloadManager.getInstance().removeListener(this);
	}

	public void clickButton() {
		player.onClick(button);
	}

	/**
	 * Shows "2" at once and queues the first tick one second later, so the auto-click happens
	 * about two seconds after this call.
	 */
	public void startCountdown() {
		countdown = 2;
		updateCountdownText();
		handler.sendMessageDelayed(Message.obtain(handler, 1), 1000);
	}

	public void stopCountdown() {
		handler.removeMessages(1);
	}

	public void updateCountdownText() {
		// The style is forced back to plain because a download callback may have left the button
		// in progress style.
		button.setStyle(ProgressButton.STYLE_PLAIN);
		button.setText("打开QQ浏览器缓存该视频..." + countdown);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			--countdown;
			updateCountdownText();
			// At zero, the click goes straight to the player without passing through onClick, so
			// no download listener is registered on this path.
			if (countdown == 0) {
				player.onClick(button);
				dismiss();
			} else {
				handler.sendMessageDelayed(Message.obtain(handler, 1), 1000);
			}
		}
		// Returning false lets Handler also run its own handleMessage after this callback.
		return false;
	}

	@Override
	public void onProgress(int percent) {
		button.setStyle(ProgressButton.STYLE_PROGRESS);
		button.setText(VideoResources.getFormattedString(
				"video_downloading_qqbrowser_progress", percent));
		button.setProgress(percent);
	}

	@Override
	public void onPaused(int percent) {
		button.setProgress(percent);
		button.setStyle(ProgressButton.STYLE_PROGRESS);
		button.setText(VideoResources.getFormattedString("video_download_qqbrowser_paused",
				percent));

		// This colour stays in place; onProgress, onReady and onFailed do not restore white.
		button.setTextColor(VideoResources
				.getColor("video_common_color_b1"));
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onReady() {
		button.setText(VideoResources.getText("video_download_dialog_open_qb"));
		button.setStyle(ProgressButton.STYLE_PLAIN);
	}

	@Override
	public void onFailed() {
		button.setText("下载失败,请点击重试");
		button.setStyle(ProgressButton.STYLE_PLAIN);
	}

	@Override
	public void onFinish() {
		// Posted through the main-looper handler so dismiss runs on the UI thread, whichever
		// thread reports the finish.
		handler.post(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}

		});

	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onRetry() {
	}

	@Override
	public void onClick(View v) {
		// First click: stop the countdown, register as listener, mark clicked and forward to the
		// player. Later clicks resume a paused download, or else forward again without registering
		// a second time.
		if (v.getId() == 74) {
			// the download is paused, so resume it
			if (clicked
					&& BrowserDownloadManager.getInstance()
							.getState() == DownloadManager.STATUS_PAUSED) {
				BrowserDownloadManager.getInstance().resumeDownload(null,
						false);
			} else {
				if (handler.hasMessages(1))
					handler.removeMessages(1);
				if (!clicked) {
					BrowserDownloadManager.getInstance().addListener(
						this);
				}
				clicked = true;
				player.onClick(v);
				player.onAbilityButtonClicked();
			}
		}
	}

	public boolean isClicked() {
		return this.clicked;
	}

	@Override
	public void dismiss() {
		// The listener is removed before super.dismiss so that later download callbacks no longer
		// touch this dialog's button.
		player.resetControlPanel();
		BrowserDownloadManager.getInstance().removeListener(this);
		super.dismiss();
	}
}
