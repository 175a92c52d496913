/*
 * A tip dialog over the video player that presents one feature (small window, caching or speed
 * play, chosen by DialogType) with a demo video or image, description lines and a single
 * ProgressButton. The constructor fills demoBitmap, videoPath, descriptionLines and buttonText for
 * the type, then calls setupLayout, which builds the views once in either a wide or a default
 * arrangement. updateLayout pauses the player, sizes the window from the player or the screen and
 * starts the demo video. A button click registers an anonymous download listener; that listener
 * moves the button through progress, paused, failed and reset states and records statistics
 * events. dismiss removes the listener and resumes playback unless the user had paused it.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.utils.DeviceUtilsF;
import com.tencent.mtt.video.internal.media.DemoVideoProvider;
import com.tencent.mtt.video.internal.player.DemoVideoView;
import com.tencent.mtt.video.internal.player.download.BrowserDownloadListener;
import com.tencent.mtt.video.internal.player.download.BrowserDownloadManager;
import com.tencent.mtt.video.internal.player.ui.VideoInfo;
import com.tencent.mtt.video.internal.player.ui.base.BaseVideoDialog;
import com.tencent.mtt.video.internal.player.ui.widget.ProgressButton;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.util.DimenUtils;
import com.tencent.mtt.video.internal.utils.StatUtils;
import com.tencent.tbs.common.stat.TBSStatManager;

import java.util.Vector;

public class FloatTipDialog extends BaseVideoDialog implements OnClickListener {
	FrameLayout rootLayout = null;
	LinearLayout contentLayout = null;
	ImageView demoImage = null;
	private final int innerStyle = 1;
	private final int outerStyle = 2;
	/**
	 * Chooses the content filled in by the constructor and decides which statistics events the
	 * listener and onClick record.
	 */
	private DialogType dialogType;

	/**
	 * Supplies the download task id that onClick stores in taskId when the button is pressed.
	 */
	public static interface TaskProvider {
		public long getTaskId();
	}

	private TaskProvider callback = null;

	public static enum DialogType {
		LITE_WND_DIALOG, CACHE_DIALOG, SPEED_PLAY_DIALOG
	}

	/**
	 * Set from the constructor's isFullScreen argument; true selects buildWideLayout.
	 */
	boolean fullScreen = false;
	/**
	 * Takes effect only together with a non-empty videoPath, and only LITE_WND_DIALOG sets
	 * videoPath, so the other types always show the still image.
	 */
	boolean useVideoPreview = true;

	public FloatTipDialog(VideoInfo player, Context c, DialogType type,
			boolean isFullScreen, boolean useVideoPreview,
			TaskProvider callback) {
		super(player, c, 1, true);
		this.callback = callback;
		this.fullScreen = isFullScreen;
		this.useVideoPreview = useVideoPreview;
		setInterceptKeys(true);
		setTranslucent(true);
		dialogType = type;
		// The field initialisers declared further down, including handler = null and the
		// descriptionLines Vector, run after super() and before this body, so this assignment is
		// not overwritten and the adds below reach an existing Vector.
		this.handler = new Handler(Looper.getMainLooper());
		if (type == DialogType.LITE_WND_DIALOG) {
			demoBitmap = VideoResources.getBitmap("video_lite_wnd_demo_pic");
			videoPath = DemoVideoProvider.getInstance(c).getDemoVideoPath();
			descriptionLines
					.add(VideoResources.getText("video_ability_lite_wnd_text1"));
			descriptionLines
					.add(VideoResources.getText("video_ability_lite_wnd_text2"));
			buttonText = VideoResources.getText("video_download_btn_text2");
		} else if (type == DialogType.CACHE_DIALOG) {
			demoBitmap = VideoResources.getBitmap("video_download_demo_pic");
			descriptionLines
					.add(VideoResources.getText("video_ability_cache_text1"));
			descriptionLines
					.add(VideoResources.getText("video_ability_cache_text2"));
			buttonText = VideoResources.getText("video_download_btn_text2");
		} else if (type == DialogType.SPEED_PLAY_DIALOG) {
			demoBitmap = VideoResources.getBitmap("video_speed_play_pic");
			descriptionLines
					.add(VideoResources.getText("video_ability_cache_text1"));
			descriptionLines
					.add(VideoResources.getText("video_ability_speed_player_text"));
			buttonText = VideoResources.getText("video_download_btn_text2");
		}
		// Must run last, because the builders read demoBitmap, videoPath, descriptionLines and
		// buttonText as set above.
		setupLayout();
	}

	Bitmap demoBitmap = null;
	String videoPath = null;
	Vector<CharSequence> descriptionLines = new Vector<CharSequence>();
	CharSequence buttonText = "";
	DemoVideoView videoView = null;
	TextView textView = null;
	ProgressButton actionButton = null;
	/**
	 * Null until the first click; dismiss unregisters it and sets it back to null, so a later
	 * registerListener call would add a new one.
	 */
	BrowserDownloadListener progressListener = null;
	/**
	 * Set by onPaused and cleared by the next onProgress or onStart, so each resume after a pause
	 * records its statistic one time.
	 */
	private boolean paused = false;
	/**
	 * -1 means no task is known; onClick sets it from the callback and showFailed clears it, so
	 * after a failure a click takes the non-resume branch.
	 */
	long taskId = -1L;

	public void setupLayout() {
		Context callerContext = this.videoHost.getHostContext();
		// Without a host context nothing is built and setContentLayout is not called.
		if (callerContext == null) {
			return;
		}
		if (rootLayout == null) {
			rootLayout = new FrameLayout(callerContext);
			rootLayout.setBackgroundColor(0xcc000000);
		}
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		// Both builders share the contentLayout null guard, so whichever runs first decides the
		// content for the life of the dialog.
		if (fullScreen) {
			buildWideLayout(callerContext);
		} else {
			buildDefaultLayout(callerContext);
		}
		setContentLayout(rootLayout, layoutParam);
	}

	void buildDefaultLayout(Context c) {
		if (contentLayout == null) {
			contentLayout = new LinearLayout(c);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rootParam.gravity = Gravity.CENTER;
			rootLayout.addView(contentLayout, rootParam);

			// pic
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
					DimenUtils.dp2px(248), DimenUtils.dp2px(168));
			// A DemoVideoView replaces the still image only when a path exists and preview is
			// enabled; both use the same 248x168 dp slot and bottom margin.
			if (!TextUtils.isEmpty(videoPath) && useVideoPreview) {
				videoView = new DemoVideoView(c, true);
				videoView.setVideoPath(videoPath);
				videoView.setExtraParam("disableToolsBar", "true");
				imgParams.setMargins(0, 0, 0, DimenUtils.dp2px(20));
				contentLayout.addView(videoView, imgParams);
			} else {
				ImageView img = new ImageView(c);
				img.setImageBitmap(demoBitmap);
				imgParams.setMargins(0, 0, 0, DimenUtils.dp2px(20));
				contentLayout.addView(img, imgParams);
			}
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			for (CharSequence cs : descriptionLines) {
				TextView text = new TextView(c);
				text.setGravity(Gravity.CENTER_HORIZONTAL);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						VideoResources.getDimension("video_dp_16"));
				text.setTextColor(Color.WHITE);
				text.setText(cs);
				contentLayout.addView(text, textParams);
			}

			ProgressButton btn = new ProgressButton(
					c, ProgressButton.STYLE_PLAIN);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					VideoResources.getDimension("video_dp_14"));
			btn.setText(buttonText);
			btn.setProgress(0);
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			// onClick tests for this id before reading the task id and recording the speed-play
			// click statistic.
			btn.setId(2);
			btn.setOnClickListener(this);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					DimenUtils.dp2px(128), DimenUtils.dp2px(36));
			buttonParams.gravity = Gravity.CENTER;
			buttonParams.setMargins(0, DimenUtils.dp2px(12), 0, DimenUtils.dp2px(12));
			// Kept in a field because showProgress, showPaused, resetButton and showFailed all
			// repaint this one button.
			actionButton = btn;

			contentLayout.addView(btn, buttonParams);
		}

		// Runs outside the guard, so every call sets rootLayout to full width and content height,
		// centred.
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rootParams.gravity = Gravity.CENTER;
		rootLayout.setLayoutParams(rootParams);
	}

	/**
	 * Differs from buildDefaultLayout in centring the content in both directions, in attaching the
	 * button through setLayoutParams and in leaving rootLayout's own params untouched.
	 */
	void buildWideLayout(Context c) {
		if (contentLayout == null) {
			contentLayout = new LinearLayout(c);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rootParam.gravity = Gravity.CENTER;
			rootLayout.addView(contentLayout, rootParam);

			// pic
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
					DimenUtils.dp2px(248), DimenUtils.dp2px(168));
			if (!TextUtils.isEmpty(videoPath) && useVideoPreview) {
				videoView = new DemoVideoView(c, true);
				videoView.setVideoPath(videoPath);

				videoView.setExtraParam("disableToolsBar", "true");
				imgParams.setMargins(0, 0, 0, DimenUtils.dp2px(20));
				contentLayout.addView(videoView, imgParams);
			} else {
				ImageView img = new ImageView(c);
				img.setImageBitmap(demoBitmap);
				imgParams.setMargins(0, 0, 0, DimenUtils.dp2px(20));
				contentLayout.addView(img, imgParams);
			}
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			for (CharSequence cs : descriptionLines) {
				TextView text = new TextView(c);
				text.setGravity(Gravity.CENTER_HORIZONTAL);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						VideoResources.getDimension("video_dp_16"));
				text.setTextColor(Color.WHITE);
				text.setText(cs);
				contentLayout.addView(text, textParams);
			}

			ProgressButton btn = new ProgressButton(
					c, ProgressButton.STYLE_PLAIN);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					VideoResources.getDimension("video_dp_14"));
			btn.setProgress(0);
			btn.setText(buttonText);
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(Color.WHITE);
			btn.setId(2);
			btn.setOnClickListener(this);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					DimenUtils.dp2px(128), DimenUtils.dp2px(36));
			buttonParams.gravity = Gravity.CENTER;
			buttonParams.setMargins(0, DimenUtils.dp2px(12), 0, DimenUtils.dp2px(12));
			btn.setLayoutParams(buttonParams);
			contentLayout.addView(btn);
			actionButton = btn;
		}

	}

	/**
	 * Undoes updateLayout: playback resumes only if the user had not paused it themselves,
	 * matching the pauseForDialog call there.
	 */
	@Override
	public void dismiss() {
		if (this.videoHost != null) {
			this.videoHost.resetControlPanel();
			if (!this.videoHost.isPausedByUser()) {
				this.videoHost.resumeAfterDialog();
			}
		}
		if (null != progressListener) {
			BrowserDownloadManager.getInstance().removeListener(
					progressListener);
			progressListener = null;
		}
		super.dismiss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Every Back event is handled, key-down and key-up alike, because the action is not
		// checked, so dismiss can run twice for one press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKey(dialog, keyCode, event);
	}

	/**
	 * Each call also resets the control panel and pauses the player before sizing the window.
	 */
	@Override
	public void updateLayout() {
		if (this.videoHost != null) {
			this.videoHost.resetControlPanel();
			this.videoHost.pauseForDialog();
		}
		WindowManager.LayoutParams laypar = getWindowLayoutParams();
		int winHeight = GdiMeasureImpl
				.getScreenHeight(this.videoHost.getWindowContext());
		int winWidth = GdiMeasureImpl
				.getScreenWidth(this.videoHost.getWindowContext());

		// Inside the landscape branch width is always greater than height, so maxDim is the width;
		// for example, 1920x1080 gives a window 960 wide and 1080 tall, pinned top-right.
		if (this.videoHost.isPlayerAttached()) {
			if (this.videoHost.getPlayerWidth() > this.videoHost.getPlayerHeight()) { // land
				laypar.gravity = Gravity.TOP | Gravity.RIGHT;
				int maxDim = 0;
				int minDim = 0;
				if (this.videoHost.getPlayerHeight() > this.videoHost.getPlayerWidth()) {
					minDim = this.videoHost.getPlayerWidth();
					maxDim = this.videoHost.getPlayerHeight();
				} else {
					minDim = this.videoHost.getPlayerHeight();
					maxDim = this.videoHost.getPlayerWidth();
				}
				laypar.width = maxDim / 2;
				laypar.height = minDim;
			} else {
				// A portrait player gets the bottom half at full width; for example, 1080x1920
				// gives 1080x960.
				laypar.gravity = Gravity.BOTTOM;
				int h = this.videoHost.getPlayerHeight() / 2;
				laypar.width = this.videoHost.getPlayerWidth();
				laypar.height = h;
			}
		} else {
			// With no attached player the window is centred and sized from the screen; in portrait
			// the status bar height is added, so a 1080x2340 screen with a 72 px bar gives
			// 1080x1242.
			laypar.gravity = Gravity.CENTER;
			if (winWidth > winHeight) { // window in landscape mode
				laypar.height = winHeight;
				laypar.width = winWidth / 2;
			} else {
				laypar.height = winHeight / 2
						+ DeviceUtilsF.getStatusBarHeightFromSystem();
				laypar.width = winWidth;
			}

		}
		// Copying the window size onto rootLayout's params keeps the content the same size as the
		// window.
		FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootLayout
				.getLayoutParams();
		if (rootParams != null) {
			rootParams.width = laypar.width;
			rootParams.height = laypar.height;
			if (laypar.gravity == Gravity.BOTTOM) {
				setSlideAnimation(false);
			} else if (laypar.gravity == (Gravity.RIGHT | Gravity.TOP)) {

			}
		}
		super.updateLayout();
		// The demo video starts only after the base class has laid out the window.
		if (videoView != null) {
			videoView.startPlay();
		}
	}

	/**
	 * For example, progress 40 puts 40 into the formatted label and fills the bar to 40.
	 */
	void showProgress(int progress) {
		actionButton.setStyle(ProgressButton.STYLE_PROGRESS);
		String s = VideoResources.getFormattedString(
				"video_downloading_qqbrowser_progress", progress);
		actionButton.setText(s);
		actionButton.setProgress(progress);
	}

	void showPaused(int progress) {
		actionButton.setStyle(ProgressButton.STYLE_PROGRESS);
		String s = VideoResources.getFormattedString("video_download_qqbrowser_paused",
				progress);
		actionButton.setText(s);
		actionButton.setProgress(progress);
		// This colour stays until resetButton or showFailed sets the text back to white.
		actionButton.setTextColor(VideoResources
				.getColor("video_common_color_b1"));
	}

	/**
	 * Lets the Runnable inside the anonymous listener reach this dialog's dismiss.
	 */
	void requestDismiss() {
		dismiss();
	}

	void resetButton() {
		actionButton.setText(buttonText);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setStyle(ProgressButton.STYLE_PLAIN);
	}

	/**
	 * Clearing taskId here makes the next click fetch a fresh task id instead of trying to resume.
	 */
	void showFailed() {
		actionButton.setText("下载失败,请点击重试");
		actionButton.setStyle(ProgressButton.STYLE_PLAIN);
		actionButton.setTextColor(Color.WHITE);
		taskId = -1L;
	}

	/**
	 * Registers at most one listener at a time, however many times the button is clicked.
	 */
	void registerListener() {
		if (null == progressListener) {
			progressListener = new BrowserDownloadListener() {

				@Override
				public void onProgress(int percentage) {
					showProgress(percentage);
					// paused is set by onPaused, so this statistic is recorded once, on the first
					// progress after a pause.
					if (paused) {
						paused = false;
						// statistics
						if (dialogType == DialogType.LITE_WND_DIALOG
								&& fullScreen) {
							TBSStatManager.getInstance()
									.userBehaviorStatistics(
											"BZNT303"
													+ StatUtils.getScreenModeSuffix(videoHost
															.getPlayerScreenMode()));
						}
					}
				}

				@Override
				public void onPaused(int percentage) {
					showPaused(percentage);
					paused = true;

					// statistics
					if (dialogType == DialogType.LITE_WND_DIALOG
							&& fullScreen) {
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT302"
										+ StatUtils.getScreenModeSuffix(videoHost
												.getPlayerScreenMode()));
					}

				}

				// Besides the speed-play start event, a start after a pause clears paused and
				// records the same resume event as onProgress.
				@Override
				public void onStart() {
					// statistics
					if (dialogType == DialogType.SPEED_PLAY_DIALOG
							&& videoHost != null) {
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT106"
										+ StatUtils.getScreenModeSuffix(videoHost
												.getPlayerScreenMode()));
					}
					if (paused) {
						paused = false;
						// statistics
						if (dialogType == DialogType.LITE_WND_DIALOG
								&& fullScreen) {
							TBSStatManager.getInstance()
									.userBehaviorStatistics(
											"BZNT303"
													+ StatUtils.getScreenModeSuffix(videoHost
															.getPlayerScreenMode()));
						}
					}

				}

				@Override
				public void onReady() {
				}

				@Override
				public void onFailed() {
					// resetButton runs first, so the white colour and plain style are restored
					// before showFailed puts in the failure text and clears taskId.
					resetButton();
					showFailed();
				}

				@Override
				public void onFinish() {
					// statistics
					if (dialogType == DialogType.SPEED_PLAY_DIALOG
							&& videoHost != null) {
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT107"
										+ StatUtils.getScreenModeSuffix(videoHost
												.getPlayerScreenMode()));
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT108"
										+ StatUtils.getScreenModeSuffix(videoHost
												.getPlayerScreenMode()));
					}
					// Posted to the main-looper handler so the dialog closes on the UI thread,
					// after the statistics above.
					handler.post(new Runnable() {

						@Override
						public void run() {
							requestDismiss();
						}

					});

				}

				@Override
				public void onCancel() {
					// A cancel is shown the same way as a failure.
					resetButton();
					showFailed();

				}

				@Override
				public void onRetry() {
					// Only the label and style come back; taskId is kept, so a later click can
					// still resume a paused task.
					resetButton();
				}
			};
			BrowserDownloadManager.getInstance().addListener(
					progressListener);
		}
	}

	private Handler handler = null;

	@Override
	public void onClick(View v) {
		// Listener registration and the host notification happen on every click, before the choice
		// between resuming and starting.
		if (v != null) {
			registerListener();
			if (this.videoHost != null) {
				this.videoHost.onAbilityButtonClicked();
			}
			// the download is paused, so resume it
			if (taskId != -1L
					&& BrowserDownloadManager.getInstance()
							.getState() == DownloadManager.STATUS_PAUSED) {
				BrowserDownloadManager.getInstance().resumeDownload(null,
						false);
			} else {
				if (2 == v.getId()) {
					if (callback != null) {
						taskId = callback.getTaskId();
					}

					// statistics
					if (dialogType == DialogType.SPEED_PLAY_DIALOG
							&& videoHost != null) {
						TBSStatManager.getInstance().userBehaviorStatistics(
								"BZNT105"
										+ StatUtils.getScreenModeSuffix(videoHost
												.getPlayerScreenMode()));
					}
				}

			}
		}
	}

}
