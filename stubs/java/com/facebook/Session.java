// Stand-in for Facebook SDK 3.x Session: one active session, never null; the login button
// opens it; asked-for permissions are granted at once (no Facebook dialog here).
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	private static final Session active = new Session();
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();

	public static Session getActiveSession()
	{
		return active;
	}

	public SessionState getState()
	{
		return state;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		return state == SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation()
	{
		state = SessionState.CLOSED;
		permissions.clear();
	}

	/** Stand-in only: called by LoginButton when it logs in. */
	public void open()
	{
		state = SessionState.OPENED;
	}

	public List<String> getPermissions()
	{
		return permissions;
	}

	/** No Facebook dialog here: the user grants the permissions, then the request's callback runs, posted to the main looper. */
	public void requestNewPublishPermissions(final NewPermissionsRequest request)
	{
		permissions.addAll(request.permissions);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (request.callback != null)
				request.callback.call(this, state, null);
		});
	}

	public static class NewPermissionsRequest
	{
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.permissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}
}
