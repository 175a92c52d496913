/*
 * A text button that either shows a solid blue background or, in progress style, a grey track with
 * a blue rectangle drawn from the left edge across progress percent of its width, beneath the
 * text.
 */
package com.tencent.mtt.video.internal.player.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * A button whose style 13 fills its background up to the progress; style 7 is a plain button.
 */
public class ProgressButton extends TextView
{
	public static final int STYLE_PLAIN = 7;
	public static final int STYLE_PROGRESS = 13;

	private static final int PLAIN_COLOR = Color.parseColor("#2D7DF6");
	private static final int TRACK_COLOR = Color.parseColor("#4D4D4D");

	private final Paint fillPaint = new Paint();
	private int style;
	private int progress;

	public ProgressButton(Context context, int style)
	{
		super(context);
		fillPaint.setColor(PLAIN_COLOR);
		setClickable(true);
		setStyle(style);
	}

	public void setStyle(int style)
	{
		this.style = style;
		setBackgroundColor(style == STYLE_PROGRESS ? TRACK_COLOR : PLAIN_COLOR);
	}

	public void setProgress(int progress)
	{
		// Clamped to 0..100 so the fill stays within the button's width.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (style == STYLE_PROGRESS)
			canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fillPaint);
		super.onDraw(canvas);
	}
}
