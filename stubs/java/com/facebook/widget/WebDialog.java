// Stand-in for Facebook SDK 3.x WebDialog: an empty dialog (no Facebook pages); cancelling it
// reports FacebookOperationCanceledException to the listener.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context)
	{
		super(context);
	}

	public static class RequestsDialogBuilder
	{
		private final Context context;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			this.context = context;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			WebDialog dialog = new WebDialog(context);
			dialog.setOnCancelListener(d -> {
				if (listener != null)
					listener.onComplete(null, new FacebookOperationCanceledException());
			});
			return dialog;
		}
	}
}
