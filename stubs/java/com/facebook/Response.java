// Stand-in for Facebook SDK 3.x Response: the graph object a request got back.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final GraphObject graphObject;

	Response(GraphObject graphObject)
	{
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject()
	{
		return graphObject;
	}

	@Override
	public String toString()
	{
		return "{Response: graphObject: " + graphObject.getInnerJSONObject() + "}";
	}
}
