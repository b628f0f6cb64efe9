// Stand-in for Google+ PlusOneButton: a "+1" view; never initialized with a URL, so it stays
// inactive and never calls its listener.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlusOneButton extends FrameLayout
{
	public interface OnPlusOneClickListener
	{
		void onPlusOneClick(Intent intent);
	}

	public PlusOneButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TextView label = new TextView(context);
		label.setText("+1");
		addView(label);
	}

	public void setOnPlusOneClickListener(OnPlusOneClickListener listener)
	{
	}
}
