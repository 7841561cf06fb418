/*
 * Retrieves the authenticated user's profile with a GET on auth/userinfo and maps the response's
 * "user" object to a User.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.User;

public class GetMyInfoRequest extends CloudRequest<User> {

	public GetMyInfoRequest(EvraTraClient client) {
		// The superclass receives a null listener, because this constructor takes only the client.
		super(client, REQUEST_METHOD.GET, null);
		this.setHeader("Bearer " + client.getAccessToken());
		addResourcePath("auth");
		addResourcePath("userinfo");
	}

	@Override
	protected User execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		
		// If "user" is absent, get returns null and Gson's fromJson returns null for a null tree,
		// so the result is null rather than an error.
		return gson.fromJson(jsonObject.getAsJsonObject().get("user"), User.class);
	}

}
