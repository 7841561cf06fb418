/*
 * Queries animations/keywords/<keyword> with GET and a bearer token, passing limit, scalable and
 * positionable as URL parameters. The reply's "keywords" array is parsed into Keyword objects, and
 * the inherited call hands them to the listeners.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Keyword;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetAnimationsByKeywordRequest extends CloudRequest<Keyword[]> {
	public GetAnimationsByKeywordRequest(EvraTraClient client,
			String keyword, int limit,
			boolean scalable, boolean positionable, CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("animations");
		addResourcePath("keywords");
		// The keyword is one path segment, URL-encoded; "red car" becomes red+car.
		addResourcePath(keyword);
		// Values go in as Integer and Boolean and are written with toString, so limit 10 with
		// scalable true sends limit=10 and scalable=true.
		putURLParams("limit", limit);
		putURLParams("scalable", scalable);
		putURLParams("positionable", positionable);
		setHeader("Bearer " + client.getAccessToken());
		
	}

	@Override
	protected Keyword[] execute() throws Exception{
		Gson gson = new GsonBuilder().create();
		JsonElement jsonElement = new JsonParser().parse(doExecute());
	    JsonArray array = jsonElement.getAsJsonObject().get("keywords").getAsJsonArray();
	    return gson.fromJson(array, Keyword[].class);
	}
	
}
