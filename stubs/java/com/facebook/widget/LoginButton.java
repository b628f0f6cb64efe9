// Stand-in for Facebook SDK 3.x LoginButton: a click opens the active session and then hands the
// user from facebook_user.properties (class path) to the callback, posted to the main looper.
package com.facebook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class LoginButton extends Button
{
	public interface UserInfoChangedCallback
	{
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;
	private List<String> readPermissions;
	private List<String> publishPermissions;

	public LoginButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (getText().length() == 0)
			setText("Log in with Facebook");
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback)
	{
		userInfoChangedCallback = callback;
	}

	public void setReadPermissions(List<String> permissions)
	{
		readPermissions = permissions;
	}

	public void setPublishPermissions(List<String> permissions)
	{
		publishPermissions = permissions;
	}

	@Override
	public boolean performClick()
	{
		// The permissions are only logged here; the SDK's button would request them during its
		// Facebook login.
		Log.i("LoginButton", "log in, read " + readPermissions + ", publish " + publishPermissions);
		Session.getActiveSession().open();
		final GraphUser user = readUser();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (userInfoChangedCallback != null)
				userInfoChangedCallback.onUserInfoFetched(user);
		});
		return super.performClick();
	}

	private static GraphUser readUser()
	{
		Properties user = new Properties();
		try (InputStream in = LoginButton.class.getResourceAsStream("/facebook_user.properties"))
		{
			user.load(in);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("facebook_user.properties not readable", e);
		}
		return new GraphUser(new JSONObject(user));
	}
}
