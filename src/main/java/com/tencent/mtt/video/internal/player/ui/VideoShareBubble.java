/*
 * Builds a transparent full-screen overlay that holds a popup share menu for one video and carries
 * out the chosen share. At construction it asks the package manager for activities that accept a
 * text/plain ACTION_SEND, turns the matching target packages into menu item ids, and, when
 * controls are enabled, builds the menu ordered by those ids. A click records a statistic and
 * either sends a text intent to the chosen package or, for id 102, grabs a video frame on a
 * background executor, saves it as a JPEG on external storage and shares it as an image. A Handler
 * on the constructing thread does two jobs: message 1 dismisses the menu five seconds after it is
 * shown or clicked, and message 2 shares a placeholder image if the frame grab has not finished
 * within three seconds. Because the snapshotPending flag is checked and cleared on that same
 * handler thread, only one of the grab result and the fallback ever shares.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoTaskExecutor;
import com.tencent.mtt.video.internal.utils.ScreenUtils;
import com.tencent.mtt.video.internal.utils.ShareChecker;
import com.tencent.mtt.video.internal.utils.UrlUtils;
import com.tencent.mtt.video.internal.media.VideoFrameGrabber;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.tbs.common.stat.TBSStatManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class VideoShareBubble extends FrameLayout implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Used for showShareView, hideShareView and the menu style; it is null in the three-argument
	 * constructor, which also turns controls off, so the guarded paths never touch it there.
	 */
	private ShareMenuCallback menuCallback;
	private Context context;
	SharePopupMenu shareMenu = null;
	private int topMargin;
	Handler handler = null;
	private ArrayList<ResolveInfo> shareActivities;
	/**
	 * Maps a menu item id to its label; onClick switches on the same ids, so each key must stay in
	 * step with a case there.
	 */
	private HashMap<Integer, String> shareTargets = new HashMap<Integer, String>();
	private int screenWidth;
	private int screenHeight;
	/**
	 * Size of the blank bitmap that is saved when the frame grab returns nothing.
	 */
	private int snapshotWidth = 110;
	private int snapshotHeight = 150;
	private VideoInfo videoInfo;
	/**
	 * Filled with the external storage root and a slot index from 0 to 99 in saveSnapshot.
	 */
	private String snapshotPathFormat = "%s/tencent/tbs/video/snapshot_%d.jpg";
	/**
	 * A value of 1 selects the full-screen background and the ADNT73 statistics prefix; any other
	 * value selects the popup background and ADNT74.
	 */
	private int displayMode = 0;
	/**
	 * Set when a frame grab starts; whichever of the timeout message or the grab result sees it
	 * true first clears it and does the share.
	 */
	private boolean snapshotPending = false;
	private boolean controlsEnabled = true;

	public VideoShareBubble(Context context, VideoInfo info, int mode)
	{
		// Builds the share target map but no menu, so show2 and dismiss do nothing on this
		// instance.
		this(context, info, null, 0, mode, false);
	}

	public VideoShareBubble(Context context, VideoInfo info, ShareMenuCallback callback, int topMargin, int mode)
	{
		this(context, info, callback, topMargin, mode, true);
	}

	public VideoShareBubble(Context context, VideoInfo info, ShareMenuCallback callback, int topMargin, int mode,
			boolean enableMenu)
	{
		super(context);
		controlsEnabled = enableMenu;
		displayMode = mode;
		this.topMargin = topMargin;
		videoInfo = info;
		menuCallback = callback;
		this.context = context;
		screenWidth = ScreenUtils.getWidth(context);
		screenHeight = ScreenUtils.getHeight(context);

		// A Handler built with no arguments uses the constructing thread's looper, so both message
		// kinds and every posted toast run on that thread.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					dismiss();
					return;
				case 2:
					// the frame grab did not finish in time: share the placeholder image instead
					if (snapshotPending)
					{
						try {
							snapshotPending = false;
							Bundle bundle = msg.getData();
							final String url = bundle.getString("url");
							final String title = bundle.getString("title");
							// The placeholder is centred on a screen-sized light grey canvas; the
							// source bitmap can be recycled right after because its pixels have
							// already been drawn into image.
							Bitmap snapshot = VideoResources.getBitmap("video_snapshot_defulat_img");
							final Bitmap image = fitBitmapOnBackground(snapshot, screenWidth, screenHeight,
									Color.parseColor("#EEEEEE"));
							Thread saveTask = new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									File filename = saveSnapshot(image);
									LogUtils.d("Bubble",
											"VideoShareController MSG_CHECK_SHARING url = " + url
													+ "  title " + title + " fileSize "
													+ (filename == null ? 0 : filename.length()));
									shareImageToTimeline(context, url, title, filename);
									image.recycle();
								}
							});
							saveTask.setName("VideoShareController");
							saveTask.start();
							snapshot.recycle();
						} catch (Throwable e) {
							LogUtils.d("Bubble", "VideoShareController Throwable msg:" + e.getMessage());
							Toast.makeText(context, "分享失败...", Toast.LENGTH_SHORT).show();
						}
					}
					return;
				}
			}
		};

		// Order matters: buildShareTargets walks the queried activities, and initMenu reads the
		// map it fills.
		shareActivities = queryShareActivities();
		buildShareTargets();
		if (controlsEnabled)
			initMenu(context, callback);
	}

	/**
	 * Draws src centred on a solid colour canvas of the new size: a 300x200 bitmap on 1080x1920
	 * lands at offset (390, 860). A source larger than the canvas gets a negative offset, so its
	 * edges are cut off.
	 */
	public Bitmap fitBitmapOnBackground(Bitmap src, int newWidth, int newHeight, int color)
	{
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		canvas.drawColor(color);
		canvas.drawBitmap(src, (newWidth - width) / 2, (newHeight - height) / 2, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;
	}

	/**
	 * When the URL check is on and the video's http or https page is restricted, ids 103 and 104
	 * are left out; id 101 depends only on its package being present. An exception while checking
	 * counts as not restricted.
	 */
	private void buildShareTargets()
	{
		boolean isQzoneShareDisable = false;
		if (ShareChecker.isUrlCheckEnabled(context))
		{
			try
			{
				String url = videoInfo.getWebUrl();
				if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))
				{
					isQzoneShareDisable = UrlUtils.isShareRestricted(url);
				}
			} catch (Exception e)
			{
				isQzoneShareDisable = false;
				e.printStackTrace();
			}
		}

		Iterator<ResolveInfo> iterator = shareActivities.iterator();
		while (iterator.hasNext())
		{
			ResolveInfo activityResolveInfo = iterator.next();
			// Put overwrites, so many activities from one package still give a single entry per
			// id.
			if (!isQzoneShareDisable && activityResolveInfo.activityInfo.packageName.contains("com.qzone"))
			{
				shareTargets.put(104, "QQ空间");
			} else if (activityResolveInfo.activityInfo.packageName.contains("com.tencent.mm"))
			{
				shareTargets.put(101, "微信好友");
			} else if (!isQzoneShareDisable
					&& activityResolveInfo.activityInfo.packageName.contains("com.tencent.mobileqq"))
			{
				shareTargets.put(103, "QQ好友");
			}
			if (shareTargets.size() >= 4)
				break;
		}
	}

	/**
	 * Copies the activities into a new list; returns null when there is no package manager.
	 */
	private ArrayList<ResolveInfo> queryShareActivities()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		PackageManager manager = getContext().getPackageManager();
		intent.setType("text/plain");
		ArrayList<ResolveInfo> targetActivities = null;
		if (manager == null)
		{
			targetActivities = null;
		} else
		{
			targetActivities = new ArrayList<ResolveInfo>();
			targetActivities.addAll(manager.queryIntentActivities(intent, 0));
		}

		return targetActivities;
	}

	private void initMenu(Context context, ShareMenuCallback callback)
	{
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Integer> itemIds = new ArrayList<Integer>();

		// Sorting by key fixes the menu order by id, for example 101, 103, 104.
		ArrayList<Entry<Integer, String>> list = new ArrayList<Entry<Integer, String>>(shareTargets.entrySet());
		Collections.sort(list, new Comparator<Entry<Integer, String>>()
		{

			@Override
			public int compare(Entry<Integer, String> o1, Entry<Integer, String> o2)
			{
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		Iterator<Entry<Integer, String>> iterator = list.iterator();
		while (iterator.hasNext())
		{
			Entry<Integer, String> mapEntry = iterator.next();
			labels.add(mapEntry.getValue());
			itemIds.add(mapEntry.getKey());
			LogUtils.d("Bubble", String.format("VideoShareController.initContent item(%s, %s)", mapEntry.getKey(),
					mapEntry.getValue()));
		}

		// onClick expects the clicked view's id to be one of the item ids passed here.
		shareMenu = new SharePopupMenu(context, labels, itemIds, this, callback.getMenuStyle());
		if (displayMode == 1)
		{
			Drawable drawable = VideoResources.getDrawable("video_fake_fullscreen_bkg");
			shareMenu.setBackgroundDrawable(drawable);
		} else
		{
			Drawable drawable = VideoResources.getDrawable("video_pop_menu_bg");
			shareMenu.setBackgroundDrawable(drawable);

		}

		// The menu is anchored top-right, 138dp wide, below topMargin, while the bubble itself
		// fills its parent with a transparent background so that touches outside the menu reach
		// onTouch.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(VideoResources.getDimension("video_dp_138"),
				shareMenu.getMenuHeight());
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.topMargin = this.topMargin;
		params.rightMargin = VideoResources.getDimension("video_dp_4");
		shareMenu.setLayoutParams(params);
		addView(shareMenu);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		setOnTouchListener(this);
	}

	/**
	 * Taking focus lets dispatchKeyEvent receive the back key while the menu is open.
	 */
	private void setFocusMode(boolean enable)
	{
		if (enable)
		{
			if (!hasFocus())
			{
				setFocusable(true);
				setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
				setFocusableInTouchMode(true);
				requestFocus();
			}
		} else
		{
			setFocusable(false);
			setFocusableInTouchMode(false);
			clearFocus();
		}
	}

	/**
	 * Menu state 2 is the value used on dismissal and 1 the value used in show2.
	 */
	protected void dismiss()
	{
		if (controlsEnabled)
		{
			if (shareMenu != null)
				shareMenu.setMenuState(2);
			menuCallback.hideShareView(this);
			setFocusMode(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Each click restarts the five-second auto-dismiss timer.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 5000);
		// Example: displayMode 1 and id 103 give "ADNT73_3"; an unknown id leaves pkgname null and
		// records the bare prefix.
		String statStringBase = "ADNT74";
		if (displayMode == 1)
			statStringBase = "ADNT73";

		String pkgname = null;
		String statString = statStringBase;
		switch (v.getId())
		{
		case 101:
			pkgname = "com.tencent.mm";
			statString = statStringBase + "_1";
			break;
		case 102:
			pkgname = "com.tencent.mm";
			statString = statStringBase + "_2";
			break;
		case 103:
			pkgname = "com.tencent.mobileqq";
			statString = statStringBase + "_3";
			break;
		case 104:
			pkgname = "com.qzone";
			statString = statStringBase + "_4";
			break;
		}
		TBSStatManager.getInstance().userBehaviorStatistics(statString);
		doSystemShare(getContext(), pkgname, v.getId());
		dismiss();

	}

	/**
	 * May run on the save thread, so failure toasts are posted to the handler; a null file, which
	 * means saving failed, also ends in the failure toast.
	 */
	private void shareImageToTimeline(Context context, String url, String title, File filename)
	{
		if (context != null && !TextUtils.isEmpty(url) && filename != null)
		{
			try
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				ComponentName com = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
				shareIntent.setComponent(com);

				shareIntent.setType("image/*");
				if (filename != null)
				{
					shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, filename, shareIntent));
				}
				shareIntent.putExtra("Kdescription", title + ": \n\r" + url);
				// Added after getFileUri, because getFileUri calls setFlags, which replaces every
				// flag already on the intent.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(shareIntent);
			} catch (Exception e)
			{
				e.printStackTrace();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(VideoShareBubble.this.context, "分享失败...", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(VideoShareBubble.this.context, "分享失败...", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	// On API 24+ a content:// uri is obtained through the support FileProvider (looked up by reflection);
	// otherwise a file:// uri is used.
	static Uri getFileUri(Context context, File file, Intent intent)
	{
		Uri uriImage = null;
		boolean isSuc = false;
		String authority = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			try
			{
				ComponentName provider = new ComponentName(context.getPackageName(),
						"android.support.v4.content.FileProvider");
				authority = context.getPackageManager().getProviderInfo(provider, 0).authority;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(authority))
			{
				try
				{
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Class<?> c = Class.forName("android.support.v4.content.FileProvider");
					if (c != null)
					{
						Method method = c.getDeclaredMethod("getUriForFile", new Class[] { Context.class, String.class,
								File.class });
						if (method != null)
						{
							Object object = method.invoke(null, new Object[] { context, authority, file });
							if (object instanceof Uri)
							{
								uriImage = (Uri) object;
								isSuc = true;
							}
						}
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		if (!isSuc)
		{
			uriImage = Uri.fromFile(file);
		}
		return uriImage;
	}

	/**
	 * Returns null when storage is not mounted, free space is under 200000 bytes, no slot from 0
	 * to 99 opens, or JPEG compression at quality 40 fails. The first index whose stream opens is
	 * used; closing the buffered stream in finally also closes the file stream under it.
	 */
	@SuppressLint("NewApi")
	private File saveSnapshot(Bitmap image)
	{
		BufferedOutputStream bos = null;
		File imageFile = null;
		FileOutputStream stream = null;
		try {
			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state))
				return null;
			File sd = Environment.getExternalStorageDirectory();

			// getFreeSpace needs API 9, which is why this check and the lint suppression are
			// there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				long avail = sd.getFreeSpace();
				if (avail < 200000)
					return null;
			}
			for (int i = 0; i < 100; ++i)
			{
				String path = String.format(snapshotPathFormat, sd.getPath(), i);
				imageFile = new File(path);
				imageFile.getParentFile().mkdirs();
				stream = FileUtils.openOutputStream(imageFile);
				if (stream != null)
					break;
			}

			if (stream == null)
				return null;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		try {
			bos = new BufferedOutputStream(stream);

			boolean ret = image.compress(Bitmap.CompressFormat.JPEG, 40, bos);
			if (ret)
				return imageFile;
			else
				return null;
		} catch (Exception e)
		{
			return null;
		} finally
		{
			FileUtils.closeQuietly(bos);
		}
	}

	/**
	 * An empty URL returns silently with no toast. Id 102 with the image target package goes down
	 * the frame snapshot path; every other id sends a plain text intent.
	 */
	public void doSystemShare(Context context, String pkgname, int id)
	{
		String url = null;
		String title = "";
		try
		{
			url = videoInfo.getWebUrl();
			title = videoInfo.getVideoTitle();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		LogUtils.d("share", "VideoShareController.doSystemShare url =" + url + ", packagename = " + pkgname + ", ID = "
				+ id);

		if (TextUtils.isEmpty(url))
		{
			return;
		}
		if (pkgname != null && pkgname.equalsIgnoreCase("com.tencent.mm") && id == 102)
		{
			int position = getSharePosition();

			snapShotAndShare(context, url, title, videoInfo.getVideoFrameUrl(), position);
		} else
		{
			try
			{

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra("sms_body", "分享：" + title);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra(Intent.EXTRA_TEXT, title + "：" + url);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// With no package the intent stays implicit, so any text/plain handler may take
				// it.
				if (!TextUtils.isEmpty(pkgname))
				{
					intent.setPackage(pkgname);

					if (pkgname.equalsIgnoreCase("com.tencent.mobileqq"))
					{
						intent.setComponent(new ComponentName("com.tencent.mobileqq",
								"com.tencent.mobileqq.activity.JumpActivity"));
					} else if (pkgname.equalsIgnoreCase("com.tencent.mm") && id != 102)
					{
						intent.setComponent(new ComponentName("com.tencent.mm",
								"com.tencent.mm.ui.tools.ShareImgUI"));
					}
				}
				boolean hasException = false;

				try
				{
					if (context != null)
						context.startActivity(intent);
					else
						hasException = true;
				} catch (Exception e)
				{
					e.printStackTrace();
					hasException = true;
				}
				// A success toast here only means that startActivity did not throw.
				if (hasException)
					Toast.makeText(context, "分享失败...", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "分享成功...", Toast.LENGTH_SHORT).show();
			} catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(context, "分享失败...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Live streams start from 1; the result is then raised to at least 2 and capped at the
	 * duration, and the cap wins. Example: current 0 gives 2, while current 5 with duration 1
	 * gives 1.
	 */
	private int getSharePosition()
	{
		int position = 0;
		if (videoInfo.isLiveStreaming())
		{
			position = 1;
		} else
		{
			position = videoInfo.getCurrentPosition();
		}
		if (position < 2)
		{
			position = 2;
		}
		if (position > videoInfo.getDuration())
		{
			position = videoInfo.getDuration();
		}
		return position;
	}

	/**
	 * An empty frame URL shares the placeholder at once with no timeout. Otherwise the
	 * three-second fallback is queued before the grab starts, so the share still happens if the
	 * grab stalls or hangs.
	 */
	private void snapShotAndShare(final Context context, final String url, final String title,
			final String videoFrameUrl, final int position)
	{
		LogUtils.d("share", "VideoShareController.snapShotVideoToShare videoFrameUrl = " + videoFrameUrl);
		if (TextUtils.isEmpty(videoFrameUrl))
		{

			Toast.makeText(context, "正在为您分享...", Toast.LENGTH_SHORT).show();
			try {
				Bitmap snapshot = VideoResources.getBitmap("video_snapshot_defulat_img");
				final Bitmap image = fitBitmapOnBackground(snapshot, screenWidth, screenHeight,
						Color.parseColor("#EEEEEE"));
				Thread saveTask = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						File filename = saveSnapshot(image);
						shareImageToTimeline(context, url, title, filename);
						image.recycle();
					}
				});
				saveTask.setName("VideoShareController");
				saveTask.start();
				snapshot.recycle();
			} catch (Throwable e) {
				Toast.makeText(context, "分享失败...", Toast.LENGTH_SHORT).show();
			}
			return;
		} else
		{
			Toast.makeText(context, "正在为您分享...", Toast.LENGTH_SHORT).show();
		}
		// fallback message in case grabbing the frame takes too long
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		Message msg = handler.obtainMessage(2);
		msg.setData(bundle);
		handler.sendMessageDelayed(msg, 3000);
		LogUtils.d("Bubble", String.format("VideoShareController.snapShotVideoToShare sendMessageDelayed ....."));
		snapshotPending = true;
		VideoTaskExecutor.getInstance().execute(new Runnable()
		{
			Bitmap image = null;

			@Override
			public void run()
			{
				if (!TextUtils.isEmpty(videoFrameUrl))
					try {
						image = VideoFrameGrabber.getFrameAtPosition(VideoManager.getInstance().getApplicationContext(),
							videoFrameUrl, position, null);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				// A failed or null grab still yields a blank 110x150 bitmap, so the grab path
				// always has a bitmap to save.
				if (image == null)
				{
					image = Bitmap.createBitmap(snapshotWidth, snapshotHeight, Bitmap.Config.RGB_565);
				}
				// The factor of 1.0 keeps the original dimensions.
				int newWidth = (int) (image.getWidth() * 1.0f);
				int newHeight = (int) (image.getHeight() * 1.0f);
				LogUtils.d("Bubble", "VideoShareController snapShotVideoToShare before compress");

				Bitmap newImage = BitmapUtils.createScaleBitmap(image, newWidth, newHeight, 0, true);
				final File filename = saveSnapshot(newImage);
				LogUtils.d("Bubble",
						"VideoShareController snapShotVideoToShare url = " + url + "  title " + title
								+ " fileSize " + (filename == null ? 0 : filename.length()));
				// The result is posted back to the handler so the pending check runs on the same
				// thread as the fallback message; if the fallback has already fired, the saved
				// file is not shared.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (snapshotPending)
						{
							LogUtils.d("Bubble",
									String.format("VideoShareController.snapShotVideoToShare done not timeout..."));
							snapshotPending = false;

							shareImageToTimeline(context, url, title, filename);
						}
					}
				});
				image.recycle();
				newImage.recycle();
			}
		});
	}

	/**
	 * Shows the overlay through the callback, opens the menu, takes focus for the back key and
	 * starts the five-second auto-dismiss.
	 */
	public void show2()
	{
		if (controlsEnabled)
		{
			menuCallback.showShareView(this);
			shareMenu.setMenuState(1);
			setFocusMode(true);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 5000);
		}
	}

	public boolean isMenuShowing()
	{

		if (shareMenu != null && shareMenu.isShown())
			return true;
		return false;
	}

	/**
	 * Any touch that reaches the overlay while the menu is shown dismisses it and is consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (isMenuShowing())
		{
			dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Remembers a back key press so that only a back down followed by an up dismisses the menu.
	 */
	private int pendingKeyCode;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back presses are consumed; other key presses reset the pending code and pass to the
		// parent. Every key release is consumed, but it dismisses only when the last press was
		// back.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
				pendingKeyCode = KeyEvent.KEYCODE_BACK;
				return true;
			default:
				pendingKeyCode = -1;
				break;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (pendingKeyCode == KeyEvent.KEYCODE_BACK)
				dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
