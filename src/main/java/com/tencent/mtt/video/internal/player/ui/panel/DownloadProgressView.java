/*
 * Draws a faint full circle as a track, with a white arc over it that grows clockwise from the top
 * as progress goes from 0 to 100. It asks for 20 dp on each side unless the parent constrains it.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tencent.mtt.video.internal.util.DimenUtils;

/**
 * A small ring whose arc follows the download's progress.
 */
public class DownloadProgressView extends View
{
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private final int size = DimenUtils.dp2px(20);
	private int progress;

	public DownloadProgressView(Context context)
	{
		super(context);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(Color.argb(64, 255, 255, 255));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.WHITE);
	}

	public void setProgress(int progress)
	{
		// Clamped so the arc never exceeds a full circle; e.g. 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setProgressColor(int color)
	{
		arcPaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width)
	{
		trackPaint.setStrokeWidth(width);
		arcPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Insetting by half the stroke width keeps the whole stroke inside the view's bounds.
		float inset = arcPaint.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(bounds, trackPaint);
		// -90 degrees starts at twelve o'clock, and each percent adds 3.6 degrees, so 25 percent
		// draws a 90-degree quarter arc.
		canvas.drawArc(bounds, -90, progress * 3.6f, false, arcPaint);
	}
}
