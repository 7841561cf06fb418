/*
 * Fetches the current user's recent media with a GET on users/self/media/recent, sending no paging
 * parameters. The response's "media" array is returned as Media objects.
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

public class GetSelfRecentMediaRequest extends CloudRequest<Media[]> {

	public GetSelfRecentMediaRequest(EvraTraClient client,
			CloudRequestListener listener) {
		
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("users");
		addResourcePath("self");
		addResourcePath("media");
		addResourcePath("recent");
		this.setHeader("Bearer " + client.getAccessToken());
	}

	@Override
	protected Media[] execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		
		//parse media
		JsonArray data = jsonObject.getAsJsonObject().get("media").getAsJsonArray();
		// On each successful parse, the raw array is printed to standard output before it is
		// mapped.
		System.out.println("RAN TASK = " + data);
		return gson.fromJson(data, Media[].class);
	}

}
