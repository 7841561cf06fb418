/*
 * Lists the users a given user follows, through GET users/<userid>/follows, and maps the
 * response's "users" array to a User array.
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

/*
 * No pagination parameters are sent for this request.
 */
public class GetUserFollowsRequest extends CloudRequest<User[]> {
	public GetUserFollowsRequest(EvraTraClient client, String userid,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		addResourcePath("users");
		addResourcePath(userid);
		addResourcePath("follows");
		this.setHeader("Bearer " + client.getAccessToken());
	}

	@Override
	protected User[] execute() throws Exception{
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());		
		
		//parse users
		JsonArray data = jsonObject.getAsJsonObject().get("users")
				.getAsJsonArray();
		// An empty "users" array gives an empty User array, while a missing key throws in the line
		// above.
		return gson.fromJson(data, User[].class);
	}
}
