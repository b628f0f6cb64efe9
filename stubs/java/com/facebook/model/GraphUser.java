// Stand-in for Facebook SDK 3.x GraphUser: the logged-in user's fields.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject
{
	public GraphUser(JSONObject json)
	{
		super(json);
	}

	public String getId()
	{
		return (String) getProperty("id");
	}

	public String getName()
	{
		return (String) getProperty("name");
	}
}
