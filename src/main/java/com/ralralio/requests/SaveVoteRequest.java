/*
 * Casts a vote with a POST to media/<media id>/votes, sending the vote type as a payload
 * parameter, and returns the first vote of the reply's votes array.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Vote;
import com.ralralio.requests.helper.CloudRequestListener;

public class SaveVoteRequest extends CloudRequest<Vote> {
	
	
	public SaveVoteRequest(EvraTraClient client, Vote vote,CloudRequestListener listener)
	{
		super(client, REQUEST_METHOD.POST, listener);
				
		this.setHeader("Bearer " + client.getAccessToken());
		this.addResourcePath("media");
		// The media id comes from the vote itself, so vote must not be null.
		this.addResourcePath(vote.getMediaId());
		this.addResourcePath("votes");
		
		this.putPayloadParams("type", vote.getType());
		
	}


	@Override
	protected Vote execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonElement = new JsonParser().parse(doExecute());
		// Held as JsonElement, but getAsJsonArray already fails if votes is not an array.
		JsonElement votesArray = jsonElement.getAsJsonObject().get("votes").getAsJsonArray();
		
		Vote[] votes = gson.fromJson(votesArray, Vote[].class);
		
		return votes[0];
		
	}

}
