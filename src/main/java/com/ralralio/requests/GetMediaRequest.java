/*
 * Loads a single media item by id with a GET on media/<mediaid>. It reads the "media" array from
 * the JSON response and keeps only its first element.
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

public class GetMediaRequest extends CloudRequest<Media> {
	public GetMediaRequest(EvraTraClient client, String mediaid,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("media");
		addResourcePath(mediaid);
		this.setHeader("Bearer " + client.getAccessToken());
	}

	@Override
	protected Media execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());

		// parse media
		JsonArray data = jsonObject.getAsJsonObject().get("media")
				.getAsJsonArray();		
		
		Media[] medias = gson.fromJson(data, Media[].class);		
		// An empty "media" array yields null rather than an exception, so callers must check for
		// null. With two or more entries, every entry after the first is dropped.
		return (medias.length > 0 ? medias[0]: null);
	}

}
