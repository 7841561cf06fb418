/*
 * Sends DELETE to media/<mediaid>/votes with the client's bearer token. It reads the "votes" array
 * from the JSON reply and returns the first Vote, or a new empty Vote when the array is empty.
 * call repeats the inherited sequence: execute, then finishRequest.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Vote;
import com.ralralio.requests.helper.CloudRequestListener;

public class DeleteVoteRequest extends CloudRequest<Vote> {

	public DeleteVoteRequest(EvraTraClient client, String mediaid,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.DELETE, listener);
		addResourcePath("media");
		addResourcePath(mediaid);
		addResourcePath("votes");
		// The token is read at construction, so a token refreshed later is not used by this
		// request.
		setHeader("Bearer " + client.getAccessToken());
		
	}

	@Override
	public Vote call() throws Exception {
		Vote val  = execute();
		finishRequest(val);
		return val;
	}

	@Override
	protected Vote execute() throws Exception {
		Gson gson = new GsonBuilder().create();
	    JsonElement jsonElement = new JsonParser().parse(doExecute());
	    // JsonObject.get returns null for a missing key, so a reply without "votes" fails here
	    // with NullPointerException.
	    JsonElement votesArray = jsonElement.getAsJsonObject().get("votes").getAsJsonArray();
	    Vote[] votes =  gson.fromJson(votesArray, Vote[].class);
		return votes.length > 0 ? votes[0] : new Vote();
	}

}
