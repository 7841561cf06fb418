/*
 * Loads one user's profile with a GET on users/<userid>. The response carries a "users" array, and
 * only its first element is returned.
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

public class GetUserRequest extends CloudRequest<User> {

	public GetUserRequest(EvraTraClient client, String userid,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("users");
		addResourcePath(userid);			
		this.setHeader("Bearer " + client.getAccessToken());
	}

	@Override
	protected User execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());			
	
		//parse users
		JsonArray data = jsonObject.getAsJsonObject().get("users")
				.getAsJsonArray();
		User[] users = gson.fromJson(data, User[].class);
		
		
		// An empty "users" array returns null, so callers must check before use; any extra entries
		// are ignored.
		return (users.length > 0 ? users[0]:null);
	}

}
