/*
 * Looks up one tag with a GET on tags/<tag>. It reads the response's "tags" array and returns its
 * first entry as a MediaTag.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.MediaTag;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetTagRequest extends CloudRequest<MediaTag> {

	private CloudRequestListener listener;

	public GetTagRequest(EvraTraClient client, String tag,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		this.listener = listener;
		addResourcePath("tags");
		addResourcePath(tag);		
		this.setHeader("Bearer " + client.getAccessToken());
	}

	@Override
	protected MediaTag execute() throws Exception  {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());			
	
		//parse tag info
		JsonArray data = jsonObject.getAsJsonObject().get("tags")
				.getAsJsonArray();
		MediaTag[] tags = gson.fromJson(data, MediaTag[].class);
		
		
		// An empty "tags" array yields a new default MediaTag instead of null, unlike the
		// single-item media and user lookups. Callers therefore cannot use a null check to detect
		// an unknown tag.
		return (tags.length == 0 ? new MediaTag():tags[0]);
	}

}
