/*
 * Sends GET to animations/keywords with a bearer token, then turns the reply's "keywords" array
 * into Keyword objects with Gson. A reply without that key fails with NullPointerException before
 * parsing.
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

/**
 * Keeps the inherited call, so listeners receive the Keyword array.
 */
public class GetAnimationKeywordsRequest extends CloudRequest<Keyword[]>{
	
	public GetAnimationKeywordsRequest(EvraTraClient client, CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("animations");
		addResourcePath("keywords");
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
