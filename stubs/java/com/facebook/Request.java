// Stand-in for Facebook SDK 3.x Request: no Graph API here; an executed request is kept in
// `executed` and completes, posted to the main looper, with the new object's id (its number).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public static final List<Request> executed = new ArrayList<Request>();

	public final String graphPath;
	public final Bundle parameters;
	public final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync()
	{
		executed.add(this);
		final Response response = new Response(new GraphObject(
				new JSONObject(Collections.singletonMap("id", String.valueOf(executed.size())))));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callback != null)
				callback.onCompleted(response);
		});
	}

	public static void executeBatchAsync(Request... requests)
	{
		for (Request request : requests)
			request.executeAsync();
	}
}
