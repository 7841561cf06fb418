/*
 * Searches users with a GET to users/search using the term q and a result limit, and returns the
 * reply's users array mapped to User objects.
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

public class SearchUsersRequest extends CloudRequest<User[]> {

	
	public SearchUsersRequest(EvraTraClient client, String searchTerm, int limit,CloudRequestListener listener)
	{
		super(client, REQUEST_METHOD.GET, listener);
		
		this.addResourcePath("users");
		this.addResourcePath("search");
		this.setHeader("Bearer " + client.getAccessToken());
		this.putURLParams("q", searchTerm);
		// The limit goes out as its decimal text, so 20 becomes limit=20; it is not checked for
		// zero or negatives here.
		this.putURLParams("limit", String.valueOf(limit));
		
		
		
	}

	
	@Override
	protected User[] execute() throws Exception {
       Gson gson = new GsonBuilder().create();
		
		JsonElement jelement = new JsonParser().parse(doExecute());
		JsonArray JsonOfUsers  = jelement.getAsJsonObject().get("users").getAsJsonArray();
		
		return gson.fromJson(JsonOfUsers, User[].class);
	} 
	
	
	
	
}
