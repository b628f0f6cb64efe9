// Stand-in for Facebook SDK 3.x Session: one active session, never null; the login button
// opens it.
package com.facebook;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	private static final Session active = new Session();
	private SessionState state = SessionState.CREATED;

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
	}

	/** Stand-in only: called by LoginButton when it logs in. */
	public void open()
	{
		state = SessionState.OPENED;
	}
}
