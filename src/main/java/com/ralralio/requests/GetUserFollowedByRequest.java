/*
 * Lists the users who follow a given user, through GET users/<userid>/followed-by with optional
 * min_id and max_id cursors. The response's "users" array is mapped to User objects.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.User;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetUserFollowedByRequest extends CloudRequest<User[]> {
	public GetUserFollowedByRequest(EvraTraClient client, String userid, String min_id, 
			String max_id, CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("users");
		addResourcePath(userid);
		addResourcePath("followed-by");
		// No limit parameter is offered here. Each cursor is sent only when it is non-null, and
		// the constructor takes min_id before max_id.
		if(max_id != null)
			this.putURLParams("max_id", max_id);	
		if(min_id != null)
			this.putURLParams("min_id", min_id);
		this.setHeader("Bearer " + client.getAccessToken());
	}

	@Override
	protected User[] execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());		
		
		//parse users
		JsonArray data = jsonObject.getAsJsonObject().get("users").getAsJsonArray();
		return gson.fromJson(data, User[].class);
	}
}
