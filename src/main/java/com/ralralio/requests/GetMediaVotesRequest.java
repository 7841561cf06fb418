/*
 * Lists the votes on one media item through GET media/<mediaid>/votes. Optional paging values are
 * added as URL parameters, and the response's "votes" array is turned into Vote objects.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Vote;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetMediaVotesRequest extends CloudRequest<Vote[]> {
	private CloudRequestListener listener;

	public GetMediaVotesRequest(EvraTraClient client, String mediaid,
			int limit, String min_id, String max_id,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);		
		addResourcePath("media");
		addResourcePath(mediaid);
		addResourcePath("votes");
		this.setHeader("Bearer " + client.getAccessToken());
		// A limit of 0 or less is left out of the URL; a limit of 20 is sent as limit=20.
		if(limit>0)
			this.putURLParams("limit", String.valueOf(limit));
		// Each cursor is skipped when it is null, so either bound, both or neither may be given.
		if(max_id!=null)
			this.putURLParams("max_id", max_id);
		if(min_id!=null)
			this.putURLParams("min_id", min_id);
	}

	@Override
	protected Vote[] execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		
		// parse votes
		JsonArray data = jsonObject.getAsJsonObject().get("votes")
				.getAsJsonArray();
		return gson.fromJson(data, Vote[].class);
	}
}
