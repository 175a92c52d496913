/*
 * Builds a vertical list of equally tall, centred text items from parallel label and id lists.
 * Every item shares one click listener, which can tell items apart by view id. The menu starts
 * hidden, and its height is the item count times 44 dp.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.util.DimenUtils;

import java.util.List;

/**
 * The share bubble's menu: one clickable item per label, whose view id is the item id.
 */
public class SharePopupMenu extends LinearLayout
{
	private final int itemHeight = DimenUtils.dp2px(44);
	private final int itemCount;

	public SharePopupMenu(Context context, List<String> labels, List<Integer> itemIds, View.OnClickListener listener,
			int menuStyle)
	{
		super(context);
		setOrientation(VERTICAL);
		// labels sets the count, so itemIds must hold at least as many entries.
		itemCount = labels.size();
		int textColor = menuStyle == 1 ? Color.parseColor("#CCCCCC") : Color.WHITE;
		for (int i = 0; i < itemCount; i++)
		{
			TextView item = new TextView(context);
			item.setId(itemIds.get(i));
			item.setText(labels.get(i));
			item.setTextColor(textColor);
			item.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimension("video_dp_14"));
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(listener);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
		setVisibility(GONE);
	}

	public int getMenuHeight()
	{
		// E.g. three items at 44 dp on a screen with density 2 give 3 × 88 = 264 pixels.
		return itemHeight * itemCount;
	}

	/** 1 shows the menu, 2 hides it. */
	public void setMenuState(int state)
	{
		if (state == 1)
			setVisibility(VISIBLE);
		else if (state == 2)
			setVisibility(GONE);
	}
}
