// Stand-in for SlidingMenu (jfeinstein10): a left menu laid over the activity's content, hidden
// until toggle(); no sliding, shadow or fade.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu
{
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;

	private final Context context;
	private final FrameLayout behind;
	private int behindOffset;

	public SlidingMenu(Context context)
	{
		this.context = context;
		behind = new FrameLayout(context);
		behind.setClickable(true);
		behind.setVisibility(View.GONE);
	}

	public void setMode(int mode)
	{
	}

	public void setTouchModeAbove(int touchMode)
	{
	}

	public void setShadowWidthRes(int resId)
	{
	}

	public void setShadowDrawable(int resId)
	{
	}

	/** The part of the content left uncovered on the right. */
	public void setBehindOffsetRes(int resId)
	{
		behindOffset = context.getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree)
	{
	}

	/** Inflated with the activity's context, so android:onClick in the menu reaches the activity. */
	public void setMenu(int layoutResId)
	{
		behind.removeAllViews();
		LayoutInflater.from(context).inflate(layoutResId, behind, true);
	}

	public void attachToActivity(Activity activity, int slideStyle)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(behind, params);
	}

	public boolean isMenuShowing()
	{
		return behind.getVisibility() == View.VISIBLE;
	}

	public void toggle()
	{
		behind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}
}
