/*
 * Searches media near a point with a GET to media/search, passing latitude, longitude, distance
 * and an optional time window as URL parameters, and returns the reply's media array mapped to
 * Media objects.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Media;
import com.ralralio.requests.helper.CloudRequestListener;

public class SearchMediaByLocationRequest extends CloudRequest<Media[]> {
	
	
	public SearchMediaByLocationRequest(EvraTraClient client, float lat, float lng, String min_timestamp, String max_timestamp, float distance, CloudRequestListener listener) 
	{
		super(client, REQUEST_METHOD.GET, listener);
		
		this.addResourcePath("media");
		this.addResourcePath("search");
		this.setHeader("Bearer " + client.getAccessToken());
		// Floats go out in String.valueOf form, so 52.5f becomes 52.5 and 0.0001f becomes 1.0E-4.
		this.putURLParams("lat", String.valueOf(lat));
		this.putURLParams("lng", String.valueOf(lng));
		// Either timestamp may be null and is then left off the URL.
		if(min_timestamp != null)
			this.putURLParams("min_timestamp", min_timestamp);
		
		if(max_timestamp != null)
			this.putURLParams("max_timestamp",max_timestamp);
		
		this.putURLParams("distance", String.valueOf(distance));
		
		
	}

	
	@Override
	protected Media[] execute() throws Exception {
		
		
		Gson gson = new GsonBuilder().create();
		
		JsonElement jelement = new JsonParser().parse(doExecute());
		JsonArray JsonOfMedia  = jelement.getAsJsonObject().get("media").getAsJsonArray();
		
		return gson.fromJson(JsonOfMedia, Media[].class);
	} 
	

}
