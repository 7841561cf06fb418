/*
 * Fetches recent media with GET media/recent and a bearer token. It reads the reply's "media"
 * array, logs it, and parses it into Media objects. A reply without "media" fails with
 * NullPointerException, and the inherited call passes the array to the listeners.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Media;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetGlobalRecentMediaRequest extends CloudRequest<Media[]> {

	public GetGlobalRecentMediaRequest(EvraTraClient client,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("media");
		addResourcePath("recent");
		setHeader("Bearer " + client.getAccessToken());
	}

	@Override
	protected Media[] execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonElement = new JsonParser().parse(doExecute());
	    JsonArray array = jsonElement.getAsJsonObject().get("media").getAsJsonArray();
	    System.out.println("RAN TASK = " + array);
	    return gson.fromJson(array, Media[].class);
	}

}
