/*
 * Lists media the current user has voted on, through GET users/self/media/voted. The list can be
 * filtered by vote type and bounded by a vote-id cursor and a media-id range. The reply's "media"
 * value becomes a Media array.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Media;
import com.ralralio.model.Vote;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetSelfMediaVotedRequest extends CloudRequest<Media[]> {
	private CloudRequestListener listener;

	public GetSelfMediaVotedRequest(EvraTraClient client,
			Vote.VOTE_TYPE type, int limit, String max_vote_id,
			String min_media_id, String max_media_id,
			CloudRequestListener listener) {
		super(client, REQUEST_METHOD.GET, listener);		
		this.setHeader("Bearer " + client.getAccessToken());
		addResourcePath("users");
		addResourcePath("self");
		addResourcePath("media");
		addResourcePath("voted");
		// Each filter is optional: a limit of 0 or less, or a null argument, adds no parameter.
		// For example, only limit=10 is sent when every other argument is null.
		if(limit>0)
			this.putURLParams("limit", String.valueOf(limit));
		// A null type sends no type filter; otherwise Vote.getStringVoteType supplies the string
		// sent as type.
		if(type!=null)
			this.putURLParams("type", Vote.getStringVoteType(type));
		if(max_vote_id!=null)
			this.putURLParams("max_vote_id", max_vote_id);
		if(min_media_id!=null)
			this.putURLParams("min_media_id", min_media_id);
		if(max_media_id!=null)
			this.putURLParams("max_media_id", max_media_id);
	}

	@Override
	protected Media[] execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		
		// Unlike the other media requests, "media" is not forced to an array here. If the key is
		// missing, fromJson receives null and returns null instead of throwing.
		JsonElement data = jsonObject.getAsJsonObject().get("media");			
		return gson.fromJson(data, Media[].class);
	}

}
