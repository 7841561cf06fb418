/*
 * Fetches the relationship record for one user with a GET on users/<userid>/relationship. The
 * response's "relationship" object is mapped to a Relationship.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Relationship;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetUserRelationshipRequest extends CloudRequest<Relationship> {
	public GetUserRelationshipRequest(EvraTraClient client, String userid,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);
		this.setHeader("Bearer " + client.getAccessToken());
		addResourcePath("users");
		addResourcePath(userid);
		addResourcePath("relationship");
	}

	@Override
	protected Relationship execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		// If the "relationship" key is missing entirely, get returns null and the chained
		// getAsJsonObject throws a NullPointerException instead.
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		// "relationship" must be a JSON object, or getAsJsonObject throws IllegalStateException.
		JsonElement relationshipObject = jsonObject.getAsJsonObject().get("relationship")
				.getAsJsonObject();			

		// Gson fills the Relationship fields by matching JSON member names, and members without a
		// matching field are ignored.
		return gson.fromJson(relationshipObject, Relationship.class);
	}

}
