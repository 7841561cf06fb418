/*
 * Creates a media item with a POST to media, sending its upload id and any of description,
 * animation id and location that are set, and returns the first element of the reply's media
 * array.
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

public class SaveMediaRequest extends CloudRequest<Media> {

	
	public SaveMediaRequest(EvraTraClient client, Media media,CloudRequestListener listener) {
		super(client, REQUEST_METHOD.POST, listener);		
				
		addResourcePath("media");
		
		setContentType(CONTENT_TYPE.APPLICATON_JSON);
		
		
		// With null media the request has no bearer header and no payload parameters, only the
		// path and the JSON content type.
		if(media != null)
		{
			// Need to set header and payload params for the POST
			
			this.setHeader("Bearer " + client.getAccessToken());
			// uploadId is added with no null check, unlike the three optional fields below.
			this.putPayloadParams("uploadId", media.getUploadId());
			
			if(media.getDescription() != null)
				this.putPayloadParams("description",media.getDescription());
			
			if(media.getAnimationId() != null)
				this.putPayloadParams("animationId",media.getAnimationId());
			
			if(media.getLocation() != null)
				this.putPayloadParams("location", media.getLocation());		
			
		}
		
		
	}

	@Override
	protected Media execute() throws Exception {
				
		Gson gson = new GsonBuilder().create();
		
		JsonElement jelement = new JsonParser().parse(doExecute());
		JsonArray JsonOfMedia  = jelement.getAsJsonObject().get("media").getAsJsonArray();
		
		Media[] medias = gson.fromJson(JsonOfMedia, Media[].class);
		
		return medias[0];
	} 
	
	
}
