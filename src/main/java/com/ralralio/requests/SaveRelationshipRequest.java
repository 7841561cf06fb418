/*
 * Changes the relationship with another user via a POST to users/<userid>/relationship, passing
 * the action as a URL parameter rather than in the body, and returns the relationship object from
 * the reply.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Relationship;
import com.ralralio.requests.helper.CloudRequestListener;

public class SaveRelationshipRequest extends CloudRequest<Relationship> {
	
	public SaveRelationshipRequest(EvraTraClient client,String userid, Relationship relationship,CloudRequestListener listener)
	{
		super(client, REQUEST_METHOD.POST, listener);
		
		this.addResourcePath("users");
		this.addResourcePath(userid);
		this.addResourcePath("relationship");
		this.setHeader("Bearer " + client.getAccessToken());
		
		this.putURLParams("action",relationship.getAction());
	}

	@Override
	protected Relationship execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonElement = new JsonParser().parse(doExecute());
		// The reply's relationship is a single object, not an array; getAsJsonObject throws
		// IllegalStateException if it is anything else.
		JsonElement relationshipObject = jsonElement.getAsJsonObject().get("relationship").getAsJsonObject();
		// The object is printed to standard output before mapping.
		System.out.println("Relationship outgoing json = " + relationshipObject);
		return gson.fromJson(relationshipObject, Relationship.class);
	}
	
	
}
