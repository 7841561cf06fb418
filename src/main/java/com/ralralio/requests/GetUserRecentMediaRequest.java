/*
 * Pages through a given user's recent media with a GET on users/<userid>/media/recent. The
 * constructor adds the limit, timestamp and id bounds as URL parameters when they are supplied.
 * execute prints the "media" array and maps it to Media objects.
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

public class GetUserRecentMediaRequest extends CloudRequest<Media[]> {

	public GetUserRecentMediaRequest(EvraTraClient client, String userid,
			int limit, String max_time, String min_time, String max_id,
			String minId, CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("users");
		addResourcePath(userid);
		addResourcePath("media");
		addResourcePath("recent");
		this.setHeader("Bearer " + client.getAccessToken());
		// These parameters follow the same rules as in GetSelfFeedRequest. The limit is sent only
		// when positive, timestamps use the upper-case names MAX_TIMESTAMP and MIN_TIMESTAMP, ids
		// use lower-case names, and null bounds are left out.
		if(limit>0)
			this.putURLParams("limit", String.valueOf(limit));
		if(max_time != null)
			this.putURLParams("MAX_TIMESTAMP", max_time);
		if(min_time != null)
			this.putURLParams("MIN_TIMESTAMP", min_time);
		if(minId != null)
		    this.putURLParams("min_id", minId);
		if(max_id != null)
		    this.putURLParams("max_id", max_id);
	}

	@Override
	protected Media[] execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		
		// parse media
		JsonArray data = jsonObject.getAsJsonObject().get("media").getAsJsonArray();
		// Each successful call prints the raw array to standard output. A missing "media" key has
		// already thrown in the line above.
		System.out.println("RAN TASK = " + data);
		return gson.fromJson(data, Media[].class);
	}
}
