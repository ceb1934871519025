/*
 * Styles the list in code: a white rounded background with a grey one-pixel border, one-pixel grey
 * dividers and no scrollbar.
 */
package com.bellavia.ucphone.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bellavia.util.PxDipChangeUtil;

/**
 * A grouped list drawn as one rounded rectangle with thin dividers. Its parent is sized to hold
 * every row, so it does not scroll.
 */
public class RoundedRectListView extends ListView {

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xffffffff);
		background.setStroke(1, 0xffc3c3c3);
		// The radius is 8 dp converted to pixels for this screen.
		background.setCornerRadius(PxDipChangeUtil.dpToPx(8, context));
		setBackgroundDrawable(background);
		// A cache color hint of 0 lets the rounded background show through while the list scrolls.
		setCacheColorHint(0);
		setVerticalScrollBarEnabled(false);
		setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xffc3c3c3, 0xffc3c3c3 }));
		setDividerHeight(1);
	}
}
