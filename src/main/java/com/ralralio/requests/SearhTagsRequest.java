/*
 * Searches tags with a GET to tags/search, passing the term as q, and returns the reply's tags
 * array as MediaTag objects.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.MediaTag;
import com.ralralio.requests.helper.CloudRequestListener;

public class SearhTagsRequest extends CloudRequest<MediaTag[]> {


		public SearhTagsRequest(EvraTraClient client, String searchTerm, CloudRequestListener listener)
		{
			super(client, REQUEST_METHOD.GET, listener);
			
			this.addResourcePath("tags");
			this.addResourcePath("search");
			this.setHeader("Bearer " + client.getAccessToken());
			this.putURLParams("q", searchTerm);
			
		}

		
		@Override
		protected MediaTag[] execute() throws Exception {

			Gson gson = new GsonBuilder().create();
			
			
			JsonElement jelement = new JsonParser().parse(doExecute());
			// A reply without tags makes get return null and getAsJsonArray throw
			// NullPointerException; an empty array yields an empty MediaTag array.
			JsonArray JsonOfTags  = jelement.getAsJsonObject().get("tags").getAsJsonArray();
			
			return gson.fromJson(JsonOfTags, MediaTag[].class);
		} 

}
