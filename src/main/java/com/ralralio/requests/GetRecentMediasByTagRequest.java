/*
 * Fetches recent media that carry a tag through GET tags/<tag>/media/recent. The limit and the
 * tag-id cursors are added as URL parameters when given, and the response's "media" array is
 * returned as Media objects.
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

public class GetRecentMediasByTagRequest extends CloudRequest<Media[]> {

	public GetRecentMediasByTagRequest(EvraTraClient client, String tag,
			int limit, String min_tag_id, String max_tag_id,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("tags");
		addResourcePath(tag);
		addResourcePath("media");
		addResourcePath("recent");
		// Only a positive limit is sent. The two cursors are independent, and each is skipped when
		// it is null.
		if(limit>0)
			this.putURLParams("limit", String.valueOf(limit));
		if(max_tag_id!=null)
			this.putURLParams("max_tag_id", max_tag_id);
		if(min_tag_id!=null)
			this.putURLParams("min_tag_id", min_tag_id);
		this.setHeader("Bearer " + client.getAccessToken());
	}

	@Override
	protected Media[] execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		
		// A missing "media" key makes get return null, and the chained getAsJsonArray then throws
		// a NullPointerException instead of producing an empty array.
		JsonArray data = jsonObject.getAsJsonObject().get("media").getAsJsonArray();
		return gson.fromJson(data, Media[].class);
	}
}
