/*
 * Pages through the current user's feed with a GET on users/self/feed. The constructor turns each
 * supplied bound (limit, timestamps, ids) into a URL parameter, and execute maps the reply's
 * "media" array to Media objects.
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

public class GetSelfFeedRequest extends CloudRequest<Media[]> {
	/**
	 * The constructor takes the max value before the min value for both the timestamp pair and the
	 * id pair.
	 */
	public GetSelfFeedRequest(EvraTraClient client, int limit,
			String max_time, String min_time, String maxId,
			String minId, CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("users");
		addResourcePath("self");
		addResourcePath("feed");
		this.setHeader("Bearer " + client.getAccessToken());
		// Timestamp bounds are sent under the upper-case names MAX_TIMESTAMP and MIN_TIMESTAMP,
		// while id bounds use lower-case min_id and max_id. A null bound, or a limit of 0 or less,
		// is omitted.
		if(limit>0)
			this.putURLParams("limit", String.valueOf(limit));
		if(max_time != null)
			this.putURLParams("MAX_TIMESTAMP", max_time);
		if(min_time != null)
			this.putURLParams("MIN_TIMESTAMP", min_time);
		if(minId != null)
		    this.putURLParams("min_id", minId);
		if(maxId != null)
		    this.putURLParams("max_id", maxId);
	}

	@Override
	protected Media[] execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		
		// parse media
		JsonArray data = jsonObject.getAsJsonObject().get("media")
				.getAsJsonArray();				
		// An empty "media" array maps to an empty Media array, while a missing key throws before
		// this line.
		return gson.fromJson(data, Media[].class);
	}
}
