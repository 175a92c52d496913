/*
 * Decides whether the user must be prompted before a player feature that needs the host package,
 * and shows that prompt. The public entry points check isHostAppSupported, and when it fails they
 * call showDownloadDialog. That method sends lite-window types and types 13 and 21 to a floating
 * FloatTipDialog and all other types to a modal dialog on the host Activity. Both paths read
 * isApkDownloaded once, record a show stat through recordDialogStat right after display, and
 * record recordDismissStat when the user accepts. release nulls the context, so it belongs last.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.MediaLoadManager;
import com.tencent.mtt.video.internal.player.download.BrowserDownloadManager;
import com.tencent.mtt.video.internal.player.download.BrowserDownloadService;
import com.tencent.mtt.video.internal.player.ui.VideoInfo;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.ShareChecker;
import com.tencent.mtt.video.internal.utils.StatUtils;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.common.ui.dialog.TBSDefaultDialogBuilder;

public class DownloadPromptController
{
	/**
	 * Used for the package lookup and MediaLoadManager; becomes null after release.
	 */
	private Context context;

	/**
	 * Supplies the host Activity, screen mode, player type and video metadata that the dialogs and
	 * stat keys need.
	 */
	private VideoInfo playerHost;

	public DownloadPromptController(VideoInfo videoinfo, Context context)
	{

		this.context = context;
		this.playerHost = videoinfo;
	}


	public void cancelMediaLoad()
	{
		MediaLoadManager.getInstance(context)
		.cancelLoad(null, false);
	}

	public void startDownload(String webUrl, String apkName, String referer, int downloadType)
	{

		// Arguments pass by position, so webUrl arrives as taskId and apkName as pageUrl. A direct
		// download and ADNT39 happen only when no prompt was shown and webUrl is non-empty.
		if (!tryShowPromptWithExtras(downloadType, webUrl, apkName, referer) && !TextUtils.isEmpty(webUrl))
		{
			ShareChecker.downloadFile(webUrl, apkName, referer, VideoManager.getInstance().getApplicationContext(), "3001");
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT39");

		}
	}

	/**
	 * Returns true exactly when the prompt was shown, and passes empty pageUrl and referer.
	 */
	public boolean tryShowPrompt(int downloadType, String taskId)
	{
		boolean isShow = false;

		if (!isHostAppSupported(downloadType))
		{
			isShow = true;
			showDownloadDialog(downloadType, taskId, "", "");
		}
		return isShow;
	}

	/**
	 * Same check as tryShowPrompt. The forwarded pageUrl and referer are read only by the
	 * floating-window path.
	 */
	public boolean tryShowPromptWithExtras(int downloadType, String taskId, String pageUrl, String referer)
	{
		boolean isShow = false;

		if (!isHostAppSupported(downloadType))
		{
			isShow = true;
			showDownloadDialog(downloadType, taskId, pageUrl, referer);
		}
		return isShow;
	}

	// The browser must be installed; lite window types also need a minimum version
	private boolean isHostAppSupported(int downloadType)
	{
		boolean isHostAppSupport = true;
		PackageInfo packageInfo = ShareChecker.getPackageInfo("com.tencent.mtt", context, 128);
		if (packageInfo != null)
		{
			// Example: with versionCode 541000, type 7 gives false but type 1 gives true, because
			// only lite-window types are version-checked.
			if (isLiteWindowType(downloadType) && packageInfo.versionCode < 541100)
				isHostAppSupport = false;
		} else
		{
			isHostAppSupport = false;
		}
		return isHostAppSupport;
	}

	void showDownloadDialog(int downloadType, final String taskId, final String pageUrl, final String referer)
	{

		// Types 2, 7, 14, 13 and 21 use the floating window; every other type falls through to the
		// modal dialog.
		if (isLiteWindowType(downloadType)
				|| downloadType == 13
				|| downloadType == 21)
		{
			showFloatDownloadWindow(downloadType, taskId, pageUrl, referer);
			return;
		}

		final Context dialogContext = playerHost.getHostContext();
		// Without an Activity host it returns silently: no dialog and no stat.
		if (!(dialogContext instanceof Activity))
			return;

		// apkDownloaded is read once, before the dialog is built. The stats recorded on the
		// positive click reflect the state when the dialog was shown, not when it was clicked.
		boolean apkDownloaded = isApkDownloaded();

		TBSDefaultDialogBuilder dialogBuilder = new TBSDefaultDialogBuilder(dialogContext);
		// The cancel listener does nothing, so backing out of the dialog records no dismiss stat.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialogBuilder.setMessage(buildPromptMessage(downloadType, apkDownloaded));
		dialogBuilder.setNegativeButton(VideoResources.getText("video_cancel") + "", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// getOkButtonText returns the video_ok text whatever apkDownloaded is.
		dialogBuilder.setPositiveButton(getOkButtonText(apkDownloaded), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String via = ShareChecker.isChannelBuild() ? "801097412" : null;

				String url = null;
				// Type 1 gets the channel 10971 URL; every other type reaching this dialog gets
				// the 10972 URL.
				if (downloadType == 1)
					url = "http://downloads.example/d/directdown.jsp?channel_id=10971";
				else
					url = "http://downloads.example/d/directdown.jsp?channel_id=10972";

				BrowserDownloadManager.getInstance().startDownload(playerHost, url,
						VideoResources.getText("video_download_qb_hint") + "",
						via, downloadType, taskId);

				recordDismissStat(downloadType, apkDownloaded);
			}
		});
		dialogBuilder.create().show();

		// Recorded as soon as the dialog is shown, before and regardless of the user's choice.
		recordDialogStat(downloadType, apkDownloaded);
	}

	void showFloatDownloadWindow(final int downloadType, final String taskId, final String pageUrl, final String referer)
	{
		final Context dialogContext = playerHost.getHostContext();
		if (!(dialogContext instanceof Activity))
			return;

		// Final so the TaskProvider callback can read the value captured here when it runs later.
		final boolean apkDownloaded = isApkDownloaded();
		boolean isFullScreen = playerHost.isFullScreen();
		boolean isUsingWonderPlayer = playerHost.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER;

		// Example: type 21 gives SPEED_PLAY_DIALOG, types 2, 7 and 14 give LITE_WND_DIALOG, and
		// type 13 keeps CACHE_DIALOG.
		FloatTipDialog.DialogType type = FloatTipDialog.DialogType.CACHE_DIALOG;
		if (downloadType == 21)
			type = FloatTipDialog.DialogType.SPEED_PLAY_DIALOG;
		else if (isLiteWindowType(downloadType))
			type = FloatTipDialog.DialogType.LITE_WND_DIALOG;
		FloatTipDialog floatDialog =
			new FloatTipDialog(playerHost, dialogContext, type, isFullScreen, isUsingWonderPlayer,
					new FloatTipDialog.TaskProvider() {
						// Called back by FloatTipDialog. It starts the download through
						// BrowserDownloadService with a stat bundle, records the dismiss stat, and
						// returns the id BrowserDownloadManager holds for the chosen URL.
						public long getTaskId() {
							String via = ShareChecker.isChannelBuild() ? "801097412" : null;

							String url = null;
							String channelId = null;
							if (downloadType == 1)
							{
								url = "http://downloads.example/d/directdown.jsp?channel_id=10971";
								channelId = "10971";
							} else
							{
								url = "http://downloads.example/d/directdown.jsp?channel_id=10972";
								channelId = "10972";
							}
							// Only the channel id changes for type 21. The URL stays the 10972
							// one, so the task-id lookup uses it, while the bundle carries 11459.
							if (downloadType == 21)
								channelId = "11459";
							Bundle downloadStatData = BrowserDownloadService.buildDownloadBundle(taskId, pageUrl, referer, downloadType, playerHost.getPlayerScreenMode(),
									playerHost.getVideoUrl(), playerHost.getVideoTitle(), playerHost.getWebUrl(), channelId);
							BrowserDownloadService.getInstance().startDownload(playerHost.getHostContext(), downloadStatData);
							recordDismissStat(downloadType, apkDownloaded);
							return BrowserDownloadManager.getInstance().getDownloadTaskId(url);
						}
					});
		// The dialog is created and laid out here; no separate show call is made on it in this
		// method.
		floatDialog.updateLayoutParams();

		recordDialogStat(downloadType, apkDownloaded);
	}

	/**
	 * Chooses a key by type and apkDownloaded. Fullscreen lite-window types, type 21, and type 1
	 * once downloaded append the screen-mode suffix; any other type records nothing.
	 */
	private void recordDialogStat(int downloadType, boolean apkDownloaded)
	{
		if (!apkDownloaded)
		{
			if (downloadType == 1)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT1");
			else if (downloadType == 14)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT63");
			else if (isLiteWindowType(downloadType))
			{
				if (playerHost.isFullScreen())
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT2"
							+ StatUtils.getScreenModeSuffix(playerHost.getPlayerScreenMode()));
				else
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT3");
			}
			else if (downloadType == 13)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT62");
			else if (downloadType == 21)
				TBSStatManager.getInstance().userBehaviorStatistics("BZNT104"
						+ StatUtils.getScreenModeSuffix(playerHost.getPlayerScreenMode()));
		} else
		{
			if (downloadType == 1)
				TBSStatManager.getInstance().userBehaviorStatistics(
						"ADNT4" + StatUtils.getScreenModeSuffix(playerHost.getPlayerScreenMode()));
			else if (downloadType == 14)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT65");
			else if (isLiteWindowType(downloadType))
			{
				if (playerHost.isFullScreen())
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT5"
							+ StatUtils.getScreenModeSuffix(playerHost.getPlayerScreenMode()));
				else
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT6");
			}
			else if (downloadType == 13)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT64");
			else if (downloadType == 21)
				TBSStatManager.getInstance().userBehaviorStatistics("BZNT108"
						+ StatUtils.getScreenModeSuffix(playerHost.getPlayerScreenMode()));
		}
	}

	/**
	 * Handles only types 1, 2, 7, 13 and 14, so accepting a type 21 prompt records no dismiss
	 * stat. Type 2 always gets a screen-mode suffix, and type 1 gets one only once downloaded.
	 */
	protected void recordDismissStat(int downloadType, boolean apkDownloaded)
	{
		if (!apkDownloaded)
		{
			if (downloadType == 1)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT7");
			else if (downloadType == 2)
				TBSStatManager.getInstance().userBehaviorStatistics(
						"ADNT8" + StatUtils.getScreenModeSuffix(playerHost.getPlayerScreenMode()));
			else if (downloadType == 7)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT9");
			else if (downloadType == 13)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT66");
			else if (downloadType == 14)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT67");
		} else
		{
			if (downloadType == 1)
				TBSStatManager.getInstance().userBehaviorStatistics(
						"ADNT10" + StatUtils.getScreenModeSuffix(playerHost.getPlayerScreenMode()));
			else if (downloadType == 2)
				TBSStatManager.getInstance().userBehaviorStatistics(
						"ADNT11" + StatUtils.getScreenModeSuffix(playerHost.getPlayerScreenMode()));
			else if (downloadType == 7)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT12");
			else if (downloadType == 13)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT68");
			else if (downloadType == 14)
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT69");
		}
	}

	/**
	 * Static so callers can classify a type without an instance.
	 */
	public static boolean isLiteWindowType(int downloadType)
	{
		return downloadType == 2
				|| downloadType == 7
				|| downloadType == 14;
	}

	public void release()
	{

		// The hasInstance check keeps release from creating a MediaLoadManager just to release it.
		if (MediaLoadManager.hasInstance())
			MediaLoadManager.getInstance(context).releaseLoad(null, false);
		context = null;
	}

	private String getOkButtonText(boolean apkDownloaded)
	{
		String okText = VideoResources.getText("video_ok") + "";

		return okText;
	}

	private boolean isApkDownloaded()
	{
		return BrowserDownloadManager.getInstance().isApkDownloaded(playerHost);
	}

	/**
	 * Example: type 7 not yet downloaded gives the lite-window text, then the download-button
	 * text, then "？". Types other than 1, 2, 3, 7, 13 and 14 get only the button text and "？".
	 */
	private String buildPromptMessage(int downloadType, boolean apkDownloaded)
	{
		String downloadTypeString = "";

		if (isLiteWindowType(downloadType))
			downloadTypeString = VideoResources.getText("video_ability_lite_wnd_text") + "";
		else if (downloadType == 1
				|| downloadType == 13)
			downloadTypeString = VideoResources.getText("video_ability_download_text") + "";
		else
		{
			if (downloadType == 3)
				downloadTypeString = VideoResources.getText("video_ability_switch_hd_text") + "";
		}
		String buttonText = "";
		if (apkDownloaded)
			buttonText = VideoResources.getText("video_install_btn_text") + "";
		else
			buttonText = VideoResources.getText("video_download_btn_text") + "";
		return downloadTypeString + buttonText + "？";
	}

	public boolean isPromptNeeded(int downloadType)
	{
		// This has a side effect: when the host app is unsupported it shows the prompt with a null
		// taskId and returns false. It returns true only when no prompt was needed.
		return !tryShowPrompt(downloadType, null);
	}

}
