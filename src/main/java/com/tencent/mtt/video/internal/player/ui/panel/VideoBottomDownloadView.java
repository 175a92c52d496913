/*
 * A bottom strip that shows the download's progress and status text, driven by
 * BrowserDownloadService callbacks. The view registers itself as a listener on construction and
 * stays registered until unregisterFromPlayer is called. All content sits in an inner container
 * that starts GONE. The show callbacks make the container, the progress view and the title visible
 * and set color and text; the hide callbacks hide all three. setId and setOnClickListener act on
 * the container, not on this layout.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.download.BrowserDownloadService;
import com.tencent.mtt.video.internal.player.download.DownloadStateListener;
import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoBottomDownloadView extends LinearLayout implements DownloadStateListener
{
	
	/**
	 * Integer division gives alpha 255 / 5 = 51 over white.
	 */
	private int maskColor = Color.argb(255 / 5, 255, 255, 255);
	
	private int downloadingColor = Color.parseColor("#737373");
	private int resumeColor = Color.parseColor("#737373");
	private int failedColor = Color.parseColor("#7A4A17");
	
	/**
	 * Parsed as ARGB: alpha E6 (230) over a light gray.
	 */
	private int textColor = Color.parseColor("#E6cccccc");
	
	private TextView titleText;
	
	private DownloadProgressView progressView;
	private LinearLayout container;

	public VideoBottomDownloadView(Context context, AttributeSet attr)
	{
		super(context, attr);
				
		initViews();
		
		// Both constructors end up here through this(context, null), so every instance registers,
		// including inflated ones.
		BrowserDownloadService.getInstance().addListener(this);
	}
	
	public VideoBottomDownloadView(Context context)
	{
		this(context, null);
	}
	private void initViews()
	{
		Context context = getContext();
				
		container = new LinearLayout(context);
		LayoutParams lpCntr = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Alpha 224 black behind the progress view and the title.
		container.setBackgroundColor(Color.argb(224, 0, 0, 0));
		addView(container, lpCntr);
		container.setGravity(Gravity.CENTER);
		
					
		progressView = new DownloadProgressView(context);
		progressView.setId(78);
		LayoutParams lpPgr = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressView.setStrokeWidth(VideoResources.getDimension("video_dp_8"));
		container.addView(progressView, lpPgr);
		
		titleText = new TextView(context);
		titleText.setText("正在下载QQ浏览器");
		titleText.setTextColor(textColor);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimension("video_dp_12"));
		titleText.setGravity(Gravity.CENTER);
		LayoutParams lpTxt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTxt.leftMargin = VideoResources.getDimension("video_dp_8");
		container.addView(titleText, lpTxt);
		
		// Stays hidden until a show callback arrives.
		container.setVisibility(GONE);
		
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
	}
	
	private void showViews()
	{
		progressView.setVisibility(VISIBLE);
		titleText.setVisibility(VISIBLE);
		container.setVisibility(VISIBLE);
	}

	private void hideViews()
	{
		progressView.setVisibility(GONE);
		titleText.setVisibility(GONE);
		container.setVisibility(GONE);
	}

	private void hideAllViews()
	{
		progressView.setVisibility(GONE);
		titleText.setVisibility(GONE);
		container.setVisibility(GONE);
	}

	@Override
	public void showDownloading(int progress)
	{
		showViews();
		progressView.setProgressColor(downloadingColor);
		progressView.setProgress(progress);
		titleText.setText("正在下载QQ浏览器");
	}
	
	@Override
	public void showResumePrompt(int progress)
	{
		showViews();
		progressView.setProgressColor(resumeColor);
		progressView.setProgress(progress);
		titleText.setText("点击继续下载QQ浏览器");
	}


	@Override
	public void hideOnStop()
	{
		hideViews();
	}

	@Override
	public void hideOnClose()
	{
		hideViews();
	}

	@Override
	public void showFailed()
	{
		showViews();
		progressView.setProgressColor(failedColor);
		titleText.setText("下载失败，请稍后再试");
	}
	@Override
	public void showCompleted()
	{
		
		// Only the text changes here. Visibility, color and progress stay as the previous callback
		// left them, so a hidden strip stays hidden.
		titleText.setText("下载完成");
	}
	
	@Override
	public void hideDownloadState()
	{
		progressView.setVisibility(GONE);
		titleText.setVisibility(GONE);
		container.setVisibility(GONE);
		
	}

	@Override
	public void hideDownloadStateQuietly()
	{
		hideAllViews();
	}
	
	/**
	 * Overrides View.setId and sends the id to the inner container, so a lookup by this id finds
	 * the container rather than this layout.
	 */
	public void setId(int id)
	{
		container.setId(id);
	}
	public void setOnClickListener(OnClickListener onClickListener)
	{
		// Clicks attach to the container, which is GONE while hidden, so it takes no clicks then.
		this.container.setOnClickListener(onClickListener);
		
	}
	public void unregisterFromPlayer()
	{
		BrowserDownloadService.getInstance().removeListener(this);
	}
}
