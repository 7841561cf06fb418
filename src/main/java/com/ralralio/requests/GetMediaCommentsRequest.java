/*
 * Fetches the comments on one media item. The constructor sets up a GET on
 * media/<mediaid>/comments with a bearer authorization value built from the client's access token.
 * execute parses the text from doExecute and maps its "comments" array to Comment objects.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Comment;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetMediaCommentsRequest extends CloudRequest<Comment[]> {
	private CloudRequestListener listener;
	public GetMediaCommentsRequest(EvraTraClient client, String mediaid,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		this.listener = listener;
		addResourcePath("media");
		addResourcePath(mediaid);
		addResourcePath("comments");
		this.setHeader("Bearer " + client.getAccessToken());
		
	}

	@Override
	protected Comment[] execute() throws Exception{
		
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());		
		
		//parse comments
		JsonArray data = jsonObject.getAsJsonObject().get("comments")
				.getAsJsonArray();
		return gson.fromJson(data, Comment[].class);
	}

}
